/*
 * Keeps image bytes keyed by string in one table of an in-memory SQLite database, and hands out
 * BoundedImageCache brokers that split the cache's capacity between them. The constructor creates
 * the database and table, after which put, get and removeKey run parameterized statements against
 * it, and removeKeys wraps repeated removeKey calls in one transaction. Most methods are
 * synchronized because they share the database handle, the reused sqlBuilder and the reused
 * contentValues. After close, put, get and the remove-key methods see a closed database and do
 * nothing, returning null or false where they return a value.
 */
package com.zaltetia.android.maps.v3.support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Set;

/**
 * 对内存SQLite数据库的简单封装类，仅仅使用一个Table。
 * 
 *   <p/>
 * 包含<code>String--byte[]</code>映射数据库。
 */
public class TileCache {

    /**
     * These table and column names are written into the SQL text by the methods below rather than
     * bound as parameters.
     */
    private final String tableName = "cache";

    private final String keyColumn = "key";

    private final String imageColumn = "image";

    /**
     * 内存缓存的基本配置信息
     */
    private int capacity = 1000;
    
    /**
     * 表数据更新或新增时，利用ContentValues，与SQLite进行数据交互
     */
    private ContentValues contentValues = null;
    
    /**
     * 打开数据库的句柄
     */
    private SQLiteDatabase database = null;
    
    /**
     * 可重复使用的字符串拼接器，一字符串更新时使用
     */
    private StringBuilder sqlBuilder = null;
    
    /**
     * 内存缓存的代理操作类
     */
    private ArrayList<BoundedImageCache> brokers = null;

    /***
     * 内存SQLite缓存
     * @param capacity 缓存容量，由各代理平分
     */
    public TileCache(int capacity) {
        // Capacity is only stored here, and createBroker divides it among the brokers.
        this.capacity = capacity;
        contentValues = new ContentValues();
        sqlBuilder = new StringBuilder(200);
        //直接创建内存数据库
        database = SQLiteDatabase.create(null);
        // The database from create(null) lives only in memory, so the cache starts empty on every
        // construction. The table has no key constraint, so putting the same key twice stores two
        // rows.
        try {
        	sqlBuilder.delete(0, sqlBuilder.length());
			sqlBuilder.append("create table if not exists [");
			sqlBuilder.append(tableName);
			sqlBuilder.append("](");

			sqlBuilder.append(keyColumn);
			sqlBuilder.append(" text, ");

			sqlBuilder.append(imageColumn);
			sqlBuilder.append(" blob)");
			database.execSQL(sqlBuilder.toString());
		} 
        catch (Exception ex) {
			ex.printStackTrace();
		}
    }
   
    /**
     * 构建一个缓存操作代理
     * @return 内存缓存的代理操作
     */
    public synchronized BoundedImageCache createBroker() {
    	if (null == brokers) {
    		brokers = new ArrayList<BoundedImageCache>();
    	}
    	
    	int currCount = brokers.size();
    	// newCount is always currCount + 1. For example, capacity 1000 with two existing brokers
    	// gives 333 to each of the three, with integer division dropping the remainder.
    	int newCount = currCount > 0 ? (currCount+1):1;
    	int newSize = capacity / newCount;
    	
    	// Existing brokers shrink before the new one is added, so the total stays within capacity.
    	for (int i = 0; i < currCount; ++i) {
    		BoundedImageCache broker = brokers.get(i);
    		broker.setCapacity(newSize);
    	}
    	
    	BoundedImageCache broker = new BoundedImageCache(this,newSize);
    	brokers.add(broker);
    	
    	return broker;
    }

    /**
     * Close the underlying database.
     */
    public void close() {
    	SQLiteDatabase.releaseMemory();
        if (null != database && database.isOpen()) {
            database.close();
        }
    }

