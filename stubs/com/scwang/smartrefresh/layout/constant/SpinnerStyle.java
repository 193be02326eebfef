// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.constant.SpinnerStyle.
// Translate: the footer moves up together with the content (the only style the app asks for).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
