/*
 * Exposes two global script functions, alert and importScripts, which execute selects by their
 * index in methodNames. alert turns its argument into text, builds a config table with that
 * message and a zero duration, and forwards it to method 8 of a shared delegate library, returning
 * the delegate's result. importScripts strips a "./" prefix from a path and hands it to the script
 * VM loader, then returns null.
 */
package app.tables;

import android.view.Gravity;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.HashMap;

public class GlobalLibrary implements Library{
	public static final String libName = "JSGlobalLib";
	/**
	 * Static, so every instance shares one delegate. Only the first constructor call creates it;
	 * later constructions return early and reuse it.
	 */
	private static Library delegate=null;
	private static HashMap<String, Integer> methodIds;
	public GlobalLibrary() {
		if(delegate!=null)
			return;
		delegate=new LibraryFactory();
	}
	public String getNameSpace() {
		return "";
	}
	/**
	 * A method's position here is the id that execute receives: 0 is alert and 1 is importScripts.
	 */
	public static final String[] methodNames = { "alert","importScripts" };

	public String[] getMethods() {
		return methodNames;
	}


	public final Object[] execute(final int id, final Object[] args) {
		Object params[] = null;
		if(id==0){
			//alert
			String message=null;
			// A missing or null argument gives an empty message. A widget supplies its own alert
			// text, and anything else is converted with toString, so a Double 3.0 shows as "3.0".
			if(args.length==0||args[0]==null)
				message="";
			else{
				if(args[0] instanceof LuaWidget){
					message=((LuaWidget)args[0]).getAlertText();
				}
				else
					message=args[0].toString();
			}
			LuaTable config=new LuaTable();
			config.setTable("message",message);
			config.setTable(LuaKeys.KEY_DURATION,new Double(0));
			// The delegate receives the config table plus an explicit nil as its second argument.
			Object[] params2={config,LuaNil.nil};
			params=delegate.execute(8, params2);
		}
		else if(id==1){
			//importScripts
			loadScript(args);
		}
		// Null for importScripts and for any unknown id; for alert it is whatever the delegate
		// returned.
		return params;
	}
	private void showAlert(final String message){
		final KonyMain mainAct = KonyMain.getActContext();
		if (mainAct == null) {
			return;
		}
		final AlertDialogHelper dialog=new AlertDialogHelper(mainAct);
		KonyMain.postToUi(new Runnable() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				dialog.setMessageText(message);
				dialog.setIconType(0);
				dialog.setGravity(Gravity.CENTER);
				dialog.setCallback(new AlertDialogHelper.Callback() {

					@Override
					public void onResult(boolean result) {
						synchronized (dialog) {
							dialog.notifyAll();
						}
					}
				});
				dialog.show();
			}

		});
		synchronized (dialog) {
			try {
				dialog.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	private void loadScript(Object[] args) {
		if(args.length>0&&args[0] instanceof String){
			String src=(String) args[0];
			// Keeps only the segment after the first "./". For example, "./lib/a.js" splits into
			// "" and "lib/a.js", giving "lib/a.js". A path with no "./" is used unchanged.
			String[] paths=src.split("\\./");
			if(paths.length>1)
				src=paths[1];
			// The load outcome is not inspected; the status code and any exception passed to the
			// listener are dropped.
			KonyJavaScriptVM.loadScriptFiles("require.kam", new String[]{src}, new KonyJavaScriptVM.ScriptLoadListener() {
                public void onScriptsLoaded(String path, int statusCode, KonyJSException exception) {
                	
                }
			});
		}
	}
}
