/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate when no database
 * file exists and onUpgrade when the stored version is below the requested one. A fresh database
 * gets all eight tables at once, while an existing one is brought forward step by step by the
 * shared MTDBVersionHelper.
 */
package com.wellevia.morethan.data;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellevia.morethan.data.models.DBDate;
import com.wellevia.morethan.data.models.DBRunning;
import com.wellevia.morethan.data.models.DBRunningDetail;
import com.wellevia.morethan.data.models.DBSleep;
import com.wellevia.morethan.data.models.DBSleepDetail;
import com.wellevia.morethan.data.models.DBSport;
import com.wellevia.morethan.data.models.DBSportCurrent;
import com.wellevia.morethan.data.models.DBSportDetail;
import com.wellevia.morethan.tools.LogTool;

public class MTDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "WelleviaBeaconTools.db";
    /**
     * Raising this makes the framework call onUpgrade with the stored and new versions, and
     * upgradeToVersion needs a matching case for each new number or it returns false.
     */
    private static final int DB_VER = 4;

    private static MTDBVersionHelper versionHelper = MTDBVersionHelper.getDBVersionHelper();

    public MTDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    /**
     * Lets a caller pick the file name and version instead of DB_NAME and DB_VER.
     */
    public MTDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public MTDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTool.LogSave("MTDBHelper","onCreate---> ver=" + db.getVersion());
        // Builds the current schema directly, so no upgrade step runs on a fresh install.
        db.execSQL(DBDate.CREATE_TABLE);
        db.execSQL(DBSportCurrent.CREATE_TABLE);
        db.execSQL(DBSport.CREATE_TABLE);
        db.execSQL(DBSportDetail.CREATE_TABLE);
        db.execSQL(DBSleep.CREATE_TABLE);
        db.execSQL(DBSleepDetail.CREATE_TABLE);
        db.execSQL(DBRunning.CREATE_TABLE);
        db.execSQL(DBRunningDetail.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTool.LogSave("MTDBHelper","onUpgrade--->old=" + oldVersion + " new=" + newVersion);
        versionHelper.onUpgrade(db, oldVersion, newVersion);
    }

}
