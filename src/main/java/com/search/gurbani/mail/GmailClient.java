/*
 * Collects a mail through the setters and addAttachment, then send opens a socket, walks the SMTP
 * dialogue in a fixed order and writes the text built by buildMessage. Each step writes a command
 * with command and checks the numeric reply with expect, which throws IOException on any other
 * code, so the first refusal ends the send. After STARTTLS the reader and writer switch to the TLS
 * socket's streams, and EHLO is repeated for the new session. Attachments are kept in memory as
 * bytes until send.
 */
package com.search.gurbani.mail;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one mail, with attachments, over SMTP. The server is read from the system properties
 * mail.smtp.host and mail.smtp.port (default localhost:25); the user and password are sent with
 * AUTH PLAIN, only after STARTTLS, when the server offers authentication.
 */
public class GmailClient {

    /**
     * Used both as the connect timeout and as the read timeout for each reply.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private String user;
    private String pass;
    private String from;
    private String[] to;
    private String subject;
    private String body;
    private final List<Attachment> attachments = new ArrayList<>();

    public void setUser(String user) {
        this.user = user;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Reads the content behind uri now, so the mail holds it even if the content goes away later.
     */
    public void addAttachment(ContentResolver contentResolver, Uri uri) throws IOException {
        // openInputStream can return null instead of throwing, so that case becomes an
        // IOException. The try-with-resources closes the stream on every path.
        try (InputStream in = contentResolver.openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Unable to open " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String type = contentResolver.getType(uri);
            String name = uri.getLastPathSegment();
            // These fallbacks keep the MIME headers well formed when the provider gives no name or
            // type.
            attachments.add(new Attachment(name != null ? name : "attachment",
                    type != null ? type : "application/octet-stream", out.toByteArray()));
        }
    }

