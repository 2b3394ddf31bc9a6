/*
 * DisplayImage submits a job to a pool of three threads. The job gets the bitmap through load,
 * from the cache or from the network, and then posts it to the main looper for the view. The cache
 * is a plain HashMap guarded by synchronizing on itself, and entries are never removed.
 */
package com.torvalio.mobiettesor.utils.lazyimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs off the main thread and shows them in image views. Each image is
 * fetched once and then kept in memory.
 */
public class ImageLoader {

    /**
     * The cache grows with every distinct url. If a url's data decodes to null, that null is
     * stored, so the url is not fetched again.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is accepted but not stored.
     */
    public ImageLoader(Context context) {
    }

    /**
     * May be called from any thread; the image is set on the main thread.
     */
    public void DisplayImage(final String url, final ImageView imageView) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A null bitmap means the fetch failed or the data decoded to nothing; in that
                // case the view keeps whatever it was already showing.
                if (bitmap != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
            }
        });
    }

    private Bitmap load(String url) {
        // The lock is held only for the lookup, not for the download, so two jobs for the same url
        // can both fetch it, and the later put wins.
        synchronized (cache) {
            if (cache.containsKey(url))
                return cache.get(url);
        }
        try {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            synchronized (cache) {
                cache.put(url, bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("@IMAGELOADER", "Image cannot be loaded: " + url + " " + e);
            return null;
        }
    }
}
