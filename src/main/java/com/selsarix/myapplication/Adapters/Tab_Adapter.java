/*
 * Draws the tab strip of a RecyclerTabLayout above a ViewPager, one tab per category page of the
 * pager's Vp_Adapter. Each tab shows its category name, drawn bold and black when it is at the
 * current indicator position. Tapping a tab moves the pager to that page.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chootdev.typefaced.TypeFacedTextView;
import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.R;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

public class Tab_Adapter extends RecyclerTabLayout.Adapter<Tab_Adapter.ViewHolder> {

    private Vp_Adapter pager_adapter;
    private Context con;

    public Tab_Adapter(ViewPager viewPager, Context con) {
        super(viewPager);
        // mViewPager is the field filled in by the super call just above. The pager must already
        // have a Vp_Adapter set, because the cast and every later count and lookup depend on it.
        pager_adapter = (Vp_Adapter) mViewPager.getAdapter();
        this.con = con;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryModel page = pager_adapter.getCategoryItem(position);

        // This plain text is replaced a few lines later by the spannable version, so only that
        // version is shown.
        holder.title.setText(page.getNAME());

        // A new SpannableString is built on every bind, so a recycled holder never keeps the bold
        // style from a tab that used to be current.
        SpannableString spannableString = new SpannableString(page.getNAME());
        if (position == getCurrentIndicatorPosition()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannableString.length(), 0);
        }

        holder.title.setText(spannableString);
    }

    @Override
    public int getItemCount() {
        // The tab count always equals the pager's page count, so each tab index is also a page
        // index.
        return pager_adapter.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TypeFacedTextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.itemtab_catgryname_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so a recycled holder moves the
                    // pager to the tab it shows now.
                    getViewPager().setCurrentItem(getAdapterPosition());
                }
            });
        }


    }

}
