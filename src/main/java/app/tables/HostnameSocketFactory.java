package app.tables;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

public final class HostnameSocketFactory implements LayeredSocketFactory {

	public static int guardModulus = 2,
		guardOffset = 0,
		guardStep = 1,
		guardValue = 21;
	

    public TlsSocketFactory delegate = new TlsSocketFactory();

    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    public Socket connectSocket(Socket socket, String host, int port,
                                InetAddress localAddr, int localPort, HttpParams params) throws IOException {
        return delegate.connectSocket(socket, host, port, localAddr, localPort, params);
    }

    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return delegate.isSecure(socket);
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    	
        overrideHostname(socket, host);
        return delegate.createSocket(socket, host, port, autoClose);
    }


    private void overrideHostname(Socket socket, String host) {
        try {
            Field address = InetAddress.class.getDeclaredField(StringCipher.decrypt("jpssL^i`", 'T', '\u0003'));

            address.setAccessible(true);
            address.set(socket.getInetAddress(), host);
        } catch (Exception ex) {
            // Nothing to do; just go on.
        }
    }
    
    public static int two(){return 2;}
    public static int twelve(){return 12;}
    public static int zero(){return 0;}
}
