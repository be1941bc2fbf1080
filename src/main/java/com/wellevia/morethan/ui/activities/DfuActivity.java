/*
 * Runs a band firmware update and mirrors its progress on screen. initUI builds the error dialog,
 * then starts the update through the bracelet manager, passing dfuListener. That listener's
 * status, progress and error callbacks drive the text views, the progress layout and the confirm
 * button. Permissions are requested on the first resume after each stop. The activity finishes
 * with result 100 after a reported success, RESULT_CANCELED if confirmed without one, or RESULT_OK
 * from the error dialog, and back presses only show a toast.
 */
package com.wellevia.morethan.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.managers.BraceletManager;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.widgets.SportProgressLayout;
import com.wellevia.morethan.utils.PermissionUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.caltevan.bsbandlib.listeners.BSDfuListener;

public class DfuActivity extends BaseActivity {

    /**
     * Result code set when the user confirms after DFU_STATUS_SETUP_FINISH; it is distinct from
     * RESULT_OK, which the error dialog returns.
     */
    public static final int DFU_UPDATE_SUCCESS = 100;
    private TextView statusView;
    private TextView infoView;
    private TextView progressView;
    private SportProgressLayout progressLayout;
    private Button confirmButton;
    private BraceletManager braceletManager;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Set only by the SETUP_FINISH status; it decides which result the confirm button returns.
     */
    private boolean updateSucceeded;
    /**
     * Cleared in onStop, so coming back from the background asks for the permissions again, while
     * a resume without a stop in between does not.
     */
    private boolean permissionRequested = false;

    private final String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.LogE(TAG, "onResume--->");
        if (!permissionRequested) {
            //检查权限
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, permissions), 24);
            permissionRequested = true;
        }
    }

    @Override
    protected void onStop() {
        permissionRequested = false;
        super.onStop();
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_dfu;
    }

    @Override
    protected void initData() {
        braceletManager = BraceletManager.getManager();
    }

    @Override
    protected void initUI() {
        statusView = (TextView) findViewById(R.id.txt_DFU_Status);
        infoView = (TextView) findViewById(R.id.txt_DFU_Info);
        progressView = (TextView) findViewById(R.id.txt_DFU_Progress);
        progressLayout = (SportProgressLayout) findViewById(R.id.dfuProgress_DFU);
        confirmButton = (Button) findViewById(R.id.btn_DFU_Confirm);
        // Stays hidden until the SETUP_FINISH status makes it visible.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateSucceeded) {
                    setResult(DFU_UPDATE_SUCCESS);
                } else {
                    setResult(RESULT_CANCELED);
                }
                DfuActivity.this.finish();
            }
        });

        alertDialogBuilder = new AlertDialog.Builder(this);
        // dialogClickListener is declared further down but is assigned during construction, before
        // initUI runs. The dialog is not cancelable and outside touches don't close it, so its
        // return button is the only way out.
        alertDialog = alertDialogBuilder.setTitle(getString(R.string.提示)).setPositiveButton(getString(R.string.返回), dialogClickListener).setCancelable(false).create();
        alertDialog.setCanceledOnTouchOutside(false);

        progressLayout.setTotalPieces(2);
        // Starts the update last, after every view and the dialog exist, because dfuListener
        // writes to all of them.
        braceletManager.updateDeviceFirmware(dfuListener);
    }

    private Handler handler = new Handler();
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DfuActivity.this.setResult(RESULT_OK);
            DfuActivity.this.finish();
        }
    };
    private BSDfuListener dfuListener = new BSDfuListener() {

        @Override
        public void onDfuStatusChanged(EnumDfuStatus status) {
            LogTool.LogSave(TAG, "onDfuStatusChanged--->" + status.name());
            // Clears the manager's band state as setup begins, before the UI switch below runs.
            if (status.equals(EnumDfuStatus.DFU_STATUS_SETUP_START)) {
                braceletManager.clearmBandDuringDFU();
            }

            // Statuses other than these three are only logged.
            switch (status) {
                case DFU_STATUS_PREPARING:
                    statusView.setText(getString(R.string.固件升级));
                    infoView.setText(getString(R.string.升级过程中_请勿退出此界面));
                    progressView.setText(getString(R.string.准备中));
                    progressLayout.setProgress(0, true);
                    confirmButton.setVisibility(View.INVISIBLE);
                    break;
                case DFU_STATUS_SETUP_START:
                    statusView.setText(getString(R.string.固件升级));
                    infoView.setText(getString(R.string.升级过程中_请勿退出此界面));
                    progressView.setText(getString(R.string.等待中));
                    progressLayout.setProgress(0, true);
                    confirmButton.setVisibility(View.INVISIBLE);
                    break;
                case DFU_STATUS_SETUP_FINISH:
                    statusView.setText(getString(R.string.升级成功));
                    infoView.setText(getString(R.string.请点击确认以返回上一级界面));
                    // Full progress is given as 1, the same 0..1 scale that onDfuSetupProgress
                    // uses.
                    progressLayout.setProgress(1, false);
                    progressView.setText("100%");
                    confirmButton.setVisibility(View.VISIBLE);
                    updateSucceeded = true;
                    break;
            }
        }

        @Override
        public void onDfuOccurError(EnumDfuErr errCode, String errMsg) {
            LogTool.LogSave(TAG, "onDfuOccurError--->" + errCode.name() + " " + errMsg);
            String message = "";
            // Only the fixed failure text is shown; errCode and errMsg go to the log alone.
            message = message + getString(R.string.升级失败_请稍候再试);
            alertDialog.setMessage(message);
            showAlertDialog(alertDialog);
        }

        @Override
        public void onDfuSetupProgress(int percent) {
            LogTool.LogSave(TAG, "onDfuSetupProgress--->" + percent);
            // Scales the percentage to 0..1 for the progress layout, so 45 becomes 0.45, while the
            // text keeps "45%".
            float progress = percent / 100.0f;
            statusView.setText(getString(R.string.固件升级));
            infoView.setText(getString(R.string.升级过程中_请勿退出此界面));
            progressLayout.setProgress(progress, false);
            progressView.setText(percent + "%");
            confirmButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public Class<? extends Activity> getRootActivityClass() {
            // Reports this activity as the root activity class to the update library.
            return DfuActivity.class;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back never leaves this screen; it closes only
        // through the confirm button or the error dialog.
        ToastUtil.showShort(this, getString(R.string.升级过程中_请勿退出此界面));
    }
}
