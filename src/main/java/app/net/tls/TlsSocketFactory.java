/*
 * Wraps an SSLSocketFactory and limits every socket it hands out to TLS 1.2. The constructor picks
 * the delegate once: a factory from a freshly initialized TLS 1.2 SSLContext, or the
 * HttpsURLConnection default if that fails. Each createSocket overload forwards to the delegate
 * and passes the result through applyProtocols. The cipher-suite queries forward unchanged.
 */
package app.net.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that only enables TLS 1.2 on the sockets it creates.
 */
class TlsSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    /**
     * One shared array, passed to every socket's setEnabledProtocols.
     */
    private static final String[] protocols = new String[]{"TLSv1.2"};

    TlsSocketFactory() {
        SSLSocketFactory httpsUrlConnectionFactory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            // Null key managers, trust managers and random source make the context use the
            // installed defaults.
            context.init(null, null, null);
            httpsUrlConnectionFactory = context.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException ignored) {
        }
        // Fall back to the platform default when a TLS 1.2 context is unavailable.
        if (httpsUrlConnectionFactory == null) {
            httpsUrlConnectionFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        delegate = httpsUrlConnectionFactory;
    }

    private SSLSocket applyProtocols(Socket socket) {
        // Relies on the delegate returning SSLSocket instances; any other socket makes this cast
        // throw ClassCastException.
        SSLSocket sslSocket = (SSLSocket) socket;
        // Replaces whatever protocols the delegate enabled, so a handshake can only negotiate TLS
        // 1.2.
        sslSocket.setEnabledProtocols(protocols);
        return sslSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public SSLSocket createSocket() throws IOException {
        // The socket is unconnected here, so the protocol limit is in place before any connect or
        // handshake.
        return applyProtocols(delegate.createSocket());
    }

    @Override
    public SSLSocket createSocket(String host, int port) throws IOException {
        return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public SSLSocket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return applyProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public SSLSocket createSocket(InetAddress host, int port) throws IOException {
        return applyProtocols(delegate.createSocket(host, port));
    }

    @Override
    public SSLSocket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return applyProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public SSLSocket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        return applyProtocols(delegate.createSocket(socket, host, port, autoClose));
    }
}
