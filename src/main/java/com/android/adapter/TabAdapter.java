/*
 * Pager adapter that serves fragments from a list, with titles taken from a second list at the
 * same index. setFragments can swap the fragment list at runtime. It first removes the fragments
 * from any earlier setFragments call from the manager, then replaces the data. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page after notifyDataSetChanged.
 */
package com.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {

    List<Fragment> mDatas;
    List<String> name;
    private FragmentManager fm;
    public Fragment thisFragment = null;
    public int positionthis = 0;

    public TabAdapter(FragmentManager fm, List<Fragment> mDatas, List<String> name) {
        super(fm);
        this.mDatas = mDatas;
        this.name = name;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int postion) {

        // Each call overwrites these two fields, so they hold the most recently requested page,
        // which is not necessarily the page being shown.
        thisFragment = mDatas.get(postion);
        positionthis = postion;
        return mDatas.get(postion);
    }
    /*
     * 清理缓存
     */
    private List<Fragment> mFragments;
    public void setFragments(List<Fragment> fragments) {
        // The first call removes nothing, because the list passed to the constructor is not
        // tracked in mFragments. executePendingTransactions finishes the removals before the pager
        // is notified.
        if(this.mFragments != null){
            FragmentTransaction ft = fm.beginTransaction();
            for(Fragment f:this.mFragments){
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }
        this.mFragments = fragments;
        this.mDatas = fragments;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return name.get(position);
    }

    @Override
    public int getItemPosition(Object object) {   //notifyDataSetChanged()生效
        return POSITION_NONE;
    }
}
