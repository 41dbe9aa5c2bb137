/*
 * Stand-in for org.litepal.LitePal of the LitePal library.
 * This is a stand-in: it maps each model class (a subclass of LitePalSupport with a no-arg
 * constructor) to a table of the same name in an SQLite database of the application. Columns
 * come from the model's fields: String as TEXT, int/long/short/byte/boolean as INTEGER,
 * float/double as REAL, plus an "id" primary key. A table is created on first use. Values are
 * always passed to SQLite as parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static final String DATABASE_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    /**
     * Must be called once, from the Application, before any other call.
     */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        database = null;
        createdTables.clear();
    }

    /**
     * Every row of the model's table, in insertion order, as new instances.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = tableFor(modelClass);
        List<Field> fields = columnFields(modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(tableName(modelClass), null, null, null, null, null, "id");
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field field : fields)
                    readField(cursor, field, item);
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + modelClass.getName() + " rows", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Deletes the model's rows that match conditions[0], a where clause with ? placeholders
     * whose values are the rest of conditions. With no conditions every row is deleted.
     * Returns the number of rows deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = tableFor(modelClass);
        String where = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return db.delete(tableName(modelClass), where, args);
    }

    /**
     * Used by LitePalSupport.save(). Returns false when SQLite refuses the row.
     */
    public static synchronized boolean insert(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = tableFor(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(modelClass))
                putField(values, field, model);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot read " + modelClass.getName() + " fields", e);
        }
        return db.insert(tableName(modelClass), null, values) != -1;
    }

    private static SQLiteDatabase tableFor(Class<?> modelClass) {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        if (!createdTables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique())
                    sql.append(" UNIQUE");
            }
            sql.append(')');
            database.execSQL(sql.toString());
            createdTables.add(modelClass);
        }
        return database;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /**
     * The fields of the class and its superclasses below LitePalSupport that have a column type,
     * leaving out static and transient ones.
     */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
                    continue;
                if (sqlType(field.getType()) == null)
                    continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class)
            return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class)
            return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class)
            return "REAL";
        return null;
    }

    private static void putField(ContentValues values, Field field, Object model) throws IllegalAccessException {
        String name = field.getName();
        Object value = field.get(model);
        if (value == null) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && !column.defaultValue().isEmpty())
                values.put(name, column.defaultValue());
            else
                values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, ((Number) value).longValue());
        }
    }

    private static void readField(Cursor cursor, Field field, Object item) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0 || cursor.isNull(index))
            return;
        Class<?> type = field.getType();
        if (type == String.class)
            field.set(item, cursor.getString(index));
        else if (type == int.class || type == Integer.class)
            field.set(item, cursor.getInt(index));
        else if (type == long.class || type == Long.class)
            field.set(item, cursor.getLong(index));
        else if (type == short.class || type == Short.class)
            field.set(item, cursor.getShort(index));
        else if (type == byte.class || type == Byte.class)
            field.set(item, (byte) cursor.getInt(index));
        else if (type == boolean.class || type == Boolean.class)
            field.set(item, cursor.getInt(index) != 0);
        else if (type == float.class || type == Float.class)
            field.set(item, cursor.getFloat(index));
        else
            field.set(item, cursor.getDouble(index));
    }
}
