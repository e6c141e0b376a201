/*
 * Stand-in for com.chauthai.swipereveallayout:SwipeRevealLayout (not served): a row whose main view
 * (second child) is dragged left to reveal the secondary view (first child) at its right edge.
 * Only the members the app calls: setLockDrag, setSwipeListener, SwipeListener; open/close for
 * ViewBinderHelper.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX, downY, startTranslation;
    private SwipeListener swipeListener;
    ViewBinderHelper binder;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    /**
     * Only FrameLayout reads the attributes, so no drag edge or mode comes from XML, unlike the
     * library, which reads both. This row always reveals at its right edge.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 2) {
            ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int range() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void moveTo(boolean open, boolean animation) {
        View main = mainView();
        if (main == null) return;
        float target = open ? -range() : 0;
        if (animation) main.animate().translationX(target).setDuration(200).start();
        else main.setTranslationX(target);
        boolean changed = opened != open;
        opened = open;
        // onOpened and onClosed fire at once, before an animated move ends, and onSlide fires only
        // during a finger drag. The library reports these as the view moves and settles.
        if (changed && swipeListener != null) {
            if (open) swipeListener.onOpened(this);
            else swipeListener.onClosed(this);
        }
        if (binder != null) binder.onStateChanged(this, open);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || getChildCount() < 2) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = mainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || getChildCount() < 2) return super.onTouchEvent(ev);
        int range = range();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = mainView().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float t = Math.max(-range, Math.min(0, startTranslation + ev.getX() - downX));
                mainView().setTranslationX(t);
                if (swipeListener != null && range > 0) swipeListener.onSlide(this, -t / range);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles by position alone, opening past half the revealed width, where the
                // library also opens or closes on a fast fling.
                moveTo(-mainView().getTranslationX() > range / 2f, true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
