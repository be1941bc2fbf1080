/*
 * Part of the LitePal replacement (see org.litepal.LitePal): a query built by chaining
 * where(conditions...), order(column), limit(n) and offset(n) in any order, then run by
 * find(Class) (a list, maybe empty) or findFirst(Class) (the first row or null).
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a select over the model's table from the chained settings, runs it on LitePal's database
 * and turns each row into a model through Mapping; findFirst always asks for one row, ignoring
 * limit.
 */
public class ClusterQuery {

    private String[] conditions;
    private String orderBy;
    private int limit = -1;
    private int offset = -1;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return run(modelClass, limit);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = run(modelClass, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> run(Class<T> modelClass, int rowLimit) {
        StringBuilder sql = new StringBuilder("select * from ").append(Mapping.tableName(modelClass));
        String where = DataSupport.whereClause(conditions);
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" where ").append(where);
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sql.append(" order by ").append(orderBy);
        }
        if (rowLimit >= 0 || offset > 0) {
            sql.append(" limit ").append(rowLimit >= 0 ? rowLimit : -1);
            if (offset > 0) {
                sql.append(" offset ").append(offset);
            }
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().rawQuery(sql.toString(), DataSupport.whereArgs(conditions))) {
            while (c.moveToNext()) {
                result.add(Mapping.fromCursor(modelClass, c));
            }
        }
        return result;
    }
}
