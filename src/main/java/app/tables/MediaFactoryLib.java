package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

/**
 * Factory class that provides Media functionality functions like 
 * kony.media.createFromFile(file) - creates a Media object from the available file
 * kony.media.createFromUri(uri) - creates a Media object from the Uri given a url.
 * kony.media.record(file, callbacks) - creates a Record object writing to the given file.
 */


public class MediaFactoryLib implements Library {

	private static final String MEDIA_LIB_NAME = "JSMediaFactoryLib"; 

	//Method Names
	private static final String CREATE_FROM_FILE = "createFromFile";
	private static final String CREATE_FROM_URI = "createFromUri";
	private static final String RECORD = "record";


	private String[] methodNames = new String[] { CREATE_FROM_FILE,
			CREATE_FROM_URI,RECORD};


	public String[] getMethods() {
		return methodNames;
	}

	public String getNameSpace() {
		return null;
	}


	public Object[] execute(int methodIndex, Object[] params) {

		KonyJSObject finalResultObj = null;

		switch(methodIndex){

		//Create from File
		case 0:
			finalResultObj = createFromFile(params);
			break;

			//Create From Uri
		case 1 :
			finalResultObj = createFromUri(params);
			break;

		case 2 :
			finalResultObj = record(params);
			break;

		default :
			break;
		}

		return new Object[]{finalResultObj};

	}



	/**
	 * Creates a Media Player Object from the passed file object.
	 * @param params
	 * @return MediaPlayer.
	 */
	private MediaServerPlayer createFromFile(Object[] params) {
		MediaServerPlayer player = null;

		if(params != null && params.length != 0){
			if(params[0] == null || !(params[0] instanceof FileEntryObject)){
				throw new LuaError(100,"Error","Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
			}

			player = (MediaServerPlayer)KonyJSVM.createJSObject("kony.media.Media", params);
		}	
		return player;

	}

	/**
	 * Creates a Media Player Object given a file uri.
	 * @param param[0] String representing uri.
	 * @return MediaPlayer.
	 */
	private MediaServerPlayer createFromUri(Object[] params) {

		MediaServerPlayer player = null;

		if(params != null && params.length != 0){
			if(params[0] == null || !(params[0] instanceof String)){
				throw new LuaError(100, "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
			}

			player = (MediaServerPlayer)KonyJSVM.createJSObject("kony.media.Media", params);
		}	
		return player;
	}


	/**
	 * Creates a Record Object given a file object where to write the record.
	 * @param param[0] : LocalFile the recording is written to
	 * @param param[1] : optional table with onSuccess and onFailure callbacks.
	 * @return Recorder.
	 */
	private AudioRecorder record(Object[] params) {

		AudioRecorder recorder = null;

		if(params != null && params.length != 0){
			if(params[0] == null || !(params[0] instanceof FileEntryObject)){
				throw new LuaError(100, "Error", "Input is null or Invalid input type passed to record,Expected:Type KonyFile");
			}  else{
				Object onSuccessCb = null; 
				Object onFailureCb = null;
				
				Object callbacks = null;
				
				if(params.length > 1){
					if (params[1] != null && params[1] instanceof LuaTable) {
	
						LuaTable callbackTable = (LuaTable)params[1];
						onSuccessCb = callbackTable.getTable("onSuccess");
						onFailureCb = callbackTable.getTable("onFailure");
						
						if(onSuccessCb != LuaNil.nil && !(onSuccessCb instanceof Function)){
							throw new LuaError(100,"Error","onSuccesscallback is null or " +
								"invalid callback object  passed to record,Expected:Type Function ");
						}
						
						if(onFailureCb != LuaNil.nil && !(onFailureCb instanceof Function)){
							throw new LuaError(100,"Error","OnFailureCallback is null or " +
								"invalid callback object  passed to record,Expected:Type Function");
						}

					} 
				}	 

			}
			recorder = (AudioRecorder)KonyJSVM.createJSObject("kony.media.Record", params);
		}


		return recorder;

	}

}
