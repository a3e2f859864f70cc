/*
 * Supplies a tab pager with one VP_Fragment per category, passing only the page position as an
 * argument. Page count and titles are read from a static category list that addAll replaces with a
 * copy.
 */
package com.selsarix.myapplication.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selsarix.myapplication.DataModels.CategoryModel;
import com.selsarix.myapplication.Fragments.VP_Fragment;

import java.util.ArrayList;
import java.util.List;

public class Vp_Adapter extends FragmentPagerAdapter{
    Context con;
    /**
     * Static, so every instance of this adapter reads and replaces one shared list.
     */
    public static List<CategoryModel> Categories = new ArrayList<>();


    public Vp_Adapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new VP_Fragment();
        Bundle args=new Bundle();
        // The fragment gets only its index, not the CategoryModel itself.
        args.putInt(VP_Fragment.POSITION,position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return Categories.size();
    }

    @Override
    public String getPageTitle(int position) {
        return Categories.get(position).getNAME();
    }

    public CategoryModel getCategoryItem(int position) {
        return Categories.get(position);
    }

    public void addAll(List<CategoryModel> categories) {
        // Copies the given list, so later changes to the caller's list do not alter the pages.
        Categories = new ArrayList<>(categories);
    }
}
