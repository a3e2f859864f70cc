// Stand-in for the RecyclerTabLayout library (com.nshmura.recyclertablayout), which no registry serves: only the members this app calls.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A horizontal list of tabs, one per pager page, that follows the pager. */
public class RecyclerTabLayout extends RecyclerView {

    private Adapter<?> adapter;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public RecyclerTabLayout(Context context) {
        super(context);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpWithAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = adapter.getViewPager();
        viewPager.addOnPageChangeListener(pageListener);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        selectTab(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        viewPager.setCurrentItem(position, smoothScroll);
        selectTab(position);
    }

    /**
     * Only records the position in the adapter and jumps the list there; unlike the library's
     * RecyclerTabLayout, no indicator line is drawn under the selected tab.
     */
    private void selectTab(int position) {
        adapter.setCurrentIndicatorPosition(position);
        adapter.notifyDataSetChanged();
        scrollToPosition(position);
    }

    public abstract static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

        protected ViewPager mViewPager;
        private int currentIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public int getCurrentIndicatorPosition() {
            return currentIndicatorPosition;
        }

        public void setCurrentIndicatorPosition(int position) {
            currentIndicatorPosition = position;
        }
    }
}
