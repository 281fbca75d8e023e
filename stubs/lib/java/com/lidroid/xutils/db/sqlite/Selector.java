/*
 * Stands in for xUtils 2.x com.lidroid.xutils.db.sqlite.Selector (not served by any registry):
 * builds "SELECT * FROM table WHERE ... ORDER BY ... LIMIT ..." for DbUtils.find*.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final List<String> orderBy = new ArrayList<String>();
	private int limit = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.add('"' + columnName + '"' + (desc ? " DESC" : ""));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Unlike xUtils, whose WhereBuilder writes the values into the SQL text, this stub leaves "?"
	 * placeholders, so toString's statement needs these arguments; null when where() was never
	 * called.
	 */
	public String[] getArgs() {
		return whereBuilder == null ? null : whereBuilder.getArgs();
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"")
				.append(DbUtils.tableName(entityType)).append('"');
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereBuilder.toString());
		}
		for (int i = 0; i < orderBy.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
		}
		if (limit > 0) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}
}
