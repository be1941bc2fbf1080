/*
 * Hosts a pannable, pinch-zoomable map container (InstallMapLayout) with a marker image fixed at
 * the layout centre, and passes beacon add, remove and image calls through to that container.
 * Single-finger drags move the map with zero-duration animators and stop a map edge from crossing
 * the layout centre. All other touch events go to a ScaleGestureDetector, which updates scale
 * within minScale..maxScale. The container's layout callback sets those bounds once the map size
 * is known. getInstallPosition turns the layout centre, the current scale and the map's on-screen
 * origin into a map position through the container.
 */
package com.wellevia.beacoolwidgetlib.install.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellevia.beacoolwidgetlib.exception.InstallViewException;
import com.wellevia.beacoolwidgetlib.install.utils.MapAnimData;
import com.wellevia.beacoolwidgetlib.install.utils.MapPositionData;

import java.util.ArrayList;

/**
 * 信标安装界面组件
 * 
 */
public class InstallViewLayout extends FrameLayout {

    private Context context;
	/**
	 * Recomputed on every onLayout and 0 until the first one. It is the drag clamp line and the
	 * reference point for getInstallPosition.
	 */
	private float centerX = 0, centerY = 0;		//layout的中心点（像素）

    private InstallMapLayout mapLayout;         //安装地图扩展的布局容器
    private ImageView locStarView;              //放置定位点图片控件

	private ScaleListener scaleListener;
	private ScaleGestureDetector scaleDetector;
    /**
     * Runs once the container knows its size. fitScale comes from the container, minScale is never
     * below 0.5, and maxScale is 2/fitScale: a fitScale of 0.8 gives 0.8..2.5, and 0.25 gives
     * 0.5..8.
     */
    private InstallMapLayout.OnLayoutCallback mapCallback = new InstallMapLayout.OnLayoutCallback(){
        @Override
        public void onLayoutFinished() {
            fitScale = mapLayout.calculateScale(scale, getAbsoluteX(), getAbsoluteY());
            minScale = Math.max(fitScale, 0.5f);
            maxScale = 2 / fitScale;
        }
    };

    /**
     * Raw screen coordinates of the previous single-finger event. They are measured on the screen,
     * so a delta does not change as the map moves; -1 marks nothing recorded yet.
     */
    private float lastRawX = -1, lastRawY = -1; //上次记录的手指坐标
    private float scale = 1.0f;                 //地图显示比例
    private float maxScale = 2;                 //地图显示比例最大
    private float minScale = 0.5f;               //地图现实比例最小
    /**
     * Set in onScaleBegin and cleared only by a single-finger ACTION_UP. While it is true, even
     * one-finger DOWN and MOVE events go to the scale detector instead of panning.
     */
    private boolean scaling = false;            //地图缩放标志
    /**
     * Running product of pinch factors, kept apart from scale. zoomUp and zoomDown change scale
     * but not this value, so the next pinch continues from gestureScale.
     */
    private float gestureScale = 1;             //手势对应的缩放比例
    private float fitScale = 1;                 //地图适应到屏幕时的缩放比例（根据地图大小决定）

	/**
	 * Each constructor creates the map container and marker view before initView. The marker is
	 * added as a child only by setLocStarIcon.
	 */
	public InstallViewLayout(Context context) {
		super(context);

        mapLayout = new InstallMapLayout(context);
        locStarView = new ImageView(context);
		initView(context);
	}

	public InstallViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

