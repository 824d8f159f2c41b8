/*
 * Wraps Android fingerprint authentication for a Lua script layer. getStatus reports readiness as
 * a numeric code after checking permission, hardware, secure lock screen and enrolled
 * fingerprints. authenticate2 stores a Lua callback and starts a scan, AuthCallback turns system
 * events into result codes, and sendResult posts each result to the VM handler. The status and
 * scan code reads the managers of the static instance, so getInstance must run first.
 */
package app.tables;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

public class FingerprintAuthenticator {
	/**
	 * Signal for the latest scan; each startListening replaces it, so cancelAuthentication only
	 * stops the most recent scan.
	 */
	private CancellationSignal cancelSignal;
    /**
     * Callback from the last authenticate2 call; until one is set, sendResult drops every result.
     */
    private Object luaCallback;
    private Context context;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private AuthCallback authCallback;
	
	private static final int DEFAULT_MODE = 0;
	
    public static final String MANAGER_NAME = "KonyFingerPrintManager";

    private static FingerprintAuthenticator instance = null;
    
    /**
     * Creates the shared instance from the first Context passed; any Context passed on later calls
     * is ignored.
     */
    public static FingerprintAuthenticator getInstance(Context context){
    	if(instance==null){
    		instance = new FingerprintAuthenticator(context);
    	}
    	return instance;
    }
    

	
    public FingerprintAuthenticator(Context ctx){
    	context=ctx;
        keyguardManager = ctx.getSystemService(KeyguardManager.class); 
		fingerprintManager = ctx.getSystemService(FingerprintManager.class); 
		authCallback=new AuthCallback();
    }

    public Object[] getStatus(Object[] param) {
        if(param==null||param.length!=1){
            throw new LuaError("Invalid arguments for getStatusForAuthenticationMode()", 0);
        }else {
            // Lua numbers arrive as Double, so 0.0 becomes DEFAULT_MODE; a non-Double value throws
            // ClassCastException.
            int mode = ((Double) param[0]).intValue();
            if (DEFAULT_MODE == mode && instance!=null) {
                return new Object[]{checkStatus()};
            }else{
                throw new LuaError("Invalid param for getStatusForAuthenticationMode()", 0);
            }
        }

    }



    public void authenticate2(Object[] param) {
        if(param==null||param.length!=3){
            throw new LuaError("Invalid arguments for authenticate()", 0);
        }else {
        	
            if(param[0]==null || param[1]==null|| param[2]==null) {
                throw new LuaError("Invalid arguments for authenticate()", 0);
            }
            if(instance==null){
            	throw new LuaError("Invalid arguments for authenticate()", 0);
            }
            int mode = ((Double) param[0]).intValue();
            
            if (DEFAULT_MODE == mode && param[1]!=null) {
            	luaCallback=param[1];
            	startListening();
            	return;
            }else{
                throw new LuaError("Invalid param for authenticate()", 0);
            }
        }

    }
    public void cancelAuthentication(){
    	if(instance==null){
    		return;
    	}
    	if(cancelSignal!=null&& !cancelSignal.isCanceled()){
    		cancelSignal.cancel();
    	}
    }
    // 5006: no hardware, 5005: no secure lock screen, 5007: no enrolled fingerprints, 5000: ready
    private int checkStatus() {
    	// A missing permission is raised as a Lua error, not returned as a code; the checks then
    	// run in order and the first failure decides, e.g. no hardware gives 5006 even without a
    	// secure lock screen.
    	if(ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)!=PackageManager.PERMISSION_GRANTED){
    		throw new LuaError("android.permission.USE_FINGERPRINT is not set for this application",0);
    	}
        if (!instance.fingerprintManager.isHardwareDetected()) {
            return 5006;
        }
        if (!instance.keyguardManager.isKeyguardSecure()) {
            return 5005;
        }
        if (!instance.fingerprintManager.hasEnrolledFingerprints()) {
            return 5007;
        }
        return 5000;
    }
    
    private void startListening(){
    	// Without the permission this returns quietly, so no callback result is ever sent.
    	if(ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)!=PackageManager.PERMISSION_GRANTED){
    		return;
    	}
        cancelSignal = new CancellationSignal();
		instance.fingerprintManager.authenticate(null, cancelSignal, 0, authCallback, null);	
    }
    private void sendResult(int statusCode, String errorMessage){
    	if(luaCallback==null){
    		return;
    	}
		// Message what is 1, obj is the stored callback, and the bundle holds the status code
		// under key0 and the text under key1.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = luaCallback;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", Integer.valueOf(statusCode));
		bundle.putSerializable("key1", errorMessage);
		msg.setData(bundle);
		KonyMain.getVmHandler().sendMessage(msg);
    }
    
	public class AuthCallback extends FingerprintManager.AuthenticationCallback {
		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
			sendResult(5000, "No Error");
		}
		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			// Only help ids 1 to 5 are forwarded, each as 5001 with the system text; other ids
			// send nothing.
			if(5==helpMsgId||4==helpMsgId||3==helpMsgId||1==helpMsgId||2==helpMsgId){
				sendResult(5001, helpString.toString());
			}
			
		}
		@Override
		public void onAuthenticationError(int errorMsgId, CharSequence errString) {
			// Error id 5 becomes 5002 and id 7 becomes 5004; any other error sends no result.
			if(5==errorMsgId){
				sendResult(5002, errString.toString()); 
			}else if(7==errorMsgId){
				sendResult(5004, errString.toString());
			}
			
		}
		@Override
		public void onAuthenticationFailed() {
			super.onAuthenticationFailed();
			// A rejected finger reports 5001 with empty text, the same code used for help
			// messages.
			sendResult(5001, "");
			  
	    }
	}
}
