package com.obvivio.cn.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.AT;
import com.obvivio.cn.app.data.Config;
import com.obvivio.cn.app.lib.JAlertDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * The host's part for tests and the start: runs the server stand-in (stubs/server.py) on a
 * loopback port, points Config.Build at it, fills the phone's MIME table and waits for answers.
 */
public class StandIn {
    private static String base;

    public static final File LOG = new File("target/stand-in.log");

    /** Starts another stand-in process with the given options; returns its address. */
    public static String launch(File log, String... options) throws Exception {
        File portFile = File.createTempFile("stand-in", ".port");
        portFile.delete();
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server.py", "--port-file", portFile.getPath()));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && portFile.length() == 0; i++) Thread.sleep(50);
        return "http://127.0.0.1:" + new String(Files.readAllBytes(portFile.toPath())).trim() + "/";
    }

    /**
     * A server giving answers the stand-in never gives: each path's last part is answered with its
     * text, sent without a length (chunked); any other path is not found. Returns its address.
     */
    public static String answering(Map<String, String> answers) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer = answers.get(path.substring(path.lastIndexOf('/') + 1));
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : 0);
            if (answer != null) exchange.getResponseBody().write(answer.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Gives the test class its own stand-in, so that its changes do not reach other classes. */
    public static synchronized void fresh() throws Exception {
        base = null;
        start();
    }

    /** Asks the stand-in directly, as a check of its state from outside the app. */
    public static JSONObject ask(String endpoint, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "app/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Starts the shared stand-in once and points the app at it. */
    public static synchronized String start() throws Exception {
        if (base == null) base = launch(LOG);
        return pointAt(base);
    }

    public static String pointAt(String base) {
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

    /** Logs in through EntryActivity as a user would and opens the main screen that it starts. */
    public static MainActivity login(String username, String password) throws Exception {
        start();
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        waitFor(() -> entry.et_username != null);
        entry.et_username.setText(username);
        entry.et_password.setText(password);
        entry.b_login.performClick();
        // Login messages are read and closed, as the user does.
        waitFor(() -> {
            if (dialog() instanceof JAlertDialog && dialog().isShowing()) findText(dialog().getWindow().getDecorView(), AT.get("確定")).performClick();
            return shadowOf(entry).peekNextStartedActivity() != null;
        });
        return open(entry, MainActivity.class);
    }

    /**
     * Waits until the activity starts another of the given class and opens that one. Started
     * intents for other targets (the camera's, say) are passed over.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Hands a finished child's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity child) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a new MaterialDialog whose content holds the text. */
    public static MaterialDialog dialogWith(String text) throws Exception {
        waitFor(() -> dialog() instanceof MaterialDialog && dialog().isShowing()
                && String.valueOf(((MaterialDialog) dialog()).getContentView() == null ? "" : ((MaterialDialog) dialog()).getContentView().getText()).contains(text));
        return (MaterialDialog) dialog();
    }

    public static void press(MaterialDialog d, DialogAction which) {
        d.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    public interface Check {
        boolean holds() throws Exception;
    }

    public static void waitFor(Check condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
