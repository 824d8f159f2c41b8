/*
 * Hosts a form inside a screen-level hybrid web control, either as a single-page form inside a
 * bundled page (MODE_WIDGET) or as a server-loaded dynamic form (MODE_FORM). The web controls,
 * layouts and load flags are static, so every instance of one mode shares one web control and one
 * layout; only the name, mode and suppressLoad belong to each instance. A web control is built
 * lazily by createWidget, invokeHybrid, callHybrid or GetTableFunction, and its page-load callback
 * sets pageLoaded or formShown. Once those flags are set, showSpaForm, showDynamicForm and
 * callHybrid push JavaScript into the page on the UI thread. invokeHybrid blocks its caller on the
 * widget web's monitor until a load callback sets pageLoaded and calls notifyAll.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public class HybridForm extends UiStateNotifier {

    private static final String CONFIG_KEY = "config";
    /**
     * Bundled page loaded into the widget web. LoadedCheckFunctionAlt treats the web as not yet
     * navigated while it still shows this URL, with or without the "#_" plus label suffix.
     */
    private static final String INDEX_URL = "file:///android_asset/web/index.html";
    /**
     * Stored in mode. getCurrentLayout, currentWeb and setCurrentLayout send any value other than
     * MODE_FORM down the widget path.
     */
    public static final byte MODE_WIDGET = 1;
    public static final byte MODE_FORM = 2;

    /**
     * One shared layout per mode. show reuses it instead of building a new one, and
     * setCurrentLayout(null) also cleans up that mode's web.
     */
    private static FormLayout widgetLayout = null;
    private static FormLayout formLayout = null;

    /**
     * Taken from inputs[0] or from the setup table's KEY_NAME entry. It is used as the single-page
     * form name in widget mode and as the form id in form mode.
     */
    private String formName = null;
    /**
     * Defaults to widget mode; loadConfig or the public constructor overwrite it.
     */
    private int mode = MODE_WIDGET;
    private static WebNavigationKeys widgetWeb = null;
    private static WebNavigationKeys formWeb = null;
    /**
     * Set by the widget web's load callbacks and cleared by resetState. It gates showSpaForm and
     * the wait loop in invokeHybrid.
     */
    private static boolean pageLoaded = false;
    /**
     * While false, dynamic-form requests reload the form web with post parameters; once true, they
     * run script in the already loaded page.
     */
    private static boolean formShown = false;
    /**
     * Holds the last URL returned by the session's getDynamicURL function; LoadedCheckFunction
     * compares the web's current URL against it.
     */
    private static String dynamicUrl = null;
    /**
     * Form name that showSpaForm could not show yet; loadListener replays it once the widget page
     * loads.
     */
    private static String pendingFormName;
    /**
     * When true, the next onResume skips showing the form inside the page. onResume clears it
     * whenever it reaches super.onResume.
     */
    private boolean suppressLoad;
    /**
     * Both flags start true, are set true by cleanup and are cleared by onResume for the matching
     * mode.
     */
    public static boolean widgetCleanedUp = true;
    public static boolean formCleanedUp = true;

    /**
     * Reads the name and mode from the setup table. The mode entry must be a Double, as numbers
     * arrive from the script side, and it is truncated with intValue, so 2.0 gives MODE_FORM. A
     * null table leaves the defaults.
     */
    private void loadConfig (LuaTable tableObj) {
        if (tableObj != null) {
            //noinspection SuspiciousMethodCalls
            formName = (String) (tableObj.getTable(UiStateNotifier.KEY_NAME));
            //noinspection SuspiciousMethodCalls
            mode = ((Double) tableObj.getTable(UiStateNotifier.KEY_MODE)).intValue();
        }
    }

    /**
     * Used by the newInstance factories. loadConfig runs after super so the table's values
     * override the field defaults.
     */
    private HybridForm(LuaTable setupTbl, int numOfArgs) {
        super(setupTbl, numOfArgs);
        loadConfig(setupTbl);
    }

    private HybridForm(LuaTable setupTbl, LuaTable properties, LuaTable eventTbl, int numOfArgs) {
        super(setupTbl, properties, eventTbl, numOfArgs);
        loadConfig(setupTbl);
    }

    /**
     * Builds from positional inputs: index 0 is the form name and index 10 an optional parameter
     * table.
     */
    public HybridForm (Object[] inputs, int createMode) {
        super(inputs);
        //noinspection SuspiciousMethodCalls
        formName = (String) inputs[0];
        mode = createMode;

        // Add getTable function
        setTable(KEY_GET_TABLE, new GetTableFunction());

        // Clears both cache entries on this table to nil at creation.
        setTable(KEY_CACHE, LuaNil.nil);
        setTable(KEY_CACHE_ALT, LuaNil.nil);

        LuaTable cTbl = null;
        // The length check avoids an index error on short input arrays. A nil or null entry gets a
        // fresh table instead.
        if (inputs.length > 10 && inputs[10] != null && inputs[10] != LuaNil.nil) {
            cTbl = (LuaTable) inputs[10];
        }
        else {
            cTbl = new LuaTable(1, 1, false);
        }

        // Add state check function
        if (mode == MODE_FORM) {
            // At construction the loaded-check function goes into the parameter table, while
            // saveState puts it directly on this form's table.
            cTbl.setTable(KEY_LOADED_CHECK, new LoadedCheckFunction());
        }
        else {
            cTbl.setTable(KEY_LOADED_CHECK, new LoadedCheckFunctionAlt());
        }
        setTable(KEY_PARAMS, cTbl);

    }

    @Override
    public void saveState (LuaTable kMem, LuaTable wMem, LuaTable pMem, int forceSave) {
        if (kMem != null) {
            kMem.setTable(KEY_ON_CLOSE, LuaNil.nil);
            kMem.setTable(KEY_ON_SHOW, LuaNil.nil);
            kMem.setTable(KEY_ON_HIDE, LuaNil.nil);
            kMem.setTable(KEY_ON_DESTROY, LuaNil.nil);
            kMem.setTable(KEY_ON_CLOSE, LuaNil.nil);
            kMem.setTable(KEY_ON_RESUME, LuaNil.nil);

            kMem.setTable(KEY_CACHE_ALT, LuaNil.nil);
            kMem.setTable(KEY_CACHE, LuaNil.nil);
        }

        if (pMem != null) {
            pMem.setTable(KEY_ON_PAUSE, LuaNil.nil);
        }
        super.saveState(kMem, wMem, pMem, forceSave);
        setTable(KEY_GET_TABLE, new GetTableFunction());

        // Add state check function
        if (mode == MODE_FORM) {
            setTable(KEY_LOADED_CHECK, new LoadedCheckFunction());
        }
        else {
            setTable(KEY_LOADED_CHECK, new LoadedCheckFunctionAlt());
        }
    }

    /**
     * Creates an instance from a setup table alone; the mode comes from the table's KEY_MODE
     * entry.
     */
    public static HybridForm newInstance (LuaTable info, int async) {
        HybridForm instance = new HybridForm(info, async);
        return instance;
    }

    public static HybridForm newInstance (LuaTable info, LuaTable properties, LuaTable evt, int numOfArgs) {
        HybridForm instance = new HybridForm(info, properties, evt, numOfArgs);
        return instance;
    }

    @Override
    public void show () {
        // The first show in a mode runs the base show and publishes its layout as the shared one.
        // Later shows skip the base show, reuse the shared layout and copy the previous layout and
        // type into the saved fields.
        if (getCurrentLayout() == null) {
            super.show();
            setCurrentLayout(layout);
            if (currentWeb() != null) {
                // Attaches this instance's loadListener so the page load updates the shared flags.
                currentWeb().setLoadListener(loadListener);
            }
        }
        else {
            savedLayout = previousLayout;
            savedType = previousType;
            layout = getCurrentLayout();
        }
        // Set on every show, on both the first and the reuse path.
        layout.formType = 9;
        layout.setFormId((String) getTable(KEY_NAME));
    }

    @Override
    public void cleanup () {
        // The base cleanup runs only when no shared layout exists for this mode; the cleaned-up
        // flag is set either way.
        if (getCurrentLayout() == null) {
            super.cleanup();
        }

        if (mode == MODE_WIDGET) {
            widgetCleanedUp = true;
        }
        else {
            formCleanedUp = true;
        }
    }

    /**
     * Clears the page flags and pending name, which are shared by all instances. Clearing the
     * layout also cleans up this mode's web, then the base cleanup runs unconditionally.
     */
    public void resetState () {
        pageLoaded = false;
        formShown = false;
        pendingFormName = null;
        setCurrentLayout(null);
        super.cleanup();
    }

    @Override
    public void reset () {
        super.reset();
    }

    @Override
    public String getType () {
        return "HybridForm";
    }

    /**
     * Instance callback attached by show and GetTableFunction. On the first load event it detaches
     * itself, so it acts once per attachment. In form mode it marks the form shown; in widget mode
     * it marks the page loaded, replays the pending form name and wakes threads waiting in
     * invokeHybrid.
     */
    private KonyWeb.PageLoadCallback loadListener = new KonyWeb.PageLoadCallback() {
        public void onPageLoaded(boolean isLoading, String operation, String params, LuaTable userContext) {
            if (isLoading) {
                webOf(HybridForm.this).setLoadListener(null);
                if (modeOf(HybridForm.this) == MODE_FORM) {
                    setFormShown(true);
                }
                else {
                    setPageLoaded(true);
                    showSpaForm(getPendingFormName());

                    // Resume invocation forwarding
                    synchronized (HybridForm.getWidgetWeb()) {
                        getWidgetWeb().notifyAll();
                    }
                }
            }
        }
    };

    @Override
    public void onResume (boolean createMode) {
        // The first widget resume with no web only builds the web and returns, skipping the flag
        // updates and super.onResume.
        if (KonyMain.getActContext() != null && mode == MODE_WIDGET && widgetWeb == null) {
            createWidget();
            return;
        }
        else if (KonyMain.getActContext() != null && !KonyMain.getActContext().animating && !suppressLoad) {
            if (mode == MODE_WIDGET) {
                // If the page is already loaded the form is shown by script and the method returns
                // early without calling super.onResume. Otherwise showSpaForm stores the name as
                // pending and execution falls through.
                showSpaForm(formName);
                if (pageLoaded) {
                    return;
                }
            }
            else if (mode == MODE_FORM) {
                showDynamicForm(formName);
            }
        }

        if (mode == MODE_WIDGET) {
            widgetCleanedUp = false;
        }
        else {
            formCleanedUp = false;
        }
        suppressLoad = false;
        super.onResume(createMode);
    }

    @Override
    public void onPause (boolean suspendMode) {
        // Restores the layout's form id to formName, which show had set from the table's KEY_NAME
        // entry.
        if (layout != null) {
            layout.setFormId(formName);
        }
        super.onPause(suspendMode);
    }

    /**
     * Builds the shared widget web only once. In the property array, index 0 is the control type,
     * indexes 7 to 9 carry a Double 100, true and the user context, and the rest are null.
     */
    public void createWidget() {
        if (widgetWeb == null) {
            LuaTable userContext = new LuaTable(1, 1, false);
            userContext.setTable("screenLevelWidget", true);
            userContext.setTable("shellType", new Double(1));

            Object[] prop = { "hybridwebcontrol",
                    null, null, null,
                    null, null, null,
                    new Double(100), true,
                    userContext
            };

            widgetWeb = new WebNavigationKeys(prop);

            widgetWeb.setTable(WebNavigationKeys.SCREEN_LEVEL_WIDGET, true);
            widgetWeb.setTable(WebNavigationKeys.URL, INDEX_URL);
            // On the first load event this listener detaches itself, marks the page loaded and
            // shows this instance's form by name.
            widgetWeb.setLoadListener(new KonyWeb.PageLoadCallback() {
                public void onPageLoaded(boolean isLoading, String operation, String params, LuaTable userContext) {
                    if (isLoading) {
                        getWidgetWeb().setLoadListener(null);
                        setPageLoaded(true);
                        showSpaForm(nameOf(HybridForm.this));
                        // When the retry count is 3, it also posts an update of the form found by
                        // name. suppressLoad is set first so that the next onResume skips the show
                        // step.
                        if (KonyMain.getRetryCount() == 3) {
                            KonyMain.postToUi(new Runnable() {
                                public void run() {
                                    UiStateNotifier form = find(nameOf(HybridForm.this));
                                    if (form != null) {
                                        setSuppressLoadOf(HybridForm.this, true);
                                        form.update();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            KonyMain.getActContext();
            // The widget's getWidget call is posted to the UI thread.
            KonyMain.postToUi(new Runnable() {
                public void run() {
                    getWidgetWeb().getWidget();
                }
            });
        }
    }

    /**
     * When the retry count is 1, it calls the native function directly and returns its result.
     * Otherwise it makes sure the widget web exists and is loading, blocks until pageLoaded is
     * true, forwards the call into the page and returns null.
     */
    public static Object[] invokeHybrid (final String functionName, LuaTable params) {
        if (KonyMain.getRetryCount() == 1) {
            return NativeBridge.callNative(functionName, params);
        }
        else {

            if (widgetWeb == null) {
                LuaTable userContext = new LuaTable(1, 1, false);
                userContext.setTable("screenLevelWidget", true);
                userContext.setTable("shellType", new Double(1));

                Object[] prop = { "hybridwebcontrol",
                        null, null, null,
                        null, null, null,
                        new Double(100), true,
                        userContext
                };

                widgetWeb = new WebNavigationKeys(prop);
                widgetWeb.setTable(WebNavigationKeys.SCREEN_LEVEL_WIDGET, true);
                widgetWeb.setTable(WebNavigationKeys.URL, INDEX_URL);
            }

            // Unlike createWidget's listener, this one does not show a form; it only marks the
            // page loaded and wakes waiters.
            if (widgetWeb.getLoadListener() == null) {
                widgetWeb.setLoadListener(new KonyWeb.PageLoadCallback() {
                    public void onPageLoaded(boolean isLoading, String operation, String params, LuaTable userContext) {
                        if (isLoading) {
                            getWidgetWeb().setLoadListener(null);
                            setPageLoaded(true);

                            // Resume invocation forwarding
                            synchronized (HybridForm.getWidgetWeb()) {
                                getWidgetWeb().notifyAll();
                            }
                        }
                    }
                });
                KonyMain.getActContext();
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        getWidgetWeb().getWidget();
                    }
                });
            }

            // The loop re-checks the flag after each wake, so a spurious wakeup cannot pass early,
            // and wait releases the monitor so the load callback can take it. On interruption the
            // stack trace is printed and the call is forwarded even though the page may not be
            // loaded.
            if (pageLoaded == false) {
                // Hold up until page load
                try {
                    synchronized (widgetWeb) {
                        while (pageLoaded == false) {
                            widgetWeb.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            NativeBridge.callWidget(widgetWeb, functionName, params);
        }
        return null;
    }

    /**
     * A page of a hybrid web asks for the app's function of that name to run with the arguments
     * that it passed (KonyHybridJSInterface, single-page and dynamic form contexts): it runs on the
     * UI thread, as the native context's calls do.
     */
    public static void publish (final String functionName, final LuaTable args) {
        KonyMain.postToUi(new Runnable() {
            public void run() {
                NativeBridge.callNative(functionName, args);
            }
        });
    }

    /**
     * Routes by retry count: 3 goes through invokeHybrid and the widget web, 2 goes through the
     * form web and returns null, and any other value calls the native function directly.
     */
    public static Object[] callHybrid (final String functionName, final LuaTable params) {
        if (KonyMain.getRetryCount() == 3) {
            return invokeHybrid(functionName, params);
        }
        else if (KonyMain.getRetryCount() == 2) {
            if (formWeb == null) {
                LuaTable userContext = new LuaTable(1, 1, false);
                userContext.setTable("screenLevelWidget", true);
                userContext.setTable("shellType", new Double(2));

                Object[] prop = { "hybridwebcontrol",
                        null, null, null,
                        null, null, null,
                        new Double(100), true,
                        userContext
                };

                formWeb = new WebNavigationKeys(prop);
                formWeb.setTable(WebNavigationKeys.SCREEN_LEVEL_WIDGET, true);
            }

            // The branch is chosen by whether the form web has a load listener and then by
            // formShown. The first branch fetches the URL from the session's getDynamicURL
            // function and loads it by POST.
            if (formWeb.getLoadListener() == null) {
                formWeb.setLoadListener(new KonyWeb.PageLoadCallback() {
                    public void onPageLoaded(boolean isLoading, String s, String s1, LuaTable luaTable) {
                        if (isLoading) {
                            setFormShown(true);
                            getFormWeb().setLoadListener(null);
                        }
                    }
                });
                Function getFormUrl = KonyMain.getSession().getFunction("getDynamicURL");

                if (getFormUrl != null) {
                    Object[] temp = null;
                    try {
                        // An exception from getDynamicURL is printed and handled like a missing
                        // URL: no URL is set and no widget is requested.
                        temp = getFormUrl.execute(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (temp != null && temp.length > 0 && temp[0] != null && temp[0] != LuaNil.nil) {
                        dynamicUrl = (String) temp[0];
                        formWeb.setTable(WebNavigationKeys.URL, temp[0]);
                        formWeb.setTable(WebNavigationKeys.METHOD, "post");
                        // The POST carries khybrid=TRUE, the function name and the encoded params,
                        // or an empty string when params is null.
                        LuaTable postParams = new LuaTable ();
                        postParams.setTable("khybrid", "TRUE");
                        postParams.setTable("hybridfunction", functionName);
                        String postBody = "";
                        if (params != null) {
                            postBody = ParamEncoder.toParamString(params, 0);
                        }
                        postParams.setTable("hybridparams", postBody);
                        formWeb.setTable(WebNavigationKeys.PARAMS, postParams);

                        KonyMain.getActContext();
                        KonyMain.postToUi(new Runnable() {
                            public void run() {
                                getFormWeb().getWidget();
                            }
                        });
                    }
                }
            }
            else if (!formShown) {
                LuaTable postParams = new LuaTable ();
                postParams.setTable("khybrid", "TRUE");
                postParams.setTable("hybridfunction", functionName);
                String postBody = "";
                if (params != null) {
                    postBody = ParamEncoder.toParamString(params, 0);
                }
                if (params != null) {
                    postParams.setTable("hybridparams", postBody);
                }
                formWeb.load(postParams);
                KonyMain.getActContext();
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        getFormWeb().reload();
                    }
                });
            }
            else {
                KonyMain.getActContext();
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        String postBody = "";
                        if (params != null) {
                            postBody = ParamEncoder.toParamString(params, 0);
                        }
                        // Both values pass through escapeJsString so a quote inside them cannot
                        // end the single-quoted literal. The try/catch keeps script errors inside
                        // the page.
                        getFormWeb().evaluateScript("javascript: try { konyhybrid.executefunctionintccontext('" + escapeJsString(functionName) + "','" + escapeJsString(postBody) + "') } catch(e){}");
                    }
                });
            }
            return null;
        }
        else {
            return NativeBridge.callNative(functionName, params);
        }
    }

    /**
     * Shows the form only when the page is loaded, the widget web exists and the name is non-null.
     * Otherwise it stores the name as pending, and a null name clears it. For example, a resume
     * before loading stores "home", and loadListener later calls showSpaForm with "home".
     */
    public static void showSpaForm (final String spaFormName) {
        if (pageLoaded == true && widgetWeb != null && spaFormName != null) {
            KonyMain.postToUi(new Runnable() {
                public void run() {
                    getWidgetWeb().evaluateScript("javascript: try { konyhybrid.showspaform('" + escapeJsString(spaFormName) + "') } catch(e){}");
                }
            });
        }
        else {
            pendingFormName = spaFormName;
        }
    }

    /**
     * Does nothing when no form web exists. Before the form is shown it reloads with a formid post
     * parameter; after that it switches forms by script.
     */
    public static void showDynamicForm (final String formId) {
        if (formWeb != null) {
            if (!formShown) {
                LuaTable postParams = new LuaTable ();
                postParams.setTable("khybrid", "TRUE");
                postParams.setTable("formid", formId);
                formWeb.load(postParams);
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        getFormWeb().reload();
                    }
                });
            }
            else {
                KonyMain.postToUi(new Runnable() {
                    public void run() {
                        getFormWeb().evaluateScript("javascript: try { konyhybrid.showdynamicform('" + escapeJsString(formId) + "') } catch(e){}");
                    }
                });
            }
        }
    }

    /**
     * Escapes a value for a single-quoted JavaScript literal: it's becomes it\'s, and a newline
     * becomes backslash-n. U+2028 and U+2029 are escaped because they end lines inside JavaScript
     * string literals. String.valueOf turns null into the text "null". The extra capacity of 16
     * leaves room for escapes.
     */
    static String escapeJsString (String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private FormLayout getCurrentLayout () {
        return (mode == MODE_FORM ? formLayout : widgetLayout);
    }

    /**
     * Storing null also cleans up that mode's web; a non-null layout is only stored.
     */
    private void setCurrentLayout (FormLayout layout) {
        if (mode == MODE_FORM) {
            formLayout = layout;
            if (formLayout == null && formWeb != null) {
                formWeb.cleanup();
            }
        }
        else {
            widgetLayout = layout;
            if (widgetLayout == null && widgetWeb != null) {
                widgetWeb.cleanup();
            }
        }
    }

    private WebNavigationKeys currentWeb () {
        return (mode == MODE_FORM ? formWeb : widgetWeb);
    }

    /**
     * Same lookup as currentWeb, but for a mode given by the caller rather than an instance's
     * mode.
     */
    public static WebNavigationKeys webForMode (int targetMode) {
        return (targetMode == MODE_FORM ? formWeb : widgetWeb);
    }

    /**
     * Replaces the shared web for this mode, which affects every instance of that mode.
     */
    private void setCurrentWeb (WebNavigationKeys web) {
        if (mode == MODE_FORM) {
            formWeb = web;
        }
        else {
            widgetWeb = web;
        }
    }

    /**
     * Reuses this mode's web if one exists and only adds it to the form. Otherwise it builds a new
     * one with shellType 1 for widget mode or 2 for form mode. It attaches this instance's
     * loadListener and stores the web as the mode's shared web. Exceptions from getDynamicURL
     * propagate here, unlike in callHybrid.
     */
    public class GetTableFunction extends Function {

        @Override
        public synchronized Object[] execute(Object[] arg0) throws Exception{
            WebNavigationKeys wn = webOf(HybridForm.this);
            if (wn != null) {
                addWidgets(new Object[] { HybridForm.this, wn });
                return null;
            }

            LuaTable userContext = new LuaTable(1, 1, false);
            userContext.setTable("screenLevelWidget", true);
            if (modeOf(HybridForm.this) == MODE_WIDGET) {
                userContext.setTable("shellType", new Double(1));
            }
            else {
                userContext.setTable("shellType", new Double(2));
            }

            Object[] prop = { "hybridwebcontrol",
                    null, null, null,
                    null, null, null,
                    new Double(100), true,
                    userContext
            };

            WebNavigationKeys bc = new WebNavigationKeys(prop);
            bc.setTable(WebNavigationKeys.SCREEN_LEVEL_WIDGET, true);

            // Widget mode loads the bundled page. Form mode posts khybrid and formid to the
            // dynamic URL only when getDynamicURL returns a non-nil value.
            if (modeOf(HybridForm.this) == MODE_WIDGET) {
                bc.setTable(WebNavigationKeys.URL, INDEX_URL);
            }
            else {
                Function getFormUrl = KonyMain.getSession().getFunction("getDynamicURL");
                if (getFormUrl != null) {
                    Object[] temp = getFormUrl.execute(null);

                    if (temp != null && temp.length > 0 && temp[0] != null && temp[0] != LuaNil.nil) {
                        setDynamicUrl((String) temp[0]);
                        bc.setTable(WebNavigationKeys.URL, getDynamicUrl());
                        bc.setTable(WebNavigationKeys.METHOD, "post");
                        LuaTable postParams = new LuaTable ();
                        postParams.setTable("khybrid", "TRUE");
                        postParams.setTable("formid", nameOf(HybridForm.this));
                        bc.setTable(WebNavigationKeys.PARAMS, postParams);
                    }
                }
            }
            addWidgets(new Object[]{HybridForm.this, bc});
            bc.setLoadListener(loadListenerOf(HybridForm.this));
            setWebOf(HybridForm.this, bc);
            return null;
        }
    }

    /**
     * Returns {false} while the form is not shown, the URL is unknown, or the URL is still the
     * dynamic URL. It also returns {false} when the URL is the dynamic URL followed by "#_" and
     * the activity label, so U with label L gives false for U#_L. Any other URL gives {true}. The
     * form web is disposed whenever no exception is thrown.
     */
    public class LoadedCheckFunction extends Function {

        @Override
        public synchronized Object[] execute(Object[] arg0) throws Exception {
            Object[] result = new Object[]{true};
            String fetchedURL = getFormWeb().getUrl();
            String currentCTXURL = KonyMain.getActContext().getLabel();
            if (!isFormShown() || fetchedURL == null || getDynamicUrl().equals(fetchedURL)
                    || (getDynamicUrl() + "#_" + currentCTXURL).equals(fetchedURL)) {
                result[0] = false;
            }
            getFormWeb().dispose();
            return result;
        }
    }

    /**
     * Same check as LoadedCheckFunction, but against the widget web, pageLoaded and INDEX_URL.
     */
    public class LoadedCheckFunctionAlt extends Function {
        @Override
        public synchronized Object[] execute(Object[] arg0) throws Exception {
            Object[] result = new Object[]{true};
            String fetchedURL = getWidgetWeb().getUrl();
            String currentCTXURL = KonyMain.getActContext().getLabel();
            if (!isPageLoaded() || fetchedURL == null || INDEX_URL.equals(fetchedURL)
                    || (fetchedURL.equals(INDEX_URL + "#_" + currentCTXURL))) {
                result[0] = false;
            }
            getWidgetWeb().dispose();
            return result;
        }
    }

    public void setSuppressLoad (boolean value) {
        suppressLoad = value;
    }

    public static WebNavigationKeys getWidgetWeb () {
        return widgetWeb;
    }

    public static boolean isPageLoaded () {
        return pageLoaded;
    }

    public static WebNavigationKeys getFormWeb () {
        return formWeb;
    }

    public static boolean isFormShown () {
        return formShown;
    }

    public static String getDynamicUrl () {
        return dynamicUrl;
    }

    /**
     * Returns the shared web for the instance's own mode, so two instances of the same mode get
     * the same object.
     */
    public static WebNavigationKeys webOf (HybridForm instance) {
        return instance.currentWeb();
    }

    public static int modeOf (HybridForm instance) {
        return instance.mode;
    }

    public static boolean setFormShown (boolean value) {
        formShown = value;
        return value;
    }

    public static boolean setPageLoaded (boolean value) {
        pageLoaded = value;
        return value;
    }

    public static String getPendingFormName () {
        return pendingFormName;
    }

    public static String setDynamicUrl (String value) {
        dynamicUrl = value;
        return value;
    }

    public static String nameOf (HybridForm instance) {
        return instance.formName;
    }

    public static KonyWeb.PageLoadCallback loadListenerOf (HybridForm instance) {
        return instance.loadListener;
    }

    /**
     * Stores into the static slot for the instance's mode, replacing the web for every instance of
     * that mode.
     */
    public static void setWebOf (HybridForm instance, WebNavigationKeys web) {
        instance.setCurrentWeb(web);
    }

    /**
     * Called from createWidget's posted runnable so that the next onResume skips its show step.
     */
    public static boolean setSuppressLoadOf (HybridForm instance, boolean value) {
        instance.suppressLoad = value;
        return value;
    }
}
