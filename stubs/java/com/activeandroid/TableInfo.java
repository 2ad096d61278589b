/*
 * Stand-in for ActiveAndroid's table bookkeeping (not served): reads @Table/@Column from a Model
 * class, creates its table lazily (CREATE TABLE IF NOT EXISTS) and moves rows between SQLite and
 * model objects. Column kinds: String (TEXT), int, long, boolean (INTEGER), float (REAL).
 * Used by Model and the query classes; the app does not call it.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private final Class<? extends Model> mType;
    private final String mQuotedName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumns = new ArrayList<String>();
    private final String mCreateSql;
    private final String mSaveSql;

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mQuotedName = quote(table != null ? table.name() : type.getSimpleName());
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mQuotedName
                + " (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
        StringBuilder names = new StringBuilder("\"Id\"");
        StringBuilder marks = new StringBuilder("?");
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                mFields.add(field);
                mColumns.add(column.name());
                create.append(", ").append(quote(column.name())).append(' ').append(sqlType(field));
                names.append(", ").append(quote(column.name()));
                marks.append(", ?");
            }
        }
        mCreateSql = create.append(')').toString();
        mSaveSql = "INSERT OR REPLACE INTO " + mQuotedName + " (" + names + ") VALUES (" + marks + ")";
    }

    /** The table of a model class, created in the database if this is its first use there. */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info;
        boolean create;
        synchronized (TableInfo.class) {
            info = sInfos.get(type);
            if (info == null) {
                info = new TableInfo(type);
                sInfos.put(type, info);
            }
            create = !sCreated.contains(type);
        }
        if (create) {
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            db.execSQL(info.mCreateSql);
            // A table made inside a transaction vanishes if that transaction is rolled back,
            // so it only counts as made once it was made outside one.
            if (!db.inTransaction()) {
                synchronized (TableInfo.class) {
                    sCreated.add(type);
                }
            }
        }
        return info;
    }

    static synchronized void forgetCreatedTables() {
        sCreated.clear();
    }

    public String getQuotedName() {
        return mQuotedName;
    }

    Long save(Model model) {
        Object[] args = new Object[mFields.size() + 1];
        args[0] = model.mId;
        try {
            for (int i = 0; i < mFields.size(); i++) {
                args[i + 1] = mFields.get(i).get(model);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(mSaveSql);
        try {
            bind(statement, args);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Runs an UPDATE or DELETE statement with its arguments. */
    public void execute(String sql, Object[] args) {
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Runs a SELECT on this table and returns the rows as model objects. */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(String sql, final Object[] args) {
        SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        List<T> rows = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(factory, sql, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private Model load(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (int i = 0; i < mFields.size(); i++) {
                int index = cursor.getColumnIndex(mColumns.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = mFields.get(i);
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else if (type == float.class) {
                    field.setFloat(model, cursor.getFloat(index));
                } else if (type == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + mType.getName(), e);
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == float.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("unsupported column type " + type + " of " + field);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
