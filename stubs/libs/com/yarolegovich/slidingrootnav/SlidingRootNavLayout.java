// Stand-in for the SlidingRootNav library (com.yarolegovich.slidingrootnav), which no registry serves: only the members this app calls.
package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the menu underneath and the activity's content above it. Opening slides the content
 * aside, away from the menu's side, so the menu shows.
 */
public class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav {

    private static final float SLIDE_FRACTION = 0.65f;

    private final SlideGravity gravity;
    private View menuView;
    private View contentView;
    private boolean opened;

    public SlidingRootNavLayout(Context context, SlideGravity gravity) {
        super(context);
        this.gravity = gravity;
    }

    void setViews(View menu, View content) {
        menuView = menu;
        contentView = content;
        addView(menu);
        addView(content);
        closeMenu();
    }

    @Override
    public SlidingRootNavLayout getLayout() {
        return this;
    }

    @Override
    public boolean isMenuOpened() {
        return opened;
    }

    @Override
    public void openMenu() {
        opened = true;
        menuView.setVisibility(VISIBLE);
        float distance = getWidth() * SLIDE_FRACTION;
        contentView.setTranslationX(gravity == SlideGravity.RIGHT ? -distance : distance);
    }

    @Override
    public void closeMenu() {
        opened = false;
        contentView.setTranslationX(0);
        menuView.setVisibility(INVISIBLE);
    }
}
