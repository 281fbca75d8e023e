/*
 * Stands in for xUtils 2.x com.lidroid.xutils.exception.DbException (not served by any registry):
 * thrown by DbUtils when SQLite or the entity mapping fails.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
