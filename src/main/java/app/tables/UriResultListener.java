/*
 * Callback that receives a URI result, a cancellation flag and extra text.
 */
package app.tables;

import android.net.Uri;

public interface UriResultListener
{
	public void onUriResult(boolean cancelled, Uri result, String extras);
}
