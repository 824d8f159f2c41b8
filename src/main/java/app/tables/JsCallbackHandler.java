/*
 * Declares callbacks for results, stopping and invocation, plus registration of keyed success and
 * failure handler functions.
 */
package app.tables;

public interface JsCallbackHandler {
	
	
	public void onResult(Object obj);
	
	public void requestStop();
	
	public void onStop();
	
	public boolean invoke(Object[] arg);
	
	public void registerHandler(String key,com.solvavo.vm.Function handlerfn);
	
	public void registerFailureHandler(String key,com.solvavo.vm.Function handlerfn);
}
