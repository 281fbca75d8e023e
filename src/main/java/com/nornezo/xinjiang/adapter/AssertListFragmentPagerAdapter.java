/*
 * Pages through the list of fragments given at construction, with an optional list of titles.
 */
package com.nornezo.xinjiang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment of the list; titles may be null.
 */
public class AssertListFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;
	private List<String> mTitles;

	public AssertListFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// A null fragment list gives zero pages.
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles, when given, are read by the same index, so the list must be at least as long as
		// the fragment list.
		return mTitles == null ? null : mTitles.get(position);
	}
}
