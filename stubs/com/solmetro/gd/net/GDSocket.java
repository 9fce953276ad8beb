// Stand-in for the secure-container platform's socket, which the real platform routes through its enterprise
// proxy; here a direct java.net.Socket, made secure by layering TLS over it.
package com.solmetro.gd.net;

import com.solmetro.gd.ndkproxy.net.JavaNetSocketImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class GDSocket extends Socket {
    private final JavaNetSocketImpl impl = new JavaNetSocketImpl();
    private SSLSocket secure;

    JavaNetSocketImpl getImpl() {
        return impl;
    }

    JavaNetSocketImpl getSocketImpl() {
        return impl;
    }

    /** Connects to "host:port". */
    boolean connectToHost(String host) throws GDSocketException {
        int colon = host.lastIndexOf(':');
        try {
            connect(new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))));
            return true;
        } catch (IOException | RuntimeException e) {
            throw new GDSocketException(e.getMessage());
        }
    }

    boolean isOpen() {
        return isConnected() && !isClosed();
    }

    /** Starts TLS over the connected socket; the session is not kept between sockets, whatever the policy. */
    boolean convertToSecure(String savePolicy) throws GDSocketException {
        try {
            secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(this, getInetAddress().getHostName(), getPort(), true);
            secure.startHandshake();
            return true;
        } catch (IOException e) {
            secure = null;
            throw new GDSocketException(e.getMessage());
        }
    }

    boolean isSecure() {
        return secure != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return secure != null ? secure.getInputStream() : super.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return secure != null ? secure.getOutputStream() : super.getOutputStream();
    }
}
