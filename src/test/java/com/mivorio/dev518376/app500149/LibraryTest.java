/*
 * Checks the app's helper classes under Robolectric: its Glide configuration and custom Glide
 * targets, the grid's RecyclerView, ObjectPool in its direct and ring modes, BitFlags and the
 * audio broadcast receiver. Glide's singletons are torn down before every test so that no request
 * or manager carries over between tests. The helpers asset and drawnMatrix supply asset URIs and
 * read back the colour matrix an ImageView actually draws with. Glide loads finish asynchronously,
 * so those tests wait through GalleryTest.waitFor before asserting. The audio test writes the
 * static fields imported from InterstitialHelperBase, so it sets both of them before relying on
 * them.
 */
package com.mivorio.dev518376.app500149;

import static com.mivorio.dev518376.app500149.InterstitialHelperBase.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * A 4×5 ColorMatrix array that differs from the identity and from the grey matrix used later,
     * so a drawn matrix equal to it can only have come from the target's filter.
     */
    static final float[] SWAP = {0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};
    Application app = RuntimeEnvironment.getApplication();

    /** Glide and its application RequestManager are singletons: start each test with a fresh one. */
    @Before
    public void freshGlide() throws Exception {
        // tearDown is looked up reflectively and made accessible because it is not public;
        // invoking it with null works because it is static.
        Method m = Glide.class.getDeclaredMethod("tearDown");
        m.setAccessible(true);
        m.invoke(null);
        // Clearing the retriever's cached application manager makes the next Glide.with(app) build
        // a manager bound to the fresh Glide instead of the torn-down one.
        Field f = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        f.setAccessible(true);
        f.set(RequestManagerRetriever.get(), null);
    }

    static Uri asset(String name) {
        return Uri.parse("file:///android_asset/Gallery67153/gallery_0/" + name);
    }

    /** The colour matrix of the filter with which the view draws its bitmap (null: no filter). */
    static float[] drawnMatrix(ImageView v) {
        ColorFilter[] seen = new ColorFilter[1];
        // The Canvas subclass overrides both drawBitmap overloads, so it records the Paint's
        // filter without drawing anything; if several bitmaps are drawn, the last one wins.
        v.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
                seen[0] = p.getColorFilter();
            }

            @Override
            public void drawBitmap(Bitmap b, float left, float top, Paint p) {
                seen[0] = p.getColorFilter();
            }
        });
        if (seen[0] == null) return null;
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) seen[0]).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void glideFindsGlideConfigurationAndDecodesArgb8888() throws Exception {
        Bitmap[] got = new Bitmap[1];
        // A SimpleTarget with a fixed 60×80 size needs no view measurement, so the load starts at
        // once.
        Glide.with(app).load(asset("red_heart.jpg")).asBitmap().into(new SimpleTarget<Bitmap>(60, 80) {
            @Override
            public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> a) {
                got[0] = b;
            }
        });
        GalleryTest.waitFor(() -> got[0] != null);
        // Glide 3's default for a JPEG would be RGB_565
        assertEquals(Bitmap.Config.ARGB_8888, got[0].getConfig());
    }

    @Test
    public void colorFilterImageTargetShowsLoadFilteredSquaredAndRefilters() throws Exception {
        ImageView iv = new ImageView(app);
        // The view is given a size so Glide can read the target's dimensions; at 200×205 it is
        // nearly, but not exactly, square, and the test expects the loaded image to end up wrapped
        // in a SquaringDrawable.
        iv.layout(0, 0, 200, 205);
        ColorFilterImageTarget target = new ColorFilterImageTarget(iv, new ColorMatrix(SWAP));
        BitmapDrawable placeholder = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Glide's cross-fade hands the placeholder on through setDrawable
        target.setDrawable(placeholder);
        assertSame(placeholder, iv.getDrawable());
        assertArrayEquals(SWAP, drawnMatrix(iv), 0f);
        Glide.with(app).load(asset("pink_roses.jpg")).centerCrop().dontAnimate().into(target);

        GalleryTest.waitFor(() -> iv.getDrawable() instanceof SquaringDrawable);
        assertArrayEquals(SWAP, drawnMatrix(iv), 0f);
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        // Changing the matrix after the load must refilter the drawable already shown, without a
        // new load.
        target.setColorMatrix(gray);
        assertArrayEquals(gray.getArray(), drawnMatrix(iv), 0f);
    }

    @Test
    public void colorFilterImageTargetKeepsOtherShapesAndStartsAndStopsDrawable() {
        ImageView iv = new ImageView(app);
        iv.layout(0, 0, 200, 205);
        ColorFilterImageTarget target = new ColorFilterImageTarget(iv, null);
        // This 240×320 image (ratio 0.75) is far from square in the same 200×205 view, so it is
        // expected to be shown as is. start, stop and isRunning are overridden only to record
        // lifecycle calls, since a plain bitmap drawable does not animate.
        GlideDrawable tall = new GlideBitmapDrawable(app.getResources(), Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)) {
            boolean running;
            @Override public void start() { running = true; }
            @Override public void stop() { running = false; }
            @Override public boolean isRunning() { return running; }
        };
        // The animation argument is null, and with a null matrix no colour filter is drawn.
        target.onResourceReady(tall, null);
        assertSame(tall, iv.getDrawable());
        assertNull(drawnMatrix(iv));
        assertTrue(tall.isRunning());
        target.onStop();
        assertFalse(tall.isRunning());
        target.onStart();
        assertTrue(tall.isRunning());
    }

    @Test
    public void clearingTargetKeepsRequestInHolderAndGetSizeThrows() {
        RequestHolder holder = new RequestHolder();
        // override(50, 50) gives the request its size up front, so the load starts without asking
        // the target's getSize, which throws.
        Glide.with(app).load(asset("gold_ring.jpg")).override(50, 50).into(new ClearingTarget<GlideDrawable>(holder));
        Request request = holder.getRequest();
        assertTrue(request.isRunning());
        // another target on the same holder reads the request back, so Glide can clear it
        Glide.clear(new ClearingTarget<GlideDrawable>(holder));
        assertTrue(request.isCancelled());
        assertNull(holder.getRequest());

        int[] size = {0, 0};
        try {
            // The callback is expected to receive Integer.MIN_VALUE for both dimensions before the
            // IllegalArgumentException escapes; the assertion after the catch checks this.
            new ClearingTarget<GlideDrawable>(holder).getSize((w, h) -> { size[0] = w; size[1] = h; });
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertArrayEquals(new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE}, size);
    }

    @Test
    public void gridRecyclerDropsAdapterWhenDetached() {
        // setup() runs the grid through create, start and resume; removing the recycler from its
        // parent then detaches it from the window.
        Gallery67153 grid = Robolectric.buildActivity(Gallery67153.class).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    /**
     * Counts create calls and keeps every object passed to recycle, so the tests can tell new
     * objects from reused ones.
     */
    static class Pool extends ObjectPool<StringBuilder> {
        int created;
        List<StringBuilder> recycled = new ArrayList<>();
        Pool(int chunkSize, int initialCapacity) { super(chunkSize, initialCapacity); }
        @Override protected StringBuilder[] newArray(int n) { return new StringBuilder[n]; }
        @Override protected StringBuilder create() { created++; return new StringBuilder(); }
        @Override protected void recycle(StringBuilder s) { recycled.add(s); }
    }

    @Test
    public void objectPoolDirectArrayCreatesReusesAndGrowsInChunks() {
        Pool pool = new Pool(10, 10);
        // With both capacity arguments equal the pool is expected to act as a plain array: one
        // object per index, created on first get and reused after that.
        pool.ensureCapacity(5, 5);
        StringBuilder first = pool.get(0);
        assertSame(first, pool.get(0));
        assertNotSame(first, pool.get(4));
        // 25 is expected to be rounded up to a multiple of the chunk size (10), so indices 0 to 29
        // are valid and 30 is not. Existing objects survive the growth; only indices 0, 4 and 29
        // are ever created, which gives created == 3.
        pool.ensureCapacity(25, 25);
        assertSame(first, pool.get(0));
        pool.get(29);
        assertEquals(3, pool.created);
        try {
            pool.get(30);
            fail("25 should grow to 30");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertTrue(pool.recycled.isEmpty());
    }

    @Test
    public void objectPoolRingRecyclesSlotOfOtherIndexAndKeepsPositionsOnGrowth() {
        Pool pool = new Pool(4, 4);
        // A capacity of 4 smaller than the range of 10 is expected to form a ring in which index 5
        // lands in index 1's slot (5 mod 4 = 1). Reading index 5 then recycles the object and
        // hands it back, so no second create happens.
        pool.ensureCapacity(4, 10);
        StringBuilder one = pool.get(1);
        assertSame(one, pool.get(1));
        assertTrue(pool.recycled.isEmpty());
        assertSame(one, pool.get(5));
        assertEquals(List.of(one), pool.recycled);

        // After growth, index 5 keeps the object it last held, while index 1 gets a newly created
        // one. That makes two creates in total, with still only one recycle.
        pool.ensureCapacity(6, 10);
        assertSame(one, pool.get(5));
        assertNotSame(one, pool.get(1));
        assertEquals(2, pool.created);
        assertEquals(1, pool.recycled.size());
    }

    @Test
    public void bitFlagsHasFlagBit8() {
        // 12 is 8 + 4 and so contains the 8 bit; 4 does not.
        assertTrue(BitFlags.hasFlagBit8(12));
        assertFalse(BitFlags.hasFlagBit8(4));
    }

    @Test
    public void audioReceiverStoresItemOfFirstPausedBroadcastWhileAwaited() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        AudioServiceReceiver receiver = new AudioServiceReceiver();
        // sendBroadcastSync delivers on the calling thread, so each assertion sees the receiver's
        // effect immediately. The receiver is unregistered at the end so it cannot react to
        // broadcasts in later tests.
        lbm.registerReceiver(receiver, new IntentFilter(""));
        Intent paused = new Intent("").putExtra("", AudioPlayback.State.Paused.name());
        AudioItem earlier = new AudioItem();
        currentAudioItem = earlier;
        awaitingAudioItem = false;
        // While no item is awaited, a Paused broadcast must leave the stored item untouched.
        lbm.sendBroadcastSync(paused);
        assertSame(earlier, currentAudioItem);

        awaitingAudioItem = true;
        // While an item is awaited, the first Paused broadcast clears the flag and stores that
        // broadcast's item.
        lbm.sendBroadcastSync(paused);
        assertFalse(awaitingAudioItem);
        // the item extra shares the name "" with the state, so this broadcast's item reads null
        assertNull(currentAudioItem);
        lbm.unregisterReceiver(receiver);
    }
}
