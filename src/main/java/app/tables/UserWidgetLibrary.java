/*
 * Bridges user widgets between scripts and native widgets. kony.application.registerMaster
 * validates a table naming a namespace, class and widget type, records the type and hands a
 * library to the widget bridge; getClasses yields an exposed instance whose createInstance wraps a
 * master controller. Calls on that wrapper reach execute, which runs four value-returning methods
 * at once and posts the rest to the UI thread, with dispatchMethod routing both by index.
 */
package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

public class UserWidgetLibrary extends JSLibrary {
	
	public static final String LIBRARY_NAME = "JSUserWidgetLib";
	private String nameSpace;
	private String moduleName;
	private String widgetType;
	/**
	 * Only exposed instances report widgetMethods and widgetProperties; the no-argument instance
	 * used for registration is never exposed.
	 */
	private boolean exposed=false;
	
	public UserWidgetLibrary(String nameSpace,String moduleName, String widgetType,boolean isExposed){
		super();
		this.nameSpace=nameSpace;
		this.moduleName=moduleName;
		this.widgetType=widgetType;
		this.exposed=isExposed;
	}

	public UserWidgetLibrary() {
		super();
	}
	
	@Override
    public String getNameSpace() {
        return nameSpace;
    }

	 @Override
	    public String[] getMethods() {
	        if(exposed)
	            return widgetMethods;
	        return null;
	    }

	 @Override
	    public String[] getProperties() {
	        if(exposed)
	            return widgetProperties;
	        return null;
	    }

	 /**
	  * Returns one exposed instance that uses moduleName as both its namespace and module,
	  * carrying the registered widgetType.
	  */
	 @Override
	    public Library[] getClasses() {
	        return new Library[]{
	                new UserWidgetLibrary(this.moduleName,this.moduleName,widgetType,true)};
	    }

	@Override
    public Object createInstance(Object[] args,long jsObjectPtr) {
        LuaTable container = (LuaTable) args[0];
        UserWidgetWrapper userWidgetWrapper = null;
        int container_id = 2;
        final String KEY_ID = "id";

        Object containerKey = container.getTable(KEY_ID);
        if (containerKey != LuaNil.nil) {
            Object widgetID = CommonUtil.coerceValue(containerKey, container_id);
            if (widgetID != null) {
                ItemLayout masterRif = (ItemLayout) MvcBridge.initMasterController(widgetType, widgetID, args);
                userWidgetWrapper = new UserWidgetWrapper(masterRif,args);
                userWidgetWrapper.setJSObject(jsObjectPtr);
            } else {
                return null;
            }
        }
        return userWidgetWrapper;
    }

	@Override
	public void configureInstance(Object args) {
		MvcBridge.setMasterContract(args);

	}

	/**
	 * The library by which apps reach registerMaster: kony.application.registerMaster, as its errors
	 * name it. Each master registered becomes the constructor of its user widget.
	 */
	public static Library getApplicationLibrary() {
		// One shared instance serves every registration, so each call overwrites its widgetType,
		// nameSpace and moduleName before it goes to the widget bridge; the method index is
		// ignored.
		final UserWidgetLibrary masters = new UserWidgetLibrary();
		return new Library() {
			public String getNameSpace() {
				return "kony.application";
			}

			public String[] getMethods() {
				return new String[] {"registerMaster"};
			}

			public Object[] execute(int index, Object[] args) {
				masters.registerMaster(args);
				return null;
			}
		};
	}

