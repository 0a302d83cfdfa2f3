/*
 * Stand-in for jsqlite, the native SQLite/SpatiaLite binding that no registry serves: a small
 * replacement that hands on to org.xerial:sqlite-jdbc with Debian's mod_spatialite loaded.
 */
package jsqlite;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.sqlite.SQLiteConfig;

/**
 * One SQLite connection with the SpatiaLite functions (as the native binding has them built in).
 * The extension is loaded by its name, "mod_spatialite", so the dynamic linker finds it in the
 * library folder of the machine's architecture; the system property jsqlite.spatialite names
 * another module.
 */
public class Database {
	private Connection connection;

	/**
	 * Opens (and creates) the database file, or an in-memory database for ":memory:".
	 */
	public void open(String filename) throws jsqlite.Exception {
		try {
			SQLiteConfig config = new SQLiteConfig();
			config.enableLoadExtension(true);
			connection = config.createConnection("jdbc:sqlite:" + filename);
			PreparedStatement load = connection.prepareStatement("select load_extension(?)");
			try {
				load.setString(1, System.getProperty("jsqlite.spatialite", "mod_spatialite"));
				load.execute();
			} finally {
				load.close();
			}
		} catch (SQLException e) {
			close();
			throw new jsqlite.Exception(e.getMessage());
		}
	}

	public Stmt prepare(String sql) throws jsqlite.Exception {
		if (connection == null)
			throw new jsqlite.Exception("database not open");
		try {
			return new Stmt(connection.prepareStatement(sql));
		} catch (SQLException e) {
			throw new jsqlite.Exception(e.getMessage());
		}
	}

	/**
	 * Here errors from close are swallowed and no exception is declared, whereas the binding's
	 * close throws jsqlite.Exception.
	 */
	public void close() {
		try {
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
			// nothing left to release
		}
		connection = null;
	}
}
