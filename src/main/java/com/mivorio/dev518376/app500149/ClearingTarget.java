/*
 * Glide target that shows nothing and only routes its request through a RequestHolder, so a load
 * can be started, tracked or cleared without any view. Every load and lifecycle callback is empty.
 * getSize first reports Integer.MIN_VALUE for both sides to the callback and then throws
 * IllegalArgumentException.
 */
package com.mivorio.dev518376.app500149;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public final class ClearingTarget<Z> implements com.bumptech.glide.request.target.Target<Z> {
    /**
     * Request state lives in the holder rather than in this target, so setRequest and getRequest
     * read and write whatever the holder keeps.
     */
    private RequestHolder requestHolder;

    public ClearingTarget(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    @Override
    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
        // not expected to be called
        callback.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The callback has already received the Integer.MIN_VALUE sizes by the time this throws,
        // so a caller that catches the exception has still seen that size report.
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public void setRequest(Request request) {
        requestHolder.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return requestHolder.getRequest();
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Z resource, com.bumptech.glide.request.animation.GlideAnimation<? super Z> glideAnimation) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
