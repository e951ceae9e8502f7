/*
 * Runs a small HTTP server on a free loopback port for the player tests. A daemon acceptor thread
 * takes connections until close and gives each its own thread, which reads the request line and
 * headers, logs them, then answers 404 or writes a 200 header followed by bursts of mp3 frames
 * every 100 ms until maxMillis passes or the server closes. The log and path map are concurrent
 * collections because these threads and the test thread touch them at once.
 */
package com.search.gurbani.media.player;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A radio stream server on the loopback address for tests: every path in {@code streams} answers
 * 200 with MPEG audio frames for at most {@code maxMillis}, every other path 404. It notes each
 * request line with its User-Agent.
 */
final class LocalStreamServer implements Closeable {
	/**
	 * Each entry reads "request line | user agent", with an empty agent when the header is
	 * missing.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Used as a set: only the keys are looked up.
	 */
	private final Map<String, Boolean> streams = new ConcurrentHashMap<>();
	private final ServerSocket serverSocket;
	private final long maxMillis;
	/**
	 * Volatile so the acceptor and streaming threads see close() without delay.
	 */
	private volatile boolean running = true;

	LocalStreamServer(long maxMillis, String... streamPaths) throws IOException {
		this.maxMillis = maxMillis;
		for (String p : streamPaths) streams.put(p, Boolean.TRUE);
		// Port 0 takes any free port, read back in url(); up to 16 connections may wait to be
		// accepted.
		serverSocket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (running) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null) return;
			String userAgent = "";
			// Reads headers up to the blank line; names match in any case, and 11 is the length of
			// "user-agent:".
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.toLowerCase().startsWith("user-agent:")) userAgent = line.substring(11).trim();
			}
			requests.add(requestLine + " | " + userAgent);
			// The path is the second token of the request line; a path with a query string would
			// not match a stream key and gets 404.
			String path = requestLine.split(" ")[1];
			OutputStream out = s.getOutputStream();
			if (!streams.containsKey(path)) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Test Radio\r\nicy-br: 128\r\n"
					+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			byte[] frame = TestAudio.mp3Frame();
			long end = System.currentTimeMillis() + maxMillis;
			// Each round sends ten frames, about 260 ms of audio, then sleeps 100 ms, so the
			// client receives audio faster than it plays it.
			while (running && System.currentTimeMillis() < end) {
				for (int i = 0; i < 10; i++) out.write(frame);
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException ignored) {
			// the client went away
		}
	}

	@Override
	public void close() throws IOException {
		// The flag is cleared before the socket closes so the accept loop and every streaming loop
		// stop instead of carrying on.
		running = false;
		serverSocket.close();
	}
}
