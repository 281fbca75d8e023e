/*
 * Stands in for xUtils 2.x com.lidroid.xutils.db.sqlite.WhereBuilder (not served by any registry):
 * a WHERE clause of "column op ?" terms joined by AND; the values stay bind arguments.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	private WhereBuilder append(String conj, String columnName, String op, Object value) {
		if (conj != null) {
			sql.append(' ').append(conj).append(' ');
		}
		if ("==".equals(op)) {
			op = "=";
		}
		sql.append('"').append(columnName).append('"');
		if (value == null) {
			// as in xUtils: "= null" means IS NULL
			sql.append(" IS NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	/** The bind arguments, in order, as SQLite takes them. */
	public String[] getArgs() {
		String[] out = new String[args.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = String.valueOf(args.get(i));
		}
		return out;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
