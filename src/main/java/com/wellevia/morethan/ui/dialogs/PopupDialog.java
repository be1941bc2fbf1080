/*
 * Bottom-anchored, full-width two-button sheet. Callers set a BtnOnClickListerner, then call init
 * with a layout and the two button ids. init binds the clicks, applies the window setup and
 * enables outside-touch cancel. PayActivateCardDialog reuses the same listener interface.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.wellevia.morethan.R;

/**
 * Desc    :对话框 左右按钮
 */
public class PopupDialog extends Dialog {

    /**
     * Looked up at each tap, so it may be set before or after init; a null listener makes taps do
     * nothing.
     */
    public BtnOnClickListerner btnOnClickListerner;
    private Window window = null;

    private Button leftButton;
    private Button rightButton;

    public PopupDialog(Context context) {
        super(context);
    }

    /**********************************************************************************************
     *
     * 初始化按钮事件回调
     *
     **********************************************************************************************/
    public void setBtnOnClickListerner(BtnOnClickListerner btnOnClickListerner) {
        this.btnOnClickListerner = btnOnClickListerner;
    }

    /**
     * Must run before the dialog is shown, since it sets the content view; an id of 0 skips that
     * button.
     */
    public void init(int layoutResID, int id_left_btn, int id_right_btn) {
        setContentView(layoutResID);

        if (id_left_btn != 0) {
            leftButton = (Button) findViewById(id_left_btn);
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
            rightButton = (Button) findViewById(id_right_btn);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnOnClickListerner != null) {
                        btnOnClickListerner.rightOnclick();
                    }
                }
            });
        }

        windowDeploy(0,0);

        setCanceledOnTouchOutside(true);
    }


    /**
     * x and y shift the window from its bottom-centered position; zero padding lets the content
     * span the full width.
     */
    public void windowDeploy(int x, int y) {
        window = getWindow();

        // The style resource supplies the window's enter and exit animations.
        window.setWindowAnimations(R.style.dialogWindowAnim);//在styles.xml里定义
        window.setBackgroundDrawableResource(R.color.vifrification);

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x;
        wl.y = y;

        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    public interface BtnOnClickListerner {
        void leftOnclick();
        void rightOnclick();
    }
}
