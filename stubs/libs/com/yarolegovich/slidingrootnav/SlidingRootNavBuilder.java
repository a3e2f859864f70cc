// Stand-in for the SlidingRootNav library (com.yarolegovich.slidingrootnav), which no registry serves: only the members this app calls.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library, this stub has no swipe to open and no animation: the menu opens and closes
 * at once, and only through openMenu, closeMenu or the toolbar toggle.
 */
public class SlidingRootNavBuilder {

    private final Activity activity;
    private int menuLayoutRes;
    private Toolbar toolbar;
    private SlideGravity gravity = SlideGravity.LEFT;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        menuLayoutRes = layoutRes;
        return this;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Moves the activity's content view into a new SlidingRootNavLayout, above the inflated
     * menu, and puts that layout where the content was.
     */
    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);

        final SlidingRootNavLayout layout = new SlidingRootNavLayout(activity, gravity);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, layout, false);
        layout.setViews(menu, content);
        contentParent.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (toolbar != null) {
            // The arrow icon stays fixed here, while the library's toggle turns it as the menu
            // slides.
            toolbar.setNavigationIcon(new DrawerArrowDrawable(activity));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout.isMenuOpened()) {
                        layout.closeMenu();
                    } else {
                        layout.openMenu();
                    }
                }
            });
        }
        return layout;
    }
}
