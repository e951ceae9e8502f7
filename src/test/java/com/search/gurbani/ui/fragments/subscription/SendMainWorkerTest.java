/*
 * Runs SendMainWorker directly against a one-connection SMTP listener on the loopback address and
 * checks both the mail it sends and the request state it leaves on the application.
 * startSmtpListener binds an ephemeral port and points the mail.smtp.host and mail.smtp.port
 * system properties at it. Its background thread records each RCPT line and the message body into
 * receivedMail. worker builds the input Data and hand-made WorkerParameters, and doWork is called
 * on the test thread. tearDown clears the properties and closes the socket, so each test must
 * start its own listener first.
 */
package com.search.gurbani.ui.fragments.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.search.gurbani.ui.GurbaniSearchApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A free subscription request is mailed by SendMainWorker over SMTP; a tiny SMTP listener on the
 * loopback address stands in for the mail server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMainWorkerTest {

    /**
     * Created per test by startSmtpListener; it stays null if a test never starts one, hence the
     * check in tearDown.
     */
    private ServerSocket serverSocket;
    /**
     * Completed once by the listener thread: with the recorded transcript when the session ends,
     * or with an empty string if anything in the session throws.
     */
    private final CompletableFuture<String> receivedMail = new CompletableFuture<>();

    /** Answers one SMTP session; refuses the recipient when refuseRecipient is set. */
    private void startSmtpListener(boolean refuseRecipient) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 1 fits the single connection
        // expected; binding to loopback keeps the listener local.
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Bounds accept() to 10 s so the thread ends even if the worker never connects; the
        // resulting exception completes the future with "".
        serverSocket.setSoTimeout(10000);
        // JVM-wide properties that point the mail session at this listener; tearDown clears them
        // so later tests don't inherit them.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", Integer.toString(serverSocket.getLocalPort()));
        Thread listener = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                OutputStream out = socket.getOutputStream();
                StringBuilder mail = new StringBuilder();
                // The SMTP greeting; a client waits for this 220 before sending EHLO.
                out.write("220 localhost ESMTP\r\n".getBytes(StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    String reply;
                    if (line.startsWith("EHLO")) {
                        // A multi-line EHLO reply: the "250-" line continues it and the "250 "
                        // line ends it, offering only 8BITMIME.
                        reply = "250-localhost\r\n250 8BITMIME";
                    } else if (line.startsWith("RCPT")) {
                        // The RCPT command is recorded so the test can check the recipient.
                        mail.append(line).append('\n');
                        // With refuseRecipient set, the 550 makes the client's send fail, which
                        // drives the failure path in refusedMailFailsAndLeavesNoRequest.
                        reply = refuseRecipient ? "550 No such user" : "250 OK";
                    } else if (line.equals("DATA")) {
                        // 354 invites the body, which ends at a line holding only a dot; every
                        // line before that, headers included, is recorded for the subject and body
                        // checks.
                        out.write("354 End data with .\r\n".getBytes(StandardCharsets.UTF_8));
                        while (!(line = in.readLine()).equals(".")) {
                            mail.append(line).append('\n');
                        }
                        reply = "250 Queued";
                    } else if (line.equals("QUIT")) {
                        out.write("221 Bye\r\n".getBytes(StandardCharsets.UTF_8));
                        // QUIT leaves the loop before the shared write below, since 221 has
                        // already been sent.
                        break;
                    } else {
                        // MAIL FROM and any other command are simply accepted with 250.
                        reply = "250 OK";
                    }
                    out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                receivedMail.complete(mail.toString());
            } catch (Exception e) {
                receivedMail.complete("");
            }
        });
        // As a daemon thread, a hung session cannot keep the JVM alive.
        listener.setDaemon(true);
        listener.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private static SendMainWorker worker(GurbaniSearchApplication app) {
        Data data = new Data.Builder()
                .putString("freeSubscriptionRequestUUID", "device-uuid-1")
                .putString("freeSubscriptionRequestRequester", "Harpreet Kaur")
                .putString("freeSubscriptionRequestEmail", "harpreet@mail.example")
                .putString("freeSubscriptionRequestPhoneNumber", "12345")
                .putString("freeSubscriptionRequestAddress", "1 Main Road")
                .putString("freeSubscriptionRequestDescription", "I study Gurbani daily.")
                .build();
        // The Runnable::run executor runs any background work inline. The tags, run-attempt count
        // and generation are empty or zero defaults, because doWork() is called directly rather
        // than through WorkManager.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), data, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null,
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        return new SendMainWorker(app, params);
    }

    @Test
    public void requestIsMailedAndRecordedAsSent() throws Exception {
        startSmtpListener(false);
        GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();

        // doWork runs synchronously, so the SMTP exchange has happened by the time it returns; the
        // future is still awaited because the listener thread completes it.
        ListenableWorker.Result result = worker(app).doWork();

        assertEquals(ListenableWorker.Result.success(), result);
        String mail = receivedMail.get(10, TimeUnit.SECONDS);
        assertTrue(mail, mail.contains("RCPT TO:<support@mail.example>"));
        assertTrue(mail, mail.contains("Subject: Request for Free Subscription - [Harpreet Kaur, harpreet@mail.example]"));
        assertTrue(mail, mail.contains("UUID: device-uuid-1"));
        assertTrue(mail, mail.contains("Message: I study Gurbani daily."));
        // A successful send also records the request, with its requester, on the application.
        assertTrue(app.getFreeSubscriptionRequestDetails().isRequested());
        assertEquals("Harpreet Kaur", app.getFreeSubscriptionRequestDetails().getRequester());
    }

    @Test
    public void refusedMailFailsAndLeavesNoRequest() throws Exception {
        startSmtpListener(true);
        GurbaniSearchApplication app = (GurbaniSearchApplication) RuntimeEnvironment.getApplication();

        ListenableWorker.Result result = worker(app).doWork();

        assertEquals(ListenableWorker.Result.failure(), result);
        // A refused recipient must leave the application with no recorded request.
        assertFalse(app.getFreeSubscriptionRequestDetails().isRequested());
    }
}
