/*
 * Starts the device program standin.StandInDevice in a separate JVM on a fresh temporary folder,
 * collects every line it prints, and blocks until it reports Serving. Tests prepare and inspect
 * device files through the folder and learn what the device received by matching its printed
 * "message: " lines. The static helpers build the intent MainActivity would start and poll a
 * condition while running the main looper. close() ends the process; the class is meant to be
 * opened once per test class.
 */
package com.renbevo.transassist.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renbevo.transassist.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The stand-in device of stubs/device, run as a child process on a temporary folder. */
final class StandIn implements AutoCloseable {
    final File folder;
    /**
     * Appended by the reader thread while tests read it, so a copy-on-write list lets both sides
     * work without locking.
     */
    final List<String> printed = new CopyOnWriteArrayList<>();
    private final Process process;

    StandIn() throws IOException {
        folder = Files.createTempDirectory("device").toFile();
        // Under Maven Surefire the test class path is in its own property; otherwise the JVM's
        // class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = System.getProperty("java.home") + "/bin/java";
        // stderr is merged into stdout so failures also land in printed and show in the startup
        // error.
        process = new ProcessBuilder(java, "-cp", classPath, "standin.StandInDevice", folder.getPath())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    printed.add(line);
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        // A daemon thread cannot keep the test JVM alive if the process is never closed.
        reader.setDaemon(true);
        reader.start();
        long deadline = System.currentTimeMillis() + 30000;
        while (printed.stream().noneMatch(l -> l.startsWith("Serving"))) {
            // Gives up after 30 s, or at once if the process has exited, and includes its output
            // in the failure.
            if (System.currentTimeMillis() > deadline || !process.isAlive()) {
                process.destroy();
                fail("the stand-in device did not start: " + printed);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    File file(String path) {
        return new File(folder, path);
    }

    String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    void write(String path, String text) throws IOException {
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void clear() {
        for (String dir : new String[]{"userdata", "Configuration"}) {
            // Deletes only files directly inside the two folders, leaving the folders themselves
            // in place.
            for (File f : file(dir).listFiles()) {
                f.delete();
            }
        }
    }

    boolean received(String message) {
        // Needs an exact match of the whole printed line, so the JSON must be written exactly as
        // the screen sends it.
        return printed.contains("message: " + message);
    }

    /** The intent with which MainActivity's button opens its screen for this device, named "hall". */
    static Intent openedFromMain(int button) {
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            EditorsTest.type(main.get(), R.id.edt_name, "hall");
            EditorsTest.type(main.get(), R.id.edt_ip, "127.0.0.1");
            // The button starts the screen; the intent is taken from the shadow and the activity
            // itself is never built here.
            main.get().findViewById(button).performClick();
            return shadowOf(main.get()).getNextStartedActivity();
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Robolectric's main looper runs nothing until idled, so each pass lets posted results
            // through before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One more idle runs work posted just as the condition became true, so assertions that
        // follow see it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // Waits for the process to end so its files and port are released before the next test
        // class starts.
        process.waitFor();
    }
}
