/*
 * Lists the user's usable coupons and returns the chosen one to the caller. initData reads the
 * caller's current coupon id, fetches the list, drops unusable entries and marks the matching
 * coupon. CouponAdapter lets the user tick one coupon at a time and keeps the activity's
 * selectedCoupon in step. The toolbar's right view returns the chosen coupon's id and amount with
 * RESULT_OK. Back and the title's back action return RESULT_OK without data, which the caller
 * reads as no coupon.
 */
package com.wellevia.morethan.ui.activities.pay.tft;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.base.BaseRecycleAdapter;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTUserCoupon;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class TFTSelectedCouponActivity extends BaseActivity implements View.OnClickListener{
    private TextView toolbarRightView;
    private RecyclerView couponList;
    private List<MTUserCoupon.Data.CouponData> coupons;
    private RelativeLayout emptyLayout;
    private CouponAdapter couponAdapter;
    /**
     * The coupon that will be returned; null means none. It is set by the pre-mark step in
     * initData and by the row click handler.
     */
    private MTUserCoupon.Data.CouponData selectedCoupon;
    /**
     * Caller's coupon id, -1 when absent. It is reset to -1 once matched, so a later entry with
     * the same id is not marked too.
     */
    private int initialCouponId;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_tftselected_coupon;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            initialCouponId = intent.getIntExtra("selected_coupon_id",-1);
        }
        // The dialog stays up until the query answers; onError and handleCouponList both dismiss
        // it.
        showProgressDialog(getString(R.string.请稍候), false, false);
        NetworkManager.getInstance().doQueryUserCouponList(new CommonCallback<MTUserCoupon>() {
            @Override
            public void onResponse(MTUserCoupon response) {
                handleCouponList(response);
            }

            @Override
            public void onError(Request request, Exception e) {
                emptyLayout.setVisibility(View.VISIBLE);
                dismissProgressDialog();
            }

            public void handleCouponList(MTUserCoupon userCoupon) {
                dismissProgressDialog();
                // A result of 0 is treated as success; any other value shows the empty layout.
                if (userCoupon.getResult() == 0) {
                    coupons = userCoupon.getData().getCoupon_list();
                    if (coupons == null || coupons.isEmpty()) emptyLayout.setVisibility(View.VISIBLE);
                    if (coupons != null) {
                        Iterator<MTUserCoupon.Data.CouponData> iterator = coupons.iterator();
                        while (iterator.hasNext()){
                            MTUserCoupon.Data.CouponData c = iterator.next();
                            // Drops coupons with status 1, type 1002, or an end time already past.
                            // end_time is in seconds, hence the clock divided by 1000. Removal
                            // goes through the iterator so the list can change while it is walked.
                            if ((c.getCoupon_status() == 1) || (c.getCoupon_type() == 1002) || (c.getEnd_time() < System.currentTimeMillis() / 1000)) {
                                iterator.remove();
                            } else if (c.getCoupon_id() == initialCouponId) {
                                c.setSelected(true);
                                selectedCoupon = c;
                                initialCouponId = -1;
                            }
                        }
                    }
                    if (coupons != null && !coupons.isEmpty()) {
                        couponAdapter = new CouponAdapter(coupons);
                        // Seeding selectedData lets the first tap on another row clear the
                        // pre-marked one.
                        couponAdapter.selectedData = selectedCoupon;
                        couponList.setAdapter(couponAdapter);
                    }
                    else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.优惠券),true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK without an intent; the caller then resets its coupon id to -1
                // and clears the label.
                setResult(RESULT_OK);
                finish();
            }
        });
        toolbarRightView = (TextView) findViewById(R.id.include_toolbar_right);
        toolbarRightView.setOnClickListener(this);

        couponList = (RecyclerView) findViewById(R.id.recyclerview);
        couponList.setLayoutManager(new LinearLayoutManager(this));
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_toolbar_right:
                // With no selection the intent carries no extras, so the caller reads coupon_id as
                // -1 and clears its label.
                Intent intent = new Intent();
                if (selectedCoupon != null) {
                    intent.putExtra("coupon_id",selectedCoupon.getCoupon_id());
                    intent.putExtra("coupon_amount",selectedCoupon.getCoupon_amount());
                }
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the title's back action: OK with no data, so the caller drops any coupon chosen
        // earlier.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Single-choice adapter: selectedIcon and selectedData track the row currently ticked, and
     * each click also updates the activity's selectedCoupon.
     */
    class CouponAdapter extends BaseRecycleAdapter<MTUserCoupon.Data.CouponData> {
        private ImageView selectedIcon;
        private MTUserCoupon.Data.CouponData selectedData;
        public CouponAdapter(List<MTUserCoupon.Data.CouponData> dataList) {
            super(dataList);
        }

        @Override
        public void bindData(final BaseViewHolder holder, final int position) {
            if (dataList != null && !dataList.isEmpty()) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                // Only the first row gets an 8dp top margin. Others are set back to 0 because
                // holders are reused.
                if (position == 0) {
                    params.topMargin = ViewUtil.dp2px(TFTSelectedCouponActivity.this, 8);
                }
                else {
                    params.topMargin = 0;
                }

                final MTUserCoupon.Data.CouponData data = dataList.get(position);
                TextView tv_coupon_amount = (TextView) holder.getView(R.id.tv_coupon_amount);
                TextView tv_coupon_expiry_date = (TextView) holder.getView(R.id.tv_coupon_expiry_date);
                TextView tv_coupon_title = (TextView) holder.getView(R.id.tv_coupon_title);
                TextView tv_coupon_content = (TextView) holder.getView(R.id.tv_coupon_content);

                tv_coupon_amount.setText(data.getCoupon_amount());

                // begin_time and end_time are seconds, multiplied by 1000L into milliseconds for
                // the formatter.
                String expiry_date = "有效期: \n" + new SimpleDateFormat("yyyy.MM.dd").format(data.getBegin_time() * 1000L) + "-" + new SimpleDateFormat("yyyy.MM.dd").format(data.getEnd_time() * 1000L);
                tv_coupon_expiry_date.setText(expiry_date);
                tv_coupon_title.setText(data.getCoupon_title());
                tv_coupon_content.setText(data.getCoupon_detail());
                final ImageView img_selected = (ImageView) holder.getView(R.id.img_selected);
                img_selected.setVisibility(data.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // Keeps the pre-marked row's icon so a tap on another row can hide it.
                if (data.isSelected()) {
                    selectedIcon = img_selected;
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no tracked selection this row is ticked. The inner null check
                        // clears a tracked coupon whose icon was never bound.
                        if ((selectedIcon == null) || (selectedData == null)) {
                            if (selectedData != null) selectedData.setSelected(false);
                            img_selected.setVisibility(View.VISIBLE);
                            data.setSelected(true);
                            selectedCoupon = data;
                        }
                        else if (data.getCoupon_id() == selectedData.getCoupon_id()) {
                            if (img_selected.getVisibility() == View.VISIBLE) {
                                img_selected.setVisibility(View.INVISIBLE);
                                data.setSelected(false);
                                selectedCoupon = null;
                            }
                            else {
                                img_selected.setVisibility(View.VISIBLE);
                                data.setSelected(true);
                                selectedCoupon = data;
                            }

                        }
                        else {
                            // A different coupon was tapped: hide and clear the old one, then tick
                            // this one.
                            selectedIcon.setVisibility(View.INVISIBLE);
                            selectedData.setSelected(false);
                            img_selected.setVisibility(View.VISIBLE);
                            data.setSelected(true);
                            selectedCoupon = data;
                        }
                        // Tracking moves to this row after every branch, an untick included, so a
                        // second tap on it ticks it again through the toggle branch.
                        selectedIcon = img_selected;
                        selectedData = data;
                    }
                });
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_list_discount_coupon;
        }
    }
}
