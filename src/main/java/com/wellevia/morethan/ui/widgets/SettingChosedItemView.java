/*
 * A settings row that inflates a layout with an optional icon, a name, a value and a checkbox, and
 * fills them from XML attributes. The constructor reads the attributes before initViews runs,
 * because initViews uses iconResId, showCheckBox, name and value to set up the child views. A tap
 * on the row or on the checkbox reports the checkbox's new state to one OnClickChosedListener.
 * setChecked changes the state without telling that listener.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.morethan.R;

public class SettingChosedItemView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private View rootView;

    private AppCompatCheckBox checkBox;
    private TextView nameView;
    private TextView valueView;
    private ImageView iconView;

    /**
     * These defaults stay in place for any attribute that the XML leaves out.
     */
    private String name = "";
    private String value = "";
    private int iconResId;
    private boolean showCheckBox = true;

    private OnClickChosedListener chosedListener;

    public SettingChosedItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingChosedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initAttributes(attrs, defStyleAttr);
        initViews();
        setOnClickListener(this);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr){
        // 载入自定义的属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SettingChosedItemView, defStyleAttr, 0);
        // The loop visits only attributes that are actually present in the XML or style, so
        // missing ones keep their field defaults. Each case maps a styleable index position to a
        // field.
        int n = a.getIndexCount();
        for(int i = 0; i < n; i++){
            int index = a.getIndex(i);
            switch (index){
                case 0:
                    iconResId = a.getResourceId(index, 0);
                    break;
                case 1:
                    name = a.getString(index);
                    break;
                case 2:
                    value = a.getString(index);
                    break;
                case 3:
                    showCheckBox = a.getBoolean(index, showCheckBox);
                    break;
            }
        }
        a.recycle();
    }

    private void initViews(){
        // The layout is inflated without a parent, so the root's own XML layout params are
        // dropped. The explicit params below make it fill the width and wrap its height.
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_setting_band_show, null);
        addView(rootView,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        iconView = (ImageView) rootView.findViewById(R.id.iv_setting_icon);
        // A zero id means no icon attribute was given, so the icon view is hidden. setLeftSrc
        // later changes the image but not this visibility.
        if(iconResId != 0)
            iconView.setImageResource(iconResId);
        else
            iconView.setVisibility(GONE);

        checkBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_setting_band_show);
        if(!showCheckBox)
            checkBox.setVisibility(GONE);
        // The checkbox toggles itself before this listener runs, so isChecked already reports the
        // new state.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chosedListener != null)
                    chosedListener.onClickChosed(SettingChosedItemView.this, checkBox.isChecked());
            }
        });
        nameView = (TextView) rootView.findViewById(R.id.tv_setting_name);
        valueView = (TextView) rootView.findViewById(R.id.tv_setting_value);
        setName(name);
        setValue(value);
    }

    public void setName(String name){
        nameView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setValue(String value){
        valueView.setText(TextUtils.isEmpty(value)?"":value);
    }

    public void setLeftSrc(int iconResId){
        iconView.setImageResource(iconResId);
    }

    @Override
    public void onClick(View v) {
        // A tap on the row flips the checkbox only while the checkbox is shown. With it hidden,
        // the tap changes nothing and the listener is not called.
        if(checkBox != null && showCheckBox){
            checkBox.setChecked(!checkBox.isChecked());
            if(chosedListener != null)
                this.chosedListener.onClickChosed(this, checkBox.isChecked());
        }
    }

    /**
     * This does not call the listener, because the listener is only called from the two click
     * handlers.
     */
    public void setChecked(boolean ischecked){
        checkBox.setChecked(ischecked);
    }

    public void setChosedListener(OnClickChosedListener chosedListener) {
        this.chosedListener = chosedListener;
    }

    public boolean isChecked(){
        return checkBox.isChecked();
    }

    public interface OnClickChosedListener{
        void onClickChosed(SettingChosedItemView view, boolean state);
    }
}
