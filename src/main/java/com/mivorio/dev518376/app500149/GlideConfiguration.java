package com.mivorio.dev518376.app500149;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/** Configures Glide to prefer ARGB_8888 bitmaps over the 565 bits per pixel setting
 * unless not supported.
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
