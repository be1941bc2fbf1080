package com.wellevia.beacoolwidgetlib.locate.listener;

/**
 * 信标定位控件监听接口
 * 
 */
public interface BeaconLocSurfaceViewListener{

    /**
     * 强制切换定位模式
     */
    void onForceChangeLocType();

    /**
     * surfaceView创建完成，可以开始图片绘制
     */
    void onSurfaceCreate();

    /**
     * surfaceView销毁，请停止所有图片绘制
     */
    void onSurfaceDestory();
}
