/*
 * Wraps one shared BumpInterface. Outgoing calls (connect, send, disconnect) pass straight to it.
 * Incoming data and events arrive through the dispatch methods and go to the single registered
 * listener.
 */
package app.tables;

import com.thirdparty.bumpapi.BumpInterface;

public class BumpClient {
	public interface BumpListener {
		public void onData(byte[] data);

		public void onEvent(int event_id, String message);
	}

	private BumpInterface bi;

	private BumpListener listener;

	private static BumpClient INSTANCE = null;

	private BumpClient(BumpInterface bi) {
		this.bi = bi;
	}

	public synchronized static BumpClient getInstance(final BumpInterface bi) {
		// Only the first call's bi is kept; later calls return the same instance and ignore their
		// argument.
		if (INSTANCE == null) {
			INSTANCE = new BumpClient(bi);
		}
		return INSTANCE;
	}

	public void connect(String projectId, String apiKey, String username) {
		bi.start(projectId, apiKey, username);
	}

	public void sendData(byte[] data) {
		bi.sendBumpData(data);
	}

	public void disconnect() {
		bi.disconnect();
	}

	public void dispatchData(byte[] data) {
		// Data or events dispatched while no listener is set are dropped, not queued.
		if (listener != null) {
			listener.onData(data);
		}
	}

	public void dispatchEvent(int event_id, String message) {
		if (listener != null) {
			listener.onEvent(event_id, message);
		}
	}

	public void setListener(BumpListener lis) {
		listener = lis;
	}
}
