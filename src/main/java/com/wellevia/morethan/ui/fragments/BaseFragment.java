/*
 * Base class for the app's tab fragments, handling their shared lifecycle work. On creation it
 * stores the subclass's simple class name as the log tag, keeps the arguments, creates a Handler
 * and registers with the default EventBus. The view is inflated from the layout id that the
 * subclass supplies, and then initData, initUI and afterInitView run in that order. Whenever the
 * fragment resumes while visible, or goes from hidden to shown, it asks the subclass to reload
 * through refreshFragment with a MSG_VIEW_REFRESH_DATA message. It also sets up the toolbar and
 * keeps one reusable progress dialog.
 */
package com.wellevia.morethan.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.events.MTCmdEvent;
import com.wellevia.morethan.events.MTNotificationEvent;
import com.wellevia.morethan.events.MTStatusEvent;
import com.wellevia.morethan.models.MTViewMsgType;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.MessageUtil;
import com.wellevia.morethan.utils.ViewUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Base Fragment
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set at the start of onCreate from the runtime class, so logs carry the concrete subclass
     * name and not BaseFragment.
     */
    protected String TAG;
    protected Context mContext;
    /**
     * Filled only through setActivity, never by the lifecycle callbacks. initTitle skips all
     * toolbar setup while it is null.
     */
    protected BaseActivity mActivity;
    protected View mView;
    protected Bundle mArguments;
    protected Handler mHandler;
    protected FragmentActionListener mFragActionCallback;
    protected Toolbar mToolbar;
    /**
     * Tracks whether this instance is currently registered with the default EventBus, so register
     * and unregister each run at most once per cycle.
     */
    protected boolean hasRegistEventBus = false;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        mArguments = this.getArguments();
        mHandler = new Handler();
        LogTool.LogD(TAG, "onCreate--->");
        // Registers as early as onCreate, so events arrive before the first resume. The register
        // call in onResume is then a no-op because of the flag.
        registEventBus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Both onAttach overloads store the context, so mContext is set whichever one the framework
     * calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
    public void setActivity(BaseActivity mActivity){
        this.mActivity = mActivity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.LogD(TAG, "onCreateView--->");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(initLayoutId(), container, false);
        // initData runs before initUI so subclasses can prepare values (URLs, cache handlers) that
        // their view binding reads.
        initData();
        initUI();
        afterInitView();
        return mView;
    }

    @Override
    public void onResume() {
        LogTool.LogE_DEBUG(TAG, "onResume--->isHidden()=" + isHidden());
        super.onResume();
        // Re-registers after onPause dropped the subscription, so events resume while the fragment
        // is in the foreground.
        registEventBus();
        // A hidden fragment is skipped here; it gets its refresh from onHiddenChanged when it is
        // shown.
        if (!isHidden()) {
            Message refreshMsg = MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null);
            refreshFragment(refreshMsg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogTool.LogE(TAG, "onHiddenChanged--->" + hidden);
        // Refreshes only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            Message refreshMsg = MessageUtil.makeMessage(MTViewMsgType.MSG_VIEW_REFRESH_DATA.ordinal(), null);
            refreshFragment(refreshMsg);
        }
    }

    @Override
    public void onPause() {
        LogTool.LogE_DEBUG(TAG, "onPause--->");
        super.onPause();
        // Unregisters on every pause, so paused fragments receive no bus events until onResume
        // registers them again.
        unregistEventBus();
    }

    protected abstract int initLayoutId();

    protected abstract void initData();

    protected abstract void initUI();

    protected abstract void afterInitView();

    public abstract void setGlobalCallback(FragmentActionListener mFragActionCallback);

    // 刷新Fragment界面数据
    public abstract void refreshFragment(Message msg);

    /**
     * The empty default subscribers run on the main thread, so subclasses that override them can
     * update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventStatus(MTStatusEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventCmd(MTCmdEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventNotification(MTNotificationEvent event) {
    }

    /**
     * Needs mView, so it works only after onCreateView has inflated the layout. It does nothing
     * when the layout has no include_toolbar or when mActivity is null. The navigation click
     * listener is attached only when the back button is shown, and cleared otherwise.
     */
    protected void initTitle(String title, boolean isBtnVisible, View.OnClickListener listener) {
        mToolbar = (Toolbar) mView.findViewById(R.id.include_toolbar);
        if (mToolbar != null && mActivity != null){
            mActivity.setSupportActionBar(mToolbar);
            // After setSupportActionBar, the activity's support action bar is this toolbar. The
            // built-in title is turned off because the text goes into the toolbar's own
            // include_toolbar_title view.
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(isBtnVisible);
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.include_toolbar_title);
            toolbarTitle.setText(title);
            mToolbar.setNavigationOnClickListener(isBtnVisible ? listener : null);
        }
    }

    /**
     *
     * @param title ：标题文本
     * @param isBtnVisible ： 是否显示返回按钮
     */
    protected void initToolBar(String title, boolean isBtnVisible, View.OnClickListener listener) {
        initTitle(title, isBtnVisible,listener);
        // Adds top padding equal to the status bar height, so the toolbar contents start below the
        // status bar.
        if (mToolbar != null)
            mToolbar.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogTool.LogE_DEBUG(TAG, "onDestroy====================");
        // The dialog is dismissed before its reference is dropped, so a dialog that is still
        // showing does not stay on screen after the fragment is gone.
        dismissProgressDialog();
        progressDialog = null;
        unregistEventBus();
    }

    /**
     * 隐藏ProgressDialog
     */
    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is not showing, so it can be called at
        // any time.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * 显示ProgressDialog
     *
     * @param msg                   ProgressDialog消息（显示的消息资源ID或String）
     * @param isCancelable          是否可取消
     * @param isCancelOnTouchOutside is cancelable if touch outside
     * @return true：正确显示
     */
    public boolean showProgressDialog(Object msg, boolean isCancelable, boolean isCancelOnTouchOutside) {
        // An Integer msg is treated as a string resource id and a String is used as it is. Any
        // other type, including null, leaves msgTxt null, and the method returns false without
        // showing anything.
        String msgTxt = null;
        if (msg instanceof Integer)
            msgTxt = getString((int) msg);
        else if (msg instanceof String) {
            msgTxt = (String) msg;
        }
        if (msgTxt != null) {
            // 建立一个progress dialog
            if (progressDialog == null)
                progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(msgTxt);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setCanceledOnTouchOutside(isCancelOnTouchOutside);
            // Showing is skipped while the host activity is finishing or the dialog is already up,
            // but the method still returns true because a message was resolved.
            if (!this.getActivity().isFinishing() && !progressDialog.isShowing())
                progressDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Implemented by the host so that fragments can start activities and switch tabs through it.
     * TabMineFragment uses it for most of its navigation.
     */
    public interface FragmentActionListener {
        void onStartActivity(Intent intent, boolean isNeedFinshed);

        void switchTab(int pos);
    }

    /**
     * Idempotent: calls made while already registered are ignored.
     */
    public void registEventBus(){
        if (!hasRegistEventBus) {
            EventBus.getDefault().register(this);
            hasRegistEventBus = true;
        }
    }

    /**
     * Idempotent: calls made while not registered are ignored. Both onPause and onDestroy call it.
     */
    public void unregistEventBus(){
        if(hasRegistEventBus) {
            EventBus.getDefault().unregister(this);
            hasRegistEventBus = false;
        }
    }
}