    /**
     * 删除指定变量的缓存 
     * @param pKey 变量键值
     */
    public synchronized void removeKey(String pKey) {
        if (null != database && database.isOpen() && null != pKey) {
            // The where clause is rebuilt in the shared builder and the key is bound as a
            // parameter. A null key is ignored.
            sqlBuilder.delete(0, sqlBuilder.length());
            sqlBuilder.append(keyColumn);
            sqlBuilder.append("=?");
            database.delete(tableName, sqlBuilder.toString(), new String[] { pKey });
        }
    }

    /**
     * 删除指定的变量以Key作为键值{集合}
     * @param pKeys 变量键值
     */
    public synchronized void removeKeys(Set<String> pKeys) {
        if (null != database && database.isOpen()) {
        	// The deletes run inside one transaction. An exception, including a
        	// NullPointerException from a null set, skips setTransactionSuccessful, so
        	// endTransaction rolls back every delete in the batch.
        	database.beginTransaction();
            try {
                // removeKey is synchronized on the same object, which this thread already holds,
                // so the call simply re-enters.
                for (String key : pKeys) {
                	removeKey(key);
                }
                database.setTransactionSuccessful();
            }
            catch (Exception e) {
                return;
            }
            finally {
            	database.endTransaction();
            }
        }
    }
    
    /**
     * 删除指定的变量以Key作为键值{集合}
     * @param pKeys 变量键值
     */
    public synchronized void removeKeys(String[] pKeys) {
        if (null != database && database.isOpen()) {
        	database.beginTransaction();
            try {
                // Follows the same transaction rule as the Set version, including rollback when
                // the array is null.
                for (String key : pKeys) {
                	removeKey(key);
                }
                database.setTransactionSuccessful();
            }
            catch (Exception e) {
                return;
            }
            finally {
            	database.endTransaction();
            }
        }
    }
    

    /**
     * 根据键值，获取对应的byte[]数据
     * @param key 作为变量的键值
     * @return 对应的变量值
     */
    public synchronized byte[] get(String key) {
        byte[] result = null;
        if (null != database && database.isOpen()) {
        	sqlBuilder.delete(0, sqlBuilder.length());
        	sqlBuilder.append("select ");
        	sqlBuilder.append(imageColumn);
        	sqlBuilder.append(" from ");
        	sqlBuilder.append(tableName);
        	sqlBuilder.append(" where ");
        	sqlBuilder.append(keyColumn);
        	sqlBuilder.append("=?");
        	
        	Cursor cursor = null;
            try {
            	// The key is bound as a parameter. When several rows share the key, the first row
            	// the cursor returns is used.
            	cursor = database.rawQuery(sqlBuilder.toString(), new String[] { key });
            	if (null != cursor && cursor.getCount() > 0) {
            		cursor.moveToFirst();
                    result = cursor.getBlob(cursor.getColumnIndex(imageColumn));
            	}
            }
            catch (Exception ex) {
            	ex.printStackTrace();
            }
            finally {
            	if(null != cursor) {
            		cursor.close();
            	}
            }
        }
        // Returns null when the database is closed, the key has no row or the query throws.
        return result;
    }

    /**
     * 将一个对象key-value对存放到内存缓存
     * @param pKey 对象key
     * @param pValue 对象值
     * @return true成功，false失败。
     */
    public synchronized boolean put(String pKey, byte[] pValue) {
    	boolean bRet = false;
        if (null != database && database.isOpen()) {
            // Both columns of the reused ContentValues are replaced on each call, so nothing from
            // an earlier put remains.
            contentValues.put(keyColumn, pKey);
            contentValues.put(imageColumn, pValue);
            // insert returns -1 when the row cannot be written.
            if (-1 != database.insert(tableName, null, contentValues)) {
            	bRet = true;
            } 
        }
        return bRet;
    }
    
    /**
     * 将图像缓存的代理对象-释放
     */
    public synchronized void removeBroker(BoundedImageCache pBoundedImageCache) {
    	if (null != pBoundedImageCache && null != brokers) {
    		// Only a broker still held by this cache is cleared. The remaining brokers keep their
    		// current capacity.
    		if (brokers.remove(pBoundedImageCache)) {
    			pBoundedImageCache.clear();
    		}
    	}
    }
}
