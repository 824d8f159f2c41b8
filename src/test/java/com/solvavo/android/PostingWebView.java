package com.solvavo.android;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView shadow with a post kept: the shadow has no postUrl, so a post reaches no
 * engine. This one, which robolectric.properties names, keeps the URL and the body that a page is
 * posted with, for the start's web engine to play (StartProgram) and for the tests to read.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {

    /** The URL and the body of the last post that the engine has not played yet, or null. */
    public String postedUrl;
    public byte[] postedData;

    /**
     * Takes the place of the shadow's postUrl and loads nothing; StartProgram's loadPages reads
     * both fields at its next settle and clears them.
     */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }
}
