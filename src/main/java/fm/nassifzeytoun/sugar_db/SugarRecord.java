/*
 * Maps model subclasses to SQLite tables by reflection. columns() picks the stored fields, and
 * getDatabase() makes sure the table and its columns exist before any read or write. save() turns
 * fields into ContentValues and writes the row, while find() and readField() rebuild objects from
 * rows. createdTables and tablesDb are shared by all models and are tied to one database object.
 */
package fm.nassifzeytoun.sugar_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fm.nassifzeytoun.sugar_db.helper.NamingHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the stored models: one table per subclass, one column per non-static field, and an
 * INTEGER primary key column "ID" that save() fills in.
 */
public class SugarRecord {
    /**
     * Primary key column of every table.
     */
    private static final String ID = "ID";
    /**
     * Classes whose table and columns were already checked against tablesDb.
     */
    private static final Set<Class<?>> createdTables = new HashSet<>();
    private static SQLiteDatabase tablesDb;

    /**
     * transient makes columns() skip this field, so it never becomes an ordinary column. A null id
     * means the object has not been saved.
     */
    private transient Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long save() {
        SQLiteDatabase db = getDatabase(getClass());
        ContentValues values = new ContentValues();
        try {
            // Example: a boolean true, an int 5 and a float 1.5f are stored as 1, 5 and 1.5. Since
            // columns() keeps only types that sqlType maps, the last branch receives only Strings.
            for (Map.Entry<String, Field> entry : columns(getClass()).entrySet()) {
                Object value = entry.getValue().get(this);
                if (value == null)
                    values.putNull(entry.getKey());
                else if (value instanceof Boolean)
                    values.put(entry.getKey(), (Boolean) value ? 1 : 0);
                else if (value instanceof Double || value instanceof Float)
                    values.put(entry.getKey(), ((Number) value).doubleValue());
                else if (value instanceof Number)
                    values.put(entry.getKey(), ((Number) value).longValue());
                else
                    values.put(entry.getKey(), String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Without an id, SQLite assigns a new one. With an id, CONFLICT_REPLACE replaces the row
        // that has that ID, so saving the same object twice updates it instead of adding a second
        // row.
        if (id != null)
            values.put(ID, id);
        long rowId = db.insertWithOnConflict(NamingHelper.toTableName(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, and in that case id keeps its old value.
        if (rowId != -1)
            id = rowId;
        return rowId;
    }

    public static long save(Object object) {
        // Casts the argument, so an object that is not a SugarRecord throws ClassCastException.
        return ((SugarRecord) object).save();
    }

    public boolean delete() {
        if (id == null)
            return false;
        // True only when exactly one row was removed. The object's id is not cleared afterwards.
        return getDatabase(getClass()).delete(NamingHelper.toTableName(getClass()), ID + " = ?", new String[]{String.valueOf(id)}) == 1;
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null);
    }

    /**
     * Rows matching the where clause (with ? placeholders for args), in insertion order. A null
     * where clause returns every row and ignores the args.
     */
    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        Map<String, Field> columns = columns(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = getDatabase(type).query(NamingHelper.toTableName(type), null, whereClause,
                whereClause == null ? null : whereArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each model needs a no-argument constructor. Without one, the reflective failure
                // is rethrown as a RuntimeException.
                T item = type.getDeclaredConstructor().newInstance();
                ((SugarRecord) item).id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                for (Map.Entry<String, Field> entry : columns.entrySet())
                    readField(cursor, cursor.getColumnIndexOrThrow(entry.getKey()), entry.getValue(), item);
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closes the cursor even when building an item throws.
            cursor.close();
        }
        return result;
    }

    public static int deleteAll(Class<?> type) {
        return deleteAll(type, null);
    }

    public static int deleteAll(Class<?> type, String whereClause, String... whereArgs) {
        // A null clause deletes every row of the table.
        return getDatabase(type).delete(NamingHelper.toTableName(type), whereClause, whereClause == null ? null : whereArgs);
    }

    private static void readField(Cursor cursor, int index, Field field, Object target) throws IllegalAccessException {
        Class<?> t = field.getType();
        // For a NULL value, primitive fields keep their current value because null cannot be
        // assigned to them. Wrapper and String fields get null.
        if (cursor.isNull(index)) {
            if (!t.isPrimitive())
                field.set(target, null);
        } else if (t == String.class)
            field.set(target, cursor.getString(index));
        else if (t == int.class || t == Integer.class)
            field.set(target, cursor.getInt(index));
        else if (t == long.class || t == Long.class)
            field.set(target, cursor.getLong(index));
        else if (t == double.class || t == Double.class)
            field.set(target, cursor.getDouble(index));
        else if (t == float.class || t == Float.class)
            field.set(target, cursor.getFloat(index));
        else if (t == short.class || t == Short.class)
            field.set(target, cursor.getShort(index));
        else if (t == boolean.class || t == Boolean.class)
            field.set(target, cursor.getInt(index) != 0);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class)
            return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class)
            return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class)
            return "INTEGER";
        // null marks types with no column. columns() skips such fields, so a Date or List field,
        // for example, is not stored.
        return null;
    }

    /**
     * Stored fields by column name. A model's own field that would map to "ID" is stored under its
     * table-qualified name, so it does not clash with the primary key.
     */
    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<>();
        // Walks from the model up to just below SugarRecord, so inherited fields are stored as
        // well. Subclass fields are visited first.
        for (Class<?> c = type; c != null && c != SugarRecord.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic() || sqlType(field.getType()) == null)
                    continue;
                String name = NamingHelper.toSQLNameDefault(field.getName());
                if (name.equals(ID))
                    name = NamingHelper.toTableName(c) + "_" + ID;
                // When a subclass field and a superclass field give the same column name, the
                // subclass field wins because it is seen first.
                if (!columns.containsKey(name)) {
                    // Lets save and readField reach private fields.
                    field.setAccessible(true);
                    columns.put(name, field);
                }
            }
        }
        return columns;
    }

    /**
     * Creates the model's table on first use and adds any column a newer model version has.
     */
    private static SQLiteDatabase getDatabase(Class<?> type) {
        SQLiteDatabase db = SugarContext.getSugarContext().getDatabase();
        synchronized (createdTables) {
            // A closed and reopened helper hands back a new database object. The cache then starts
            // over so every table is checked again against it.
            if (db != tablesDb) {
                createdTables.clear();
                tablesDb = db;
            }
            if (createdTables.contains(type))
                return db;
            String table = NamingHelper.toTableName(type);
            Map<String, Field> columns = columns(type);
            // Runs once per class per database object. IF NOT EXISTS makes it do nothing when the
            // table is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext())
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            } finally {
                cursor.close();
            }
            // Only adds missing columns. Columns of removed or changed fields stay, and existing
            // rows hold NULL in a new column, which readField handles.
            for (Map.Entry<String, Field> entry : columns.entrySet())
                if (!existing.contains(entry.getKey()))
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + entry.getKey() + " " + sqlType(entry.getValue().getType()));
            // The class is marked only after every column was added, so if an execSQL throws, the
            // next call tries again.
            createdTables.add(type);
        }
        return db;
    }
}
