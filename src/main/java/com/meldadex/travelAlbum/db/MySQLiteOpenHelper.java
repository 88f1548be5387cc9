/*
 * Wraps one SQLite file on external storage whose tables are described by parallel arrays: table
 * names, then per table its field names, field types and primary-key columns. The constructor
 * builds the file path and creates the tables when the file cannot be opened. If the file exists
 * but a stored table lacks a configured field, it runs the upgrade step instead. Write methods
 * each open the file read-write, do one operation and close it. The query methods keep their
 * read-only handle in a field, so a caller reads the returned cursor, closes it, and then calls
 * close().
 */
package com.meldadex.travelAlbum.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.widget.Toast;

import com.meldadex.travelAlbum.R;

import java.io.File;
import java.util.ArrayList;

public class MySQLiteOpenHelper {

	private String mDBName;
	/**
	 * Row i of mFieldNames, mFieldTypes and mPKs describes table mTableNames[i]; mFieldNames[i][j]
	 * pairs with mFieldTypes[i][j].
	 */
	private String[] mTableNames;
	private String[][] mFieldNames;
	private String[][] mFieldTypes;
	private String[][] mPKs;

	private Activity mContext;
	/**
	 * Directory path ending in a separator; mDBName is appended to it on every open.
	 */
	private String mPath;
	/**
	 * Read-only handle opened by select or rawSelect and left open so their cursor stays readable
	 * until close() releases it.
	 */
	private SQLiteDatabase dbSelect = null;

