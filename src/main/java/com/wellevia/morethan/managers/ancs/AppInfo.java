/*
 * Holds the display data of one installed app: icon, name, version, package name, whether it is a
 * user app, and whether it needs an alarm. Values are set through the constructors or the setters
 * and read back through matching getters.
 */
package com.wellevia.morethan.managers.ancs;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private Drawable icon;
    private String name;
    private String version;
    private String packageName;
    private boolean userApp;
    /**
     * Off unless set through setNeedAlarm; no constructor takes it.
     */
    private boolean needAlarm = false;


    public AppInfo() {
        super();
    }

    public AppInfo(Drawable app_icon, String app_name, String app_version, String packagename, boolean isUserApp) {
        super();
        this.icon = app_icon;
        this.name = app_name;
        this.version = app_version;
        this.packageName = packagename;
        this.userApp = isUserApp;
    }

    /**
     * Leaves userApp false.
     */
    public AppInfo(Drawable app_icon, String app_name, String app_version, String packagename) {
        this(app_icon, app_name, app_version, packagename, false);
    }

    /**
     * Accessor names differ from field names: getApp_icon reads icon and getPackagename reads
     * packageName.
     */
    public Drawable getApp_icon() {
        return icon;
    }

    public void setApp_icon(Drawable app_icon) {
        this.icon = app_icon;
    }

    public String getApp_name() {
        return name;
    }

    public void setApp_name(String app_name) {
        this.name = app_name;
    }

    public String getApp_version() {
        return version;
    }

    public void setApp_version(String app_version) {
        this.version = app_version;
    }

    public String getPackagename() {
        return packageName;
    }

    public void setPackagename(String packagename) {
        this.packageName = packagename;
    }

    public boolean isUserApp() {
        return userApp;
    }

    public void setUserApp(boolean isUserApp) {
        this.userApp = isUserApp;
    }

    public boolean isNeedAlarm() {
        return needAlarm;
    }

    public void setNeedAlarm(boolean needAlarm) {
        this.needAlarm = needAlarm;
    }

    @Override
    public String toString() {
        // needAlarm is not part of the text, and the icon prints through the Drawable's own
        // toString.
        return "AppInfo [app_icon=" + icon + ", app_name=" + name + ", app_version=" + version + ", packagename=" + packageName + ", isUserApp=" + userApp + "]";
    }

}
