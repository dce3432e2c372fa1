/*
 * Glide image-view target that tints loaded drawables and placeholders with a ColorMatrix and
 * keeps the loaded drawable running. onResourceReady squares near-square still images, applies the
 * filter, passes the drawable to the superclass, then stores and starts it. setColorMatrix later
 * re-tints that stored drawable in place, and onStart and onStop resume or pause it. A new
 * ColorMatrixColorFilter is built from the matrix at each use, so a changed matrix shows on the
 * next call.
 */
package com.mivorio.dev518376.app500149;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ColorFilterImageTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {
	/**
	 * Null means no tint: every tinting path checks it and leaves the drawable unfiltered.
	 */
	private ColorMatrix colorMatrix;
	/**
	 * Null until the first onResourceReady, so setColorMatrix, onStart and onStop do nothing with
	 * it before a load finishes.
	 */
	private com.bumptech.glide.load.resource.drawable.GlideDrawable resource;
	/**
	 * Passed to setLoopCount on the stored drawable, so animations repeat without end unless this
	 * value changes.
	 */
	private int loopCount = com.bumptech.glide.load.resource.drawable.GlideDrawable.LOOP_FOREVER;
	
	public final void setColorMatrix(ColorMatrix cm){
		colorMatrix = cm;
		if(resource != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			// mutate() gives this drawable its own state, so the filter does not carry over to
			// other drawables sharing the same constant state.
			resource.mutate();
			resource.setColorFilter(colorFilter);
			resource.setLoopCount(loopCount);
			// Sets the drawable on the view again right away, so the new tint shows without
			// waiting for another load.
			applyDrawable(resource);
		}
	}
	
	private void applyDrawable(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable){
        view.setImageDrawable(drawable);
	}

	public ColorFilterImageTarget(ImageView view, ColorMatrix cm) {
        super( view );
        colorMatrix = cm;
    }

    @Override
    public final void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
    	// No tint is applied here; onResourceReady filters the drawable before the superclass
    	// receives it.
    	applyDrawable(resource);
    }

    @Override
    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
        // Near-square drawables in a near-square view are wrapped to the view's width
        if( !resource.isAnimated() ) {
            // Example: a 300x310 view gives 300/310 ≈ 0.968, within 0.05 of 1, so it counts as
            // near-square; a 300x400 view gives 0.75 and does not.
            float viewAspectRatio = (float)view.getWidth() / view.getHeight();
            float drawableAspectRatio = (float)resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            if( Math.abs( viewAspectRatio - 1f ) <= 0.05f
                    && Math.abs( drawableAspectRatio - 1f ) <= 0.05f ) {
                // From here on resource is the wrapper, so the tint, the stored field and the loop
                // count all apply to it rather than to the original drawable.
                resource = new com.bumptech.glide.request.target.SquaringDrawable( resource, view.getWidth() );
            }
        }
        if(resource != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			resource.mutate();
			resource.setColorFilter(colorFilter);
        }

        // The superclass displays the drawable before the field is stored and the animation
        // started below.
        super.onResourceReady(resource, transition);
        // Kept so setColorMatrix, onStart() and onStop() can reach the loaded drawable later.
        this.resource = resource;
        resource.setLoopCount(loopCount);
        resource.start();
    }

    @Override
    public final void setDrawable(Drawable placeholder) {
    	// Placeholders and error drawables get the same tint as loaded images, mutated first so a
    	// shared drawable is not altered elsewhere.
    	if(placeholder != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			placeholder.mutate();
			placeholder.setColorFilter(colorFilter);
        }
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public final void onStart() {
        // Restart the loaded drawable, if any
        if(resource != null) {
            resource.start();
        }
    }

    @Override
    public final void onStop() {
        // Stop the loaded drawable, if any
        if(resource != null) {
            resource.stop();
        }
    }
}
