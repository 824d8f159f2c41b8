package app.tables;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This module provide functions to manage custom client certificates for making requests.
 */
public class AssetCertSocketFactory extends SSLSocketFactory {

    private static String resourcePrefix = StringCodec.decode("", '\u00f1', '\u00df', '\0');

    /**
     * No trust managers are created, so the platform defaults apply.
     */
    public static int trustModeNone = 0;
    /**
     * Trust the certificates bundled in the app's assets.
     */
    public static int trustModeDefault = 1;
    /**
     * Trust everyone (DANGEROUS).
     */
    public static int trustModeAllowAll = 2;

    private static int trustMode = trustModeNone;
    private static TrustManager trustManagers[] = null;

    private static boolean skipHostnameVerifier = true;

    private static class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }

    private static HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();

    private static KeyManager[] keyManagers = null;

    public static void setTrustMode(int mode) {
        trustMode = mode;
        trustManagers = null;
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext ctx = SSLContext.getInstance(StringCodec.decode("", '\u008d', '\u00c6', '\u0003'));
            ctx.init(keyManagers, loadTrustManagers(), null);
            return ctx;
        } catch (final Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private static TrustManager[] loadTrustManagers() {
        if (trustManagers == null) {
            trustManagers = createTrustManagers();
        }
        return trustManagers;
    }

    private static TrustManager[] createTrustManagers() {
        if (trustMode == trustModeDefault) {
            if ((KonyMain.sdkVersion) >= 11) {
                // Trust the certificates bundled in the app's assets.
                final String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                try {
                    final TrustManagerFactory trustManagerFactory = TrustManagerFactory
                            .getInstance(defaultAlgorithm);
                    trustManagerFactory.init(keyStore());
                    return trustManagerFactory.getTrustManagers();
                } catch (final NoSuchAlgorithmException e) {
                    return null;
                } catch (final KeyStoreException e) {
                    return null;
                }
            } else {
                // Wrap the bundled certificates in a trust manager that also rebuilds the chain.
                // On failure the array holds a null entry.
                ChainValidatingTrustManager tm = null;
                try {
                    tm = new ChainValidatingTrustManager(keyStore());
                } catch (final NoSuchAlgorithmException e) {
                } catch (final KeyStoreException e) {
                }
                return new TrustManager[]{tm};
            }
        }

        if (trustMode == trustModeAllowAll) {
            // Trust all.
            return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
        }

        return null;
    }

    private SSLContext getSslContext() throws IOException {
        return createSslContext();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return configureSocket(getSslContext().getSocketFactory().createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket() throws IOException {
        return configureSocket(getSslContext().getSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        SSLContext context = getSslContext();

        SSLSocketFactory factory = context.getSocketFactory();

        Socket s = factory.createSocket(host, port);

        return configureSocket(s);
    }

    @Override
    public Socket createSocket(final String address, final int port,
            final InetAddress clientAddress, final int clientPort) throws IOException {
        final SSLSocketFactory factory = getSslContext().getSocketFactory();

        return configureSocket(factory.createSocket(address, port, clientAddress, clientPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        SSLSocketFactory factory = null;
        factory = getSslContext().getSocketFactory();

        return configureSocket(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        SSLSocketFactory factory = null;

        factory = getSslContext().getSocketFactory();

        return configureSocket(factory.createSocket(address, port, clientAddress, clientPort));
    }

    /**
     * Sets whether the hostname verifier is skipped, taken from the first argument when it is a Boolean.
     */
    public static void setSkipHostnameVerifier(Object[] arg) {
        if (arg != null && arg.length > 0 && (arg[0] instanceof Boolean))
            skipHostnameVerifier = (Boolean) arg[0];
    }

    /**
     * Installs the accept-all hostname verifier on the connection, unless the verifier
     * is skipped and the trust mode is not "allow all".
     */
    public static void applyHostnameVerifier(HttpsURLConnection c) {
        if (trustMode != trustModeAllowAll && skipHostnameVerifier)
            return;

        c.setHostnameVerifier(hostnameVerifier);
    }

    // Enables the protocols and cipher suites the socket supports, less the obsolete and weak ones.
    private static Socket configureSocket(Socket socket) {
        if (socket == null || !(socket instanceof SSLSocket))
            return socket;

        final SSLSocket ss = (SSLSocket) socket;

        final String protocols[] = ss.getSupportedProtocols();
        if (protocols != null)
            ss.setEnabledProtocols(withoutWeak(protocols));

        final String cipherSuites[] = ss.getSupportedCipherSuites();
        if (cipherSuites != null)
            ss.setEnabledCipherSuites(withoutWeak(cipherSuites));

        return socket;
    }

    // The protocol or cipher suite names less SSL, TLS 1.0 and 1.1 and the null, anonymous, export,
    // RC4, DES and MD5 suites.
    static String[] withoutWeak(final String names[]) {
        final List<String> kept = new ArrayList<String>();
        for (String name : names) {
            if (!name.matches("SSLv.*|TLSv1|TLSv1\\.1|.*(_NULL_|_anon_|_EXPORT|_RC4_|DES|_MD5).*"))
                kept.add(name);
        }
        return kept.toArray(new String[0]);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        String[] cipherSuites = new String[0];
        try {
            cipherSuites = getSslContext().getSocketFactory().getDefaultCipherSuites();
        } catch (final IOException e) {
            // Fall back to an empty list.
        }
        return cipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        String[] cipherSuites = new String[0];
        try {
            cipherSuites = getSslContext().getSocketFactory().getSupportedCipherSuites();
        } catch (final IOException e) {
            // Fall back to an empty list.
        }
        return cipherSuites;
    }

    public static KeyStore keyStore() {
        KeyStore trusted = null;
        try {
            trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            final CertificateFactory certificateFactory;

            certificateFactory = CertificateFactory.getInstance(StringCodec.decode("", 'y', '\u00b4', '\u0003'));

            final String certificates[] = KonyMain.getAppContext().getAssets()
                    .list(StringCodec.decode("", '\u009f', '\u00bd', '\u0003'));
            for (int i = 0; i < certificates.length; i++) {
                final String key = StringCodec.decode("", '\u00fc', '\u00cc', '\u0002') + certificates[i];
                final InputStream inputStream = new BufferedInputStream(KonyMain.getAppContext()
                        .getAssets().open(key));
                final Certificate certificate;
                try {
                    certificate = certificateFactory.generateCertificate(inputStream);
                } finally {
                    inputStream.close();
                }
                trusted.setCertificateEntry(StringCodec.decode("", 'B', '\u0086', '\u0003') + i, certificate);
            }
        } catch (final java.security.cert.CertificateException e) {
        } catch (final IOException e) {
        } catch (final NoSuchAlgorithmException e) {
        } catch (final KeyStoreException e) {
        }
        return trusted;
    }

    static class ChainValidatingTrustManager implements X509TrustManager {
        private final TrustManager[] delegates;

        private final KeyStore keyStore;

        public ChainValidatingTrustManager(final KeyStore keyStore)
                throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            final TrustManagerFactory delegateFactory = TrustManagerFactory
                    .getInstance(StringCodec.decodeCompact("", '\u008f', '\u0002'));
            delegateFactory.init(keyStore);
            delegates = delegateFactory.getTrustManagers();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            return;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            try {
                for (TrustManager trustManager : delegates) {
                    ((X509TrustManager) trustManager).checkServerTrusted(certs, authType);
                }
            } catch (CertificateException e) {
                // Retry with the rebuilt chain, or accept it when it is signed up to a certificate in the key store.
                try {
                    X509Certificate[] newChain = buildChain(certs);
                    if (!Arrays.equals(certs, newChain)) {
                        checkServerTrusted(newChain, authType);
                        return;
                    }
                    for (int i = 0; i < certs.length; i++) {
                        if (isSignedChain(newChain, i) && isInKeyStore(newChain[i])) {
                            return;
                        }
                    }
                    throw e;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw e;
                }
            }
        }

        private boolean isInKeyStore(final X509Certificate cert) throws KeyStoreException {
            return keyStore.getCertificateAlias(cert) != null;
        }

        // Checks that each certificate up to the given index is valid and signed by the next one.
        static boolean isSignedChain(final X509Certificate[] chain, final int end) {
            try {
                if (chain[end] == null) {
                    return false;
                }
                for (int j = 0; j < end; j++) {
                    final X509Certificate child = chain[j];
                    final X509Certificate issuer = chain[j + 1];
                    if (child == null || issuer == null
                            || !child.getIssuerDN().equals(issuer.getSubjectDN())) {
                        return false;
                    }
                    if (j + 1 < end && issuer.getBasicConstraints() < 0) {
                        return false;
                    }
                    child.checkValidity();
                    child.verify(issuer.getPublicKey());
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        private X509Certificate[] buildChain(X509Certificate[] certs) {
            X509Certificate[] newChain = new X509Certificate[certs.length];
            List<X509Certificate> certList = Arrays.asList(certs);
            int indexNew = certs.length - 1;

            X509Certificate root = findRootCertificate(certList);
            newChain[indexNew] = root;

            X509Certificate cert = root;
            do {
                cert = findChainLink(cert, certList);
                if (cert == null || indexNew <= 0)
                    break;
                newChain[--indexNew] = cert;
            } while (true);
            return newChain;
        }

        /**
         * Returns the first certificate whose issuer is not in the list or which is its own issuer.
         */
        private X509Certificate findRootCertificate(List<X509Certificate> certificates) {
            X509Certificate topCert = null;

            for (X509Certificate candidate : certificates) {
                X509Certificate issuer = findIssuerByName(candidate, certificates);
                if (issuer != null) {
                    if (!issuer.equals(candidate)) {
                        continue;
                    }
                }
                topCert = candidate;
                break;
            }
            return topCert;
        }

        // Returns the last other certificate in the list that was issued by the given one.
        private X509Certificate findChainLink(X509Certificate childCert, List<X509Certificate> certificates) {
            X509Certificate nextCert = null;
            for (X509Certificate potentialIssuer : certificates) {
                Principal subjectDN = childCert.getSubjectDN();
                Principal issuerDN = potentialIssuer.getIssuerDN();
                if (!issuerDN.equals(subjectDN) || potentialIssuer.equals(childCert)) {
                    continue;
                }
                nextCert = potentialIssuer;
            }
            return nextCert;
        }

        private X509Certificate findIssuerByName(final X509Certificate cert, final List<X509Certificate> certificates) {
            X509Certificate issuer = null;

            for (X509Certificate candidate : certificates) {
                if (candidate.getSubjectDN().equals(cert.getIssuerDN())) {
                    issuer = candidate;
                    continue;
                }
            }
            return issuer;
        }
    }

    public static synchronized void reset() {
        keyManagers = null;
    }

    public static synchronized boolean loadClientCertificate(final Object objClientCertificate) {
        boolean success = false;
        InputStream source = null;
        try {
            final LuaTable tblClientCertificate = (LuaTable) objClientCertificate;
            final Object objData = tblClientCertificate.map.get(StringCodec.decodeCompact("", '\n', '\u0005'));
            final Object objPassword = tblClientCertificate.map.get(StringCodec.decodeCompact("", 'C', '\u0005'));

            if (objPassword instanceof String) {
                final String strPassword = String.valueOf(objPassword);

                byte[] byblob = null;

                if (objData instanceof ImageSource) {
                    source = ((ImageSource) objData).openStream();
                } else if (objData instanceof String) {
                    byblob = BytesCodec.decode((String) objData);
                    source = new ByteArrayInputStream(byblob);
                } else {
                    throw new LuaError(100, StringCodec.decodeCompact("", ')', '\u0004'),
                            StringCodec.decodeCompact("", '\u00ae', '\u0001'));
                }

                if (source != null) {
                    final String type = StringCodec.decodeCompact("", 'F', '\u0003');
                    final KeyStore keyStore = KeyStore.getInstance(type);
                    keyStore.load(source, strPassword.toCharArray());
                    final String algorithm = KeyManagerFactory.getDefaultAlgorithm();
                    final KeyManagerFactory kmf = KeyManagerFactory.getInstance(algorithm);
                    final char[] emptyPassword = null;
                    kmf.init(keyStore, emptyPassword);
                    keyManagers = kmf.getKeyManagers();
                    success = true;
                }

            } else {
                throw new LuaError(100, StringCodec.decode("", '\u001f', '\u0084', '\u0001'),
                        StringCodec.decodeCompact("", '\u00a0', '\u0001'));
            }
        } catch (final IOException e) {
        } catch (final KeyStoreException e) {
        } catch (final NoSuchAlgorithmException e) {
        } catch (final CertificateException e) {
        } catch (final UnrecoverableKeyException e) {
        } finally {
            CommonUtil.closeQuietly(source);
        }
        return success;
    }

    public static SSLSocketFactory createFactory() {
        SSLSocketFactory factory = new AssetCertSocketFactory();
        return factory;
    }

    private static class HandshakeCompletionListener implements HandshakeCompletedListener {
        private HandshakeCompletionListener() {
        }

        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            // Nothing to do.
        }
    }
}
