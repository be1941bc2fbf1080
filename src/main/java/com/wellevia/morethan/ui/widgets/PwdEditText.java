/*
 * Wraps an EditText and a toggle icon, both inflated from widget_pwd_edittext, into a password
 * field. A click on the icon flips isOpen, and setStatus applies it by changing the icon and
 * switching the input type between visible and masked password. The field starts masked, because
 * isOpen is false when initView calls setStatus.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevia.morethan.R;

public class PwdEditText extends LinearLayout {
    private EditText passwordEdit;
    private ImageView switchIcon;
    /**
     * Public, but writing it directly changes nothing on screen until setStatus is called.
     */
    public boolean isOpen;

    public PwdEditText(Context context) {
        this(context, null);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout llView;
        // Inflated without a root, so the layout params of the inflated root are dropped and
        // replaced by the match-parent/wrap-content params below.
        llView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_pwd_edittext, null);
        this.addView(llView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        passwordEdit = (EditText) llView.findViewById(R.id.edit_pwd);
        switchIcon = (ImageView) llView.findViewById(R.id.iv_switch);
        switchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPwdVisibility();
            }
        });

        setStatus();
    }

    public void setHint(String str) {
        passwordEdit.setHint(str);
    }

    /**
     * Leading and trailing whitespace is removed, so a password typed with surrounding spaces is
     * returned without them.
     */
    public String getText() {
        return passwordEdit.getText().toString().trim();
    }

    public void setStatus() {
        // 如果选中，显示密码
        if (isOpen) {
            switchIcon.setImageResource(R.drawable.icon_pwd_switch_open);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            switchIcon.setImageResource(R.drawable.icon_pwd_switch_close);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // A password input type can switch the field to a monospace font, so the typeface is set
        // again after every change to keep it the same in both states.
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // Puts the cursor back at the end of the existing text after the input type changes.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    public synchronized void switchPwdVisibility() {
        //同步
        isOpen = !isOpen;
        setStatus();

    }
}
