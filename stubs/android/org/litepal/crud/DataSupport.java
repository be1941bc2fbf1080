/*
 * Part of the LitePal replacement (see org.litepal.LitePal): the base class of the app's
 * Table_* models, with the members the app calls.
 *
 * - save(): a new object is inserted with all its stored fields and gets the row's id; an object
 *   that was saved or found before is written back, all fields, to its row.
 * - updateAll(conditions...): writes the fields of this object that are not at Java's default
 *   (0, 0.0, false, null) to every row the conditions select (all rows without conditions), so a
 *   field set to 0 is not written. Returns the number of rows changed.
 * - deleteAll(Class, conditions...), where(conditions...), order(column): conditions are
 *   {"sql where clause with ?", arg, arg...}, as LitePal takes them; the args are bound as
 *   parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.Arrays;

/**
 * Keeps the row id in baseObjId, which Mapping.setId fills after an insert or a read; save updates
 * the row by that id and, when no row matches, inserts again under the same id, while where and
 * order only start a ClusterQuery.
 */
public class DataSupport {

    /** The row id; 0 while the object has not been saved. */
    long baseObjId;

    /** Inserts this object, or writes it back to its row once it has one. True on success. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = Mapping.tableName(getClass());
            ContentValues values = Mapping.values(this, false);
            if (baseObjId > 0) {
                int rows = db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                if (rows > 0) {
                    return true;
                }
                values.put("id", baseObjId);
            }
            long id = db.insertOrThrow(table, "id", values);
            Mapping.setId(this, id);
            return true;
        } catch (RuntimeException e) {
            android.util.Log.e("LitePal", "save failed: " + getClass().getName(), e);
            return false;
        }
    }

    /** Writes the non-default fields of this object to the rows the conditions select. */
    public synchronized int updateAll(String... conditions) {
        ContentValues values = Mapping.values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(Mapping.tableName(getClass()), values,
                whereClause(conditions), whereArgs(conditions));
    }

    /** Deletes the rows of the model's table that the conditions select (all without conditions). */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(Mapping.tableName(modelClass),
                whereClause(conditions), whereArgs(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
