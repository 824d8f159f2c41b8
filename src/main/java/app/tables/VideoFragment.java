/*
 * Shows a WebView's full-screen custom view inside a fragment. The caller supplies the view and
 * its WebChromeClient callback. When the fragment stops or is destroyed, it tells the callback
 * that the view is hidden and clears the activity's back-key function.
 */
package app.tables;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;

public class VideoFragment extends Fragment {
    private FrameLayout customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public void setCustomView(FrameLayout customView) {
        this.customView = customView;
    }

    public void setCustomViewCallback(WebChromeClient.CustomViewCallback customViewCallback) {
        this.customViewCallback = customViewCallback;
    }

    /**
     * Returns the stored view as it is, so setCustomView must be called before the fragment
     * creates its view, or the fragment gets null.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.customView;
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        // Hide the custom view once and clear it on the activity
        if (this.customViewCallback != null && KonyMain.getActivityContext() != null) {
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            KonyMain.getActivityContext().setBackKeyFunction(null);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Repeats the onStop cleanup for the case where onStop skipped it; because onStop nulls
        // the callback, the callback hears onCustomViewHidden only once.
        if (this.customViewCallback != null && KonyMain.getActivityContext() != null) {
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            KonyMain.getActivityContext().setBackKeyFunction(null);
        }

    }
}
