/*
 * Runs a camera-backed hunt for a red packet. The packet appears once the phone turns 30 degrees
 * from its first orientation reading, then is tapped open, shared, and its reward is fetched from
 * the server. Sensors are set up only when the intent's exist_red_packet is non-zero. On the first
 * visit a help dialog delays the orientation listener until its confirm button is pressed. Once
 * the turn is detected, the packet is either popped in at the screen centre or, when a gyroscope
 * exists, moved by gyroscope readings. The state field moves from unopened to opened on a tap and
 * to shared after a completed share, and it decides what the share button does.
 */
package com.wellevia.morethan.ui.activities.pay.tft.marketing_activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.wellevia.morethan.R;
import com.wellevia.morethan.data.BandDataManager;
import com.wellevia.morethan.managers.camera.CameraPreviewManager;
import com.wellevia.morethan.networks.NetworkManager;
import com.wellevia.morethan.networks.callback.CommonCallback;
import com.wellevia.morethan.networks.model.pay.marketing.MTOpenActivityRedPacket;
import com.wellevia.morethan.tools.LogTool;
import com.wellevia.morethan.ui.activities.BaseActivity;
import com.wellevia.morethan.ui.activities.pay.DiscountCouponActivity;
import com.wellevia.morethan.ui.dialogs.SimpleCommonDialog;
import com.wellevia.morethan.utils.AppVerUtil;
import com.wellevia.morethan.utils.WelleviaUtil;
import com.wellevia.morethan.utils.ShareUtil;
import com.wellevia.morethan.utils.ToastUtil;
import com.mob.MobSDK;

import java.util.HashMap;

import okhttp3.Request;

public class TFTMarketingARActivity extends BaseActivity implements SensorEventListener,View.OnClickListener{
	/**
	 * Bound to the looper of the thread that builds the activity; used to show the help dialog
	 * after initUI has returned.
	 */
	private Handler handler=new Handler((Looper.myLooper()));
	
	private RelativeLayout redPacketFoundLayout;
	private RelativeLayout topRedPacketLayout;
	private LinearLayout redPacketAmountLayout;
	private ImageView redPacketImage;
	private ImageView redPacketBgImage;
	private Button shareButton;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen position of the packet in pixels; set to the centre when the turn is first detected,
	 * then shifted by each gyroscope event.
	 */
	private float packetX;
	private float packetY;
	/**
	 * Zero means no reading yet; the first orientation event stores its azimuth here as the
	 * reference for the 30-degree check.
	 */
	private int initialAngle;
	private int currentAngle;
	/**
	 * Makes sure centring and the gyroscope registration happen only once, even though later
	 * orientation events keep passing the angle check.
	 */
	private boolean packetPlaced;
	
	private SimpleCommonDialog shareDialog;
	private SimpleCommonDialog helpDialog;
	
	private BandDataManager bandDataManager;
	
	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private Sensor gyroscopeSensor;
	private boolean supportsGyroscope;
	
	private SurfaceView cameraSurface;
	private CameraPreviewManager cameraManager;
	
	private int locationId;
	/**
	 * Decides whether any sensor is set up; when it is zero, sensorManager stays null and the null
	 * checks in initUI, the help dialog and onDestroy skip registration.
	 */
	private int existRedPacket;
	
	private final int STATE_UNOPENED=0;
	private final int STATE_OPENED=1;
	private final int STATE_SHARED=2;
	private int state=STATE_UNOPENED;
	
	@Override
	protected int getContentLayoutID() {
		return R.layout.activity_tftmarketing_ar;
	}
	
