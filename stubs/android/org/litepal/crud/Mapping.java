/*
 * Part of the LitePal replacement (see org.litepal.LitePal): how a DataSupport subclass maps to its
 * table. Not a LitePal API; DataSupport, ClusterQuery and LitePal share it.
 *
 * Table: the class's simple name. Columns: the fields of the class and its superclasses below
 * DataSupport, except static ones, whose type is int, long, short, boolean (stored 0/1), float,
 * double, a box of one of these, or String; fields of other types are not stored. A field named
 * "id" is the row id, not a column of its own.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns model objects into ContentValues and cursor rows back into objects by reflection over
 * columnFields, which lists superclass fields before subclass ones. values stores booleans as 1 or
 * 0 and, with skipDefaults, drops null, false and zero, so updateAll leaves those columns
 * untouched. fromCursor needs a no-argument constructor, skips fields that have no column of that
 * name, leaves a primitive at its default on SQL null, and throws when the row has no id column.
 * setId writes baseObjId and also any int or long id field.
 */
public final class Mapping {

    private Mapping() {
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName();
    }

    /** The stored fields of a model class, superclass fields first. */
    public static List<Field> columnFields(Class<?> type) {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || columnType(f) == null
                        || "id".equalsIgnoreCase(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The SQLite type of a field's column, or null for a field that is not stored. */
    public static String columnType(Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class) {
            return "text";
        }
        return null;
    }

    /** The model's field named "id", if it declares one of type int or long. */
    static Field idField(Class<?> type) {
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ("id".equalsIgnoreCase(f.getName()) && !Modifier.isStatic(f.getModifiers())
                        && (f.getType() == long.class || f.getType() == int.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** The fields' values; with skipDefaults, only those not at Java's default (0, false, null). */
    static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : columnFields(model.getClass())) {
                Object value = f.get(model);
                if (skipDefaults && isDefault(value)) {
                    continue;
                }
                String name = f.getName();
                if (value == null) {
                    v.putNull(name);
                } else if (value instanceof Boolean) {
                    v.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short) {
                    v.put(name, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    v.put(name, (Long) value);
                } else if (value instanceof Float) {
                    v.put(name, (Float) value);
                } else if (value instanceof Double) {
                    v.put(name, (Double) value);
                } else {
                    v.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static boolean isDefault(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        if (value instanceof Float) {
            return ((Float) value) == 0f;
        }
        if (value instanceof Double) {
            return ((Double) value) == 0d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() == 0L;
        }
        return false;
    }

    /** A new model object holding the cursor's current row. */
    static <T> T fromCursor(Class<T> type, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : columnFields(type)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, c.getShort(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, c.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(model, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, c.getDouble(i));
                } else {
                    f.set(model, c.getString(i));
                }
            }
            long id = c.getLong(c.getColumnIndexOrThrow("id"));
            setId(model, id);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + type.getName() + " from a row", e);
        }
    }

    static void setId(Object model, long id) {
        ((DataSupport) model).baseObjId = id;
        Field idField = idField(model.getClass());
        if (idField != null) {
            try {
                if (idField.getType() == int.class) {
                    idField.setInt(model, (int) id);
                } else {
                    idField.setLong(model, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
