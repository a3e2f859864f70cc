// Stand-in for the ViewPagerHeaderLayout library (com.sw926.viewpagerheaderlayout), which no registry serves: only the members this app calls.
package com.sw926.viewpagerheaderlayout;

import android.view.View;

public class ScrollingViewDelegate {

    /** True if the view can scroll in the direction (negative: up, positive: down). */
    public static boolean canScrollVertical(View view, int direction) {
        return view.canScrollVertically(direction);
    }
}
