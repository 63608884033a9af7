/*
 * Splits each vertical drag between the page and a scrolling parent. On a move, the parent may
 * first use part of the distance. The WebView then scrolls with what is left, and whatever the
 * page did not scroll goes back to the parent. lastY holds the previous touch position across
 * events, and the parent can shift the view on screen, so lastY and the event are corrected to
 * match.
 */
package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling: vertical drags are offered to the scrolling
 * parent (e.g. a collapsing toolbar) before and after the page scrolls.
 */
public class NestedScrollWebView extends WebView {
    /**
     * These arrays are reused on every move, so no new array is made per touch event.
     */
    private final int[] consumed = new int[2];
    private final int[] offset = new int[2];
    private int lastY;

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is positive when the finger moves up. For example, from y 200 to 170 gives dy
                // 30.
                int dy = lastY - y;
                lastY = y;
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    // If dy is 30 and the parent uses 10, the page is left 20, and the event is
                    // moved by the view's own shift.
                    dy -= consumed[1];
                    event.offsetLocation(0, -offset[1]);
                    lastY -= offset[1];
                }
                final int oldScrollY = getScrollY();
                final boolean handled = super.onTouchEvent(event);
                final int scrolled = getScrollY() - oldScrollY;
                // If the page scrolls 12 of the 20, the remaining 8 go to the parent as unconsumed
                // distance.
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)) {
                    lastY -= offset[1];
                }
                return handled;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                break;
        }
        // Down, up and cancel events still reach the WebView, so taps and flings work as usual.
        return super.onTouchEvent(event);
    }
}
