/*
 * Stand-in for jsqlite, the native SQLite/SpatiaLite binding that no registry serves: a small
 * replacement that hands on to org.xerial:sqlite-jdbc with Debian's mod_spatialite loaded.
 */
package jsqlite;

/**
 * Any failure of the database: opening, preparing, stepping or closing a statement.
 */
public class Exception extends java.lang.Exception {
	private static final long serialVersionUID = 1L;

	public Exception(String message) {
		super(message);
	}
}
