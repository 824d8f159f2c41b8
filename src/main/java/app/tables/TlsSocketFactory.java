package app.tables;

import android.content.res.AssetManager;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements SocketFactory, LayeredSocketFactory {
    private static String sslProtocol;
    public static int modeDefault;
    public static int modeBundledCertificates;
    public static int modeAllowAll;
    private static int appliedMode;
    private static TrustManager[] trustManagers;
    private static final HostnameVerifier hostnameVerifier;
    private static boolean verifyHostname;
    private static KeyManager[] keyManagers;

    static {
        sslProtocol = StringDecoder.decode("", '\u00e4', '\u0004');
        modeDefault = 0;
        modeBundledCertificates = 1;
        modeAllowAll = 2;
        appliedMode = modeDefault;
        trustManagers = null;
        hostnameVerifier = new StrictHostnameVerifier();
        verifyHostname = true;
        keyManagers = null;
    }

    public static void setAppliedMode(int mode) {
        appliedMode = mode;
        trustManagers = null;
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance(StringDecoder.decode("", 'a', '\u0004'));
            context.init(keyManagers, loadTrustManagers(), null);
            return context;
        } catch (Exception e) {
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
        if (appliedMode == modeBundledCertificates) {
            if (KonyMain.sdkVersion < 11) {
                ChainTrustManager manager = null;
                try {
                    KeyStore store = loadCaKeyStore();
                    manager = new ChainTrustManager(store);
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    // Falls back to an empty trust manager slot.
                }
                TrustManager[] managers = new TrustManager[1];
                managers[0] = manager;
                return managers;
            }
            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlgorithm);
                factory.init(loadCaKeyStore());
                return factory.getTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                // Use the platform defaults.
            } catch (KeyStoreException e) {
                // Use the platform defaults.
            }
            return null;
        }
        if (appliedMode != modeAllowAll) {
            return null;
        }
        X509TrustManager trustAllCertificates = KonyAllowAllTrustManager.getInstance();
        TrustManager[] managers = new TrustManager[1];
        managers[0] = trustAllCertificates;
        return managers;
    }

    private SSLContext getSslContext() throws IOException {
        SSLContext context = createSslContext();
        return context;
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public Socket connectSocket(Socket socket, String host, int port, InetAddress clientHost, int clientPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        return socket;
    }

    // Sets the host name on the socket's address by reflection.
    private void setSocketHostname(Socket socket, String hostname) {
        try {
            Field field = InetAddress.class.getDeclaredField(StringDecoder.decode("", '\u0098', '\u0003'));
            field.setAccessible(true);
            field.set(socket.getInetAddress(), hostname);
        } catch (Exception e) {
            // Left unchanged when the field cannot be set.
        }
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public Socket createSocket() throws IOException {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 14) {
            return null;
        }
        SSLSocketFactory factory = getSslContext().getSocketFactory();
        return enableProtocols(factory.createSocket());
    }

    private static Socket enableProtocols(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] supportedProtocols = sslSocket.getSupportedProtocols();
            if (supportedProtocols != null) {
                sslSocket.setEnabledProtocols(AssetCertSocketFactory.withoutWeak(supportedProtocols));
            }
            String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
            if (supportedCipherSuites != null) {
                sslSocket.setEnabledCipherSuites(AssetCertSocketFactory.withoutWeak(supportedCipherSuites));
            }
            return socket;
        }
        return socket;
    }

    @Override // org.apache.http.conn.scheme.SocketFactory
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

    @Override // org.apache.http.conn.scheme.LayeredSocketFactory
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        setSocketHostname(socket, host);
        SSLSocketFactory factory = getSslContext().getSocketFactory();
        Socket sslSocket = factory.createSocket(socket, host, port, autoClose);
        enableProtocols(sslSocket);
        if (sslSocket instanceof SSLSocket) {
            try {
                Method method = sslSocket.getClass().getMethod(StringDecoder.decode("", 'E', '\u0003'), String.class);
                method.invoke(sslSocket, host);
            } catch (Exception e) {
                // Ignored when the socket implementation lacks the method.
            }
            verifyPeer((SSLSocket) sslSocket, host);
        }
        return sslSocket;
    }

    public static void setVerifyHostname(Object[] argArray) {
        if (argArray != null && argArray.length > 0) {
            Object arg = argArray[0];
            if (arg instanceof Boolean) {
                verifyHostname = (Boolean) argArray[0];
                SocketRegistry.reset();
                ConnectionPool.reset();
            }
        }
    }

    private void verifyPeer(SSLSocket socket, String hostname) throws IOException {
        socket.startHandshake();
        SSLSession session = socket.getSession();
        if (session == null) {
            throw new SSLException(StringDecoder.decode("", '\u00da', '\u0001'));
        }
        if (appliedMode == modeAllowAll || !verifyHostname || hostnameVerifier.verify(hostname, session)) {
            return;
        }
        if (session.getCipherSuite().compareTo(StringDecoder.decode("", '\u00c4', '\u0005')) == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder().append(StringDecoder.decode("", '-', '\u0003'));
        throw new SSLPeerUnverifiedException(builder.append(hostname).toString());
    }

    public static KeyStore loadCaKeyStore() {
        KeyStore store = null;
        try {
            store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance(StringDecoder.decode("", '\u00d7', '\u0003'));
            String[] names = KonyMain.getAppContext().getAssets()
                    .list(StringDecoder.decodeKeyed("", 'I', 'Y', '\u0003'));
            for (int i = 0; i < names.length; i++) {
                String path = StringDecoder.decode("", 'g', '\u0002') + names[i];
                AssetManager assets = KonyMain.getAppContext().getAssets();
                InputStream stream = new BufferedInputStream(assets.open(path));
                Certificate certificate;
                try {
                    certificate = factory.generateCertificate(stream);
                } finally {
                    stream.close();
                }
                store.setCertificateEntry(StringDecoder.decode("", 'y', '\u0001') + i, certificate);
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            // Keeps whatever was loaded so far.
        }
        return store;
    }

    public static synchronized void resetKeyManagers() {
        keyManagers = null;
    }

    public static synchronized boolean loadClientCertificate(Object object) {
        boolean loaded = false;
        InputStream stream = null;
        try {
            LuaTable table = (LuaTable) object;
            Object data = table.map.get(StringDecoder.decode("", '#', '\u0005'));
            Object password = table.map.get(StringDecoder.decode("", '\u00c1', '\0'));
            if (!(password instanceof String)) {
                String message = StringDecoder.decodeKeyed("", '\b', ',', '\u0001');
                throw new LuaError(100, message, StringDecoder.decode("", '\u00f8', '\0'));
            }
            String passwordText = String.valueOf(password);
            if (data instanceof ImageSource) {
                stream = ((ImageSource) data).openStream();
            } else {
                if (!(data instanceof String)) {
                    throw new LuaError(100, StringDecoder.decodeKeyed("", 'k', '\u00db', '\0'),
                            StringDecoder.decode("", 'E', '\u0001'));
                }
                byte[] bytes = BytesCodec.decode((String) data);
                stream = new ByteArrayInputStream(bytes);
            }
            if (stream != null) {
                KeyStore keyStore = KeyStore.getInstance(StringDecoder.decodeKeyed("", '1', '\b', '\0'));
                keyStore.load(stream, passwordText.toCharArray());
                String defaultAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
                KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(defaultAlgorithm);
                keyFactory.init(keyStore, null);
                keyManagers = keyFactory.getKeyManagers();
                loaded = true;
            }
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException
                | UnrecoverableKeyException e) {
            // Reported to the caller as a failed load.
        } finally {
            CommonUtil.closeQuietly(stream);
        }
        return loaded;
    }

    public static SocketFactory getSocketFactory() {
        if (appliedMode == modeDefault) {
            return createDefaultSocketFactory();
        }
        return new TlsSocketFactory();
    }

    private static SocketFactory createDefaultSocketFactory() {
        SocketFactory factory = new LayeredSocketFactory() {
            private final org.apache.http.conn.ssl.SSLSocketFactory delegate =
                    org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

            @Override
            public Socket createSocket() throws IOException {
                return delegate.createSocket();
            }

            @Override
            public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                    HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
                return delegate.connectSocket(socket, host, port, localAddress, localPort, params);
            }

            @Override
            public boolean isSecure(Socket socket) throws IllegalArgumentException {
                return delegate.isSecure(socket);
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws IOException, UnknownHostException {
                return delegate.createSocket(socket, host, port, autoClose);
            }
        };
        return factory;
    }

    private static class ChainTrustManager implements X509TrustManager {
        private final TrustManager[] delegates;
        private final KeyStore keyStore;

        public ChainTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    StringDecoder.decodeKeyed("", '\u00a4', 'B', '\u0003'));
            trustManagerFactory.init(keyStore);
            delegates = trustManagerFactory.getTrustManagers();
        }

        @Override // javax.net.ssl.X509TrustManager
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] certificates = new X509Certificate[0];
            return certificates;
        }

        // Client certificates are not checked.
        @Override // javax.net.ssl.X509TrustManager
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override // javax.net.ssl.X509TrustManager
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                for (TrustManager manager : delegates) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                }
            } catch (CertificateException e) {
                try {
                    X509Certificate[] orderedChain = buildChain(chain);
                    if (Arrays.equals(chain, orderedChain)) {
                        // Already in order: accept if it is signed up to a certificate in the bundled store.
                        int i = 0;
                        while (true) {
                            if (i >= chain.length) {
                                throw e;
                            }
                            if (AssetCertSocketFactory.ChainValidatingTrustManager.isSignedChain(orderedChain, i)
                                    && containsCertificate(orderedChain[i])) {
                                return;
                            }
                            i++;
                        }
                    }
                    checkServerTrusted(orderedChain, authType);
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                throw e;
            }
        }

        private boolean containsCertificate(X509Certificate certificate) throws KeyStoreException {
            return keyStore.getCertificateAlias(certificate) != null;
        }

        // Orders the chain from the root (last element) down towards the leaf.
        private X509Certificate[] buildChain(X509Certificate[] givenChain) {
            X509Certificate[] orderedChain = new X509Certificate[givenChain.length];
            List<X509Certificate> allCerts = Arrays.asList(givenChain);
            int i = givenChain.length - 1;
            X509Certificate current = findRootCertificate(allCerts);
            orderedChain[i] = current;
            while (true) {
                current = findIssuedCertificate(current, allCerts);
                if (current == null) {
                    break;
                }
                if (i <= 0) {
                    break;
                }
                i--;
                orderedChain[i] = current;
            }
            return orderedChain;
        }

        // First certificate that is self-signed or whose issuer is not in the list.
        private X509Certificate findRootCertificate(List<X509Certificate> allCerts) {
            X509Certificate rootCert = null;
            for (X509Certificate cert : allCerts) {
                X509Certificate issuer = findIssuer(cert, allCerts);
                if (issuer != null && !issuer.equals(cert)) {
                    continue;
                }
                rootCert = cert;
                break;
            }
            return rootCert;
        }

        // Certificate in the list that was issued by the given one.
        private X509Certificate findIssuedCertificate(X509Certificate certificate, List<X509Certificate> allCerts) {
            X509Certificate issued = null;
            for (X509Certificate candidate : allCerts) {
                Principal subjectDN = certificate.getSubjectDN();
                if (candidate.getIssuerDN().equals(subjectDN) && !candidate.equals(certificate)) {
                    issued = candidate;
                    return issued;
                }
            }
            return issued;
        }

        private X509Certificate findIssuer(X509Certificate cert, List<X509Certificate> allCerts) {
            X509Certificate issuer = null;
            for (X509Certificate candidate : allCerts) {
                if (candidate.getSubjectDN().equals(cert.getIssuerDN())) {
                    return candidate;
                }
            }
            return issuer;
        }
    }
}
