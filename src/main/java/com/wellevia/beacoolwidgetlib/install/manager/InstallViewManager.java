/*
 * Process-wide singleton that fronts one InstallViewLayout: getManager creates it once, init
 * attaches the layout, and every other method forwards to that layout. Until init succeeds, each
 * call does nothing and returns false, null or nothing. setMap also keeps the map's original size
 * and scale, and can reset the layout after the new map is set.
 */
package com.wellevia.beacoolwidgetlib.install.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.wellevia.beacoolwidgetlib.exception.InstallViewException;
import com.wellevia.beacoolwidgetlib.install.utils.MapPositionData;
import com.wellevia.beacoolwidgetlib.install.widgets.BeaconView;
import com.wellevia.beacoolwidgetlib.install.widgets.InstallViewLayout;

import java.util.ArrayList;

public class InstallViewManager
{
    /**
     * Created lazily on first getManager call without synchronization.
     */
    private static InstallViewManager instance;
    private Context context;

    private InstallViewLayout layout;

    // 原始地图宽度
    private int mapWidth = 0;
    // 原始地图高度
    private int mapHeight = 0;
    // 现有比例尺
    private float mapScale = 0f;

    private InstallViewManager(Context context)
    {
        this.context = context;
    }

    public static InstallViewManager getManager(Context context)
    {
        // Only the first call's Context is kept; later contexts are ignored.
        if(null == instance)
        {
            instance = new InstallViewManager(context);
        }

        return instance;
    }

    /**
     * A null layout returns false and keeps any layout attached earlier; a non-null one replaces
     * it.
     */
    public boolean init(InstallViewLayout layout)
    {
        if(null == layout)
        {
            return false;
        }

        this.layout = layout;
        return true;
    }

    /**
     * Rejects a missing layout or a non-positive size or scale without changing the stored fields.
     */
    public boolean setMap(Bitmap map, int mapWidth, int mapHeight, float scale, boolean isReset)
    {
        if(layout == null || mapWidth <= 0 || mapHeight <= 0 || scale <= 0)
        {
            return false;
        }

        // These are stored before the layout call, so they stay even if the layout returns false.
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapScale = scale;

        boolean isSuccess = layout.setMap(map, mapWidth, mapHeight, scale);
        // The reset runs whatever the layout returned from setMap.
        if(isReset)
        {
            layout.reset();
        }

        return isSuccess;
    }

    public boolean setLocStarIcon(Bitmap iconImage)
    {
        if(layout == null)
        {
            return false;
        }

        return layout.setLocStarIcon(iconImage);
    }

    public void switchShowLocStar(boolean isShow)
    {
        if(layout == null)
        {
            return;
        }

        layout.switchShowLocStar(isShow);
    }

    public MapPositionData getInstallPosition()
    {
        if(layout == null)
        {
            return null;
        }

        return layout.getInstallPosition();
    }

    public void clearAllPreinstallBeacon()
    {
        if(layout == null)
        {
            return;
        }

        layout.clearAllPreinstallBeacon();
    }

    public void clearAllInstalledBeacon()
    {
        if(layout == null)
        {
            return;
        }

        layout.clearAllInstalledBeacon();
    }

    public void clearAllBeacon()
    {
        if(layout == null)
        {
            return;
        }

        layout.clearAllBeacon();
    }

    public void deleteBeacon(int beaconViewId)
    {
        if(layout == null)
        {
            return;
        }

        layout.deleteBeacon(beaconViewId);
    }

    /**
     * Example: limitCount 10 becomes 20, 500 becomes 200, and 80 stays 80.
     */
    public void addBeacons(ArrayList<BeaconView> list, int limitCount) throws InstallViewException
    {
        if(layout == null || list == null)
        {
            return;
        }

        // 信标视图尺寸限制在20到200之间
        int limit = Math.min(200, Math.max(20, limitCount));

        layout.addBeacons(list, limit);
    }

    /**
     * Passes no limit, so the layout decides the size.
     */
    public void addBeacons(ArrayList<BeaconView> list) throws InstallViewException
    {
        if(layout == null || list == null)
        {
            return;
        }

        layout.addBeacons(list);
    }

    public void addBeacon(BeaconView beaconView) throws InstallViewException
    {
        if(layout == null || beaconView == null)
        {
            return;
        }

        layout.addBeacon(beaconView);
    }

    /**
     * Neither the id nor the bitmap is checked here; both go to the layout as given.
     */
    public void replaceBeaconImage(int beaconId, Bitmap bitmap)
    {
        if(layout == null)
        {
            return;
        }

        layout.replaceBeaconImageBitmap(beaconId, bitmap);
    }

    public void resetBeaconImageBitmap(Bitmap bitmap)
    {
        if(layout == null)
        {
            return;
        }

        layout.resetBeaconImageBitmap(bitmap);
    }
}
