package com.velmevex.mastercode23;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import stubserver.StubServer;

import com.velmevex.mastercode23.ui.InitActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stub server with given settings, and a main looper that runs while other threads work. */
public class AppRun {
    static HttpServer server;

    /**
     * The path is relative to the working directory the tests run in.
     */
    static JSONObject sample() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/data/settings.json").toPath()), "UTF-8"));
    }

    /** Serves the sample data folder with these settings in place of its own. */
    static void serve(JSONObject settings) throws Exception {
        // A fresh temporary copy is made each time, so changed settings never touch stubs/data.
        Path folder = Files.createTempDirectory("data");
        for (File file : new File("stubs/data").listFiles()) Files.copy(file.toPath(), folder.resolve(file.getName()));
        Files.write(folder.resolve("settings.json"), settings.toString().getBytes("UTF-8"));
        // Listens on the port of SERVER_URL (8023) so the app reaches the stub.
        server = StubServer.start(new URL(GLOBAL.SERVER_URL).getPort(), folder.toFile());
        // Uses the port the server actually bound.
        GLOBAL.VIDEO_INFO_URL = "http://localhost:" + server.getAddress().getPort() + "/get_video_info?video_id=";
    }

    static void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Runs the main looper until the condition gives a value (not false), at most 10 s. */
    static <T> T await(Callable<T> condition) throws Exception {
        // 500 rounds of 20 ms bound the wait to 10 s of looper time. The sleep gives background
        // tasks real time to progress.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.call();
            // Both null and Boolean.FALSE mean not yet. Any other value, true included, ends the
            // wait. After the timeout, null is returned.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        return null;
    }

    /** Serves the settings and runs the start-up screen until it opens the next one. */
    static Intent startApp(JSONObject settings) throws Exception {
        serve(settings);
        return next(Robolectric.setupActivity(InitActivity.class));
    }

    static Intent next(final Activity activity) throws Exception {
        // Gives the next started activity, or null if none starts in time.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }
}
