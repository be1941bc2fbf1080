/*
 * Builds a vertical stack of three rows, all inflated from one shared item layout, for heart rate,
 * blood pressure and blood oxygen readings. The constructor inflates and adds the rows, gives each
 * its own icon, name, name colour and unit text, and makes this view the click listener of each
 * row. The int constants choose a row in setViewData and are the value passed to
 * OnItemClickListener when a row is tapped. Separate setters show or hide each row.
 */
package com.wellevia.morethan.ui.widgets.health;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.utils.ViewUtil;

public class HealthDatalayout  extends LinearLayout implements View.OnClickListener{
    public static final int TYPE_layout_HR = 0;
    public static final int TYPE_layout_BP = 1;
    public static final int TYPE_layout_BO = 2;

    private Context context;
    private LayoutInflater inflater;

    private View heartRateView, bloodPressureView, bloodOxygenView;

    private OnItemClickListener itemClickListener;

    public HealthDatalayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);

        initViews();
    }


    private void initViews() {
        // Inflating with a null parent drops the layout's own root layout parameters, so the
        // params passed to addView below decide each row's size.
        heartRateView = inflater.inflate(R.layout.include_current_common_item, null);
        bloodPressureView = inflater.inflate(R.layout.include_current_common_item, null);
        bloodOxygenView = inflater.inflate(R.layout.include_current_common_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(heartRateView, params);
        // One params object with a 10dp top margin is shared by the second and third rows, so each
        // sits 10dp below the row above it. The first row gets no top margin.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.topMargin = ViewUtil.dp2px(10.0F);
        addView(bloodPressureView, params1);
        addView(bloodOxygenView, params1);

        // Styling has to run after all three views are inflated, because setItemStyle finds each
        // row through these fields.
        setItemStyle(TYPE_layout_HR);
        setItemStyle(TYPE_layout_BP);
        setItemStyle(TYPE_layout_BO);
        setClickListeners();
    }


    private void setClickListeners(){
        heartRateView.setOnClickListener(this);
        bloodPressureView.setOnClickListener(this);
        bloodOxygenView.setOnClickListener(this);
    }


    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. GONE also frees the row's space, including
     * its top margin.
     */
    public void setHeartRateViewVisiable(int visibility){
        heartRateView.setVisibility(visibility);
    }

    public void setBloodPressureViewViewVisiable(int visibility){
        bloodPressureView.setVisibility(visibility);
    }

    public void setBloodOxygenViewViewVisiable(int visibility){
        bloodOxygenView.setVisibility(visibility);
    }

    /**
     * Writes time and value into the chosen row's tv_time and tv_value and leaves the unit text
     * from setItemStyle unchanged. For example, setViewData(TYPE_layout_BP, t, "120/80") fills the
     * blood pressure row.
     */
    public void setViewData(int type, String time, String value){
        View view = null;
        switch (type){
            case TYPE_layout_HR:
                view = heartRateView;
                break;

            case TYPE_layout_BP:
                view = bloodPressureView;
                break;

            case TYPE_layout_BO:
                view = bloodOxygenView;
                break;
        }

        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

        tv_time.setText(time);
        tv_value.setText(value);
    }


    private void setItemStyle(int type){
        View view = null;
        switch (type){
            case TYPE_layout_HR:
                view = heartRateView;
                break;

            case TYPE_layout_BP:
                view = bloodPressureView;
                break;

            case TYPE_layout_BO:
                view = bloodOxygenView;
                break;
        }

        final ImageView iv_left_src = (ImageView) view.findViewById(R.id.iv_left_src);
        final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        final TextView tv_value_unit = (TextView) view.findViewById(R.id.tv_value_unit);

        // Each case sets the row's icon, its name from string resources, the name colour, and a
        // fixed unit string that does not come from resources.
        switch (type) {
            case TYPE_layout_HR:
                iv_left_src.setImageResource(R.drawable.img_current_heart_rate);
                tv_name.setText(context.getString(R.string.心率));
                tv_name.setTextColor(getResources().getColor(R.color.heart_rate_deep_red));
                tv_value_unit.setText("bpm");
                break;

            case TYPE_layout_BP:
                iv_left_src.setImageResource(R.drawable.img_current_bp);
                tv_name.setText(context.getString(R.string.血压));
                tv_name.setTextColor(getResources().getColor(R.color.blood_pressure_color));
                tv_value_unit.setText("mmHg");
                break;

            case TYPE_layout_BO:
                iv_left_src.setImageResource(R.drawable.img_current_bo);
                tv_name.setText(context.getString(R.string.血氧));
                tv_name.setTextColor(getResources().getColor(R.color.blood_oxygen_color));
                tv_value_unit.setText("Spo2");
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // type starts at 0, the same value as TYPE_layout_HR. It keeps that value when the clicked
        // view's id is not layout_health_common or the view matches none of the three rows.
        int type = 0;
        if (v.getId() == R.id.layout_health_common) {
            // All three rows share one id, so they are told apart by object identity.
            if (v == heartRateView) {
                type = TYPE_layout_HR;
            }
            else if (v == bloodPressureView) {
                type = TYPE_layout_BP;
            }
            else if (v == bloodOxygenView) {
                type = TYPE_layout_BO;
            }
        }

        // Clicks are dropped while no listener is set, and passing null to setOnItemClickListener
        // stops delivery again.
        if(itemClickListener != null)itemClickListener.onHealthItemClick(type);
    }





    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.itemClickListener = onItemClickListener;
    }

    public interface  OnItemClickListener{
        public void onHealthItemClick(int dataType);
    }
}