	@Override
	protected void initData() {
		bandDataManager=BandDataManager.getManager();
		Intent intent=getIntent();
		if(intent!=null){
			locationId=intent.getIntExtra("location_id",0);
			existRedPacket=intent.getIntExtra("exist_red_packet",0);
			LogTool.LogSaveNoLog(TAG,"打开AR界面--->mLocationId="+locationId+",mExistRedpacket="+existRedPacket);
		}
		// Everything the hunt needs is created only here, so with no red packet the camera preview
		// still runs but nothing appears to tap.
		if(existRedPacket!=0){
			MobSDK.init(getApplication());
			sensorManager=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
			orientationSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			//获取陀螺仪
			gyroscopeSensor=sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			//判断陀螺仪是否支持
			supportsGyroscope=this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
			LogTool.LogSave(TAG,"mSensorGry ="+gyroscopeSensor+",is_support_gyroscope = "+supportsGyroscope);
			DisplayMetrics displayMetrics=getResources().getDisplayMetrics();
			screenWidth=displayMetrics.widthPixels;
			screenHeight=displayMetrics.heightPixels;
			initialAngle=0;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sensorManager!=null){
			sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	protected void initUI() {
		initTitle(getString(R.string.活动));
		
		cameraSurface=(SurfaceView)findViewById(R.id.surfaceView);
		cameraManager=CameraPreviewManager.get(this,cameraSurface);
		cameraManager.setPermissionListener(new CameraPreviewManager.CameraPermissionListener() {
			@Override
			public void lackOfCameraPermissoin(boolean lackOfCameraPermissoin) {
				// Without camera permission the screen shows a toast and closes, since the hunt
				// depends on the preview.
				if(lackOfCameraPermissoin){
					Toast.makeText(getBaseContext(),getResources().getString(R.string.请打开相机权限),Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
		redPacketFoundLayout=(RelativeLayout)findViewById(R.id.layout_red_packet_finded);
		redPacketFoundLayout.setVisibility(View.GONE);
		redPacketImage=(ImageView)findViewById(R.id.img_red_packet_ar);
		redPacketImage.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the image laid out, so getWidth and getHeight give real
		// sizes for centring it later.
		redPacketImage.setVisibility(View.INVISIBLE);
		shareButton=(Button)findViewById(R.id.btn_red_packet_share);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.INVISIBLE);
		redPacketBgImage=(ImageView)findViewById(R.id.img_red_packet_bg);
		redPacketAmountLayout=(LinearLayout)findViewById(R.id.layout_text_red_packet_amount);
		redPacketAmountLayout.setVisibility(View.GONE);
		topRedPacketLayout=(RelativeLayout)findViewById(R.id.layout_top_red_packet_finded);
		topRedPacketLayout.setVisibility(View.GONE);
		
		// The stored flag is true until the help dialog has been shown once; clearing it at once
		// means later visits register the orientation sensor directly.
		boolean sensor_toggle=bandDataManager.getARHelpDialogShowFirst();
		LogTool.LogSave(TAG,"first--->"+sensor_toggle);
		if(!sensor_toggle){
			if(sensorManager!=null) sensorManager.registerListener(this,orientationSensor,SensorManager.SENSOR_DELAY_UI);
		}else{
			bandDataManager.setARHelpDialogShowFirst(false);
			// Posting defers the dialog until after initUI returns and the content view is set up.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showHelpDialog();
				}
			});
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			//方向传感器
			float right_left= sensorEvent.values[0];
			float front_back=sensorEvent.values[1];
			currentAngle=(int)right_left;
			if(initialAngle==0){
				initialAngle=currentAngle;
			}
			// With a reference of 100 and a reading of 131, the difference is 31, so the packet is
			// placed; a reading of 120 (difference 20) does nothing.
			if((Math.abs(initialAngle-right_left)>=30)){
				if(!packetPlaced){
					// Centres the image using integer division: on a 1080 by 1920 screen with a
					// 200 by 200 image, packetX is 440 and packetY is 860.
					packetX=screenWidth/2-redPacketImage.getWidth()/2;
					packetY=screenHeight/2-redPacketImage.getHeight()/2;
					packetPlaced=true;
					//手机方向角度是否发生超过30度的变化,设备不支持陀螺仪功能的需要做另外处理
					if(!supportsGyroscope){
						redPacketImage.setVisibility(View.VISIBLE);
						redPacketImage.setX(packetX);
						redPacketImage.setY(packetY);
						ObjectAnimator scaleX=ObjectAnimator.ofFloat(redPacketImage,"scaleX",0,1.2f,1f);
						ObjectAnimator scaleY=ObjectAnimator.ofFloat(redPacketImage,"scaleY",0,1.2f,1f);
						AnimatorSet set=new AnimatorSet();
						set.playTogether(scaleX,scaleY);
						set.setDuration(500);
						set.start();
					}else{
						sensorManager.registerListener(this,gyroscopeSensor,SensorManager.SENSOR_DELAY_UI);
					}
				}
			}
		}else if(sensorEvent.sensor.getType()==Sensor.TYPE_GYROSCOPE){
			//陀螺仪传感器: 按绕X轴、Y轴的角速度移动红包的Y、X坐标
			packetY+=sensorEvent.values[0]*30;
			packetX+=sensorEvent.values[1]*30;
			// On the first gyroscope event the packet slides in over 100 ms from the left edge, or
			// from the right edge (screenWidth) when the azimuth has grown; for example, 150
			// against a reference of 100 starts it from the right.
			if(redPacketImage.getVisibility()!=View.VISIBLE){
				LogTool.LogSave(TAG,"--------->ar222");
				redPacketImage.setVisibility(View.VISIBLE);
				int init_angle_x=0;
				if(currentAngle>initialAngle){
					init_angle_x=screenWidth;
				}
				ObjectAnimator translationX=ObjectAnimator.ofFloat(redPacketImage,"translationX",init_angle_x,packetX);
				ObjectAnimator translationY=ObjectAnimator.ofFloat(redPacketImage,"translationY",packetY,packetY);
				AnimatorSet set=new AnimatorSet();
				set.playTogether(translationX,translationY);
				set.setDuration(100);
				set.start();
			}else{
				redPacketImage.setVisibility(View.VISIBLE);
				// Bringing the image and then the toolbar to the front keeps both drawn above the
				// camera surface, with the toolbar still on top.
				redPacketImage.bringToFront();
				mToolbar.bringToFront();
				redPacketImage.setX(packetX);
				redPacketImage.setY(packetY);
				LogTool.LogD(TAG,"coordinateX= "+packetX+",coordinateY= "+packetY);
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	
	}
	
	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==R.id.img_red_packet_ar){
			// Only the first tap opens the packet; unregistering stops both sensors, so the image
			// no longer moves once the packet is open.
			if(state==STATE_UNOPENED){
				state=STATE_OPENED;
				sensorManager.unregisterListener(this);
				redPacketImage.setVisibility(View.INVISIBLE);
				redPacketFoundLayout.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				topRedPacketLayout.setVisibility(View.VISIBLE);
				redPacketBgImage.setImageResource(R.drawable.img_ar_red_packet_closed);
				showOpenAnimation();
			}
		}else if(id==R.id.btn_red_packet_share){
			// In the opened state the button offers sharing; after a completed share it opens the
			// coupon list and closes this screen. In the unopened state it does nothing.
			if(state==STATE_OPENED){
				showShareDialog();
			}else if(state==STATE_SHARED){
				Intent intent=new Intent(this,DiscountCouponActivity.class);
				startActivity(intent);
				finish();
			}
		}else if(id==R.id.layout_wechatmoments){
			// The two share targets live in the share dialog, whose views are routed to this same
			// onClick; the dialog is dismissed right after the share starts.
			shareRedPacket(ShareUtil.P_WECHAT_MOMENTS);
			shareDialog.dismiss();
		}else if(id==R.id.layout_wechat){
			shareRedPacket(ShareUtil.P_WECHAT);
			shareDialog.dismiss();
		}
	}
	
	/**
	 * Scales the found layout and the amount layout from 0 to full size at the same time, each
	 * over 500 ms.
	 */
	private void showOpenAnimation(){
		ObjectAnimator scaleX=ObjectAnimator.ofFloat(redPacketFoundLayout,"scaleX",0,1);
		ObjectAnimator scaleY=ObjectAnimator.ofFloat(redPacketFoundLayout,"scaleY",0,1);
		AnimatorSet set=new AnimatorSet();
		set.playTogether(scaleX,scaleY);
		set.setDuration(500);
		set.start();
		ObjectAnimator scaleX_amount=ObjectAnimator.ofFloat(redPacketAmountLayout,"scaleX",0,1);
		ObjectAnimator scaleY_amount=ObjectAnimator.ofFloat(redPacketAmountLayout,"scaleY",0,1);
		AnimatorSet set_amount=new AnimatorSet();
		set_amount.playTogether(scaleX_amount,scaleY_amount);
		set_amount.setDuration(500);
		set_amount.start();
	}
	
	private void showShareDialog(){
		//判断微信是否安装
		if(WelleviaUtil.checkApkExist("com.tencent.mm")){
			if(shareDialog==null){
				shareDialog=SimpleCommonDialog.create(this,R.layout.dialog_share_red_packet)
						.setShowAnimation(R.style.dialogWindowAnim)
						.setGravity(Gravity.BOTTOM)
						.setMargin(0,0);
				shareDialog.findViewById(R.id.layout_wechatmoments).setOnClickListener(this);
				shareDialog.findViewById(R.id.layout_wechat).setOnClickListener(this);
			}
			shareDialog.show();
		}else{
			ToastUtil.showShort(this,R.string.未检测到微信客户端);
		}
	}
	
	private void showHelpDialog(){
		if(helpDialog==null){
			// The confirm button's listener is where the orientation sensor gets registered on the
			// first visit, so the hunt does not start until it is pressed.
			helpDialog=SimpleCommonDialog.create(this,R.layout.dialog_ar_help)
					.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)
					.setCancled(false,false);
			helpDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpDialog.dismiss();
					if(sensorManager!=null) sensorManager.registerListener(TFTMarketingARActivity.this,orientationSensor,SensorManager.SENSOR_DELAY_UI);
				}
			});
		}
		helpDialog.show();
	}
	
	private void shareRedPacket(String platformName){
		// The shared link is built from the app's base web address, so it follows whatever
		// environment AppVerUtil returns.
		String share_url=AppVerUtil.getBaseWebviewURL()+"find/activeDetails2.html";
		ShareUtil.shareURL(this,
				platformName,
				getString(R.string.你出行我买单_百万红包等你来拿),
				getString(R.string.摩赞出行手环支持天府通公交卡功能_),
				share_url,
				new ShareUtil.MyPlatformActionListener() {
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						LogTool.LogE(TAG,"onComplete");
						// State moves to shared before the server call, so the share button leads
						// to the coupon list even when the request fails.
						state=STATE_SHARED;
						NetworkManager.getInstance().doOpenActivityRedPacket(locationId, new CommonCallback<MTOpenActivityRedPacket>() {
							@Override
							public void onResponse(MTOpenActivityRedPacket response) {
								openRedPacketResult(response);
							}
							
							@Override
							public void onError(Request request, Exception e) {
								Toast.makeText(getApplicationContext(),getString(R.string.请检查手机网络等原因之后重试),Toast.LENGTH_SHORT).show();
							}
							
							public void openRedPacketResult(MTOpenActivityRedPacket result){
								// Only a result of 0 updates the UI; a missing coupon is shown
								// with an amount of 0.
								if(result.getResult()==0){
									MTOpenActivityRedPacket.Data data=result.getData();
									
									if(data.getCoupon()!=null){
										showRewardResult(data.getGot_reward(),data.getCoupon().getCoupon_amount());
									}else{
										showRewardResult(data.getGot_reward(),0);
									}
								}
							}
						});
					}
					
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						LogTool.LogE(TAG,"onError: "+throwable.getMessage());
					}
					
					@Override
					public void onCancel(Platform platform, int i) {
						LogTool.LogE(TAG,"onCancel");
						// A cancelled share leaves the state as opened, so tapping the button
						// again shows the share dialog again.
						shareButton.setText(getString(R.string.分享好友打开红包));
					}
					
					@Override
					public void onClientNotInstalled() {
						ToastUtil.showShort(TFTMarketingARActivity.this,R.string.未检测到客户端_分享失败);
					}
				});
	}
	
	/**
	 * Switches the packet to its open image and the button text; a got_result of 1 shows the
	 * winning title with the amount (for example 5 puts 5 in the title), and any other value shows
	 * the losing texts.
	 */
	private void showRewardResult(int got_result,int amount){
		redPacketAmountLayout.setVisibility(View.VISIBLE);
		shareButton.setText(getString(R.string.查看红包));
		redPacketBgImage.setImageResource(R.drawable.img_ar_red_packet_open);
		TextView tv_red_packet_title=(TextView) findViewById(R.id.tv_red_packet_title);
		TextView tv_red_packet_content=(TextView) findViewById(R.id.tv_red_packet_content);
		if(got_result==1){
			tv_red_packet_title.setText("恭喜你获得"+amount+"元优惠券");
			tv_red_packet_title.setTextColor(getResources().getColor(R.color.colorPrimary));
			tv_red_packet_content.setText(getString(R.string.以后的路你自己走_我免费搭地铁));
			tv_red_packet_content.setTextColor(getResources().getColor(R.color.black));
		}else{
			tv_red_packet_title.setText(getString(R.string.有些遗憾_这次没中奖哦));
			tv_red_packet_title.setTextColor(getResources().getColor(R.color.gray_deep_dark));
			tv_red_packet_content.setText(getString(R.string.就差一点点_下次试试看));
			tv_red_packet_content.setTextColor(getResources().getColor(R.color.black));
		}
	}
}
