// Stand-in for the SlidingRootNav library (com.yarolegovich.slidingrootnav), which no registry serves: only the members this app calls.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {
    /** The layout holding both the menu and the activity's content. */
    SlidingRootNavLayout getLayout();

    boolean isMenuOpened();

    void openMenu();

    void closeMenu();
}
