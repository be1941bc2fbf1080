/*
 * Stand-in for ShareSDK (cn.sharesdk, a sharing service). It answers as a phone would: a platform's
 * client is valid only when its app is installed (PackageManager, through the context given to
 * com.mob.MobSDK.init; false before init), and a share hands its content to that app (see
 * cn.sharesdk.onekeyshare.OnekeyShare). A platform: its name and its client app's package.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

public abstract class Platform {

    /** The action number a share reports to PlatformActionListener. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    /** The package of the app that shares to this platform. */
    public String getClientPackage() {
        return clientPackage;
    }

    public boolean isClientValid() {
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
