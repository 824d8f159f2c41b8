/*
 * Callback that receives a success flag and a location object.
 */
package app.tables;

public interface ResultListener {
	public void onResult(boolean status,Object locationObj);
}
