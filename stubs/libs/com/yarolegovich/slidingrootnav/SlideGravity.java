// Stand-in for the SlidingRootNav library (com.yarolegovich.slidingrootnav), which no registry serves: only the members this app calls.
package com.yarolegovich.slidingrootnav;

/** The side of the screen the menu is on. */
public enum SlideGravity {
    LEFT, RIGHT
}
