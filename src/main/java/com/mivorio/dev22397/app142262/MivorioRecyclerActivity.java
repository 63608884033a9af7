package com.mivorio.dev22397.app142262;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen whose content (R.id.recycler_view in its layout) is a grid of cursor rows. Subclasses
 * give the adapter and the grid's shape: the grid has getLayoutColumns() spans, kept between
 * getLayoutMinSpans() and the orientation's maximum; with getLayoutMatchNaturalSpanSize() each
 * cell spans as many of them as keep it at least getLayoutMinSpanSize() dp wide (and, when
 * getLayoutMaxSpanSize() is above 0, at most that wide). Decoration type 1 spaces the cells by
 * getDecorationSize() dp.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract float getDecorationSize();

    /** 0: none; 1: even spacing around the cells. */
    protected abstract int getDecorationType();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    /** 0: the grid, the only style. */
    protected abstract int getLayoutStyle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Configuration config = getResources().getConfiguration();
        final int maxSpans = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        final int spans = Math.max(getLayoutMinSpans(), Math.min(getLayoutColumns(), maxSpans));
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spans);
        if (getLayoutMatchNaturalSpanSize()) {
            final float spanWidth = (float) config.screenWidthDp / spans;
            int cellSpans = (int) Math.ceil(getLayoutMinSpanSize() / spanWidth);
            if (getLayoutMaxSpanSize() > 0f) {
                cellSpans = Math.min(cellSpans, Math.max(1, (int) (getLayoutMaxSpanSize() / spanWidth)));
            }
            // Cells of one row share the width evenly.
            final int perRow = Math.max(1, spans / Math.max(1, Math.min(spans, cellSpans)));
            final int cellSize = spans / perRow;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return cellSize;
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        if (getDecorationType() == 1) {
            final int space = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /** Shows the rows of cursor (none for null). */
    public void swapCursor(Cursor cursor) {
        ((ImageGridAdapter) adapter).swapCursor(cursor);
    }
}
