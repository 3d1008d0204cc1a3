/*
 * DisplayImage shows a stub at once. It then fills the view from a shared in-memory LRU cache, or
 * starts an AsyncTask that reads the image from a file in a private dir or downloads it. The
 * per-loader imageViews map records the url each view last asked for. A task sets its bitmap only
 * if the view still wants that url, which protects recycled list and grid views. Downloaded bytes
 * are written to disk only when they decode as a bitmap. A failure leaves the stub in place.
 */
package com.norvevex.app.bookmark.imagehandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.norvevex.app.bookmark.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads small images (favicons) off the UI thread, keeping them in memory and in the app's cache
 * dir. The view shows ic_launcher while loading and when the image cannot be had.
 */
public class ImageLoader {

    private static final int STUB_ID = R.drawable.ic_launcher;
    /** Shared by every loader; counts entries, favicons are tiny. */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(200);
    /** The url each view should show now, so a recycled view does not get an older image. */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Holds one file per url, named by the url's hashCode in decimal.
     */
    private final File cacheDir;

    public ImageLoader(Context context) {
        // Not a folder in getCacheDir(): FileBackUp lists that folder as backups when there is no SD card.
        cacheDir = context.getDir("imagecache", Context.MODE_PRIVATE);
    }

    public void DisplayImage(String url, ImageView imageView) {
        // An empty url also drops the view's entry, so a download still running for its old url
        // cannot replace the stub later.
        if (url == null || url.length() == 0) {
            imageViews.remove(imageView);
            imageView.setImageResource(STUB_ID);
            return;
        }
        // Recorded before the cache check, so any older pending task for this view sees a
        // different url and leaves the view alone.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(STUB_ID);
            // The thread pool lets several favicons load at once instead of one after another on
            // AsyncTask's serial executor.
            new LoadImage(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadImage extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView imageView;

        LoadImage(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return getBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Failures are not cached, so a later DisplayImage for the same url tries again.
            if (bitmap == null)
                return;
            // Cached even when the view has moved on, so the next request for this url is a memory
            // hit.
            memoryCache.put(url, bitmap);
            // Runs on the UI thread, so comparing with the view's latest url and setting the
            // bitmap happen together.
            if (url.equals(imageViews.get(imageView)))
                imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap getBitmap(String url) {
        // For example, a url whose hashCode is -1234 is stored as a file named "-1234".
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        if (f.exists()) {
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            // A file that no longer decodes falls through to a fresh download, which overwrites it
            // when that download decodes.
            if (b != null)
                return b;
        }
        try {
            byte[] data = download(url);
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only bytes that decode are stored, so an error page is never kept as an image.
            if (b != null) {
                FileOutputStream out = new FileOutputStream(f);
                out.write(data);
                out.close();
            }
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    /** Follows redirects itself, since HttpURLConnection does not follow http to https. */
    private static byte[] download(String address) throws IOException {
        // At most five requests: the first plus up to four redirects. A fifth redirect ends the
        // loop and throws.
        for (int i = 0; i < 5; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(false);
            try {
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null) {
                    // Location may be relative, so it is resolved against the current address. A
                    // Location of "/x.ico" keeps the current scheme and host.
                    address = new URL(new URL(address), location).toString();
                    continue;
                }
                // Any other code fails, including a 3xx response without a Location header.
                if (code != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + code + " for " + address);
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toByteArray();
            } finally {
                // Runs on every path, redirects and errors included, so each attempt releases its
                // connection.
                conn.disconnect();
            }
        }
        throw new IOException("Too many redirects: " + address);
    }
}
