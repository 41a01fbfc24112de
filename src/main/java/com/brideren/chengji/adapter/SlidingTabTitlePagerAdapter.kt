/*
 * Supplies a pager with one fragment and one tab title per position, so that tab labels with a
 * sliding indicator line up with their pages.
 */
package com.brideren.chengji.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.brideren.chengji.fragment.BaseFragment

import java.util.ArrayList

/**
 * 带滑块指示条的文字页卡 Adapter
 */
class SlidingTabTitlePagerAdapter(fm: FragmentManager, private val titleList: ArrayList<String>, private val fragmentList: ArrayList<BaseFragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    /**
     * Titles are indexed by the same position as the fragments, while the page count comes only
     * from fragmentList, so titleList needs at least as many entries.
     */
    override fun getPageTitle(position: Int): CharSequence = titleList[position]
}
