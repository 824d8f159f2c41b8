package app.tables;

import com.kony.sdk.client.KonyClient;
import com.solvavo.android.KonyMain;
import com.solvavo.apm.KonyAPM;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import org.json.JSONObject;

public class ServiceClientBridge extends KonyJSObject {

	private static final String emptyString = "";

	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_ERROR = 3;
	private int state = STATE_IDLE;
	public KonyClient client = null ;
	public AnalyticsObject clientController = null;

	public ServiceClientBridge(final Object[] params) {

	}

	@SuppressWarnings("unchecked")
    public void initService(final Object[] params) {
		try
		{
			// argument type 2 converts the JS value to a string
			String appName = (String)CommonUtil.coerceValue(params[1], 2);
			String appVersion = (String)CommonUtil.coerceValue(params[2], 2);
			
			client = new KonyClient();
            JSONObject params_ht = (JSONObject) JsonLibrary.toJson((LuaTable) params[3]);

            client.initWithServiceDoc(KonyMain.getAppContext(), appName, appVersion, params_ht);
            state = STATE_READY;
		} catch(Exception ex)
		{
			state = STATE_ERROR;
		}		
	}

	
	public KonyClient getClient() {
		return client ;
	}
	
	public KonyJSObject createController(Object[] params) {
		if ( state != STATE_READY) {
			return null;
		}
		if (clientController != null && clientController.getJSObject() != 0) {
			return clientController;
		}
		String controllerName = StringDecoder.decode(emptyString, '\u00e3', '\u00b4', '\u0001');
		clientController = (AnalyticsObject) KonyJSVM.createJSObject(controllerName, new Object[] {this});
		if (clientController != null) {
			clientController.setState(state);
			EventDispatchThread.ensureStarted();
			KonyAPM.setReadyFlag(true);
		}
		return clientController;
	}
	
	@Override
    public void setJSObject(long JSObject) {
		super.setJSObject(JSObject);
		if (JSObject == 0) {
			if (clientController != null) {
				clientController.release();
			}
		}
	}
	
	public void setParams(Hashtable paramtable) {
		if ( state != STATE_READY) {
			return;
		}
		if (client != null) {
			client.setClientParams(paramtable);
		}
		
	}
}
