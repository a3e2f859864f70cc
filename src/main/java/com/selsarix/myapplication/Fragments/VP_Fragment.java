/*
 * Shows one category's foods as a vertical list inside a pager header layout. onViewCreated reads
 * the category index from the POSITION argument and fills the RecyclerView from the shared
 * Vp_Adapter.Categories list. canChildScrollVertically lets the header layout ask whether that
 * list can still scroll.
 */
package com.selsarix.myapplication.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsarix.myapplication.Adapters.Main_Adapter;
import com.selsarix.myapplication.Adapters.Vp_Adapter;
import com.selsarix.myapplication.R;
import com.sw926.viewpagerheaderlayout.ScrollingViewChild;
import com.sw926.viewpagerheaderlayout.ScrollingViewDelegate;

public class VP_Fragment extends Fragment implements ScrollingViewChild {
    public static final String POSITION = "POSITION";
    private int position;
    private RecyclerView mRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_vp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, position keeps its default of 0, so the first category is shown.
            position = bundle.getInt(POSITION);
        }

        mRecyclerView = view.findViewById(R.id.itemvp_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Vp_Adapter.Categories must already hold an entry at this position when the view is
        // created.
        mRecyclerView.setAdapter(new Main_Adapter(getContext(), Vp_Adapter.Categories.get(position).getFoods()));
    }

    @Override
    public boolean canChildScrollVertically(int direction) {
        // This uses the RecyclerView assigned in onViewCreated.
        return ScrollingViewDelegate.canScrollVertical(mRecyclerView, direction);
    }
}
