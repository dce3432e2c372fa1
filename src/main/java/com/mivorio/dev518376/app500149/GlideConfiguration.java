package com.mivorio.dev518376.app500149;

import com.bumptech.glide.GlideBuilder;

/** Configures Glide to prefer ARGB_8888 bitmaps over the 565 bits per pixel setting
 * unless not supported.
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	
    @Override
    public final void a(GlideBuilder builder) {
		builder.decodeFormat = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
