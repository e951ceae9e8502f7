/*
 * Interface for serving one client socket, with an optional file copy of the streamed bytes and a
 * flag that stops it early.
 */
package com.search.gurbani.media.player.proxy;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public interface ConnectionHandler {
    void requestStopImmediately();
    void setFileOutputStream(FileOutputStream fileOutputStream);
    boolean isWritingToOutputStream();
    void handleConnection(Context context, Socket clientSocket) throws IOException;
}
