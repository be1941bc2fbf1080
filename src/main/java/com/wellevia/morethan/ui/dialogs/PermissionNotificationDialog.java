/*
 * Non-cancelable dialog for notification permission, with a title, a styled message and one
 * confirm button. BaseDialog supplies the layout id and the initData/initUI hooks. setShowText
 * must come before initUI runs, because the texts are copied into the views only there. The
 * confirm tap hands this dialog to the listener, which decides what happens next and whether to
 * dismiss it.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.morethan.R;

public class PermissionNotificationDialog extends BaseDialog
{
    /**
     * Spanned, so the message can carry formatting.
     */
    private Spanned msg;
    private String title;

    private TextView titleText;
    private TextView msgText;
    private Button confirmButton;

    private OnNotificationPermissionDialogListener listener = null;


    public PermissionNotificationDialog(Context context)
    {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.dialog_request_notification_permission;
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initUI()
    {
        titleText = (TextView) findViewById(R.id.txt_Notification_Permission_Title);
        msgText = (TextView) findViewById(R.id.txt_Notification_Permission_Msg);
        confirmButton = (Button) findViewById(R.id.btn_Notification_Permission_OK);

        titleText.setText(title);
        msgText.setText(msg);

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener must be set before the button is tapped; the dialog does not
                // dismiss itself here.
                listener.onConfirm(PermissionNotificationDialog.this);
            }
        });
    }

    public PermissionNotificationDialog setOnNotificationPermissionDialogListener(OnNotificationPermissionDialogListener callback)
    {
        listener = callback;
        return this;
    }

    /**
     * Stores the texts and returns this for chaining; it does not touch the views.
     */
    public PermissionNotificationDialog setShowText(String title,Spanned msg)
    {
        this.title = title;
        this.msg = msg;
        return this;
    }



    /**********************************************************************************************
     *
     * 通知权限对话框回调
     *
     **********************************************************************************************/
    public interface OnNotificationPermissionDialogListener
    {
        void onConfirm(Dialog dialog);
    }
}
