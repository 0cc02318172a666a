/*
 * Wraps one SQLite table through a private SQLiteOpenHelper. open() must be called before
 * createMWAdb, deleteMWAdb or fetchMWAdb, because they all use the database handle that open()
 * sets, and close() releases it. Delete and fetch select the same email, edu_miss_code and
 * work_code triple. The class has no update, so changing an item means deleting that triple's rows
 * and inserting them again.
 */
package net.pelrolix.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of worksheet drawings: one row per canvas item (photo, text or pen stroke) of a
 * user's worksheet, keyed by email, edu_miss_code and work_code. Stroke points live in the
 * SharedPreferences file named by line_path; photo and text rows keep line_path "".
 * Column order of fetchMWAdb: _id, email, edu_miss_code, work_code, sheet_index, image_type,
 * image_text, font_size, paint_color, image_path, center_x, center_y, scale_x, scale_y, angle,
 * line_path.
 */
public class MissionDBAdapter {

	private static final String DATABASE_NAME = "mission_work.db";
	/**
	 * Raising this number makes onUpgrade drop the table, and every stored drawing with it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "mission_work";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_EDU_MISS_CODE = "edu_miss_code";
	public static final String KEY_WORK_CODE = "work_code";
	public static final String KEY_SHEET_INDEX = "sheet_index";
	public static final String KEY_IMAGE_TYPE = "image_type";
	public static final String KEY_IMAGE_TEXT = "image_text";
	public static final String KEY_FONT_SIZE = "font_size";
	public static final String KEY_PAINT_COLOR = "paint_color";
	public static final String KEY_IMAGE_PATH = "image_path";
	public static final String KEY_CENTER_X = "center_x";
	public static final String KEY_CENTER_Y = "center_y";
	public static final String KEY_SCALE_X = "scale_x";
	public static final String KEY_SCALE_Y = "scale_y";
	public static final String KEY_ANGLE = "angle";
	public static final String KEY_LINE_PATH = "line_path";

	/**
	 * The cursor's column indexes follow this order, so inserting a name in the middle shifts the
	 * index of every later column for readers that use positions.
	 */
	private static final String[] COLUMNS = { KEY_ROWID, KEY_EMAIL, KEY_EDU_MISS_CODE, KEY_WORK_CODE,
			KEY_SHEET_INDEX, KEY_IMAGE_TYPE, KEY_IMAGE_TEXT, KEY_FONT_SIZE, KEY_PAINT_COLOR, KEY_IMAGE_PATH,
			KEY_CENTER_X, KEY_CENTER_Y, KEY_SCALE_X, KEY_SCALE_Y, KEY_ANGLE, KEY_LINE_PATH };

	/**
	 * Bound in order as email, edu_miss_code, work_code by both deleteMWAdb and fetchMWAdb.
	 */
	private static final String WHERE_SHEET = KEY_EMAIL + "=? AND " + KEY_EDU_MISS_CODE + "=? AND " + KEY_WORK_CODE + "=?";

	/**
	 * line_path is NOT NULL, so an insert with a null linePath is rejected and createMWAdb returns
	 * -1.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_EMAIL + " TEXT, "
			+ KEY_EDU_MISS_CODE + " TEXT, "
			+ KEY_WORK_CODE + " TEXT, "
			+ KEY_SHEET_INDEX + " INTEGER, "
			+ KEY_IMAGE_TYPE + " TEXT, "
			+ KEY_IMAGE_TEXT + " TEXT, "
			+ KEY_FONT_SIZE + " INTEGER, "
			+ KEY_PAINT_COLOR + " INTEGER, "
			+ KEY_IMAGE_PATH + " TEXT, "
			+ KEY_CENTER_X + " REAL, "
			+ KEY_CENTER_Y + " REAL, "
			+ KEY_SCALE_X + " REAL, "
			+ KEY_SCALE_Y + " REAL, "
			+ KEY_ANGLE + " REAL, "
			+ KEY_LINE_PATH + " TEXT NOT NULL DEFAULT '');";

	/**
	 * Kept only so that open() can build the helper.
	 */
	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrade does not migrate rows; the table is dropped and created empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	public MissionDBAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * On the first call getWritableDatabase creates the file and runs onCreate. The method returns
	 * this so that construction and open can be chained.
	 */
	public MissionDBAdapter open() {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper closes its database, so mDb must not be used afterwards until open()
		// is called again.
		mDbHelper.close();
	}

	// 항목 하나 저장, 새 행의 id (실패 시 -1)
	public long createMWAdb(String email, String eduMissCode, String workCode, int sheetIndex, String imageType,
			String imageText, int fontSize, int paintColor, String imagePath, float centerX, float centerY,
			float scaleX, float scaleY, float angle, String linePath) {
		ContentValues values = new ContentValues();
		values.put(KEY_EMAIL, email);
		values.put(KEY_EDU_MISS_CODE, eduMissCode);
		values.put(KEY_WORK_CODE, workCode);
		values.put(KEY_SHEET_INDEX, sheetIndex);
		values.put(KEY_IMAGE_TYPE, imageType);
		values.put(KEY_IMAGE_TEXT, imageText);
		values.put(KEY_FONT_SIZE, fontSize);
		values.put(KEY_PAINT_COLOR, paintColor);
		values.put(KEY_IMAGE_PATH, imagePath);
		values.put(KEY_CENTER_X, centerX);
		values.put(KEY_CENTER_Y, centerY);
		values.put(KEY_SCALE_X, scaleX);
		values.put(KEY_SCALE_Y, scaleY);
		values.put(KEY_ANGLE, angle);
		values.put(KEY_LINE_PATH, linePath);
		return mDb.insert(TABLE_NAME, null, values);
	}

	// 활동지 한 장의 항목 전부 삭제, 지운 행이 있으면 true
	public boolean deleteMWAdb(String email, String eduMissCode, String workCode) {
		// The result is false when no row matches, for example a sheet that was never saved.
		return mDb.delete(TABLE_NAME, WHERE_SHEET, new String[] { email, eduMissCode, workCode }) > 0;
	}

	// 활동지 한 장의 항목, sheet_index 순
	public Cursor fetchMWAdb(String email, String eduMissCode, String workCode) {
		// Rows are sorted by sheet_index ascending, and rows that share an index come back in no
		// set order; the caller owns and closes the cursor.
		return mDb.query(TABLE_NAME, COLUMNS, WHERE_SHEET, new String[] { email, eduMissCode, workCode },
				null, null, KEY_SHEET_INDEX + " ASC");
	}
}