        mapLayout = new InstallMapLayout(context, attrs);
        locStarView = new ImageView(context, attrs);
		initView(context);
	}

	public InstallViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        mapLayout = new InstallMapLayout(context, attrs, defStyle);
        locStarView = new ImageView(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
        this.context = context;

        //白色背景
        setBackgroundColor(Color.WHITE);

        //缩放手势
        scaleListener = new ScaleListener();
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
        //地图宽高确定回调函数
        mapLayout.setmOnLayoutCallback(mapCallback);
        //只放置地图
        ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A generated id keeps the map container from matching the marker when onLayout tells
        // children apart by id.
        mapLayout.setId(View.generateViewId());
        addView(mapLayout, vLayoutParams);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With a 1080x1920 layout and a 96px marker, the marker is placed at left 492, top 912.
        // Every other child is laid out at 0,0 over the whole layout, so panning comes only from
        // its x/y translation.
        centerX = getWidth() / 2.0f;        //layout中心点
        centerY = getHeight() / 2.0f;
        int len = getChildCount();

        //手动调整定位图标放到layout中心点
        View child;
        for (int i = 0; i < len; i++) {
            child = getChildAt(i);
            if (child != null) {
                // Children are matched by id, so any child that shares the marker's id is also
                // centred.
                if (locStarView != null && locStarView.getId() == child.getId()) {
                    int left = (int)(this.centerX - child.getMeasuredWidth() / 2.0f);
                    int top = (int)(this.centerY - child.getMeasuredHeight() / 2.0f);
                    child.layout(left, top,
                            left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                } else {
                    // r-l and b-t are this layout's own width and height.
                    child.layout(0, 0, r - l, b - t);
                }
            }
        }
    }

    /**
     * 设置安装地图资源
     * @param bmpMap      地图位图
     * @param widthMM     地图宽度
     * @param heightMM    地图高度
     * @param ratioPixelMM 地图比例
     */
    public boolean setMap(Bitmap bmpMap, int widthMM, int heightMM, float ratioPixelMM) {
        //将地图绘制到中心VIEW中
        boolean flag = mapLayout.setMap2(bmpMap, widthMM, heightMM, ratioPixelMM);

        // Returns the container's result unchanged.
        return flag;
    }

    /**
     * 设置定位点图片
     * @param bmpStar
     */
    public boolean setLocStarIcon(Bitmap bmpStar) {
        // A null bitmap changes nothing and reports false.
        if (bmpStar == null) {
            return false;
        }

        locStarView.setImageBitmap(bmpStar);
        // A new id is assigned on every call, and onLayout reads it, so centring follows the
        // current id.
        locStarView.setId(View.generateViewId());
        locStarView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The parent check stops repeated calls from adding the marker twice.
        if (locStarView.getParent() == null) {
            addView(locStarView, vLayoutParams);
        }
        return true;
    }

    /**
     * 切换定位点显示或者隐藏
     * @param isShow
     */
    public void switchShowLocStar(boolean isShow) {
        if (locStarView != null) {
            // INVISIBLE keeps the marker's space, so layout stays the same.
            locStarView.setVisibility(isShow ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * 清除安装界面中所有已安装的信标
     */
    public void clearAllInstalledBeacon() {
        if (this.mapLayout != null) {
            mapLayout.removeInstalledBeacons();
        }
    }

    /**
     * 清除安装界面中所有预安装的信标
     */
    public void clearAllPreinstallBeacon() {
        if (this.mapLayout != null) {
            mapLayout.removePreinstallBeacons();
        }
    }

    /**
     * 删除安装界面中指定的信标
     */
    public void deleteBeacon(int beaconViewID) {
        if (this.mapLayout != null) {
            mapLayout.removeBeacon(beaconViewID);
        }
    }

    /**
     * 清除安装界面中所有信标
     */
    public void clearAllBeacon() {
        if ( mapLayout != null) {
            mapLayout.removeAllBeacons();
        }
    }

    /**
     * 向MapLayout子容器中批量添加信标图像--使用指定大小
     *
     * @param beacons 需要添加的信标
     * @param sizeDip 信标的宽度=高度
     */
    public void addBeacons(ArrayList<BeaconView> beacons, int sizeDip) throws InstallViewException {
        // A null list is ignored, and exceptions from the container propagate to the caller.
        if ( mapLayout != null && beacons != null) {
            mapLayout.addBeaconsSized(beacons, sizeDip);
        }
    }

    /**
     * 向MapLayout子容器中批量添加信标图像--全部使用默认值
     *
     * @param beacons
     */
    public void addBeacons(ArrayList<BeaconView> beacons) throws InstallViewException {
        if ( mapLayout == null || beacons == null) {
            return;
        }
        mapLayout.addBeacons(beacons);
    }

    /**
     * 添加一个信标显示在地图界面
     * @param beacon
     */
    public void addBeacon(BeaconView beacon) throws InstallViewException {
        if (mapLayout == null || beacon == null) {
            return;
        }
        mapLayout.addBeacon(beacon);
    }

    /**
     * 重置地图界面到初始状态
     */
    public void reset() {
        // Order: clear drag and pinch state, return scale to 1, remove all beacons, then animate
        // the map back to x=y=0 over 300ms. minScale and maxScale are left as they are.
        lastRawX = -1;
        lastRawY = -1;
        gestureScale = 1;
        scaling = false;
        //重置缩放
        animateScale(1);
        //清空所有点位
        mapLayout.removeAllBeacons();
        //移动到中点
        moveToCenter();
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int fingerCount = event.getPointerCount();

		// ACTION_MASK removes the pointer-index bits, so only the action type is compared.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && 1 == fingerCount && !scaling) {
            //记录手指的初始位置
			float x = event.getRawX();
			float y = event.getRawY();
			lastRawX = x;
            lastRawY = y;
		} else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && 1 == fingerCount && !scaling) {
            //手指移动操作
			float x = event.getRawX();
			float y = event.getRawY();

			float deltaX = x - lastRawX;
			float deltaY = y - lastRawY;
            float mapX = mapLayout.getX();
            float mapY = mapLayout.getY();
            float absX  = getAbsoluteX();
            float absY  = getAbsoluteY();
			float mapXCord = mapX + deltaX;
            float mapYCord = mapY + deltaY;

            // animData gives the map's on-screen rectangle at the current scale. diffX/diffY are
            // how far that scaled edge sits from the translation x/y.
            MapAnimData animData = mapLayout.getAnimData(scale, absX, absY);
            float mapLeft = animData.absMapX;
            float mapTop = animData.absMapY;
            float mapRight = mapLeft + animData.absMapWidth;
            float mapBottom = mapTop + animData.absMapHeight;
            float diffX = mapLeft - mapX;
            float diffY = mapTop - mapY;

            //判断是否到达移动边界
            boolean bHDock = false, bVDock = false;
            // Moving right after the left edge has reached centreX snaps x to centreX-diffX, which
            // keeps the edge on the centre. Example: centreX 540, mapX 100, mapLeft 560 gives
            // diffX 460, new x 80, and the edge stays at 540.
            if(deltaX > 0 && mapLeft >= centerX) {
                //手指方向向右
                mapLayout.setX(centerX - diffX);
                bHDock = true;
            } else if(deltaX <= 0 && mapRight <= centerX) {
                //手指方向向左
                mapLayout.setX(centerX - mapLayout.getWidth() + diffX);
                bHDock = true;
            }

            if (deltaY > 0 && mapTop >= centerY) {
                //手指方向向下
                mapLayout.setY(centerY - diffY);
                bVDock = true;
            } else if(deltaY <= 0 && mapBottom <= centerY) {
                //手指方向向上
                mapLayout.setY(centerY - mapLayout.getHeight() + diffY);
                bVDock = true;
            }

            //绘制移动动作 到边界则不继续移动
            AnimatorSet animDrag = new AnimatorSet();
            animDrag.addListener(animationListener);

            // A docked axis keeps its snapped value, and the other axis moves by its delta.
            if (!bHDock && !bVDock) {
                //水平和垂直方向上都可以移动
                ObjectAnimator animHdrag = ObjectAnimator.ofFloat(this.mapLayout, "x", mapX, mapXCord);
                ObjectAnimator animVdrag = ObjectAnimator.ofFloat(this.mapLayout, "y", mapY, mapYCord);
                animDrag.playTogether(animHdrag, animVdrag);
                animDrag.setDuration(0);
                animDrag.start();
            } else if(bHDock && !bVDock) {
                //仅仅可以在垂直方向移动
                ObjectAnimator animVdrag = ObjectAnimator.ofFloat(this.mapLayout, "y", mapY, mapYCord);
                animDrag.playTogether(animVdrag);
                animDrag.setDuration(0);
                animDrag.start();
            } else if(!bHDock && bVDock) {
                //仅仅可以在水平方向移动
                ObjectAnimator animHdrag = ObjectAnimator.ofFloat(this.mapLayout, "x", mapX, mapXCord);
                animDrag.playTogether(animHdrag);
                animDrag.setDuration(0);
                animDrag.start();
            } else {
                //水平方向和垂直方向都无法移动 重新计算一次缩放
                mapLayout.calculateScale(scale, getAbsoluteX(), getAbsoluteY());
            }

			// Updated after every move, docked or not, so the next delta is measured from this
			// event.
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
		} else {
			// Multi-finger events, events during scaling and every other action go to the
			// detector. Panning resumes at the next single-finger DOWN after scaling is cleared.
			scaleDetector.onTouchEvent(event);
			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && 1 == fingerCount) {
				scaling = false;
            }
        }
		// Always consuming the event keeps the rest of the gesture coming to this layout.
		return true;
	}

	/**
	 * Does not clamp; callers do that. Zero duration applies end at once, and scale is set
	 * straight away, so the next reader of scale sees end.
	 */
	private void animateScale(float end) {
        //缩放再缩放的动画处理 防止动画防止跳跃
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this.mapLayout, "scaleX", scale, end);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this.mapLayout, "scaleY", scale, end);
        AnimatorSet animDrag = new AnimatorSet();
        animDrag.addListener(animationListener);
        animDrag.playTogether(animScaleX, animScaleY);
        animDrag.setDuration(0);
        animDrag.start();
        scale = end;
        return;
	}

    /**
     * Attached to drag and scale animations only; moveToCenter uses none. The recomputed result is
     * discarded here.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            //重新计算一次缩放
            mapLayout.calculateScale(scale, getAbsoluteX(), getAbsoluteY());
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector gestureDetector) {
			// The factor is the ratio since the previous event, so it multiplies. Example: 1.2 ×
			// 1.1 = 1.32, then clamped to minScale..maxScale.
			float dlt = gestureDetector.getScaleFactor();
            gestureScale *= dlt;
			gestureScale = Math.max(minScale, Math.min(gestureScale, maxScale));
            animateScale(gestureScale);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector gestureDetector) {
			// Returning true accepts the gesture so onScale calls follow.
			scaling = true;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector gestureDetector) {
		}
	}

    /**
     * 增大地图大小
     * @return true-有效操作,false-无效，已经到达最大值
     */
    public boolean zoomUp() {
        // Only the starting value is checked, so a 0.1 step can end past maxScale: 1.95 with max 2
        // becomes 2.05.
        if (scale >= maxScale) {
            return false;
        }

        //animateScale会同步更新scale
        animateScale(scale + 0.1f);
        return true;
    }

    /**
     * 缩小地图大小
     * @return true-有效操作,false-无效,已经到达最小值
     */
    public boolean zoomDown() {
        // Same rule downward: 0.55 with min 0.5 becomes 0.45.
        if (scale <= minScale) {
            return false;
        }

        //animateScale会同步更新scale
        animateScale(scale - 0.1f);
        return true;
    }

    /**
     * 地图中心当前所在位置移动回layout的中心点
     */
    public void moveToCenter() {
        if(this.mapLayout != null) {
            // Animates the translation back to x=y=0, the container's laid-out position, and does
            // not trigger the listener's recomputation.
            ObjectAnimator animHdrag = ObjectAnimator.ofFloat(this.mapLayout, "x", mapLayout.getX(), 0);
            ObjectAnimator animVdrag = ObjectAnimator.ofFloat(this.mapLayout, "y", mapLayout.getY(), 0);
            AnimatorSet animDrag = new AnimatorSet();
            animDrag.playTogether(animHdrag, animVdrag);
            animDrag.setDuration(300);
            animDrag.start();
        }
    }

    /**
     * Left edge on screen after scaling about the pivot. Example: x 0, pivotX 500, left 0, scale 2
     * gives 500 - 2×500 = -500.
     */
    private float getAbsoluteX() {
        float centerX = mapLayout.getX() + mapLayout.getPivotX();
        float absX = centerX - (scale * (mapLayout.getPivotX() - mapLayout.getLeft()));
        return absX;
    }

    /**
     * Same calculation for the top edge, using pivotY and getTop.
     */
    private float getAbsoluteY() {
        float centerY = mapLayout.getY() + mapLayout.getPivotY();
        float absY = centerY - (scale * (mapLayout.getPivotY() - mapLayout.getTop()));
        return absY;
    }

    /**
     * 获取当前位置安装到地图模型上的位置信息
     */
    public MapPositionData getInstallPosition() {
        // Null when there is no container. The layout centre is passed because the marker sits
        // there.
        return mapLayout == null ? null :
                mapLayout.calculatePosition(centerX, centerY, scale, getAbsoluteX(), getAbsoluteY());
    }

    /**
     * 重新设置安装在地图上的信标的图像
     * @param beaconViewID
     * @param bmpLocated
     */
    public void replaceBeaconImageBitmap(int beaconViewID, Bitmap bmpLocated){
        // Only forwards the call when the container exists.
        if (this.mapLayout != null) {
            mapLayout.replaceBeaconImageBitmap(beaconViewID, bmpLocated);
        }
    }

    /**
     * 批量重新设置安装在地图上的信标位图
     * @param bmpLocated
     */
    public void resetBeaconImageBitmap(Bitmap bmpLocated) {
        // Forwards one bitmap for the container to apply to its beacons.
        if (this.mapLayout != null) {
            this.mapLayout.resetBeaconImageBitmap(bmpLocated);
        }
    }
}
