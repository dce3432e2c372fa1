package com.mivorio.dev518376.app500149;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ColorFilterImageTarget extends com.bumptech.glide.f.b.c {
	private ColorMatrix colorMatrix;
	private com.bumptech.glide.load.resource.a.b resource;
	private int alpha = -1;
	
	/**
	 * A drawable that is already loaded is refiltered and redrawn immediately. mutate() keeps the
	 * filter off other users of the same drawable state.
	 */
	public final void setColorMatrix(ColorMatrix cm){
		colorMatrix = cm;
		if(resource != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			resource.mutate();
			resource.setColorFilter(colorFilter);
			resource.a(alpha);
			applyDrawable(resource);
		}
	}
	
	private void applyDrawable(com.bumptech.glide.load.resource.a.b drawable){
        ((ImageView)h).setImageDrawable(drawable);
	}

	public ColorFilterImageTarget(ImageView view, ColorMatrix cm) {
        super( view );
        colorMatrix = cm;
    }

    @Override
    public final void a(Object resource) {
    	applyDrawable((com.bumptech.glide.load.resource.a.b) resource);
    }

    @Override
    public void a(Object resource, com.bumptech.glide.f.a.c transition) {
    	a((com.bumptech.glide.load.resource.a.b) resource, transition);
    }
    
    public void a(com.bumptech.glide.load.resource.a.b resource, com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> transition) {
        // Near-square drawables in a near-square view are wrapped to the view's width
        if( !resource.a() ) {
            // Both ratios must lie within 0.05 of 1, e.g. a 200x205 view gives about 0.976 and
            // qualifies.
            float viewAspectRatio = (float)((ImageView)h).getWidth() / ( (ImageView)h).getHeight();
            float drawableAspectRatio = (float)resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
            if( Math.abs( viewAspectRatio - 1f ) <= 0.05f
                    && Math.abs( drawableAspectRatio - 1f ) <= 0.05f ) {
                resource = new com.bumptech.glide.f.b.h( resource, ( (ImageView) h ).getWidth() );
            }
        }
        // The filter is applied before the drawable is handed to the base class.
        if(resource != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			resource.mutate();
			resource.setColorFilter(colorFilter);
        }

        super.a(resource, transition);
        // Kept so setColorMatrix, b() and c() can reach the loaded drawable later.
        this.resource = resource;
        resource.a(alpha);
        resource.start();
    }

    @Override
    public final void c(Drawable placeholder) {
    	// Placeholders get the same color filter as the loaded image.
    	if(placeholder != null && colorMatrix != null){
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix); 
			placeholder.mutate();
			placeholder.setColorFilter(colorFilter);
        }
        ((ImageView) h).setImageDrawable(placeholder);
    }

    @Override
    public void a(Drawable placeholder) {
        super.a(placeholder);
    }

    @Override
    public final void b(Drawable placeholder) {
        super.b(placeholder);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
    }

    @Override
    public final void b() {
        // Restart the loaded drawable, if any
        if(resource != null) {
            resource.start();
        }
    }

    @Override
    public final void c() {
        // Stop the loaded drawable, if any
        if(resource != null) {
            resource.stop();
        }
    }
}
