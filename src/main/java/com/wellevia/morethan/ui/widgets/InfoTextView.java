/*
 * Shows a title string and an info string side by side in one horizontal row, each in a plain
 * TextView built in code rather than inflated from a layout. Every constructor leads to initViews,
 * which creates and adds both children once. Callers then set text and size through
 * setTitleAndInfo or the two single setters, and read the text back through the getters.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InfoTextView extends LinearLayout{
    private TextView titleView;
    private TextView infoView;
    private Context context;

    public InfoTextView(Context context){
        this(context, null);
    }

    public InfoTextView(Context context, AttributeSet attrs){
        this(context,attrs, 0);
    }

    public InfoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The title is added first, so it sits to the left of the info text. Both children wrap their
     * content, so the info text starts right where the title ends.
     */
    private void initViews(Context context){
        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);

        titleView = new TextView(this.context);
        infoView = new TextView(this.context);
        LayoutParams paramsTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams paramsInfo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        infoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.addView(titleView, paramsTitle);
        this.addView(infoView, paramsInfo);
    }


    public void setTitleAndInfo(String title, String info) {
        // The default size of 16 goes to the one-argument setTextSize, which reads it as scaled
        // pixels (sp).
        setTitleAndInfo(title, 16, info, 16);
    }
    public void setTitleAndInfo(String title, int titleSize, String info, int infoSize){
        setTitleText(title, titleSize);
        setInfoText(info, infoSize);
    }

    /**
     * A null text is turned into an empty string before it is set, so the TextView always gets a
     * String. The size is applied in sp.
     */
    public void setTitleText(String text, int size){
        if(text == null)
            text = "";
        if(titleView != null){
            titleView.setText(text);
            titleView.setTextSize(size);
        }
    }
    public void setInfoText(String text, int size){
        if(text == null)
            text = "";
        if(infoView != null){
            infoView.setText(text);
            infoView.setTextSize(size);
        }
    }
    public String getTitleText(){
        // Returns an empty string when the child view is absent, so callers always get a String
        // back.
        return titleView != null ? titleView.getText().toString() : "";
    }
    public String getInfoText(){
        return infoView != null ? infoView.getText().toString() : "";
    }
}
