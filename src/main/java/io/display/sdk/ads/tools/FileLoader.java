/*
 * Downloads a URL's body into a temporary file on a new thread, records the file in a static
 * URL-to-file map, and posts the outcome to the listener on the main looper. Each exec() call
 * starts its own thread. getFile() reads the map under the same lock the download writes under, so
 * it returns null until a download of that URL has finished.
 */
package io.display.sdk.ads.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads a file off the main thread into a temporary file and reports on the main thread.
 * The downloaded files are kept by URL for {@link #getFile(String)}.
 */
public class FileLoader {
    /**
     * Shared by all loaders; a later download of the same URL replaces the earlier entry.
     */
    private static final HashMap<String, File> files = new HashMap<String, File>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String url;
    private OnLoadedListener listener;

    public interface OnLoadedListener {
        void onLoaded();

        void onLoadError();
    }

    public FileLoader(String url) {
        this.url = url;
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public void exec() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 counts as a failure, and nothing is stored.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        File file = File.createTempFile("dio", ".media");
                        // The file is deleted when the JVM terminates normally.
                        file.deleteOnExit();
                        OutputStream out = new FileOutputStream(file);
                        copy(connection.getInputStream(), out);
                        out.close();
                        synchronized (files) {
                            // Recorded only after the copy and close, so getFile() does not return
                            // a half-written file.
                            files.put(url, file);
                        }
                        loaded = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean success = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the post runs, so one set after exec() but
                        // before then still receives the result; with none, the result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onLoaded();
                        } else {
                            listener.onLoadError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The file downloaded from the URL, or null when none was.
     */
    public static File getFile(String url) {
        synchronized (files) {
            return files.get(url);
        }
    }

    /**
     * Copies in 8 KB chunks and closes only the input stream; the caller closes out.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
