/*
 * Keeps one TCP socket to a device's port 60001 and sends text commands over it. initEasySocket
 * starts a thread that connects with a five-second timeout and publishes the socket only on
 * success; sendMessage joins that thread before writing, so a message sent right after
 * initEasySocket waits for the connection instead of finding no socket. stop closes and clears the
 * socket.
 */
package com.renbevo.transassist.utils;

import com.renbevo.transassist.remote.CommunicationKey;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The device's TCP command socket on its tcpport, 60001. Messages are text followed by
 * CommunicationKey.EOF.
 */
public class SocketUtils {
    private static final int PORT = 60001;
    private static final int CONNECT_TIMEOUT = 5000;
    private static SocketUtils instance;
    /**
     * volatile because the connecting thread sets these and other threads read them.
     */
    private volatile Socket socket;
    private volatile Thread connecting;

    public static synchronized SocketUtils getInstance() {
        if (instance == null) {
            instance = new SocketUtils();
        }
        return instance;
    }

    public boolean isConnected() {
        Socket current = socket;
        return current != null && current.isConnected() && !current.isClosed();
    }

    /**
     * Connects in the background; sendMessage waits for it.
     */
    public static void initEasySocket(final String ip) {
        final SocketUtils utils = getInstance();
        utils.connecting = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket newSocket = new Socket();
                try {
                    newSocket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT);
                    // Published only after connect succeeds, so a failed attempt leaves whatever
                    // socket was there before, null after stop.
                    utils.socket = newSocket;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        utils.connecting.start();
    }

    /**
     * Call from a background thread. Nothing is sent when the socket could not connect.
     */
    public static void sendMessage(String message) {
        SocketUtils utils = getInstance();
        Thread pending = utils.connecting;
        try {
            if (pending != null) {
                // join returns at once when the thread has already finished, so later messages do
                // not wait.
                pending.join();
            }
            Socket current = utils.socket;
            if (current == null) {
                return;
            }
            OutputStream out = current.getOutputStream();
            // EOF marks the end of each message on the wire, and the text is sent as UTF-8.
            out.write((message + CommunicationKey.EOF).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        SocketUtils utils = getInstance();
        Socket current = utils.socket;
        utils.socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
