/*
 * Adds a horizontal version of the scroll check to the nested-scrolling web view, worked out from
 * the horizontal offset, range and extent.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {
	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Negative direction checks scrolling left, otherwise right.
	public final boolean canScrollHorizontal(int direction) {
		final int offset = computeHorizontalScrollOffset();
		// Range is the scrollable distance, content width minus visible width. Zero means the
		// content fits, so neither direction can scroll.
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0)
			return offset > 0;
		// The last pixel is excluded. With range 500, offset 499 already counts as the right edge.
		return offset < range - 1;
	}
}
