/*
 * Replacement for the unserved library com.tubb.smrv: a swipe menu row. The first child is the
 * row's content and every later child is part of the menu, shown at the end side of the row.
 * The menu is hidden until the user swipes the row to the left, and a swipe to the right or
 * smoothCloseMenu() hides it again. Taps that are not swipes go to the row as usual. Written
 * from the app's call sites.
 */
package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeHorizontalMenuLayout extends FrameLayout {

    private final int touchSlop;
    private boolean menuOpen = false;
    private boolean swiping = false;
    private float downX;
    private float downY;

    public SwipeHorizontalMenuLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Hides the menu. The menu disappears at once; no animation is drawn.
     */
    public void smoothCloseMenu() {
        setMenuOpen(false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                ((LayoutParams) params).gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            }
            child.setVisibility(menuOpen ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startSwipeIfHorizontal(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                super.onTouchEvent(ev);
                // Kept so the rest of the gesture arrives here and a swipe can be seen.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && startSwipeIfHorizontal(ev)) {
                    // A swipe is not a tap: drop the pressed state so no click follows.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return swiping || super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    setMenuOpen(ev.getX() < downX);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startSwipeIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            swiping = true;
            if (getParent() != null) {
                // Keeps a scrolling parent such as a RecyclerView from taking the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private void setMenuOpen(boolean open) {
        menuOpen = open;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }
}
