/*
 * A RecyclerView that lets go of its adapter whenever it is removed from its window.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing a null adapter with removeAndRecycleExistingViews set recycles the current item
		// views, so the detached view no longer holds the adapter.
		swapAdapter(null, true);
	}
}
