/*
 * Stand-in for jsqlite, the native SQLite/SpatiaLite binding that no registry serves: a small
 * replacement that hands on to org.xerial:sqlite-jdbc with Debian's mod_spatialite loaded.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A prepared statement. step() runs it on the first call and moves to the next row; the columns
 * are numbered from 0.
 */
public class Stmt {
	private final PreparedStatement statement;
	private ResultSet rows;
	private boolean executed;

	Stmt(PreparedStatement statement) {
		this.statement = statement;
	}

	/**
	 * @return true when a row is ready to be read
	 */
	public boolean step() throws jsqlite.Exception {
		try {
			if (!executed) {
				executed = true;
				if (statement.execute())
					rows = statement.getResultSet();
			}
			return rows != null && rows.next();
		} catch (SQLException e) {
			throw new jsqlite.Exception(e.getMessage());
		}
	}

	/**
	 * @return the column's text, or null for SQL NULL
	 */
	public String column_string(int column) throws jsqlite.Exception {
		try {
			return rows.getString(column + 1);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e.getMessage());
		}
	}

	public int column_int(int column) throws jsqlite.Exception {
		try {
			return rows.getInt(column + 1);
		} catch (SQLException e) {
			throw new jsqlite.Exception(e.getMessage());
		}
	}

	/**
	 * May be called more than once.
	 */
	public void close() throws jsqlite.Exception {
		try {
			statement.close();
		} catch (SQLException e) {
			throw new jsqlite.Exception(e.getMessage());
		}
	}
}
