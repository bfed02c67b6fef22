package com.midanex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the clinic server replacement from stubs/ once for the test run (at the address that
 * surefire gives APIService), and waits for replies that arrive on the main looper.
 */
public final class ClinicTestSupport {
    public static final String BASE = System.getProperty("clinic.server");

    private ClinicTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        URL base = new URL(BASE);
        if (listening(base.getPort())) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dminimum=1.0", "-Dlatest=1.1", "stubs/server/ClinicServer.java", String.valueOf(base.getPort()))
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        while (!listening(base.getPort())) {
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("clinic server did not start");
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper (its clock 20 ms a step) until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in time");
            Thread.sleep(20);
        }
    }

    /** A GET to the server, its body as text (as an outside caller, such as the site, makes it). */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** An upload token that the server issued for the user, as the site puts it in its link. */
    public static String issueUploadToken(String userid) throws IOException {
        return get("api/upload/issue?id=" + userid).replace("\"", "");
    }
}
