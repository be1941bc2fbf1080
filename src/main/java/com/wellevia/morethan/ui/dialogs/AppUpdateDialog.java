/*
 * Update prompt that switches between an ask view and a download-progress view inside one window.
 * After create(), setStateAppUpdate chooses the normal or forced wording. The caller then drives
 * startDownload, setDownloadProgress, downloadFailed and downloadComplete as its download
 * proceeds. Button taps are forwarded to the two listeners, and the left one receives the current
 * state so the caller can treat the forced case differently.
 */
package com.wellevia.morethan.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellevia.morethan.R;

public class AppUpdateDialog extends Dialog implements View.OnClickListener
{

    /**
     * Defaults to normal; only setStateAppUpdate changes it, and it is the value passed to the
     * left listener.
     */
    public  int                   mStateAppUpdate      = STATE_APP_UPDATE_NORMAL;
    public  OnLeftClickListener   mLeftClickListener;
    public  onRightClickListener  mRightClickListener;

    public static final int STATE_APP_UPDATE_NORMAL  = 0;
    public static final int STATE_APP_UPDATE_FORCE   = 1;

    private Window window;
    private WindowManager.LayoutParams windowParams;

    private ProgressBar   progressBar;
    private TextView      progressText;

    private TextView      titleText;
    private TextView      leftButton;
    private TextView      rightButton;
    private TextView      updateMessageText;

    private LinearLayout updateInfoLayout;
    private LinearLayout progressLayout;

    /**
     * Private, so instances come from create(); a theme_id of 0 selects R.style.Dialog. All views
     * are looked up once here, so the layout passed as id must contain every one of them.
     */
    private AppUpdateDialog(Context context, int theme_id, int id) {

        super(context, theme_id == 0 ? R.style.Dialog : theme_id);

        setContentView(id);

        window      = getWindow();

        window.setBackgroundDrawableResource(R.color.vifrification);

        windowParams = window.getAttributes();

        progressBar        = (ProgressBar) findViewById(R.id.progressbar);
        progressText       = (TextView)findViewById(R.id.tv_progress);
        titleText          = (TextView)findViewById(R.id.tv_title);
        leftButton         = (TextView)findViewById(R.id.tv_left);
        rightButton        = (TextView)findViewById(R.id.tv_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        updateMessageText  = (TextView)findViewById(R.id.tv_update_message);

        updateInfoLayout   = (LinearLayout) findViewById(R.id.layout_app_update_info);
        progressLayout     = (LinearLayout) findViewById(R.id.layout_app_update_progress);

    }

    public static AppUpdateDialog create(Context context) {

        return new AppUpdateDialog(context, 0, R.layout.dialog_app_update);

    }

    /**
     * Returns this, like the other setters, so calls can be chained after create().
     */
    public AppUpdateDialog setCancled(boolean Cancled, boolean CanceledOnTouchOutside) {

        setCancelable(Cancled);

        setCanceledOnTouchOutside(CanceledOnTouchOutside);

        return this;

    }

    public AppUpdateDialog setOnLeftClickListener(OnLeftClickListener listener) {

        mLeftClickListener = listener;
        return this;

    }

    public AppUpdateDialog setOnRightClickListener(onRightClickListener listener) {

        mRightClickListener = listener;
        return this;

    }

    /**
     * Writes the gravity into the cached window attributes and reapplies them to the window.
     */
    public AppUpdateDialog setGravity(int gravity) {

        windowParams.gravity = gravity;
        window.setAttributes(windowParams);
        return this;

    }

    /**
     * Only the two defined states change the texts; any other value is stored but leaves the
     * current wording as it is.
     */
    public void setStateAppUpdate(int state){
        mStateAppUpdate = state;
        if (state == STATE_APP_UPDATE_NORMAL)
        {
            updateMessageText.setText(getContext().getString(R.string.发现新版本_是否更新));
            leftButton.setText(getContext().getString(R.string.下次再说));
        }
        else if (state == STATE_APP_UPDATE_FORCE)
        {
            updateMessageText.setText(getContext().getString(R.string.当前版本过低_必须升级后才能使用));
            leftButton.setText(getContext().getString(R.string.退出));
        }
    }

    /**
     * Swaps the info section for the progress section and changes the title; the bar's value is
     * not reset here.
     */
    public void startDownload(){
        titleText.setText(getContext().getString(R.string.正在下载));
        updateInfoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void setDownloadProgress(int progress){
        progressBar.setProgress(progress);
        progressText.setText(progress+"%");
    }

    /**
     * Restores the info section and resets the bar and its label to 0. The right button now shows
     * the retry string, so the same right listener serves as the retry action.
     */
    public void downloadFailed(){
        updateInfoLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressText.setText("0%");
        titleText.setText(getContext().getString(R.string.提示));
        updateMessageText.setText(getContext().getString(R.string.请检查手机网络等原因之后重试));
        rightButton.setText(getContext().getString(R.string.重试));
    }


    /**
     * Only the title changes; the progress section stays visible.
     */
    public void downloadComplete(){
        titleText.setText(getContext().getString(R.string.下载完成));
    }

    public interface OnLeftClickListener {
        void onLeftClick(int state);
    }

    public interface onRightClickListener {

        void onRightClick();

    }

    /**
     * A tap is ignored when the matching listener is null.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.tv_left:
                if(mLeftClickListener != null){
                    mLeftClickListener.onLeftClick(mStateAppUpdate);
                }
                break;
            case R.id.tv_right:
                if(mRightClickListener != null){
                    mRightClickListener.onRightClick();
                }
                break;
        }
    }
}
