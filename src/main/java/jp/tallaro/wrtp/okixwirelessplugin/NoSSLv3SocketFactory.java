/*
 * Makes every socket opened through the platform's default SSL factory refuse SSLv3. Each
 * createSocket overload asks the shared delegate for a socket and passes the result through
 * NoSSLv3 before returning it. The cipher-suite queries go straight to the delegate unchanged.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// Hands each call on to the platform's default factory, with SSLv3 taken out of every socket
public class NoSSLv3SocketFactory extends SSLSocketFactory {
    /**
     * Fetched once per instance, and used by every overload below.
     */
    private SSLSocketFactory m_delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    /**
     * Sockets that are not SSLSocket come back untouched; the same object is returned either way.
     */
    private Socket NoSSLv3(Socket socket){
        if(socket instanceof SSLSocket){
            SSLSocket sslSocket = (SSLSocket) socket;
            // The copy into an ArrayList is needed because Arrays.asList gives a fixed-size list,
            // whose remove would throw. For example, enabled {TLSv1.2, TLSv1.1, SSLv3} becomes
            // {TLSv1.2, TLSv1.1}; a list without SSLv3 is set back unchanged.
            List<String> lstProtocols = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
            lstProtocols.remove("SSLv3");
            sslSocket.setEnabledProtocols(lstProtocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return m_delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return m_delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Also used when layering TLS over an already connected socket s, so that path is filtered
        // too.
        return NoSSLv3(m_delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return NoSSLv3(m_delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return NoSSLv3(m_delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return NoSSLv3(m_delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return NoSSLv3(m_delegate.createSocket(address, port, localAddress, localPort));
    }
}
