/*
 * Opens an OrmLite SQLite helper on a named database file under DB_DIR and runs caller-supplied
 * work in one transaction. A caller passes a name such as DB_APP, registers an OnInTransaction
 * callback, then calls transaction(); onCreate and onUpgrade create no tables.
 */
package com.galnelia.knife.util;

import android.database.sqlite.SQLiteDatabase;

import com.galnelia.knife.App;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
	public final static String DB_DIR = App.PATH_ROOT + "database/";		
	public final static String DB_APP = "knife.db3";
	public final static String DB_AREA = "area_v1.db3";
	public final static String DB_DIC = "dic.db3";
	public final static String DB_LOG = "log.db3";
	private final static int VERSION = 1;
	private OnInTransaction onInTransaction = null;
	
	public DBHelper(String dbName) throws SQLException {
		super(App.getAppContext(),  DB_DIR + dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {	
	}
	
	@Override
	public void close(){
		super.close();
	}

	public void setOnInTransaction(OnInTransaction onInTransaction){
		this.onInTransaction = onInTransaction;
	}
	
	
	public interface OnInTransaction {
		public void onTransaction(DBHelper dbHelper) throws SQLException;
	}
	
	/**
	 * Needs a callback set first. It runs with auto-commit off; if it throws SQLException the work
	 * is rolled back and false returned, otherwise committed and true returned.
	 */
	public boolean transaction() throws SQLException{
		boolean result = false;
		DatabaseConnection conn = getConnectionSource().getReadWriteConnection();
		try {
			conn.setAutoCommit(false);
			onInTransaction.onTransaction(this);
			conn.commit(null);
			result = true;
		} catch (SQLException e) {
			if(conn != null){
				conn.rollback(null);
			}
	        e.printStackTrace();
		}
		finally{
			// Auto-commit is restored before the connection is released, so it is not handed back
			// in manual-commit mode.
			if(conn != null){
				conn.setAutoCommit(true);
				getConnectionSource().releaseConnection(conn);
			}
		}
		return result;
	}
	
}
