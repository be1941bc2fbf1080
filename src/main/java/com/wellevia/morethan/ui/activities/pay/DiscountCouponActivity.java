/*
 * Lists the user's coupons. initData shows a progress dialog and queries the coupon list, and
 * initUI prepares the RecyclerView and empty view that the reply needs. The reply is filtered in
 * place to drop coupons with status 1 or an end time in the past; the empty layout is shown when
 * nothing remains, when the result code is nonzero, or on a network error. The remaining list is
 * handed to CouponAdapter, which fills each row and opens the coupon's link on tap.
 */
package com.wellevia.morethan.ui.activities.pay;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellevia.morethan.R;
import com.wellevia.morethan.adapters.base.BaseRecycleAdapter;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTUserCoupon;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.utils.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class DiscountCouponActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private RelativeLayout emptyLayout;

    @Override
    protected int getContentLayoutID() {
        return R.layout.activity_discount_coupon;
    }

    @Override
    protected void initData() {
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

            private void handleCouponList(MTUserCoupon response) {
                dismissProgressDialog();
                // Result 0 means success; any other code is shown as an empty list.
                if (response.getResult() == 0) {
                    List<MTUserCoupon.Data.CouponData> dataList = response.getData().getCoupon_list();
                    if (dataList == null || dataList.isEmpty()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        LogTool.LogE_DEBUG(TAG, "过滤前的数据大小--->" + dataList.size());
                        //过滤优惠券
                        Iterator<MTUserCoupon.Data.CouponData> iterator = dataList.iterator();
                        while (iterator.hasNext()) {
                            MTUserCoupon.Data.CouponData data = iterator.next();
                            //状态为1或已过期的优惠券过滤掉
                            if (data.getCoupon_status() == 1 || data.getEnd_time() < System.currentTimeMillis() / 1000) {
                                // Removing through the iterator edits the list while it is being
                                // walked and leaves the same list, now filtered, for the adapter.
                                iterator.remove();
                            }
                        }

                        // The emptiness check is repeated because filtering can remove every
                        // coupon, e.g. a reply of three expired coupons ends with the empty
                        // layout.
                        if (dataList == null || dataList.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            LogTool.LogE_DEBUG(TAG, "过滤后的数据大小--->" + dataList.size());
                            couponAdapter = new CouponAdapter(dataList);
                            recyclerView.setAdapter(couponAdapter);
                        }
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initUI() {
        initTitle(getString(R.string.我的优惠券));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    }

    /**
     * Binds one filtered coupon per row from the list passed to its constructor.
     */
    class CouponAdapter extends BaseRecycleAdapter<MTUserCoupon.Data.CouponData> {

        public CouponAdapter(List<MTUserCoupon.Data.CouponData> dataList) {
            super(dataList);
        }

        @Override
        public void bindData(BaseViewHolder holder, int position) {
           if (dataList != null && !dataList.isEmpty()){
               ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
               // Only the first row gets an 8dp top margin; other rows are reset to 0 because
               // recycled views keep their old layout params.
               if (position == 0){
                   params.topMargin = ViewUtil.dp2px(DiscountCouponActivity.this,8);
               }else {
                   params.topMargin = 0;
               }
               final MTUserCoupon.Data.CouponData data = dataList.get(position);
               TextView tv_coupon_amount = (TextView) holder.getView(R.id.tv_coupon_amount);
               TextView tv_coupon_expiry_date = (TextView) holder.getView(R.id.tv_coupon_expiry_date);
               TextView tv_coupon_title =(TextView)holder.getView(R.id.tv_coupon_title);
               TextView tv_coupon_content=(TextView)holder.getView(R.id.tv_coupon_content);
               tv_coupon_amount.setText(data.getCoupon_amount());
                // Begin and end times are seconds and are multiplied by 1000L into milliseconds
                // before formatting, giving text like 有效期: then 2020.01.01-2020.12.31 on the next
                // line.
                String expiry_date = "有效期: \n"
                        + new SimpleDateFormat("yyyy.MM.dd").format(data.getBegin_time() * 1000L) + "-"
                        + new SimpleDateFormat("yyyy.MM.dd").format(data.getEnd_time() * 1000L);
               tv_coupon_expiry_date.setText(expiry_date);
               tv_coupon_title.setText(data.getCoupon_title());
               tv_coupon_content.setText(data.getCoupon_detail());
               holder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       LogTool.LogE_DEBUG(TAG, "OnClickListener--->data=" + data);
                       //1001表示交通卡优惠券
                       if (data.getCoupon_type() == 1001) {
                           Toast.makeText(getApplicationContext(), getString(R.string.充值交通卡才能使用哦), Toast.LENGTH_SHORT).show();
                       } else {
                           String coupon_url = data.getCoupon_url();
                           // Coupons with no URL do nothing when tapped.
                           if (!TextUtils.isEmpty(coupon_url)){
                               Intent intent = new Intent();
                               intent.setAction("android.intent.action.VIEW");
                               Uri content_url = Uri.parse(coupon_url);
                               intent.setData(content_url);
                               startActivity(intent);
                           }
                       }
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
