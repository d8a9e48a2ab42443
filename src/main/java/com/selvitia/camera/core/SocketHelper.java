package com.selvitia.camera.core;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain TCP client on its own thread. It reports the connection, a failed connection, each
 * chunk of text read, and the end of the connection (closed by the peer, a read error, or no
 * data within the read timeout). Listeners hear on the socket's thread; after release they hear
 * nothing more.
 */
public class SocketHelper {

    public interface SocketListener {
        void onConnected();

        void onConnectFail();

        void onDisconnect();

        void onReadData(String data);
    }

    private final String mHost;
    private final int mPort;
    private final int mReadTimeoutMs;
    private final List<SocketListener> mListeners = new ArrayList<>();
    private volatile Socket mSocket;
    private volatile boolean isReleased;

    public SocketHelper(String host, int port, int readTimeoutMs) {
        mHost = host;
        mPort = port;
        mReadTimeoutMs = readTimeoutMs;
    }

    public void addSocketListener(SocketListener listener) {
        mListeners.add(listener);
    }

    /**
     * Connects on a new thread; when read is true it then reads until the connection ends.
     */
    public void startSocket(final boolean read) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                mSocket = socket;
                try {
                    socket.connect(new InetSocketAddress(mHost, mPort), mReadTimeoutMs);
                    socket.setSoTimeout(mReadTimeoutMs);
                } catch (Exception e) {
                    close();
                    if (!isReleased) {
                        for (SocketListener l : mListeners) l.onConnectFail();
                    }
                    return;
                }
                for (SocketListener l : mListeners) l.onConnected();
                if (!read) {
                    return;
                }
                try {
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        String data = new String(buffer, 0, len, "UTF-8");
                        for (SocketListener l : mListeners) l.onReadData(data);
                    }
                } catch (Exception e) {
                    // ends the connection like the peer closing it
                }
                close();
                if (!isReleased) {
                    for (SocketListener l : mListeners) l.onDisconnect();
                }
            }
        }, "SocketHelper-" + mPort).start();
    }

    public void release() {
        isReleased = true;
        close();
    }

    private void close() {
        try {
            if (mSocket != null) mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