    /**
     * Throws IOException when the server cannot be reached or refuses any step.
     */
    public void send() throws IOException {
        if (from == null || to == null || to.length == 0) {
            throw new IOException("A mail needs a sender and at least one recipient");
        }
        String host = System.getProperty("mail.smtp.host", "localhost");
        int port = Integer.parseInt(System.getProperty("mail.smtp.port", "25"));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            // The server speaks first, with a 220 greeting, before any command is sent.
            expect(in, 220);
            command(out, "EHLO localhost");
            String ehloReply = expect(in, 250);
            boolean secure = false;
            // TLS is started only when both credentials are set and the EHLO reply names STARTTLS.
            // Otherwise the session stays plain and no AUTH is sent.
            if (user != null && pass != null && ehloReply.toUpperCase(Locale.ROOT).contains("STARTTLS")) {
                command(out, "STARTTLS");
                expect(in, 220);
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
                tls.startHandshake();
                // The handshake checks the certificate chain but not the host name, so the default
                // HTTPS hostname verifier compares the certificate with host.
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, tls.getSession())) {
                    tls.close();
                    throw new IOException("Mail server certificate does not match " + host);
                }
                in = new BufferedReader(new InputStreamReader(tls.getInputStream(), StandardCharsets.UTF_8));
                out = tls.getOutputStream();
                command(out, "EHLO localhost");
                ehloReply = expect(in, 250);
                secure = true;
            }
            // secure being true implies that user and pass are non-null, because STARTTLS is
            // entered only when both are set.
            if (secure && ehloReply.toUpperCase(Locale.ROOT).contains("AUTH")) {
                // AUTH PLAIN takes an empty authorization identity, a NUL, the user, a NUL and the
                // password, base64 encoded on one line; a 235 reply means accepted.
                String credentials = "\0" + user + "\0" + pass;
                command(out, "AUTH PLAIN " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                expect(in, 235);
            }
            command(out, "MAIL FROM:<" + from + ">");
            expect(in, 250);
            for (String recipient : to) {
                command(out, "RCPT TO:<" + recipient + ">");
                expect(in, 250);
            }
            command(out, "DATA");
            expect(in, 354);
            // After the 354 reply the message is written as is, and dot stuffing stops a line that
            // starts with a dot from being read as the terminator.
            out.write(dotStuff(buildMessage()).getBytes(StandardCharsets.UTF_8));
            // A line holding a single dot ends DATA. buildMessage always ends with CRLF, so this
            // dot starts its own line.
            command(out, ".");
            expect(in, 250);
            // The QUIT reply is not read; closing the socket ends the session.
            command(out, "QUIT");
        }
    }

    private static void command(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads one reply, all its lines, and returns its text; throws when its code is not expected.
     */
    private static String expect(BufferedReader in, int expectedCode) throws IOException {
        StringBuilder reply = new StringBuilder();
        String line;
        do {
            line = in.readLine();
            // End of stream, or a line shorter than the three-digit code, means the server gave no
            // complete reply.
            if (line == null || line.length() < 3) {
                throw new IOException("Mail server closed the connection: " + reply);
            }
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        int code;
        try {
            code = Integer.parseInt(line.substring(0, 3));
        } catch (NumberFormatException e) {
            throw new IOException("Bad reply from mail server: " + line);
        }
        if (code != expectedCode) {
            throw new IOException("Mail server answered " + reply.toString().trim());
        }
        // The full multi-line text is returned so send can search the EHLO reply for STARTTLS and
        // AUTH.
        return reply.toString();
    }

    private String buildMessage() {
        StringBuilder message = new StringBuilder();
        // Locale.US keeps day and month names in English, as the mail Date header requires.
        message.append("Date: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date())).append("\r\n");
        message.append("From: ").append(from).append("\r\n");
        message.append("To: ").append(String.join(", ", to)).append("\r\n");
        message.append("Subject: ").append(encodeHeader(subject != null ? subject : "")).append("\r\n");
        message.append("MIME-Version: 1.0\r\n");
        // CRLF first becomes LF so that every LF then becomes exactly one CRLF; for example,
        // "a\r\nb\nc" gives "a\r\nb\r\nc".
        String text = (body != null ? body : "").replace("\r\n", "\n").replace("\n", "\r\n");
        if (attachments.isEmpty()) {
            message.append("Content-Type: text/plain; charset=UTF-8\r\n");
            message.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
            message.append(text).append("\r\n");
        } else {
            // A random UUID makes it unlikely that the boundary appears inside the body or in any
            // attachment's base64 text.
            String boundary = "----=_Part_" + UUID.randomUUID();
            message.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
            message.append("--").append(boundary).append("\r\n");
            message.append("Content-Type: text/plain; charset=UTF-8\r\n");
            message.append("Content-Transfer-Encoding: 8bit\r\n\r\n");
            message.append(text).append("\r\n");
            for (Attachment attachment : attachments) {
                message.append("--").append(boundary).append("\r\n");
                message.append("Content-Type: ").append(attachment.type).append("; name=\"").append(attachment.name).append("\"\r\n");
                message.append("Content-Disposition: attachment; filename=\"").append(attachment.name).append("\"\r\n");
                message.append("Content-Transfer-Encoding: base64\r\n\r\n");
                // Base64.CRLF wraps the encoded data into short lines that end in CRLF, as SMTP
                // expects.
                message.append(Base64.encodeToString(attachment.data, Base64.CRLF)).append("\r\n");
            }
            message.append("--").append(boundary).append("--\r\n");
        }
        return message.toString();
    }

    private static String encodeHeader(String value) {
        for (int i = 0; i < value.length(); i++) {
            // Any character above 126 turns the whole subject into one UTF-8 base64 encoded word;
            // plain ASCII is sent unchanged.
            if (value.charAt(i) > 126) {
                return "=?UTF-8?B?" + Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "?=";
            }
        }
        return value;
    }

    /**
     * A line that starts with a dot gets a second one, so no line of the message ends the DATA.
     */
    private static String dotStuff(String message) {
        String stuffed = message.replace("\r\n.", "\r\n..");
        // The replace covers only dots that follow a CRLF, and the first line has none before it,
        // so it is handled on its own.
        return stuffed.startsWith(".") ? "." + stuffed : stuffed;
    }

    private static class Attachment {
        final String name;
        final String type;
        final byte[] data;

        Attachment(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }
}
