/*
 * Builds a settings-style row from the widget_mine_item layout, with an optional icon, a name, a
 * value and an optional bottom divider. The constructor reads these four settings from XML
 * attributes first and only then inflates the layout. That order matters because initLayout uses
 * the fields readAttributes fills in. After that, setName and setValue can replace the text.
 */
package com.wellevia.morethan.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;

public class MineItem extends RelativeLayout {
    /**
     * 0 means no icon was given, and initLayout then hides the icon view.
     */
    private int iconResId;
    private String name = "";
    private String value = "";
    /**
     * The divider is shown unless the attribute turns it off.
     */
    private boolean showDivider = true;

    private TextView nameView;
    private TextView valueView;

    private View itemView;
    private Context context;

    public MineItem(Context context) {
        this(context, null);
    }

    public MineItem(Context context, AttributeSet attrs){
        this(context,attrs, 0);
    }

    public MineItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs, defStyleAttr);
        initLayout();
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Resolves attributes through the theme, so styles from defStyleAttr also apply.
        TypedArray typedArray = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.MineItem, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        for(int i = 0; i<count; i++){
            int attr = typedArray.getIndex(i);
            // indices within R.styleable.MineItem
            switch (attr){
                case 0:
                    iconResId = typedArray.getResourceId(attr, 0);
                    break;
                case 1:
                    // getString can yield null here; setName turns null into an empty text.
                    name = typedArray.getString(attr);
                    break;
                case 2:
                    value = typedArray.getString(attr);
                    break;
                case 3:
                    // The current field value serves as the default.
                    showDivider = typedArray.getBoolean(attr, showDivider);
                    break;
            }
        }
        typedArray.recycle();

    }

    private void initLayout() {
        // Inflating with no parent drops the layout root's own layout params. addView then gives
        // it full width and wrap-content height.
        itemView = LayoutInflater.from(context).inflate(R.layout.widget_mine_item, null);
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ImageView ivLeft = itemView.findViewById(R.id.iv_mine_item);
        if(iconResId != 0){
            ivLeft.setImageResource(iconResId);
        }
        else
            ivLeft.setVisibility(GONE);
        nameView = itemView.findViewById(R.id.tv_mine_name);
         valueView = itemView.findViewById((R.id.tv_mine_value));
        itemView.findViewById(R.id.iv_mine_bottom_divide).setVisibility(showDivider ? VISIBLE : GONE);

        setName(name);
        setValue(value);
    }

    public void setName(String name){
        // Both a null and an empty name show as empty text.
        nameView.setText(TextUtils.isEmpty(name)? "" : name);
    }
    public void setValue(String value){
        valueView.setText(TextUtils.isEmpty(value) ? "" : value);
    }
}
