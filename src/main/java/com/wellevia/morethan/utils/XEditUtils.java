/*
 * Restricts an EditText so that every edit must leave text that fully matches a regex. It installs
 * an InputFilter that rebuilds the would-be text from dest and source, then accepts or rejects the
 * edit as a whole. setFilters replaces any filters the field already had, length limits included.
 */
package com.wellevia.morethan.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 输入框内容限制：只接受修改后整体仍匹配正则表达式的输入（清空总是允许）
 */
public class XEditUtils {

    private XEditUtils() {
    }

    public static void set(EditText editText, String regex) {
        // The regex is compiled once here, so an invalid pattern throws PatternSyntaxException
        // when set is called rather than while typing.
        final Pattern pattern = Pattern.compile(regex);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Example with regex \d{0,3}: typing 'a' after '12' builds '12a', which fails, so
                // the filter returns the empty replaced range and the text stays '12'.
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                if (result.length() == 0 || pattern.matcher(result).matches()) {
                    return null;
                }
                // Rejected: the replaced part of the old text stays as it was.
                return dest.subSequence(dstart, dend);
            }
        }});
    }
}
