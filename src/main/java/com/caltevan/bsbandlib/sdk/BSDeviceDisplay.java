/*
 * Holds a band's display layout: one screen type plus an array of screens. Each screen has an id
 * fixed at construction and a shown flag that starts false until setEnable is called.
 */
package com.caltevan.bsbandlib.sdk;

/**
 * 手环显示界面设置: a screen type and the screens, each with its id and whether it is shown.
 */
public class BSDeviceDisplay {
    private int mScreenType;
    private ScreenDisplay[] mDisplays;

    public BSDeviceDisplay(int screenType, ScreenDisplay[] displays) {
        this.mScreenType = screenType;
        // The array is stored as passed, so later changes to it or to its ScreenDisplay entries
        // show through getmDisplays.
        this.mDisplays = displays;
    }

    public int getmScreenType() {
        return mScreenType;
    }

    public ScreenDisplay[] getmDisplays() {
        return mDisplays;
    }

    public static class ScreenDisplay {
        private int id;
        private boolean enable;

        public ScreenDisplay(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }
    }
}
