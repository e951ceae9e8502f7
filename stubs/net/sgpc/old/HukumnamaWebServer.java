// Stand-in for the Hukumnama web sources (old.sgpc.net and www.gurmatsagar.com), which cannot be
// reached here: a small HTTP/1.0 server on the loopback address that answers each path with the
// page it was given, in the source's own format, and 404 for any other path. Point the app at it
// with the system property "gurbani.hukumnama.server" set to getBaseUrl().
package net.sgpc.old;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HukumnamaWebServer implements Closeable {
	private final ServerSocket serverSocket;
	private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	private final Map<String, Integer> statuses = new ConcurrentHashMap<>();

	public HukumnamaWebServer() throws IOException {
		serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::acceptLoop, "HukumnamaWebServer");
		thread.setDaemon(true);
		thread.start();
	}

	/** "http://127.0.0.1:port", the base that replaces the sources' host. */
	public String getBaseUrl() {
		return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
	}

	/** Answers requests for path (query ignored) with body and status 200. */
	public void serve(String path, byte[] body) {
		pages.put(path, body);
		statuses.put(path, 200);
	}

	/** Answers requests for path with an empty body and the given HTTP status. */
	public void fail(String path, int status) {
		pages.put(path, new byte[0]);
		statuses.put(path, status);
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				handle(socket);
			} catch (IOException e) {
				// closed, or the client went away
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = reader.readLine();
		String line;
		while ((line = reader.readLine()) != null && !line.isEmpty()) {
			// skip the headers
		}
		String path = requestLine == null ? "" : requestLine.split(" ")[1];
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		byte[] body = pages.get(path);
		int status = body == null ? 404 : statuses.get(path);
		if (body == null) {
			body = new byte[0];
		}
		OutputStream out = socket.getOutputStream();
		String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
				+ "Content-Type: text/html\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}
}
