package com.mivorio.dev22397.app142262;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	@Override
	public final void a(GlideBuilder builder) {
		// ARGB_8888 uses 4 bytes per pixel: a 1000×1000 bitmap takes 4,000,000 bytes.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
