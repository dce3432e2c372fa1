/*
 * Builds one viewer page from its arguments bundle and loads its photo through BitmapCache using
 * the view-tag handshake. The bundle is the page's source of truth. setCaptionsVisible writes into
 * it, so a view rebuilt later, or a fragment restored after recreation, shows the latest caption
 * state.
 */
package com.mivorio.dev518376.app500149;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the photo viewer: the photo with its title and caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private BitmapCache bitmapCache;
    private View captions;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, BitmapCache bitmapCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Not kept in the bundle, so a restored fragment starts with null here.
        fragment.bitmapCache = bitmapCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // attachToRoot is false because the pager adds the page itself.
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        captions.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        if (bitmapCache == null) {
            // Reached after recreation; getInstance returns the app-wide cache.
            bitmapCache = BitmapCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        // The tag is set before the request so that a background result can match it.
        photo.setTag(assetPath);
        BitmapDrawable drawable = bitmapCache.getDrawable(assetPath, new ImageRequest(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // A cache hit queues no decode, so the tag is cleared to mark the view as no longer
            // waiting.
            photo.setTag(null);
        }
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is true. */
    public void setCaptionsVisible(final boolean visible, boolean animate) {
        // Saved first, so the state holds even when no view exists yet.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        // Cancelling drops a running fade's end action, which would otherwise apply the old
        // visibility after this call.
        captions.animate().cancel();
        if (animate) {
            // The view stays visible for the whole fade so that a fade-out can be seen; the end
            // action hides it.
            captions.setVisibility(View.VISIBLE);
            captions.setAlpha(visible ? 0f : 1f);
            captions.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
                public void run() {
                    captions.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Resets any alpha that a cancelled fade left part way.
            captions.setAlpha(1f);
            captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