	public MySQLiteOpenHelper(Context context, String dbname,
			String[] tableNames, String[][] fieldNames, String[][] fieldTypes,
			String[][] fieldPKs) {

		mContext = (Activity) context;
		mTableNames = tableNames;
		mFieldNames = fieldNames;
		mFieldTypes = fieldTypes;
		mPKs = fieldPKs;
		mDBName = dbname;

		String existing_state = Environment.getExternalStorageState();
		// Without mounted storage the constructor only shows a message and returns, so no
		// directory or table is set up and mPath stays null.
		if (!Environment.MEDIA_MOUNTED.equals(existing_state)) {
			// SD 未插入
			Toast.makeText(mContext, mContext.getString(R.string.util_no_sd),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			File path = Environment.getExternalStorageDirectory();
			mPath = path.toString() + "/"
					+ mContext.getString(R.string.util_directory)
					+ mContext.getString(R.string.util_db);

			File f = new File(mPath);
			if (!f.exists()) {
				f.mkdirs();
			}

			// A file that cannot be opened read-only counts as absent, so it is created with every
			// configured table.
			Boolean bExists = checkDatabase();
			if (bExists == false) {
				// データベースが存在しなければ、表を作成する
				try {
					SQLiteDatabase db = SQLiteDatabase.openDatabase(mPath
							+ mDBName, null,
							SQLiteDatabase.OPEN_READWRITE
									| SQLiteDatabase.CREATE_IF_NECESSARY);
					onCreateTables(db);
					db.close();
				} catch (SQLiteException mSDException) {
				}
			} else {
				// 表構造が変っているかどうか確認する
				Boolean bChanged = checkDBChanged();

				// An existing file goes to onUpgrade only when checkDBChanged finds a configured
				// field name missing from its stored table SQL.
				if (bChanged == true) {
					// 表構造が変っていれば、表を更新する
					try {
						SQLiteDatabase db = SQLiteDatabase.openDatabase(mPath
								+ mDBName, null, SQLiteDatabase.OPEN_READWRITE);
						try {
							onUpgrade(db);
						} finally {
							db.close();
						}
					} catch (SQLiteException mSDException) {
					}
				}
			}
		}
	}

	/**
	 * 複数の条件でデータベースを検索する
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 * @throws SQLiteException
	 */
	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) throws SQLiteException {
		Cursor cs = null;
		try {
			// Each call opens a new read-only handle into dbSelect; the cursor reads through it,
			// so the handle must stay open until the caller is done with the cursor.
			dbSelect = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READONLY);
			if (dbSelect != null) {
				cs = dbSelect.query(table, columns, selection, selectionArgs,
						groupBy, having, orderBy, limit);
			}
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}
		return cs;
	}

	/**
	 * Runs a raw SQL query and returns the resulting cursor
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 * @throws SQLiteException
	 */
	public Cursor rawSelect(String sql, String[] selectionArgs)
			throws SQLiteException {
		Cursor cs = null;
		try {
			// Same handle rule as select: the rawQuery cursor depends on dbSelect staying open.
			dbSelect = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READONLY);
			if (dbSelect != null) {
				cs = dbSelect.rawQuery(sql, selectionArgs);
			}
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}
		return cs;
	}

	/**
	 * Inserts a row into the table
	 * 
	 * @param table
	 * @param init_pField
	 * @param init_pData
	 * @throws SQLiteException
	 */
	public long insert(String table, String[] init_pField, String[] init_pData)
			throws SQLiteException {
		SQLiteDatabase db = null;
		long iResult = -1;
		try {
			db = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}

		ContentValues cv = new ContentValues();
		// Fields and values pair by index, so init_pData needs at least as many entries as
		// init_pField; e.g. fields {name, camera} with data {x, 0} give the row name=x, camera=0.
		for (int i = 0; i < init_pField.length; i++) {
			cv.put(init_pField[i], init_pData[i]);
		}
		try {
			// insertOrThrow returns the new row id and throws on a failed insert such as a
			// primary-key clash; finally closes the handle either way.
			iResult = db.insertOrThrow(table, null, cv);
		} finally {
			db.close();
		}
		return iResult;
	}

	/**
	 * 削除用
	 * 
	 * @param table
	 * @param where
	 * @param wherevalue
	 * @throws SQLiteException
	 */
	public int delete(String table, String where, String[] wherevalue)
			throws SQLiteException {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}
		// Returns the number of rows removed; a null where deletes every row.
		int iResult = db.delete(table, where, wherevalue);

		db.close();
		return iResult;
	}

	/**
	 * 更新
	 * 
	 * @param table
	 * @param strUpdateField
	 * @param strUpdateNewValue
	 * @param where
	 * @param strWhere
	 * @throws SQLiteException
	 */
	public int update(String table, String[] strUpdateField,
			String[] strUpdateNewValue, String where, String[] strWhere)
			throws SQLiteException {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}

		ContentValues updatecv = new ContentValues();
		for (int i = 0; i < strUpdateField.length; i++)
			updatecv.put(strUpdateField[i], strUpdateNewValue[i]);

		int iResult;
		try {
			// Sets the paired fields on every row matching where and returns how many rows
			// changed; the handle closes even if update throws.
			iResult = db.update(table, updatecv, where, strWhere);
		} finally {
			db.close();
		}
		return iResult;
	}

	/**
	 * replace
	 * 
	 * @param table
	 * @param pField
	 * @param pData
	 * @throws SQLiteException
	 */
	public long replace(String table, String[] pField, String[] pData)
			throws SQLiteException {
		SQLiteDatabase db = null;
		long iResult = -1;
		try {
			db = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}

		ContentValues cv = new ContentValues();
		for (int i = 0; i < pField.length; i++) {
			cv.put(pField[i], pData[i]);
		}
		// replace inserts the row, or replaces a row holding the same key, and returns the row id
		// or -1 on error.
		iResult = db.replace(table, null, cv);
		db.close();
		return iResult;
	}

	/**
	 * DB 選択終了
	 */
	public synchronized void close() {
		// Releases only the handle kept by select and rawSelect; write methods close their own.
		if (dbSelect != null) {
			dbSelect.close();
		}
	}

	/**
	 * DBとTABLEを生成する
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private void onCreateTables(SQLiteDatabase db) throws SQLException {
		int	i, j, k;
		String	sql;

		for (i = 0; i < mTableNames.length; i++) {
			// Builds e.g. "create table t(id INTEGER,name TEXT,PRIMARY KEY (id))" for fields id
			// and name with key id. Each piece ends with a comma that the later substring drops.
			sql = "create table " + mTableNames[i] + "(";
			// フィールド名とデータ型の設定
			for (j = 0; j < mFieldNames[i].length; j++) {
				sql += mFieldNames[i][j] + " " + mFieldTypes[i][j] + ",";
			}

			// プライマリーKEYの設定
			if (1 == mPKs[i].length) {
				sql += "PRIMARY KEY (" + mPKs[i][0] + ")" + ",";
			} else {
				// A composite key {a, b, c} builds "PRIMARY KEY (a,b,c),". With an empty key array
				// nothing is added, and the trimmed comma is the last field's.
				for (k = 0; k < mPKs[i].length; k++) {
					if (0 == k) {
						sql += "PRIMARY KEY (" + mPKs[i][k] + ",";
					} else if (k == mPKs[i].length - 1) {
						sql += mPKs[i][k] + ")" + ",";
					} else {
						sql += mPKs[i][k] + ",";
					}
				}
			}

			sql = sql.substring(0, sql.length() - 1);
			sql += ")";
			try {
				db.execSQL(sql);
			} catch (SQLException mSQLException) {
				throw mSQLException;
			}
		}
	}

	/**
	 * DBとTABLEを更新する
	 * 
	 * @param db
	 * @throws SQLException
	 */
	private void onUpgrade(SQLiteDatabase db) throws SQLException {
		ContentValues cv;
		String sql = null;
		try {
			// データベースの更新
			sql = "ALTER TABLE t_golf ADD COLUMN camera TEXT; ";
			// Adds a camera TEXT column to t_golf and fills it with "0" on all existing rows.
			// SQLite rejects the ALTER when the column already exists, and that exception
			// propagates to the caller.
			db.execSQL(sql);

			// 初期値の設定
			cv = new ContentValues();
			cv.put("camera", "0");
			db.update("t_golf", cv, null, null);
		} catch (SQLiteException mSDException) {
			throw mSDException;
		}
	}

	/**
	 * 表構造が変っているかどうか確認する
	 * 
	 * @return
	 */
	private boolean checkDBChanged() {
		int i, j, k;
		String sql;
		Boolean bDirty;
		String[] columns;
		String selection;
		String[] selectionArgs;

		columns = new String[] { "sql" };
		selection = "type=?";
		selectionArgs = new String[] { "table" };

		bDirty = false;
		ArrayList<String> sqlList = new ArrayList<String>();
		try {
			// Reads the CREATE statement text of every table from sqlite_master, then closes the
			// select handle.
			Cursor cs = select("sqlite_master", columns, selection,
					selectionArgs, null, null, null, null);
			if (cs != null) {
				if (cs.moveToFirst()) {
					do {
						sql = cs.getString(cs.getColumnIndex("sql"));
						sqlList.add(sql);
					} while (cs.moveToNext()); // 下一条记录
				}
				cs.close();
			}
			this.close();
		} catch (SQLiteException mSDException) {
			// 検索に失敗した場合は取得できた分だけで判定する
		}

		for (i = 0; i < mTableNames.length; i++) {
			// With no matching statement, sql stays "", so any configured field marks the schema as
			// changed.
			sql = "";
			String tname = mTableNames[i];
			// Takes the first stored statement that contains the table name anywhere in its text,
			// so a name that is part of another table's name can match that other statement.
			for (j = 0; j < sqlList.size(); j++) {
				if (sqlList.get(j).indexOf(tname) != -1) {
					sql = sqlList.get(j);
					break;
				}
			}

			// Each configured field is looked up as a substring of that statement. E.g. if field
			// camera is absent from it, the schema counts as changed and the search stops.
			for (k = 0; k < mFieldNames[i].length; k++) {
				String column = mFieldNames[i][k];
				if (sql.indexOf(column) == -1) {
					bDirty = true;
					break;
				}
			}
			if (bDirty) {
				break;
			}
		}
		return bDirty;
	}

	/**
	 * データベースが存在するかどうかチェックする。
	 * 
	 * @return
	 */
	private boolean checkDatabase() {
		SQLiteDatabase checkDB = null;
		try {
			// Opening read-only does not create the file, so success means the file exists; the
			// handle is closed right away.
			checkDB = SQLiteDatabase.openDatabase(mPath + mDBName, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// データーベースはまだ存在しない
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

}
