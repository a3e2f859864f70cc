// Stand-in for the ViewPagerHeaderLayout library (com.sw926.viewpagerheaderlayout), which no registry serves: only the members this app calls.
package com.sw926.viewpagerheaderlayout;

/** A pager page that can tell whether its scrolling content can still scroll. */
public interface ScrollingViewChild {
    boolean canChildScrollVertically(int direction);
}
