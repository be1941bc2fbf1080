/*
 * Migrates the database schema from an older version to a newer one, one version at a time.
 * onUpgrade recurses down to the step just above the old version, then applies each later step in
 * rising order through upgradeToVersion, which maps a target version to its step method. Each step
 * runs its SQL inside a transaction and reports success as a boolean, and a false result stops
 * every later step. The single instance holds no fields.
 */
package com.wellevia.morethan.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellevia.morethan.data.models.DBDate;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.data.models.DBSleep;
import com.wellevia.morethan.data.models.DBSleepDetail;
import com.wellevia.morethan.data.models.DBSport;
import com.wellevia.morethan.data.models.DBSportCurrent;
import com.wellevia.morethan.data.models.DBSportDetail;
import com.wellevia.morethan.tools.LogTool;

/*
 * Used to handle database version upgrade
 * please modify DB_VER in MTDBHelper if the database need to create or upgrade
 */
public class MTDBVersionHelper {

    private static MTDBVersionHelper instance = null;

    private MTDBVersionHelper() {

    }

    public static synchronized MTDBVersionHelper getDBVersionHelper(){
        if (instance == null){
            instance = new MTDBVersionHelper();
        }
        return instance;
    }

    /**
     * Returns false for a null database, and does nothing when newVersion is not above oldVersion,
     * so equal versions and downgrades run no step. Example: old 1, new 4 recurses to (1,3) and
     * then (1,2), which runs step 2; unwinding then runs step 3 and then step 4, each only if the
     * one before returned true.
     */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        LogTool.LogSave("MTDBVersionHelper", "onUpgrade--->oldVersion:" + oldVersion
                + " newVersion:" + newVersion);
        boolean res = false;
        if(db != null){
            res = true;
            if(newVersion > oldVersion) {
                if(newVersion - oldVersion > 1){
                    res = onUpgrade(db, oldVersion, newVersion - 1);
                }
                if(res) {
                    res = upgradeToVersion(db, newVersion);
                }
            }
        }
        return res;
    }

    /*
     * remember to modify if will upgrade too many times
     */
    private boolean upgradeToVersion(SQLiteDatabase db, int tarVer){
        // A target with no case, such as 1 or 5, leaves res false, which halts the chain in
        // onUpgrade.
        boolean res = false;
        if(db != null){
            switch (tarVer){
                case 2:
                    res = upgradeVersion2(db);
                    break;
                case 3:
                    res = upgradeVersion3(db);
                    break;
                case 4:
                    res = upgradeVersion4(db);
                    break;
            }
        }
        return res;
    }

    /**
     * Creates all eight tables, adding the two running tables that step 3 does not create; the
     * other six statements repeat step 3's.
     */
    private boolean upgradeVersion4(SQLiteDatabase db){
        LogTool.LogSave("MTDBVersionHelper", "upgradeVersion_4--->");
        boolean res = false;
        if(db != null){
            db.beginTransaction();
            db.execSQL(DBDate.CREATE_TABLE);
            db.execSQL(DBSportCurrent.CREATE_TABLE);
            db.execSQL(DBSport.CREATE_TABLE);
            db.execSQL(DBSportDetail.CREATE_TABLE);
            db.execSQL(DBSleep.CREATE_TABLE);
            db.execSQL(DBSleepDetail.CREATE_TABLE);
            db.execSQL(DBRunning.CREATE_TABLE);
            db.execSQL(DBRunningDetail.CREATE_TABLE);
            db.setTransactionSuccessful();
            db.endTransaction();
            res = true;
        }
        return res;
    }

    private boolean upgradeVersion3(SQLiteDatabase db){
        LogTool.LogSave("MTDBVersionHelper", "upgradeVersion_3--->");
        boolean res = false;
        if(db != null){
            db.beginTransaction();
            db.execSQL(DBDate.CREATE_TABLE);
            db.execSQL(DBSportCurrent.CREATE_TABLE);
            db.execSQL(DBSport.CREATE_TABLE);
            db.execSQL(DBSportDetail.CREATE_TABLE);
            db.execSQL(DBSleep.CREATE_TABLE);
            db.execSQL(DBSleepDetail.CREATE_TABLE);
            db.setTransactionSuccessful();
            db.endTransaction();
            res = true;
        }
        return res;
    }

    private boolean upgradeVersion2(SQLiteDatabase db){
        LogTool.LogSave("MTDBVersionHelper", "upgradeVersion_2--->");
        boolean res = false;
        if(db != null){
            // Used only as a list holder for the rows read before the table is dropped.
            DBSport cache = new DBSport();
            db.beginTransaction();
            // Rows are read inside the transaction in ascending date_string order, which is also
            // the order they are re-inserted in.
            Cursor cursor = db.query(DBSport.TABLE_NAME, new String[]{"*"}, null, null, null, null,
                    "date_string ASC");
            if(cursor != null){
                while(cursor.moveToNext()) {
                    String tmpDate = cursor.getString(cursor.getColumnIndex(DBSport.COL_DATE_STR));
                    int tmpType = cursor.getInt(cursor.getColumnIndex(DBSport.COL_SPORT_TYPE));
                    int tmpStep = cursor.getInt(cursor.getColumnIndex(DBSport.COL_SPORT_STEP));
                    float tmpDistance = cursor.getFloat(cursor.getColumnIndex(DBSport.COL_SPORT_DISTANCE));
                    float tmpCalorie = cursor.getFloat(cursor.getColumnIndex(DBSport.COL_SPORT_CALORIE));
                    DBSport.Data data = new DBSport.Data();
                    data.dateString = tmpDate;
                    data.sportType = tmpType;
                    data.sportStep = tmpStep;
                    data.distance = tmpDistance;
                    data.calorie = tmpCalorie;
                    cache.mData.add(data);
                }
                cursor.close();
            }
            // The drop must come after the whole table is copied into the cache, since the old
            // rows exist nowhere else afterwards; only the five columns read above survive.
            db.execSQL("DROP TABLE if exists " + DBSport.TABLE_NAME);
            db.execSQL(DBSport.CREATE_TABLE);
            // insert old data into new database
            for(DBSport.Data data : cache.mData){
                if(data != null){
                    ContentValues content = new ContentValues();
                    content.put(DBSport.COL_DATE_STR, data.dateString);
                    content.put(DBSport.COL_SPORT_TYPE, data.sportType);
                    content.put(DBSport.COL_SPORT_STEP, data.sportStep);
                    content.put(DBSport.COL_SPORT_DISTANCE, data.distance);
                    content.put(DBSport.COL_SPORT_CALORIE, data.calorie);
                    // CONFLICT_IGNORE skips a row the recreated table rejects as a conflict and
                    // returns -1 for it, so among conflicting rows the one read first stays. The
                    // null-column argument only matters for empty content, which never happens
                    // here since five columns are always put.
                    long long_res = db.insertWithOnConflict(DBSport.TABLE_NAME, "sport_tab_unknow_col",
                            content, SQLiteDatabase.CONFLICT_IGNORE);
                    LogTool.LogSave("MTDBVersionHelper", "upgradeVersion_2---> insert old data: date="
                    + data.dateString + " type=" + data.sportType);
                    if(long_res == -1){
                        LogTool.LogSave("MTDBVersionHelper", "upgradeVersion_2---> insert old data error: date="
                                + data.dateString + " type=" + data.sportType);
                    }
                }
            }
            // Commits the drop, recreate and re-inserts together, even when some inserts returned
            // -1.
            db.setTransactionSuccessful();
            db.endTransaction();
            res = true;
        }
        return res;
    }

}
