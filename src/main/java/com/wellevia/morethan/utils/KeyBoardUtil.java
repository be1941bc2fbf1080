/*
 * Detects the soft keyboard opening and closing on one Activity by listening to every global
 * layout of its decor view and turning the covered height into pop and close events.
 * keyBoardHeight holds the last reported height, so a listener only hears about changes. onCreate
 * and onDestory must be called in pairs, because each onCreate adds the same layout listener once
 * more.
 */
package com.wellevia.morethan.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出和收起：比较窗口可见区域与根布局的高度差，差值即键盘高度
 * onCreate 开始监听，onDestory 停止监听
 */
public class KeyBoardUtil {

    public interface OnKeyBoardStatusChangeListener {
        /**
         * @param keyBoardheight 弹出的键盘高度（像素）
         */
        void OnKeyBoardPop(int keyBoardheight);

        /**
         * @param oldKeyBoardheight 收起前的键盘高度（像素）
         */
        void OnKeyBoardClose(int oldKeyBoardheight);
    }

    private View rootView;
    private int keyBoardHeight = 0;
    private OnKeyBoardStatusChangeListener listener;

    public KeyBoardUtil(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener listener) {
        this.listener = listener;
    }

    public void onCreate() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void onDestory() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            // The part of the root view below the visible frame is covered by the keyboard.
            int height = rootView.getHeight() - rect.bottom;
            // Less than a sixth of the screen is taken as the navigation bar, not a keyboard.
            if (height < rootView.getHeight() / 6) {
                // With a 1920-pixel root, any height under 320 becomes 0, while the 720 from a
                // visible frame ending at 1200 is kept as a keyboard.
                height = 0;
            }
            // Repeated layouts with the same height produce no callback, including height 0 while
            // no keyboard is shown.
            if (height == keyBoardHeight) {
                return;
            }
            // The state is updated even when no listener is set, so a listener attached later is
            // told only of changes after that point.
            int oldHeight = keyBoardHeight;
            keyBoardHeight = height;
            if (listener == null) {
                return;
            }
            if (height > 0) {
                listener.OnKeyBoardPop(height);
            } else {
                // The close event reports the height that was last popped, because the new height
                // is always 0 on this branch.
                listener.OnKeyBoardClose(oldHeight);
            }
        }
    };
}
