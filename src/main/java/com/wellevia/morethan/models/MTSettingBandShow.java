/*
 * Plain bean for one entry of the band display-screen settings, holding an icon resource id, a
 * name and value string, a screen id and a chosen flag, with getters and setters and no other
 * logic.
 */
package com.wellevia.morethan.models;

/**
 * 手环显示界面设置
 */
public class MTSettingBandShow {
    private int leftSrcId;//界面图标
    private String name;//名字
    private String value;//值
    private int screenId;
    private boolean chosed;

    public int getLeftSrcId() {
        return leftSrcId;
    }

    public void setLeftSrcId(int leftSrcId) {
        this.leftSrcId = leftSrcId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChosed() {
        return chosed;
    }

    public void setChosed(boolean chosed) {
        this.chosed = chosed;
    }

    public int getScreen_id() {
        return screenId;
    }

    public void setScreen_id(int screen_id) {
        this.screenId = screen_id;
    }
}
