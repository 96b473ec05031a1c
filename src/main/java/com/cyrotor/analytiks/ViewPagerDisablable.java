/*
 * Blocks page swipes by answering false to both touch callbacks while paging is disabled; the flag
 * starts enabled and can be flipped at any time.
 */
package com.cyrotor.analytiks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class ViewPagerDisablable extends ViewPager {

    private boolean mPagingEnabled = true;

    public ViewPagerDisablable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the pager's own scrolling while paging is disabled.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because nothing is intercepted, the pages' own views still get their touches.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
