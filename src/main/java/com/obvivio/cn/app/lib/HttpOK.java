/*
 * Makes the app's network calls with OkHttp: a file download shown in a modal progress dialog, and
 * POST requests to the configured server whose replies are parsed as JSON objects. Downloads run
 * in an AsyncTask, while POST requests run on a new thread and hand their result back through a
 * Handler on the caller's Looper. The post overloads that take a Context can wrap the callback so
 * that a blocking loading dialog, controlled by the shared showLoadingDialog flag, is dismissed
 * before the caller's callback runs. Network and parse failures reach the callbacks as null values
 * rather than as exceptions.
 */
package com.obvivio.cn.app.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvivio.cn.app.data.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpOK {

    private final static String TAG = "JJ-HttpOK";

    /**
     * Content type for the JSON-body post: the data string is sent as UTF-8 JSON.
     */
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by all post calls that take a Context and read when each one starts, so setting it
     * false affects every later request until it is set back.
     */
    static public boolean showLoadingDialog = true;

    public interface DownloadProgress {
        void run(Long bytesRead, Long bytesTotal);
    }

    public interface DownloadComplete {
        void run(File downloadFile);
    }
    /**
     * Saves to one fixed file named tmpfile in internal storage, so each download overwrites the
     * file of the previous one.
     */
    static public void download(Context context, String url, DownloadComplete downloadComplete){
        File downloadFile = new File(context.getFilesDir(), "tmpfile");
        download(context, "Downloading", url, downloadFile, downloadComplete);
    }
    /**
     * Must be called on the UI thread, because it shows a dialog and starts an AsyncTask;
     * downloadComplete later runs on the UI thread with the file, or with null on failure.
     */
    static public void download(Context context, String title, String url, final File downloadFile, final DownloadComplete downloadComplete){

        // Determinate bar from 0 to 100 with its numbers shown, which the user cannot dismiss;
        // only onPostExecute closes it.
        final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
            .title(title)
            .progress(false, 100, true)
            .cancelable(false).show();

        AsyncTask<String, Long, Boolean> downloadTask = new AsyncTask<String, Long, Boolean>() {
            long savedProgress = 0;
            @Override
            protected Boolean doInBackground(String ...params) {
                OkHttpClient client = new OkHttpClient();
                String url = params[0];

                Call call = client.newCall(new Request.Builder()
                    .url(url)
                    .get()
                    .build());
                try {
                    Response response = call.execute();
                    // Only 200 and 201 count as success; any other final status closes the
                    // response and reports failure before the file is opened.
                    if (response.code() != 200 && response.code() != 201){
                        response.close();
                        return false;
                    }

                    Headers responseHeaders = response.headers();
                    // Logged for debugging only; the headers do not affect the transfer.
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        Log.d(TAG, responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    int c;
                    byte[] buffer = new byte[4096];
                    long readySize = 0;
                    long totalSize = 0;

                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    try {
                        inputStream = response.body().byteStream();
                        // This is -1 when the server sends no length (chunked transfer).
                        totalSize = response.body().contentLength();
                        outputStream = new FileOutputStream(downloadFile);
                        publishProgress(0L, totalSize);

                        // Copies in 4096-byte chunks and reports the running total after each one,
                        // so a 10000-byte body gives totals such as 4096, 8192 and 10000.
                        while ((c = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, c);
                            readySize += c;
                            publishProgress(readySize, totalSize);

                            // Checked after each chunk; on cancellation the finally block still
                            // closes both streams and the partial file stays on disk.
                            if (isCancelled()){
                                return false;
                            }
                        }

                        outputStream.flush();
                        outputStream.close();

                        // A body shorter or longer than the declared length counts as failure,
                        // even though the file has already been written. Without a declared
                        // length, reading to the end counts as success.
                        if (totalSize != -1 && readySize != totalSize){
                            return false;
                        }


                    } catch (IOException ignored) {
                        return false;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }


                return true;
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                super.onProgressUpdate(values);
                // Rounded percent, for example 2048 of 8192 bytes gives 25. The bar is set to it
                // each time this value changes.
                long progress = Math.round((double)values[0] / values[1] * 100);
                if(savedProgress != progress) {
                    savedProgress = progress;
                    progressDialog.setProgress((int) progress);
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                progressDialog.dismiss();
                if(success){
                    downloadComplete.run(downloadFile);
                }else{
                    downloadComplete.run(null);
                }
            }
        };

        // AsyncTask.execute queues on the shared serial executor, so downloads started together
        // run one after another.
        downloadTask.execute(url);
    }




    /**
     * Receives the raw response body and its parsed JSON object, or null for both when the request
     * or the parsing fails.
     */
    public interface Complete {
        void run(String result, JSONObject jsonObject);
    }

    /**
     * The spinner cannot be cancelled and blocks the screen until the wrapped callback dismisses
     * it, just before calling complete; with the flag off, the callback goes through a plain
     * wrapper.
     */
    static public void post(Context context, String url, String data, final Complete complete){
        if(showLoadingDialog) {
            final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .title("Loading")
                .cancelable(false)
                .progress(true, 0).show();

            post(url, data, new Complete() {
                @Override
                public void run(String result, JSONObject jsonObject) {
                    progressDialog.dismiss();
                    complete.run(result, jsonObject);
                }
            });
        }
        else{
            post(url, data, new Complete() {
                @Override
                public void run(String result, JSONObject jsonObject) {
                    complete.run(result, jsonObject);
                }
            });
        }
    }
    /**
     * Multipart twin of the overload above, with the same dialog handling; partUrl is appended to
     * the configured server address.
     */
    static public void post(Context context, String partUrl, String data, HashMap<String, File> upload, final Complete complete){

        if(showLoadingDialog) {
            final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .title("Loading")
                .cancelable(false)
                .progress(true, 0).show();

            post(partUrl, data, upload, new Complete() {
                @Override
                public void run(String result, JSONObject jsonObject) {
                    progressDialog.dismiss();
                    complete.run(result, jsonObject);
                }
            });
        }
        else{
            post(partUrl, data, upload, new Complete() {
                @Override
                public void run(String result, JSONObject jsonObject) {
                    complete.run(result, jsonObject);
                }
            });
        }
    }
    static public void post(String partUrl, final String data, final HashMap<String, File> upload, final Complete complete){
        // Captured on the calling thread so the result is delivered back there; that thread must
        // have a Looper, as the main thread does.
        final Looper looper = Looper.myLooper();

        // The base address and partUrl are joined by plain concatenation, so partUrl must bring
        // its own leading slash; "/list" after a base ending in C-CN gives C-CN/list.
        final String serverUrl = Config.getBuild().SERVER + partUrl;
        Log.v(TAG, "[TX] " + serverUrl);
        if(data != null){
            Log.v(TAG, "[TX] " + data);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();

                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                // Each entry becomes a form-data part named by its key and carrying the file's
                // name. Entries are removed from the caller's map as they are processed, so the
                // map is empty afterwards.
                for (Iterator<Map.Entry<String, File>> it = upload.entrySet().iterator(); it.hasNext();) {
                    Map.Entry<String, File> entry = it.next();

                    File uploadFile = entry.getValue();
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uploadFile.getAbsolutePath());
                    if(extension != null) {
                        // An extension with no known type, or none that can be read from the path
                        // (such as a name with a space), sends the file without a content type.
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        multipartBodyBuilder.addFormDataPart(entry.getKey() ,uploadFile.getName(), RequestBody.create(mimeType == null ? null : MediaType.parse(mimeType), uploadFile));
                    }
                    it.remove();
                }
                // The data string goes after any file parts, as a form field named json.
                multipartBodyBuilder.addFormDataPart("json" ,data);

                Request request = new Request.Builder()
                    .url(serverUrl)
                    .post(multipartBodyBuilder.build())
                    .build();

                try {
                    // Any HTTP status is accepted here, and the body is read and parsed
                    // regardless, so failure comes only from a network error or a body that is not
                    // a JSON object.
                    Response response = client.newCall(request).execute();
                    final String result = response.body().string();

                    // Throws JSONException for a body that is not a JSON object, for example an
                    // HTML error page, and that leads to the null callback.
                    final JSONObject jsonObject = new JSONObject(result);

                    Log.v(TAG, "[TR] " + result);

                    // Posted to the captured Looper, so complete runs on the caller's thread and
                    // not on this worker.
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            complete.run(result, jsonObject);
                        }
                    });

                } catch (Exception e) {
                    Log.v(TAG, "[TR] ERROR");
                    e.printStackTrace();

                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            complete.run(null, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same flow as the multipart post, but sends data directly as a JSON request body.
     */
    static public void post(String partUrl, final String data, final Complete complete){
        final Looper looper = Looper.myLooper();

        final String serverUrl = Config.getBuild().SERVER + partUrl;
        Log.v(TAG, "[TX] " + serverUrl);
        if(data != null){
            Log.v(TAG, "[TX] " + data);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                RequestBody formBody = RequestBody.create(JSON, data);
                Request request = new Request.Builder()
                    .url(serverUrl)
                    .post(formBody)
                    .build();

                try {
                    Response response = client.newCall(request).execute();
                    // string() reads the whole body into memory and closes the response.
                    final String result = response.body().string();

                    final JSONObject jsonObject = new JSONObject(result);

                    Log.v(TAG, "[TR] " + result);

                    // As above, the callback is delivered on the caller's Looper, with nulls from
                    // the catch block on failure.
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            complete.run(result, jsonObject);
                        }
                    });

                } catch (Exception e) {
                    Log.v(TAG, "[TR] ERROR");
                    e.printStackTrace();

                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            complete.run(null, null);
                        }
                    });
                }
            }
        }).start();
    }
}
