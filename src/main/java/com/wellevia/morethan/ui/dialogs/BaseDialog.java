/*
 * Subclasses supply a layout, a view-building hook and a data hook, and this class calls them in a
 * fixed order.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog with its own layout. The views are built once, in onCreate (initUI), after which isCreate
 * is true; initData runs before every show, so a dialog shown again can reload its values.
 */
public abstract class BaseDialog extends Dialog
{
    protected String TAG;

    /**
     * False until onCreate has built the views.
     */
    protected boolean isCreate = false;

    public BaseDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        // getClass names the runtime subclass, so each dialog logs under its own class name.
        TAG = getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        initUI();
        isCreate = true;
    }

    @Override
    public void show()
    {
        // On the first show, Dialog runs onCreate inside super.show, after this call, so initData
        // then runs before any views exist and while isCreate is still false.
        initData();
        super.show();
    }

    /**
     * 获取Dialog的布局ID
     */
    protected abstract int getLayoutResID();

    /**
     * 初始化数据，每次显示前调用
     */
    protected abstract void initData();

    /**
     * 初始化UI
     */
    protected abstract void initUI();
}
