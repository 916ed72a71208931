package com.ixvinor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.ixvinor.database.ExternalStorageSQLiteHelper;
import com.ixvinor.util.Log;

import java.io.ByteArrayOutputStream;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class of (most) database tables.
 * 
 * @param <T> record type of the table
 */
public abstract class Table<T> {
	/**
	 * Base for one table per subclass. Subclasses supply the name, columns and row mapping, and
	 * all operations share the single database handle.
	 */
	private static final String DEBUG_TAG = Table.class.getSimpleName();
	protected final ExternalStorageSQLiteHelper dbHelper;
	protected SQLiteDatabase database = null;
	
	/**
	 * Create new Table Object, open connection to database
	 * 
	 * @param dbHelper dbHelper to use for creating database connection
	 */
	public Table(ExternalStorageSQLiteHelper dbHelper) {
		// With a null helper no connection is opened. A later open() then throws SQLException.
		if (dbHelper != null) {
			this.dbHelper = dbHelper;
			open();
		} else {
			this.dbHelper = null;
		}
	}
	
	/**
	 * Create new Table Object for the external storage database specified by the first param
	 * 
	 * @param databaseName
	 */
	public Table(String databaseName) {
		// This constructor does not call open(), so database stays null until open() is called.
		// Until then the null-guarded methods return their defaults: -1, 0, an empty list or null.
		this.dbHelper = new ExternalStorageSQLiteHelper(databaseName);
	}
	
