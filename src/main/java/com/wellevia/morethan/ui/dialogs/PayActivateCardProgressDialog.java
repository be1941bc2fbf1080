/*
 * Non-cancelable, centered dialog showing only a progress bar. The layout is inflated in onCreate,
 * so setProgress may be called only after the dialog has been shown and progressBar has been
 * bound.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.wellevia.morethan.R;

public class PayActivateCardProgressDialog extends Dialog {

    private Context conetxt;
    private ProgressBar progressBar;
    private View vContent;

    public PayActivateCardProgressDialog(Context context) {
        // Cancel and outside touch are both disabled, so only code can close it.
        super(context, R.style.Dialog);
        conetxt = context;

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vContent = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recharge_public_card, null);

        setContentView(vContent);

        initData();
        initUI();

    }

    protected void initData() {
    }

    protected void initUI() {
        progressBar = (ProgressBar) vContent.findViewById(R.id.progressBar);
    }

    /**
     * Passes the value straight to the bar, whose range comes from the layout.
     */
    public void setProgress(int progess) {
        progressBar.setProgress(progess);
    }
}
