/*
 * Keeps decoded asset photos in one app-wide LruCache sized in kilobytes and decodes misses on a
 * single background thread. getDrawable answers a hit at once. On a miss it returns null, queues a
 * decode, puts the result in the cache and posts it to the main thread. There the drawable is set
 * only if the requesting view still carries the request's tag. The view's tag is the shared state:
 * callers set it before asking, and the cache clears it once the photo is delivered.
 */
package com.mivorio.dev518376.app500149;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per app: photos decoded from the assets, kept by asset path. A photo not yet cached is
 * decoded off the main thread and then set on the view that asked for it.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapCache(Context context) {
        this.context = context;
        // An eighth of the memory the app may use, counted in kilobytes.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counted in kilobytes to match the unit of the limit; a 1000×1000 ARGB_8888
                // bitmap counts 4000000 / 1024 = 3906.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an activity.
            instance = new BitmapCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached drawable of the asset, else null: the asset is then decoded in the background,
     * cached, and set on the request's view if the view's tag still is the request's tag, after
     * which the tag is cleared.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageRequest request) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        decoder.execute(new Runnable() {
            public void run() {
                final BitmapDrawable decoded = decode(assetPath);
                // When the open fails, nothing is cached and the view keeps its tag with no
                // drawable.
                if (decoded == null) {
                    return;
                }
                cache.put(assetPath, decoded);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (request.tag.equals(request.imageView.getTag())) {
                            request.imageView.setImageDrawable(decoded);
                            request.imageView.setTag(null);
                        }
                    }
                });
            }
        });
        return null;
    }

    private BitmapDrawable decode(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
