/*
 * Lazily creates one in-memory SpatiaLite database for the whole process and hands out statements
 * prepared on it. getInstance is synchronized, so only one thread opens and initializes the
 * database, and the instance is published only after InitSpatialMetadata succeeds.
 */
package com.zaltetia.android.maps.v3.support;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * The library's one spatial database: an in-memory SpatiaLite database whose spatial_ref_sys
 * table holds the EPSG definitions. GeometryEngine, SpatialReference and UIGraphicsLayer run their
 * SQL on it.
 */
public class SpatialiteDatabase {
	private static SpatialiteDatabase instance;

	private final Database database;

	private SpatialiteDatabase(Database database) {
		this.database = database;
	}

	/**
	 * Opens the database on the first call.
	 * @return the shared instance, or null when SpatiaLite cannot be opened (the next call tries
	 *         again)
	 */
	public static synchronized SpatialiteDatabase getInstance() {
		if (instance == null) {
			Database database = new Database();
			try {
				// With :memory: nothing is written to disk, so the metadata is built again in each
				// process.
				database.open(":memory:");
				// 1: all inserts in one transaction; fills spatial_ref_sys with every EPSG system
				Stmt init = database.prepare("select InitSpatialMetadata(1)");
				try {
					init.step();
				} finally {
					// The statement is closed even when step throws, before the catch may close
					// the database.
					init.close();
				}
				instance = new SpatialiteDatabase(database);
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
				// A failed open or initialization closes the half-built database and leaves
				// instance null.
				database.close();
			}
		}
		return instance;
	}

	/**
	 * Compiles one statement; the caller steps it and closes it.
	 */
	public Stmt prepare(String sql) throws jsqlite.Exception {
		return database.prepare(sql);
	}
}
