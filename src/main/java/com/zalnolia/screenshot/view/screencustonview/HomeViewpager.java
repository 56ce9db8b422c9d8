package com.zalnolia.screenshot.view.screencustonview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the home screen: page 0 is the capture page and page 1 the picture list.
 */
public class HomeViewpager extends ViewPager {

    public HomeViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
