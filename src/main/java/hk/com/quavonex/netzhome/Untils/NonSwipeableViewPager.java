package hk.com.quavonex.netzhome.Untils;

import android.content.Context;
import android.util.AttributeSet;

import UI.Layout_Tools.CustomViewPager;

/**
 * A pager that only changes page through setCurrentItem.
 */
public class NonSwipeableViewPager extends CustomViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPagingEnabled(false);
    }
}
