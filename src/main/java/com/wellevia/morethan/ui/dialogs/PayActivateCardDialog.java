/*
 * Centered, full-width two-button dialog with side padding. Callers construct it, set the click
 * listener, then call init with a layout and button ids before showing it. setTextMessage works
 * only after init, since it looks up a view in that layout. Button taps go to a
 * PopupDialog.BtnOnClickListerner.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wellevia.morethan.R;

/**
 * Desc    :开通交通卡后，导向左右按钮对话框
 */
public class PayActivateCardDialog extends Dialog {

    /**
     * Shares the listener type of PopupDialog; the field is read at click time, so setting it
     * after init still takes effect.
     */
    public PopupDialog.BtnOnClickListerner btnOnClickListerner;
    private Window window = null;

    private TextView leftButton;
    private TextView rightButton;

    public PayActivateCardDialog(Context context) {
        super(context);
    }

    /**********************************************************************************************
     *
     * 初始化按钮事件回调
     *
     **********************************************************************************************/
    public void setBtnOnClickListerner(PopupDialog.BtnOnClickListerner btnOnClickListerner) {
        this.btnOnClickListerner = btnOnClickListerner;
    }


    /**
     * A button id of 0 leaves that button unbound; any other id must exist in the given layout.
     */
    public void init(int layoutResID, int id_left_btn, int id_right_btn) {
        setContentView(layoutResID);
        if (id_left_btn != 0) {
            leftButton = (TextView) findViewById(id_left_btn);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnOnClickListerner != null) {
                        btnOnClickListerner.leftOnclick();
                    }
                }
            });
        }
        if (id_right_btn != 0) {
            rightButton = (TextView) findViewById(id_right_btn);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnOnClickListerner != null) {
                        btnOnClickListerner.rightOnclick();
                    }
                }
            });
        }

        // 显示常规dialog
        windowDeploy(0,0);
        // 可以通过点击framework之外的地方关闭对话框
        setCanceledOnTouchOutside(true);
    }

    /**
     * Needs a layout containing R.id.tv_openfee, already set by init.
     */
    public void setTextMessage(String message) {
        TextView tv_openfee = (TextView) findViewById(R.id.tv_openfee);
        tv_openfee.setText(message);
    }

    public void windowDeploy(int x, int y) {
        window = getWindow();
        window.setBackgroundDrawableResource(R.color.vifrification);
        // 80 pixels of padding on each side keep the full-width window off the screen edges.
        window.getDecorView().setPadding(80, 0, 80, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;// x小于0左移，大于0右移
        wl.y = y;// y小于0上移，大于0下移
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    public interface BtnOnClickListerner {
        void leftOnclick();

        void rightOnclick();
    }
}
