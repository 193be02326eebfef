/*
 * Adapts one menu entry to the tab layout library's CustomTabEntity, so a tab bar can show its
 * title and its two icon resources. The id is not part of that interface, so code holding a
 * CustomTabEntity has to cast to TabEntity to read it.
 */
package com.android.bean;

import com.flyco.tablayout.listener.CustomTabEntity;

//编辑页底部菜单的一项：id 为菜单类型
public class TabEntity implements CustomTabEntity {
    private int id;
    private String title;
    private int unSelectedIcon;
    private int selectedIcon;

    /**
     * The unselected icon comes before the selected one in the arguments; swapping them inverts
     * the tab's highlight.
     */
    public TabEntity(int id, String title, int unSelectedIcon, int selectedIcon) {
        this.id = id;
        this.title = title;
        this.unSelectedIcon = unSelectedIcon;
        this.selectedIcon = selectedIcon;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
