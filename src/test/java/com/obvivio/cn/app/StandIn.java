package com.obvivio.cn.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.obvivio.cn.app.data.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests and the start: runs the server stand-in (stubs/server.py) on a
 * loopback port, points Config.Build at it, fills the phone's MIME table and waits for answers.
 */
public class StandIn {
    private static Process server;
    private static String base;

    public static synchronized String start() throws Exception {
        if (server == null) {
            File portFile = File.createTempFile("stand-in", ".port");
            portFile.delete();
            server = new ProcessBuilder("python3", "stubs/server.py", "--port-file", portFile.getPath())
                    .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 200 && portFile.length() == 0; i++) Thread.sleep(50);
            base = "http://127.0.0.1:" + new String(Files.readAllBytes(portFile.toPath())).trim() + "/";
        }
        Config.getBuild();
        Config.Build.SERVER = base + "app";
        Config.Build.IMAGE_SERVER = base + "upload";
        Config.Build.WEBSITE = base;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        shadowOf(mime).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(mime).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(mime).addExtensionMimeTypeMapping("mp4", "video/mp4");
        return base;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
