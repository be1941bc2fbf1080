/*
 * Replacement for LitePal (org.litepal), which no registry here serves: the members the app calls,
 * written from its callers, over Android's SQLite.
 *
 * LitePal.initialize(Context) keeps the application context. The database is opened on first use
 * from assets/litepal.xml:
 *   <litepal><dbname value="name"/><version value="n"/><list><mapping class="a.b.Model"/>...</list></litepal>
 * (".db" is added to a name without it). Each mapped class, a DataSupport subclass, is a table of
 * its simple name: "id integer primary key autoincrement", then one column per field of a
 * supported type (see org.litepal.crud.Mapping), named as the field. Creating the database makes
 * the tables; a higher version adds the mapped tables and columns that are missing (nothing is
 * dropped).
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.Mapping;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePal {

    private static Context appContext;
    private static Helper helper;

    private LitePal() {
    }

    /** Keeps the application context; the database opens on first use. Calling it again starts over. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The open database, made or upgraded from assets/litepal.xml on first use. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            Config config = Config.read(appContext);
            helper = new Helper(appContext, config);
        }
        return helper.getWritableDatabase();
    }

    /** assets/litepal.xml */
    static final class Config {
        String dbName;
        int version = 1;
        final List<String> classNames = new ArrayList<>();

        static Config read(Context context) {
            Config c = new Config();
            // Only dbname, version and mapping are read here; the storage and cases settings of
            // LitePal's own litepal.xml are ignored. Tables and columns therefore keep the case of
            // the class and field names, where LitePal lowers them by default.
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = p.getName();
                    if ("dbname".equals(tag)) {
                        c.dbName = p.getAttributeValue(null, "value");
                    } else if ("version".equals(tag)) {
                        c.version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(tag)) {
                        c.classNames.add(p.getAttributeValue(null, "class").trim());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml cannot be read", e);
            }
            if (c.dbName == null || c.dbName.trim().isEmpty()) {
                throw new IllegalStateException("assets/litepal.xml names no dbname");
            }
            c.dbName = c.dbName.trim();
            if (!c.dbName.endsWith(".db")) {
                c.dbName = c.dbName + ".db";
            }
            return c;
        }
    }

    static final class Helper extends SQLiteOpenHelper {
        private final Config config;

        Helper(Context context, Config config) {
            super(context, config.dbName, null, config.version);
            this.config = config;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            syncTables(db);
        }

        /**
         * An upgrade here only adds tables and columns. LitePal itself also drops, on upgrade, the
         * tables of classes taken out of the mapping list and the columns of removed fields; here
         * those stay.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            syncTables(db);
        }

        private void syncTables(SQLiteDatabase db) {
            for (String name : config.classNames) {
                Class<?> type;
                try {
                    type = Class.forName(name);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a class that does not exist: " + name, e);
                }
                String table = Mapping.tableName(type);
                List<Field> fields = Mapping.columnFields(type);
                StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                        .append(" (id integer primary key autoincrement");
                for (Field f : fields) {
                    sql.append(", ").append(f.getName()).append(' ').append(Mapping.columnType(f));
                }
                db.execSQL(sql.append(')').toString());

                Set<String> existing = new HashSet<>();
                try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
                    while (c.moveToNext()) {
                        existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                    }
                }
                for (Field f : fields) {
                    if (!existing.contains(f.getName().toLowerCase())) {
                        db.execSQL("alter table " + table + " add column " + f.getName() + ' ' + Mapping.columnType(f));
                    }
                }
            }
        }
    }
}