	/**
	 * Open connection to database<br>
	 * will be called in the constructor taking a dbHelper
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Reopens only when there is no handle or the old one was closed. Repeated calls reuse the
		// open connection.
		if (database == null || !database.isOpen() ) {
			if (dbHelper != null) {
				database = dbHelper.getDatabase();
			} else {
				throw new SQLException("dbHelper is null");
			}
		}
	}
	
	/**
	 * Close connection to database
	 * 
	 * Has to be called when the Table object is not used anymore
	 */
	public void close() {
		// Closes through the helper. The database field keeps its reference, and isOpen() reports
		// the state of that handle.
		if (dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * Name of the database table
	 * 
	 * @return
	 */
	public abstract String getTableName();

	/**
	 * Returns all column names for 'select'/'insert'
	 * 
	 * @return string[] all column names
	 */
	public abstract String[] getAllColumns();
	
	/**
	 * Checks if database is open
	 * 
	 * @return true if database is open
	 */
	public boolean isOpen() {
		return (database != null && database.isOpen());
	}
	
	/**
	 * Inserts values in the 'insert' object in the database table
	 * 
	 * @param insert to be inserted
	 * @return id of the record in the database or -1 on error
	 */
	public long insert(T insert) {
		// Stays -1 when the insert throws. insertWithOnConflict also returns -1 for a row skipped
		// under CONFLICT_IGNORE.
		long insertId = -1;
		try {
			if (database != null) {
				database.beginTransaction();
				// CONFLICT_IGNORE skips a row colliding with a primary or unique key instead of
				// replacing it.
				insertId = database.insertWithOnConflict(getTableName(), null, getInsertValues(insert), SQLiteDatabase.CONFLICT_IGNORE);
				database.setTransactionSuccessful();
			} // if
		} catch (Exception e) {
			Log.w(DEBUG_TAG, "Error upon insert", e);
		} finally {
			// Ends only while still inside a transaction. Without setTransactionSuccessful the end
			// rolls the insert back.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		} // finally
		return insertId;
	}
	
	/**
	 * Inserts values in the 'insert' object in the database table
	 * 
	 * @see SQLiteDatabase#CONFLICT_ROLLBACK
	 * @see SQLiteDatabase#CONFLICT_ABORT
	 * @see SQLiteDatabase#CONFLICT_FAIL
	 * @see SQLiteDatabase#CONFLICT_IGNORE
	 * @see SQLiteDatabase#CONFLICT_REPLACE
	 * 
	 * @param insert to be inserted
	 * @param conflictAlgorithm for the insert
	 * @return id of the record in the database or -1 on error
	 */
	public long insert(T insert, int conflictAlgorithm) {
		long insertId = -1;
		try {
			if (database != null) {
				database.beginTransaction();
				// conflictAlgorithm is passed unchecked. It is expected to be one of the
				// SQLiteDatabase.CONFLICT_* constants.
				insertId = database.insertWithOnConflict(getTableName(), null, getInsertValues(insert), conflictAlgorithm);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Log.w(DEBUG_TAG, "Error upon insert", e);
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		} // finally
		return insertId;
	}
	
	/**
	 * Returns ContentValues for the insert object
	 * 
	 * @param insert
	 * @return ContentValues
	 */
	public abstract ContentValues getInsertValues(T insert);
	
	/**
	 * Update the table in the database with the content values from 'tobeUpdated' object
	 * 
	 * @param tobeUpdated
	 * @return int number of rows affected
	 */
	public int update(T tobeUpdated) {
		// -1 means no database, an exception, or null key values. A result of 0 means no row
		// matched the key.
		int rowsAffected = -1;
		if (database != null) {
			try {
				database.beginTransaction();
				String[] pkWhereValues = getPKWhereValues(tobeUpdated);
				if (pkWhereValues != null) {
					// getPKWhereClause throws unless overridden. The exception is caught and
					// logged, and -1 is returned.
					rowsAffected = database.update(getTableName(), getUpdateValues(tobeUpdated), getPKWhereClause(), pkWhereValues);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(DEBUG_TAG, "Error upon update", e);
			} finally {
				if (database.inTransaction()) {
					database.endTransaction();
				}
			} // finally			
		} // if database
		return rowsAffected;
	}
	
    
	/**
	 * Update the table in the database for the given primary key
	 * @param tobeUpdatedPrimaryKey
	 * @return int number of rows affected
	 */
	public int update(String tobeUpdatedPrimaryKey) {
		throw new UnsupportedOperationException();
	}
	
	
	/**
	 * Compose and return ContentValues for the update object
	 * 
	 * @param update
	 * @return ContentValues
	 */
	public abstract ContentValues getUpdateValues(T update);
	
	
	/**
	 * Deletes the 'tobeDeleted' object from the database table
	 * 
	 * @param tobeDeleted
	 * @return int count of deleted rows 
	 */
	public int delete(T tobeDeleted) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Delete elements from database table based on their id
	 * 
	 * @param id
	 * @return
	 */
	public int delete(long id) {
		int deleteCount = 0;
		if (database != null) {
			try {
				database.beginTransaction();

				// Relies on a column named ID. On a table without it the SQLException is logged
				// and 0 is returned.
				String selection = "ID = ?";
				String[] selectionArgs = {String.valueOf(id)};

				deleteCount = database.delete(getTableName(), selection, selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(DEBUG_TAG, "Error upon delete", e);
			} finally {
				if (database.inTransaction()) {
					database.endTransaction();
				}
			} // finally
		} // if database			
		return deleteCount;
	}
    
	/**
	 * Delete elements from database table based on given ids
	 * 
	 * @param ids
	 * @return
	 */
	public int delete(String ids) {
		throw new UnsupportedOperationException();
	}
    
	/**
	 * Deletes all records which qualify according to the where clause
	 * 
	 * @param where
	 * @param whereArgs
	 * @return int count of deleted rows 
	 */
	public int delete(String where, String[] whereArgs) {
		throw new UnsupportedOperationException();
	}
    
	/**
	 * Deletes all records which qualify according to the where values
	 * 
	 * @param whereValues
	 * @return int count of deleted rows 
	 */
	public int delete(String[] whereValues) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Delete all elements from the database table
	 * 
	 * @return deleteCount, number of deleted rows
	 */
	public int truncate() {
		int deleteCount = 0;
		try {
			if (database != null) {
				database.beginTransaction();
				// A null where clause deletes every row, and the returned count is the number removed.
				deleteCount = database.delete(getTableName(), null, null);
				database.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			deleteCount = 0;
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		} // finally
		return deleteCount;
	}
	
	/**
	 * Select any record from the database table qualifying the Unique
	 * 
	 * @param unique record type dependent. One of the attributes is acting as unique constraint for the select
	 * @return T, if any from the table where the unique is present 
	 */
	public T selectUnique(int unique) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Select any record from the database table qualifying the Unique
	 * 
	 * @param unique record type dependent. One of the attributes is acting as unique constraint for the select
	 * @return T, if any from the table where the unique is present 
	 */
	public T selectUnique(String unique) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Select any record from the database table qualifying the Unique
	 * 
	 * @param unique record type dependent. One of the attributes is acting as unique constraint for the select
	 * @return T, if any from the table where the unique is present 
	 */
	public T selectUnique(T unique) {
		throw new UnsupportedOperationException();
	}
    
	/**
	 * Select the record from the database table with the given id
	 * 
	 * @param id
	 * @return T, if any from the table where the id is present 
	 */
	public T selectUnique(long id) {
		T record = null;
		if (database != null) {
			String selection = "ID = ?";
			String[] selectionArgs = {String.valueOf(id)};
			// Only the first matching row is mapped, even if several share the id.
			Cursor cursor = database.query(getTableName(), getAllColumns(), selection, selectionArgs, null, null, null);
			if (cursor.moveToFirst()) {
				record = cursorToRecord(cursor);
			} // if
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}

	/**
	 * Select elements from database table based on given ids
	 * 
	 * @param ids
	 * @return
	 */
	public List<T> select(String ids) {
		throw new UnsupportedOperationException();
	}
    
	/**
	 * Select elements from database table based on given id
	 * 
	 * @param id
	 * @return
	 */
	public List<T> select(long id) {
		// Returns an empty list, never null, when nothing matches or there is no database.
		List<T> list = new ArrayList<T>();
		if (database != null) {
			String selection = "ID = ?";
			String[] selectionArgs = {String.valueOf(id)};
			Cursor cursor = database.query(getTableName(), 
					getAllColumns(), selection, selectionArgs,
	                null, null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					T t = cursorToRecord(cursor);
					list.add(t);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	
	/**
	 * Return a list with all records from the database table
	 * 
	 * @return
	 */
	public List<T> getAllRecords() {
		List<T> records = new ArrayList<T>();
		if (database != null) {
			Cursor cursor = database.query(getTableName(),
					getAllColumns(), null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						T record = cursorToRecord(cursor);
						records.add(record);
						cursor.moveToNext();
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	} // getAllRecords
	
	
	/**
	 * Return a list with all distinct records grouped by a specific column from the database table
	 * 
	 * @param groupBy
	 * @return
	 */
	public List<T> getAllRecordsDistinct(String groupBy) {
		List<T> records = new ArrayList<T>();
		if (database != null) {
			// distinct=true together with groupBy yields one row per group value.
			Cursor cursor = database.query(true,
					getTableName(),
					getAllColumns(), null, null, groupBy, null, null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					T record = cursorToRecord(cursor);
					records.add(record);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	} // getAllRecordsDistinct
	

	
	/**
	 * Return a list with all distinct records of a specific column from the database table
	 * 
	 * @param groupBy
	 * @param orderBy
	 * @param direction
	 * @return
	 */
	public List<T> getAllRecordsDistinct(String groupBy, String orderBy, String direction) {
		List<T> records = new ArrayList<T>();
		// Any null argument, or a direction other than exactly "asc" or "desc" in lowercase,
		// returns an empty list without querying.
		if (groupBy != null && orderBy != null && direction != null && 
				database != null && (direction.equals("desc") || direction.equals("asc"))) {
			// Example: orderBy "time" and direction "desc" give the clause "time desc".
			String orderByFull = orderBy + " " + direction;
			Cursor cursor = database.query(true,
					getTableName(),
					getAllColumns(), null, null, groupBy, null, orderByFull, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					T record = cursorToRecord(cursor);
					records.add(record);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return records;
	} // getAllRecordsDistinct
	
	/**
	 * Returns the number of rows in the table
	 * @return number of rows in the table
	 */
	public int count() {
		int count = 0;
		if (database != null) {
			// The table name is concatenated because identifiers cannot be bound as arguments.
			// count(*) always yields exactly one row.
			Cursor cursor = database.rawQuery("select count(*) from " + getTableName(), null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * Name of the table columns that build the table primary key
	 * 
	 * @return
	 */
	public String[] getPKColumns() {
		// Default for tables without a primary key. Tables that use update(T) must override this.
		throw new UnsupportedOperationException("getPKColumns has no primary key");
	}
	
	/**
	 * Values of the table columns that build the table primary key
	 * 
	 * @return
	 */
	public abstract String[] getPKWhereValues(T object);
	
	/**
	 * Returns the Create statement for the specific table
	 * 
	 * @return
	 */
	public abstract String getTableCreate();
	
	
	/**
	 * Converts a Cursor to a 'Record'
	 * 
	 * @param cursor
	 * @return
	 */
	protected abstract T cursorToRecord(Cursor cursor);
	
	
	/**
	 * Returns the Where Clause for Primary Key Constraint
	 * 
	 * @return String
	 */
	public String getPKWhereClause() {
		// update(T) calls this, so a subclass updating by key must override it along with
		// getPKWhereValues.
		throw new UnsupportedOperationException("getPKWhereClause has no primary key");
	}

	
	
	/**
	 * The value is milliseconds since the epoch, e.g. 0 gives 1970-01-01 UTC.
	 */
	public static Date convertMillisecToDate(long millisec)  {
		return new Date(millisec);
	}

	/**
	 * Returns a byte array
	 * 
	 * This method can be used to store bitmaps in the database (as byte arrays)
	 * 
	 * @param image bitmap to convert
	 * @param format image file format
	 * @param quality quality (max 100)
	 * @return
	 */
	public static byte[] getBitmapAsByteArray(Bitmap image, Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// compress returns false on failure, which gives null. Lossless formats such as PNG ignore
		// quality.
		if (image.compress(format, quality, outputStream)) {
			return outputStream.toByteArray();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns a byte array with a PNG picture
	 * 
	 * This method can be used to store bitmaps in the database (as byte arrays)
	 * 
	 * @param image bitmap to convert
	 * @return
	 */
	public static byte[] getBitmapAsByteArrayPNG(Bitmap image) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (image.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
			return outputStream.toByteArray();
		} else {
			return null;
		}
	}	
} // class Table
