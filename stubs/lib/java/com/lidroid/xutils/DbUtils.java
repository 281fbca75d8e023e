/*
 * Stands in for xUtils 2.x com.lidroid.xutils.DbUtils (not served by any registry): keeps entity
 * objects in Android SQLite. A class is one table (@Table name), each non-static field a column of
 * the same name (the entities have String, int and long fields), and an int/long field "id" the
 * autoincrement key. Values are bound as parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Each read or write looks up its table by class first. Deletes and updates quietly skip a missing
 * table, reads give null or 0, and only save creates it. Only save runs inside a transaction, and
 * only after configAllowTransaction(true).
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	private boolean allowTransaction = false;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or creates) the database; when the stored version differs from dbVersion, an existing
	 * database is handed to the listener before the new version is recorded.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// With a null listener the stub leaves the old tables in place, unlike xUtils, which
			// drops every table before recording the new version.
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	// ---------------------------------------------------------------- write

	public void save(Object entity) throws DbException {
		try {
			begin();
			createTableIfNotExist(entity.getClass());
			insert(entity);
			commit();
		} finally {
			end();
		}
	}

	/** Writes every column of the entity into the row with its id. */
	public void update(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableIsExist(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("UPDATE \"").append(tableName(type)).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (!f.equals(id)) {
				sql.append(args.isEmpty() ? "" : ", ").append('"').append(f.getName()).append("\"=?");
				args.add(get(f, entity));
			}
		}
		sql.append(" WHERE \"").append(id.getName()).append("\"=?");
		args.add(get(id, entity));
		exec(sql.toString(), args.toArray());
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		Field id = idField(entity.getClass());
		deleteById(entity.getClass(), get(id, entity));
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		exec("DELETE FROM \"" + tableName(entityType) + "\" WHERE \"" + idField(entityType).getName()
				+ "\"=?", new Object[] { idValue });
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		exec("DELETE FROM \"" + tableName(entityType) + "\" WHERE " + whereBuilder, whereBuilder.getArgs());
	}

	// ---------------------------------------------------------------- read

	/** The first row the selector finds, or null (also when the table does not exist yet). */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = findAll(selector.limit(1));
		return list == null || list.isEmpty() ? null : (T) list.get(0);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	/** Every row the selector finds, or null when the table does not exist yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		if (!tableIsExist(type)) {
			return null;
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toString(), selector.getArgs());
			List<Field> fields = columns(type);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0) {
						f.set(entity, fromCursor(cursor, index, f.getType()));
					}
				}
				result.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public long count(Class<?> entityType) throws DbException {
		if (!tableIsExist(entityType)) {
			return 0;
		}
		Cursor cursor = execQuery("SELECT COUNT(*) FROM \"" + tableName(entityType) + "\"");
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { tableName(entityType) });
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ---------------------------------------------------------------- raw SQL

	public void execNonQuery(String sql) throws DbException {
		exec(sql, new Object[0]);
	}

	public Cursor execQuery(String sql) throws DbException {
		try {
			return database.rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- mapping

	/** The @Table name, or the class name with '.' as '_' when it has none. */
	public static String tableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		return entityType.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field f : columns(type)) {
			// Only the field name marks the key in this stub, whereas xUtils also takes a field
			// carrying its @Id annotation.
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		throw new DbException(new IllegalArgumentException(type.getName() + " has no id field"));
	}

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (tableIsExist(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type))
				.append("\" ( \"").append(id.getName()).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			if (!f.equals(id)) {
				sql.append(", \"").append(f.getName()).append("\" ")
						.append(f.getType().isPrimitive() ? "INTEGER" : "TEXT");
			}
		}
		execNonQuery(sql.append(" )").toString());
	}

	/** Inserts the entity as a new row and sets the row's id on it. */
	private void insert(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		Field id = idField(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (!f.equals(id)) {
				names.append(args.isEmpty() ? "" : ", ").append('"').append(f.getName()).append('"');
				marks.append(args.isEmpty() ? "?" : ", ?");
				args.add(get(f, entity));
			}
		}
		exec("INSERT INTO \"" + tableName(type) + "\" (" + names + ") VALUES (" + marks + ")",
				args.toArray());
		// Writing the new row id back onto the entity goes beyond xUtils save, which leaves the id
		// unset; there only saveBindingId binds it.
		Cursor cursor = execQuery("SELECT last_insert_rowid()");
		try {
			if (cursor.moveToFirst()) {
				long rowId = cursor.getLong(0);
				if (id.getType() == int.class || id.getType() == Integer.class) {
					id.set(entity, (int) rowId);
				} else {
					id.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			cursor.close();
		}
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object fromCursor(Cursor cursor, int index, Class<?> t) {
		if (t == int.class) {
			return cursor.getInt(index);
		}
		if (t == long.class) {
			return cursor.getLong(index);
		}
		// Any field type other than int and long is read as text, so setting a boolean, double or
		// boxed-number field fails with a DbException; xUtils converts such types through its
		// column converters.
		return cursor.getString(index);
	}

	// ---------------------------------------------------------------- statements and transactions

	private void exec(String sql, Object[] args) throws DbException {
		try {
			database.execSQL(sql, args == null ? new Object[0] : args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void begin() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void commit() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}
}
