package org.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement of xUtils 3's DbManager, written from the app's callers: a tiny ORM
 * over android.database.sqlite for classes annotated with @Table and @Column. Every value goes
 * into the SQL as a parameter.
 */
public final class DbManager {

    private final SQLiteDatabase database;
    /** Entity classes whose table has been checked or created in this database. */
    private final Map<Class<?>, Entity> tables = new HashMap<>();

    DbManager(DaoConfig config) {
        database = x.app().openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            // With no listener, the old tables are kept here, while xUtils drops the whole
            // database instead.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            database.setVersion(config.dbVersion);
        }
    }

    public <T> Selector<T> selector(Class<T> entityType) {
        return new Selector<>(entityType);
    }

    /** Inserts the entity, or each entity of a List, letting SQLite choose new ids. */
    public void save(Object entity) throws DbException {
        List<?> entities = entity instanceof List ? (List<?>) entity : Arrays.asList(entity);
        database.beginTransaction();
        try {
            for (Object item : entities) {
                insert(item);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Inserts the entity and writes the generated id back into its id field. */
    public void saveBindingId(Object entity) throws DbException {
        long id = insert(entity);
        try {
            entity(entity.getClass()).id.set(entity, id);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Writes the named columns (all columns when none are named) of the row with the entity's id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Entity e = entity(entity.getClass());
        try {
            database.update(quote(e.name), values(e, entity, updateColumnNames),
                    quote(column(e.id)) + " = ?", new String[]{String.valueOf(e.id.get(entity))});
        } catch (SQLException | IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        Entity e = entity(entity.getClass());
        try {
            database.delete(quote(e.name), quote(column(e.id)) + " = ?",
                    new String[]{String.valueOf(e.id.get(entity))});
        } catch (SQLException | IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    /** Deletes every row of the entity type's table. */
    public void delete(Class<?> entityType) throws DbException {
        Entity e = entity(entityType);
        try {
            database.delete(quote(e.name), null, null);
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + quote(entityType.getAnnotation(Table.class).name()));
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
        tables.remove(entityType);
    }

    private long insert(Object entity) throws DbException {
        Entity e = entity(entity.getClass());
        try {
            return database.insertOrThrow(quote(e.name), null, values(e, entity));
        } catch (SQLException | IllegalAccessException ex) {
            throw new DbException(ex);
        }
    }

    /** The mapping of an entity class, creating its table (and running onCreated) when missing. */
    private synchronized Entity entity(Class<?> type) throws DbException {
        Entity e = tables.get(type);
        if (e != null) {
            return e;
        }
        e = new Entity(type);
        try (Cursor c = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{e.name})) {
            if (!c.moveToFirst()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(e.name)).append(" (")
                        .append(quote(column(e.id))).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : e.fields) {
                    if (f != e.id) {
                        sql.append(", ").append(quote(column(f))).append(' ')
                                .append(ColumnConverterFactory.getColumnConverter(f.getType()).getColumnDbType());
                    }
                }
                database.beginTransaction();
                try {
                    database.execSQL(sql.append(')').toString());
                    if (!e.onCreated.isEmpty()) {
                        database.execSQL(e.onCreated);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
        tables.put(type, e);
        return e;
    }

    private static ContentValues values(Entity e, Object entity, String... onlyColumns) throws IllegalAccessException {
        List<String> only = onlyColumns == null ? null : Arrays.asList(onlyColumns);
        ContentValues values = new ContentValues();
        for (Field f : e.fields) {
            String name = column(f);
            if (f == e.id || (only != null && !only.isEmpty() && !only.contains(name))) {
                continue;
            }
            Object value = f.get(entity);
            value = value == null ? null : ColumnConverterFactory.getColumnConverter(f.getType()).fieldValue2DbValue(value);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    /** The table name, onCreated SQL, @Column fields and id field of one entity class. */
    private static final class Entity {
        final String name;
        final String onCreated;
        final List<Field> fields = new ArrayList<>();
        final Constructor<?> constructor;
        Field id;

        Entity(Class<?> type) throws DbException {
            Table table = type.getAnnotation(Table.class);
            name = table.name();
            onCreated = table.onCreated();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    Column column = f.getAnnotation(Column.class);
                    if (column != null) {
                        f.setAccessible(true);
                        fields.add(f);
                        if (column.isId()) {
                            id = f;
                        }
                    }
                }
            }
            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException ex) {
                throw new DbException(ex);
            }
        }
    }

    /** A query on one entity type: conditions joined by AND, then findFirst or findAll. */
    public final class Selector<T> {
        private final Class<T> type;
        private final StringBuilder where = new StringBuilder();
        private final List<String> args = new ArrayList<>();

        Selector(Class<T> type) {
            this.type = type;
        }

        public Selector<T> where(String columnName, String op, Object value) {
            return and(columnName, op, value);
        }

        /** A null value matches by IS NULL for "=" and IS NOT NULL otherwise. */
        public Selector<T> and(String columnName, String op, Object value) {
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(columnName)).append(' ');
            if (value == null) {
                where.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
            } else {
                // IN and BETWEEN take no list of values here, unlike xUtils's WhereBuilder; the
                // value is bound as one parameter.
                Class<?> valueType = value instanceof Enum ? ((Enum<?>) value).getDeclaringClass() : value.getClass();
                ColumnConverter<Object> converter = ColumnConverterFactory.getColumnConverter(valueType);
                where.append(op).append(" ?");
                args.add(String.valueOf(converter.fieldValue2DbValue(value)));
            }
            return this;
        }

        public T findFirst() throws DbException {
            List<T> result = query(" LIMIT 1");
            return result.isEmpty() ? null : result.get(0);
        }

        public List<T> findAll() throws DbException {
            return query("");
        }

        private List<T> query(String limit) throws DbException {
            Entity e = entity(type);
            List<T> result = new ArrayList<>();
            try (Cursor c = database.rawQuery("SELECT * FROM " + quote(e.name) + where + limit,
                    args.toArray(new String[0]))) {
                while (c.moveToNext()) {
                    T item = type.cast(e.constructor.newInstance());
                    for (Field f : e.fields) {
                        int index = c.getColumnIndex(column(f));
                        if (index >= 0 && !c.isNull(index)) {
                            f.set(item, ColumnConverterFactory.getColumnConverter(f.getType()).getFieldValue(c, index));
                        }
                    }
                    result.add(item);
                }
            } catch (SQLException | ReflectiveOperationException ex) {
                throw new DbException(ex);
            }
            return result;
        }
    }

    public static final class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }

        String getDbName() {
            return dbName;
        }
    }

    /** Called when the database is opened with a version other than the one stored in it. */
    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }
}
