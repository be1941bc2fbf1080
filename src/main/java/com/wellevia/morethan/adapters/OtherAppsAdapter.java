/*
 * List adapter for the installed apps. Each row shows an app's icon and name, and a check box set
 * from isNeedAlarm. Rows are reused through a view holder kept in the row's tag. setData replaces
 * the list and redraws it. The adapter never changes an AppInfo; it only passes the app and the
 * box's new state to the listener, which must update the model.
 */
package com.wellevia.morethan.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.managers.ancs.AppInfo;

import java.util.List;

/**
 * The installed apps, each with a box saying whether its notifications go to the band. A tap on
 * the box is reported to OnOtherAppCheckedListener with the box's new state.
 */
public class OtherAppsAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppInfo> mApps;
    private OnOtherAppCheckedListener mListener;

    public OtherAppsAdapter(Context context, OnOtherAppCheckedListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public void setData(List<AppInfo> apps) {
        this.mApps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData the list is null, and the view shows no rows.
        return mApps == null ? 0 : mApps.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only after setData has been given a non-null list.
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setData swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are cached in a holder stored as the tag. A
        // recycled row gets its holder back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_other_apps, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_Other_App_Icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_Other_App_Name);
            holder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.check_Other_App);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo app = mApps.get(position);
        holder.iconView.setImageDrawable(app.getApp_icon());
        holder.nameView.setText(app.getApp_name());
        holder.checkBox.setChecked(app.isNeedAlarm());
        // A click listener, not a checked-change one, so setChecked above reports nothing. It is
        // set on every bind because rows are recycled.
        final AppCompatCheckBox checkBox = holder.checkBox;
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read when the click arrives, after the box has toggled, so it
                // reports the new state.
                mListener.onChecked(app, checkBox.isChecked());
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views, so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        AppCompatCheckBox checkBox;
    }

    public interface OnOtherAppCheckedListener {
        void onChecked(AppInfo app, boolean isChecked);
    }
}
