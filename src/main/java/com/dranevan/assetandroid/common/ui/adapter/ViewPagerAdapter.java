/*
 * Serves a fixed list of prepared views as ViewPager pages: each page is attached to the container
 * when instantiated and detached when destroyed, and the view itself serves as the page's key.
 */
package com.dranevan.assetandroid.common.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages are plain views, shown in list order; titles[i] is the tab title of pages[i].
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<String> titles;
    private ArrayList<? extends View> pages;

    public ViewPagerAdapter(ArrayList<String> titles, ArrayList<? extends View> pages) {
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // A null page list gives zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexed by the same position as the pages, so titles needs an entry for each page.
        return titles.get(position);
    }
}