	public void registerMaster(Object[] args){
		int MAX_LUATABLE_SIZE 	 = 3;


		// Missing arguments, and tables with fewer than three hashed entries, fail with code 100;
		// a first argument that is not a LuaTable gets past this check and fails at the cast
		// below.
		if(args==null || args.length==0 || ((args[0] instanceof LuaTable) && ((LuaTable)args[0]).hashSize() < MAX_LUATABLE_SIZE)){
			throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");
		}

		LuaTable table = (LuaTable) args[0];

		// All three keys must be present (code 102) and hold strings (code 101) before any field
		// changes.
		if (!table.map.containsKey(UserWidgetWrapper.KEY_NAMESPACE) ||
				!table.map.containsKey(UserWidgetWrapper.KEY_CLASSNAME) ||
				!table.map.containsKey(UserWidgetWrapper.KEY_NAME)) {

			throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");
		}
		Object nameSpaceObject = table.getTable(UserWidgetWrapper.KEY_NAMESPACE);
		Object classNameObject = table.getTable(UserWidgetWrapper.KEY_CLASSNAME);
		Object uiTypeObject = table.getTable(UserWidgetWrapper.KEY_NAME);

		if (!(nameSpaceObject instanceof String) || !(classNameObject instanceof String) || !(uiTypeObject instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		}

		String widgetName=(String)uiTypeObject;
		String nameSpace=(String)nameSpaceObject;
		String moduleName=(String)classNameObject;
		
	
		// The fields are set before the empty-string and duplicate checks, so a call rejected
		// below still leaves them changed.
		this.widgetType=widgetName;
		this.nameSpace=nameSpace;
		this.moduleName=moduleName;
		
		if(nameSpace.isEmpty() || moduleName.isEmpty() || widgetType.isEmpty()){
			throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
		}
		
		// A type already recorded fails with code 103; the type is added only after initialize
		// returns, so if it throws the type stays unregistered.
		if(getRegisteredTypes().contains(widgetType)){
			throw new LuaError(103, "Error", widgetType+" is already registered");
		}

		KonyMain.getWidgetBridge().initialize(this, 2, false);
			

		this.getRegisteredTypes().add(widgetType);

		
		return;
 	
	}
	
	/**
	 * Shared by every instance; getRegisteredTypes uses it except when the app type is 3, when
	 * AppFiles.pendingEntries is used instead.
	 */
	private final static Vector registeredTypes = new Vector();
	public Vector getRegisteredTypes(){
		if (KonyMain.getAppType() ==3) {
			return AppFiles.pendingEntries;
		}else{
			return registeredTypes;
		}
	}
	
	/**
	 * Each name's position is the case number dispatchMethod uses, from setVisibility at 0 to
	 * convertPointFromWidget at 9.
	 */
	public static final String[] widgetMethods = {
			   "setVisibility",
			   "setFocus",
			   "setEnabled",
			   "setGestureRecognizer",
			   "addGestureRecognizer",
			   "removeGestureRecognizer",
			   "animate",
			   "removeFromParent",
			   "convertPointToWidget",
			   "convertPointFromWidget"

	};
	
	public static final String[] widgetProperties = {
			   "doLayout",
			   "onTouchEnd",
			   "onTouchMove",
			   "onTouchStart",
			   "anchorPoint",
			   "backgroundColor",
			   "bottom",
			   "centerX",
			   "centerY",
			   "opacity",
			   "right",
			   "skin",
			   "top",
			   "width",
			   "zIndex",
			   "parent",
			   "transform",
			   "frame",
			   "isVisible",
			   "left",
			   "maxHeight",
			   "maxWidth",
			   "minHeight",
			   "minWidth",
			   "height",
			   "id",
			   "focusSkin",
			   "_konyControllerName"

	};

	@Override
	public Object[] execute(final int methodIndex,final Object[] args) {

		Object[] result = null;
		// The indices of the four value-returning methods are looked up by name from this
		// library's mapping.
		HashMap mapList = CommonUtil.mapMethodIndexes(this);
		int removeFromParentIndex = ((Integer) mapList.get("removeFromParent")).intValue();
		int setGestureRecognizerIndex=((Integer) mapList.get("setGestureRecognizer")).intValue();
		int convertPointToIndex=((Integer) mapList.get("convertPointToWidget")).intValue();
		int convertPointFromIndex=((Integer) mapList.get("convertPointFromWidget")).intValue();

		// These four run on the calling thread and return their result; every other method is
		// posted to the UI thread and execute returns null at once.
		if(methodIndex == removeFromParentIndex || methodIndex == setGestureRecognizerIndex||methodIndex==convertPointToIndex || methodIndex==convertPointFromIndex){
			return dispatchMethod(methodIndex,args);
		} else{
			// For setVisibility the visible flag is stored immediately, so a call with (wrapper,
			// false) records false before the posted call runs.
			if(methodIndex==0 && args.length>1){
				if(args[0] != null )
					((UserWidgetWrapper)args[0]).setProperty(UserWidgetWrapper.KEY_IS_VISIBLE, ((Boolean)args[1]).booleanValue());
			}
			// Errors raised by dispatchMethod here are thrown inside the posted runnable, not from
			// execute.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dispatchMethod(methodIndex,args);
				}
			};
			
			KonyMain.postToUi(runnable);

			return result;
		}
	}

	/**
	 * Routes an index to the wrapper in args[0]; most cases check args[0] and the argument count,
	 * throwing LuaError with code 900 or 11001 when they do not fit.
	 */
	private Object[] dispatchMethod(
		final int methodIndex,
		final Object[] args) 
	{
		
		switch(methodIndex){
		case 0:
			if(args[0] != null && args.length != 0)
			{
				// A third argument selects setVisibilityWithConfig and is passed as its
				// configuration.
				if (args.length > 2) {
					((UserWidgetWrapper)args[0]).setVisibilityWithConfig((Boolean)args[1], args[2]);
				} else {
					((UserWidgetWrapper)args[0]).setVisibility(((Boolean)args[1]));
				}
			}
			else
			{
				throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
			}
			break;
		case 1:
				if(args[0] != null && args.length != 0)
				{
					((UserWidgetWrapper)args[0]).setFocus();
				}
				else
				{
					throw new LuaError("Invalid parameters specified for widget setFocus", 900);
				}
			break;
		case 2:
				if(args[0] != null && args.length != 0)
				{
					// Exactly two arguments toggle the widget itself; with a third, false shows
					// the loading screen, using its contenttobedisplayed entry as the message when
					// present, and true hides it.
					if(args.length == 2)
					{
						((UserWidgetWrapper)args[0]).setEnabled(((Boolean)args[1]).booleanValue());
					}
					else
					{
						boolean isEnabled = ((Boolean)args[1]).booleanValue();
						if (!isEnabled){
							LoadingScreen lsobj = LoadingScreen.getInstance();
							LuaTable param = (LuaTable) args[2];
				        	Object contentToBeDisplayed = param.getTable("contenttobedisplayed");

				        	if (contentToBeDisplayed != LuaNil.nil) {
				        		lsobj.setMessage(contentToBeDisplayed.toString());
				        	}
				        	lsobj.show(); 
						} else {
							LoadingScreen lsobj = LoadingScreen.getInstance();
							lsobj.hide();
						}
					}
				}
				else
				{
					throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
				}
			break;
	case 3:
	case 4:
	        if(args[0] != null && args.length >= 4) {
	            // The event type is read from its string form as a double and truncated, so 2.7
	            // becomes 2; a first argument that is not a wrapper falls through and returns
	            // null.
	            int eventTypeNo = (int) Double.parseDouble(args[1].toString());
	            if(args[0] instanceof UserWidgetWrapper)
	                return new Object[]{((UserWidgetWrapper) args[0]).invokeMethod(eventTypeNo, args[2], args[3])};
	        } else {
	            throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
	        }
	        break;
            case 5:
            	if(args[0] != null && args.length >= 2) {
    	            if(args[0] instanceof UserWidgetWrapper)
    	                ((UserWidgetWrapper) args[0]).setExtra(args[1]);
    	        } else {
    	            throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
    	        }
                break;
            case 6:
            	// animate needs at least two arguments; finished and options default to
            	// LuaNil.nil, so three arguments set finished and leave options nil.
            	if(args[0] != null && args.length != 1)
				{
            		Object finished=LuaNil.nil;
					Object options=LuaNil.nil;
            		if(args.length >= 3)
					{
						finished=args[2];
					}
            		if(args.length >= 4)
					{
						options=args[3];
					}
					((UserWidgetWrapper)args[0]).animate(args[1], finished, options);
				}
				else
				{
					throw new LuaError("Invalid parameters specified for widget animate()", 900);
				}
                break;
            case 7:
				// Only args[0] is checked; the wrapper's result comes back in a one-element array.
				if(args[0] != null) {
                    return new Object[]{((UserWidgetWrapper) args[0]).removeFromParent()};
				}
				else
				{
					throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
				}
            case 8:
            	// Both conversions need exactly three arguments and fail with code 11001
            	// otherwise.
            	if(args!=null && args.length==3) {
					return new Object[]{((UserWidgetWrapper) args[0]).convertPointToWidget(args[1], args[2])};
				} else {
					throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
				}
            case 9:
				if(args!=null && args.length==3) {
					return new Object[]{((UserWidgetWrapper) args[0]).convertPointFromWidget(args[1], args[2])};
				} else {
					throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
				}
           
            default:
                return null;
        }
        return null;
	}


}
