package com.mivorio.dev518376.app500149;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

/**
 * Only holds a request through the given RequestHolder. Every other callback does nothing.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
    private RequestHolder requestHolder;

    public ClearingTarget(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    /**
     * Reports Integer.MIN_VALUE for both arguments, then always throws.
     */
    @Override
    public void a(com.bumptech.glide.f.b.g callback) {
        // not expected to be called
        callback.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public void a(b_2 request) {
        // The request lives in the holder, so it outlives this target.
        requestHolder.setRequest(request);
    }

    @Override
    public b_2 a() {
        return requestHolder.getRequest();
    }

    @Override
    public void a(Drawable placeholder) {

    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void a(Z resource, com.bumptech.glide.f.a.c<? super Z> glideAnimation) {

    }

    @Override
    public void b() {

    }

    @Override
    public void b(Drawable placeholder) {

    }

    @Override
    public void c() {

    }

    @Override
    public void e_() {

    }
}
