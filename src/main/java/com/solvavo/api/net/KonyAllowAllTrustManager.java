package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the socket factories' "allow all" trust mode: it accepts every certificate
 * chain, of servers and clients alike.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
    private static final KonyAllowAllTrustManager INSTANCE = new KonyAllowAllTrustManager();

    public static KonyAllowAllTrustManager getInstance() {
        return INSTANCE;
    }

    private KonyAllowAllTrustManager() {
    }

    /**
     * Returning without an exception is how an X509TrustManager accepts a chain, so every chain
     * passes.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
        // A new empty array: no issuer is offered to the peer.
        return new X509Certificate[0];
    }
}
