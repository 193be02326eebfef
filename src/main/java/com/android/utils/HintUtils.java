/*
 * Sets an EditText hint at a chosen text size without affecting typed text, by covering the whole
 * hint string with an AbsoluteSizeSpan.
 */
package com.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class HintUtils {
    public static void setHintTextSize(EditText editText, String str, int size){
        SpannableString text = new SpannableString(str);// 定义hint的值
        // The true flag makes size a dip value, so 14 renders as 14 dip.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        text.setSpan(ass, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(text));
    }
}
