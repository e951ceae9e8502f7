package com.search.gurbani.media.player.proxy;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * A local http proxy on the loopback address: the player asks it for
 * {@link #getListeningLocalUrl(String)}, and it fetches the real stream and hands it on to the
 * player and, while a recording runs, also to the file output stream.
 */
public class StreamProxy implements Runnable {
    private static final String TAG = "StreamProxy";

    /**
     * How the proxy handles a connection.
     */
    public enum ProxyStrategy {
        /** Reads the stream through the app's http data source ({@link DefaultConnectionHandler}). */
        DEFAULT
    }

    private final Context mContext;
    private final ConnectionHandler mConnectionHandler;
    private ServerSocket mServerSocket;
    private Thread mThread;
    /**
     * Volatile: release() writes it on the caller's thread, and the accept thread reads it.
     */
    private volatile boolean mIsRunning = false;

    public StreamProxy(Context context, ProxyStrategy strategy) {
        // The application context outlives the caller. The given context is used only when there
        // is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        switch (strategy) {
            case DEFAULT:
            default:
                mConnectionHandler = new DefaultConnectionHandler();
                break;
        }
    }

    /**
     * Opens the local server socket and starts accepting the player's connections.
     */
    public void start() {
        try {
            // Port 0 lets the system pick a free port, and 8 is the backlog. Binding to loopback
            // means only this device can connect.
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.e(TAG, "Error initializing server", e);
            return;
        }
        mIsRunning = true;
        mThread = new Thread(this, TAG);
        mThread.start();
    }

    /**
     * @return the url on this proxy that serves the given stream url
     */
    public String getListeningLocalUrl(String url) {
        // Until start has opened the socket, the port given is 0.
        int port = mServerSocket != null ? mServerSocket.getLocalPort() : 0;
        return "http://127.0.0.1:" + port + "/" + url;
    }

    /**
     * Stops the proxy: its connections stop and its server socket is closed.
     */
    public void release() {
        // The flag is cleared first, so the accept loop ends instead of going round again after
        // the close wakes it.
        mIsRunning = false;
        mConnectionHandler.requestStopImmediately();
        if (mServerSocket != null) {
            try {
                // Closing the socket makes a blocked accept() throw a SocketException, which ends
                // run().
                mServerSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "Error closing server socket", e);
            }
        }
        if (mThread != null) {
            mThread.interrupt();
            try {
                // Waits at most 5 s for the accept thread, then returns anyway. If interrupted,
                // the interrupt flag is restored for the caller.
                mThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setFileOutputStream(FileOutputStream fileOutputStream) {
        mConnectionHandler.setFileOutputStream(fileOutputStream);
    }

    public boolean isWritingToOutputStream() {
        return mConnectionHandler.isWritingToOutputStream();
    }

    @Override
    public void run() {
        while (mIsRunning) {
            final Socket clientSocket;
            try {
                clientSocket = mServerSocket.accept();
            } catch (SocketException e) {
                // closed by release()
                break;
            } catch (IOException e) {
                Log.e(TAG, "Error connecting to client", e);
                // Any other accept error drops only that connection; the proxy keeps accepting.
                continue;
            }
            // Each connection is served on its own thread, so a player that reconnects is not
            // held up by a live stream that never ends.
            new Thread(() -> {
                try {
                    mConnectionHandler.handleConnection(mContext, clientSocket);
                } catch (IOException e) {
                    Log.e(TAG, "Error handling the connection", e);
                } finally {
                    try {
                        // The client socket is closed whether handling ended normally or failed.
                        clientSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            }, TAG + "-connection").start();
        }
    }
}
