package com.wellevia.beacoolwidgetlib.install.utils;

/**
 * 地图动画的数据<br>
 * 主要是地图缩放的过程中需要的字段<br>
 * 用于打点动画，或者BeaconView的平移
 */

public class MapAnimData {
    //地图的平移动画数据
    //键的命名中，abs*代表"absolute"*的意思。“绝对坐标”。
    //含有abs的字段，都使用的是绝对坐标
    //比如左上角为原点
    public float absMapX = 0;
    //比如左上角为原点
    public float absMapY = 0;
    /**
     * Size of the map after fit and zoom scaling, in pixels.
     */
    public float absMapWidth = 0;
    public float absMapHeight = 0;

}
