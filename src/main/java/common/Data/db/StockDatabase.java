/*
 * Keeps the app's local SQLite store of stock codes, the time that code list was last refreshed,
 * recently viewed stocks, home-screen widgets and per-account scraps, each in its own table.
 * open() must run first: it builds the inner DbHelper, which creates or upgrades the schema, and
 * stores the writable handle that every other method uses. Queries that return a Cursor hand it to
 * the caller, who must close it. The list-returning methods close their own cursors.
 * beginTx/commitTx wrap bulk batch refills in one raw SQL transaction.
 */
package common.Data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.Data.Network.Res.CTR_QT13;
import common.UI.Component.News.CStockScrapInfo;
import common.UI.Widget.CWidgetInfo;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Thin wrapper over a single SQLiteDatabase handle. Until open() runs, and again after close2(),
 * the database field is null and every query method throws a NullPointerException.
 */
public class StockDatabase {
	private final static String LOG_TAG = "a";

	/**
	 * Shared as the first column of both lately_event and widget. Those tables declare it as text,
	 * so ordering on it compares strings.
	 */
	private final static String _EVENT_ID = "_id";
	private final static String CODE = "code";
	private final static String NAME = "name";

	private final static String WIDGET_ID = "widget_id";
	private final static String WIDGET_TYPE = "widget_type";
	
	private final static String SCRAP_ACCOUNT = "account";
	private final static String SCRAP_TYPE = "type";
	private final static String SCRAP_CODE = "stockcode";
	private final static String SCRAP_SOURCE = "source";
	private final static String SCRAP_EXTRATYPE = "extratype";
	/**
	 * SCRAP_DATE and DATE hold the same column name but belong to different tables, scrap and
	 * batch_date.
	 */
	private final static String SCRAP_DATE = "date";
	private final static String SCRAP_TITLE = "title";
	private final static String SCRAP_TAG = "tag";
	
	private final static String BATCH_DATE = "batch_date";
	private final static String DATE = "date";
	
	private Context context = null;
	private SQLiteDatabase database;
	private DbHelper helper;
	
	/**
	 * Passed to DbHelper. Raising it runs onUpgrade, which applies each schema step whose number
	 * is above the stored version.
	 */
	private final int version = 3;
	
	public StockDatabase(Context context) {
		super();
		this.context = context;
	}

 	public void open() {
		// getWritableDatabase triggers DbHelper.onCreate on a new file, or onUpgrade when the
		// stored version is below 3, before returning the handle.
		helper = new DbHelper(context);
		database = helper.getWritableDatabase();
	}


 	/**
 	 * Reads every row into a list. A null cursor gives an empty list, and an empty cursor does
 	 * too, because isAfterLast is already true after moveToFirst. The cursor is left open for the
 	 * caller's finally block.
 	 */
 	private ArrayList<CStockScrapInfo> toScrapList(Cursor cursor) {
 		ArrayList<CStockScrapInfo> array = new ArrayList<CStockScrapInfo>();
 		if(cursor != null) {
 			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
 				CStockScrapInfo info = new CStockScrapInfo();
 				info.account		= cursor.getString(cursor.getColumnIndex(SCRAP_ACCOUNT));
 				info.type			= cursor.getInt(cursor.getColumnIndex(SCRAP_TYPE));
 				// stockcode는 조회 컬럼 목록의 세 번째 컬럼
 				info.stockcode		= cursor.getString(2);
 				info.date			= cursor.getString(cursor.getColumnIndex(SCRAP_DATE));
 				info.extratype		= cursor.getInt(cursor.getColumnIndex(SCRAP_EXTRATYPE));
 				info.title			= cursor.getString(cursor.getColumnIndex(SCRAP_TITLE));
 				info.source			= cursor.getString(cursor.getColumnIndex(SCRAP_SOURCE));
 				info.tag			= cursor.getString(cursor.getColumnIndex(SCRAP_TAG));
 				array.add(info);
 			}
 		}
 		return array;
 	}

 	/////////////////////////////////////////////////////////////////////
 	// 종목코드테이블에 관련된 메소드
	public void insertBatch(CTR_QT13.RowData row) {
		// Binds the fourteen row fields by position into the listed columns, so the order of the
		// two lists must match; for example row.sign lands in code_type. Every value is passed
		// through String.valueOf, so a null object field is stored as the text "null".
		database.execSQL("insert into batch(" + CODE + "," + NAME + ",code_type,manage_flag,mk_alert_type,"
				+ "unfaith_disc_flag,trade_suspend_flag,short_term_flag,trade_unit,standard_code,low_active,"
				+ "cleanup_marketing_flag,investment_probable_item_flag,investment_risk_notice_flag"
				+ ")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				new Object[] {
				String.valueOf(row.code), String.valueOf(row.name), String.valueOf(row.sign),
				String.valueOf(row.kindCode), String.valueOf(row.marketCode), String.valueOf(row.tierCode),
				String.valueOf(row.statusCode), String.valueOf(row.tradeCode), String.valueOf(row.quantity),
				String.valueOf(row.extraText), String.valueOf(row.extraCode), String.valueOf(row.flagA),
				String.valueOf(row.flagB), String.valueOf(row.flagC) });
	}

	/**
	 * 종목을 조회하도록 쿼리를 보낸다.
	 * 
	 * @param where
	 *            DB에서의 "where"문
	 * @return 얻어진 결과를 가지는 Cursor객체
	 */
	public Cursor queryBatch(String where) {
		// Aliases code as _id because Android's CursorAdapter requires an _id column. The where
		// text is inserted without bind arguments, and rows are sorted by name. It omits the last
		// four flag columns that getBatchByCode returns.
		return database.query("batch", new String[] {
				CODE + " _id",
				CODE,
				NAME, 
				"code_type", 
				"manage_flag", 
				"mk_alert_type", 
				"unfaith_disc_flag", 
				"trade_suspend_flag", 
				"short_term_flag", 
				"trade_unit",
				"standard_code"
				}, where, null,
				null, null, NAME);
	}

	/**
	 * 종동코드테이블을 비운다.
	 */
	public void clearBatch() {
		// Every caller clears inside the transaction that refills the table, where SQLite
		// refuses VACUUM, so only the delete runs.
		database.execSQL("delete from batch;");
	}

	/**
	 * 종목코드를 받아서 종목정보를 가져온다.
	 * 
	 * @param code
	 *            종목코드
	 * @return "batch" 테이블의 필드값을 가진 Cursor객체, 없으면 null
	 */
	public Cursor getBatchByCode(String code) {
		String where = CODE + "=?";
		// The code is bound as an argument rather than concatenated. The column list is the full
		// batch schema, aliased the same way as queryBatch.
		Cursor c = database.query("batch", new String[] {
				CODE + " _id",
				CODE, 
				NAME, 
				"code_type", 
				"manage_flag", 
				"mk_alert_type", 
				"unfaith_disc_flag", 
				"trade_suspend_flag", 
				"short_term_flag", 
				"trade_unit", 
				"standard_code",
				"low_active",
				"cleanup_marketing_flag",
				"investment_probable_item_flag",
				"investment_risk_notice_flag" }, where, new String[] { String.valueOf(code) }, null, null, null);
		// On a match the cursor is returned already on its first row, and the caller owns and
		// closes it. With no match the empty cursor is closed here and null is returned.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			return c;
		}
		if (c != null) c.close();
		return null;
	}

	/**
	 * 테이블 갱신시간을 기록한다.
	 */
	public int updateBatchDate() {
		ContentValues values = new ContentValues();
		
		Calendar now = Calendar.getInstance();
		
		// Packs the stamp as day-of-year times 1000 plus hour; for example day 41 at 14:00 gives
		// 41014. isBatchStale splits it back with /1000 and %1000.
		int date = now.get(Calendar.DAY_OF_YEAR)*1000 + now.get(Calendar.HOUR_OF_DAY);
		values.put(DATE, date);			
		
		// With no where clause this overwrites every row of batch_date. It relies on isBatchStale
		// having seeded the single row; on an empty table nothing is written and 0 is returned.
		return database.update(BATCH_DATE, values, null, null);
	}

	/**
	 * 테이블 갱신시간이 현재의 00:00 또는 06:00보다 낮은지 조사한다.(갱신해야 하는지 확인)
	 * 
	 * @return 갱신이 필요한지에 대한 bool값
	 */
	public boolean isBatchStale() {
		// Stale is the default. Only a readable stamp from today, taken on the same side of 06:00
		// as now, clears it.
		boolean rvalue = true;
		
		Calendar now = Calendar.getInstance();		
		int current_day = now.get(Calendar.DAY_OF_YEAR);
		int current_hour = now.get(Calendar.HOUR_OF_DAY);
		
		Cursor cursor = database.query(true, BATCH_DATE, new String[]{DATE}, null, null, null, null, null, null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				int date = cursor.getInt(0);
				// Values of 1000 and below, such as the -1 seed or the 0 left after an upgrade
				// wipe, mean no refresh has been recorded.
				if(date > 1000) {
					int db_day = date/1000;
					int db_hour = date%1000;
					
					//같은 날일 때만...
					if(db_day == current_day) {
						// Example at 09:00 on day 41: a stored 41007 (07:00) counts as fresh,
						// while 41003 (03:00) does not. At 02:00, 41001 is fresh, and any stamp
						// from day 40 is stale through the day check.
						if(current_hour >= 6) {
							if(db_hour >= 6) 
								rvalue = false;
						} else {
							if(db_hour < 6) 
								rvalue = false;
						}
					}
				} 
			} else {
				// The first call on an empty table seeds a -1 row, so that updateBatchDate's
				// unconditional update has a row to change. This call still reports stale.
				ContentValues values = new ContentValues();
				values.put(DATE, -1);
				database.insert(BATCH_DATE, null, values);		
			}
			
			cursor.close();
		}

		return rvalue;
	}

	/**
	 * Returns the raw packed stamp: 0 when the table is empty, or -1 while only the seed row
	 * exists.
	 */
	public int getBatchDate() {
		int rvalue = 0;
		
		Cursor cursor = database.query(true, BATCH_DATE, new String[]{DATE}, null, null, null, null, null, null);
		if(cursor != null) {
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				rvalue = cursor.getInt(0);
			}
			cursor.close();
		}
		return rvalue;
	}


	/////////////////////////////////////////////////////////////////////////////
	// 최근조회 이벤트에 관한 메소드들
	/**
	 * 최근조회 이벤트 테이블에 새 레코드를 삽입한다.
	 * 
	 * @param ID
	 *            이벤트의 ID
	 * @param code
	 *            종목코드
	 * @param name
	 *            이벤트의 이름
	 * @return 삽입한 레코드의 번호, -1의 경우에는 삽입이 실패했다는 의미
	 */
	public long insertLatelyEvent(long ID, String code, String name) {
		int count = 0;
		String where = CODE + " = ?";
		// Removing the same code first lets a repeat view move that stock to the newest position
		// instead of duplicating it.
		database.delete("lately_event", where, new String[] { String.valueOf(code) });

		// 최근검색 종목을 30종목까지 유지하도록 하는 코드
		Cursor cursor = queryLatelyEvents();
		if (cursor != null) {
			count = cursor.getCount();
			// The list is ordered by _id descending, so the last row has the smallest _id as text.
			// Column 1 is code. Example: 30 rows plus a new code drops the oldest to 29, then the
			// insert brings it back to 30.
			if (count >= 30) {
				cursor.moveToLast();
				String scode = cursor.getString(1);
				database.delete("lately_event", where, new String[] { String.valueOf(scode) });
			}
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put(_EVENT_ID, ID);
		values.put(NAME, name);
		values.put(CODE, code);
		return database.insert("lately_event", null, values);
	}
	
	/**
	 * Binds into the table's columns in creation order: _id, code, name. It skips the duplicate
	 * removal and the 30-row cap of insertLatelyEvent.
	 */
	public void insertLatelyEventSql(long ID, String code, String name) {
		database.execSQL("insert into lately_event values (?, ?, ?);",
				new Object[] { String.valueOf(ID), String.valueOf(code), String.valueOf(name) });
	}

	/**
	 * 최근조회 이벤트 테이블에서 레코드를 삭제한다.
	 * 
	 * @param code
	 *            종목코드
	 */
	public void deleteLatelyEvent(String code) {
		database.execSQL("delete from lately_event where " + CODE + " = ?;",
				new Object[] { String.valueOf(code) });
	}

	/**
	 * 최근조회 이벤트 테이블을 비운다.
	 */
	public void clearLatelyEvents() {
		database.execSQL("delete from lately_event;");
	}

	/**
	 * 조건에 일치하는 최근조회이벤트를 조회한다.
	 * 
	 * @param where
	 *            조건
	 */
	public Cursor queryLatelyEvent(String where) {
		// The where text is used as is, and the newest _id comes first.
		return database.query("lately_event", new String[] { _EVENT_ID, CODE,
				NAME }, where, null, null, null, _EVENT_ID + " desc");
	}

	/**
	 * 모든 최근조회이벤트를 조회한다.
	 * 
	 * @return 얻어진 모든 최근조회이벤트의 ID와 코드 그리고 이름들
	 */
	public Cursor queryLatelyEvents() {
		return database.query(true, "lately_event", new String[] { _EVENT_ID,
				CODE, NAME }, null, null, null, null, _EVENT_ID + " desc", null);
	}

	/**
	 * 최근조회이벤트의 개수를 조회한다.
	 * 
	 * @return 최근조회이벤트의 개수를 담은 Cursor객체
	 */
	public Cursor countLatelyEvents() {
		// Yields a one-row cursor with the count in column 0. The caller reads it and closes it.
		return database.rawQuery("select count(*) from lately_event;",
				null);
	}

	/////////////////////////////////////////////////////////////////////////////
	// Widget 이벤트에 관한 메소드들
	/**
	 * 위젯 관련 테이블에 새 레코드를 추가한다.
	 * 
	 * @param ID
	 *            종목코드
	 * @param code
	 *            종목명
	 * @param name
	 *            위젯 아이디
	 * @param type
	 *            위젯 타입
	 * @return 추가한 레코드의 번호, -1의 경우에는 삽입이 실패했다는 의미
	 */
	public long insertWidget(String ID, String code, int name, int type) {
		// The argument names are shifted against the columns they fill: ID goes into code, code
		// into name, and name into widget_id. The current time in milliseconds, as text, becomes
		// the row's _id.
		ContentValues values = new ContentValues();
		values.put(_EVENT_ID, String.valueOf(System.currentTimeMillis()));
		values.put(NAME, code);
		values.put(CODE, ID);
		values.put(WIDGET_ID, name);
		values.put(WIDGET_TYPE, type);
		return database.insert("widget", null, values);
	}

	/**
	 * 위젯 관련 테이블에 특정 위젯아이디에 해당하는 위젯을 삭제한다.
	 * 
	 * @param ID
	 *            위젯 아이디
	 */
	public void deleteWidget(int ID) {
		// The int is concatenated directly into the statement, and every row with that widget_id
		// is removed.
		database.execSQL("delete from widget where " + WIDGET_ID + " = " + ID
				+ ";");
	}

	/**
	 * 위젯 타입에 해당하는 위젯 정보 목록을 반환한다.
	 * 
	 * @param type
	 *            위젯 타입
	 * @return 위젯 정보 목록
	 */
	public ArrayList<CWidgetInfo> getWidgetInfo2(int type) {
        ArrayList<CWidgetInfo> array = new ArrayList<CWidgetInfo>();
	    Cursor cursor = null;
		try {
			// Filters by type through string concatenation. Distinct drops rows that repeat the
			// same code, name and widget_id.
			cursor = database.query(true, "widget", new String[] { CODE, NAME, WIDGET_ID }, WIDGET_TYPE + " = " + type
					, null, null, null, null, null);
			
			if(cursor != null) {
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					CWidgetInfo info = new CWidgetInfo();
					info.code = cursor.getString(cursor.getColumnIndex(CODE));
					info.name = cursor.getString(cursor.getColumnIndex(NAME));
					info.widgetId = cursor.getInt(cursor.getColumnIndex(WIDGET_ID));
					info.widgetType = type;
	        			
					// Rows whose code is exactly two characters are left out of the result. A null
					// code throws here; the catch logs it and the rows gathered so far are still
					// returned.
					if(info.code.length() != 2)
						array.add(info);
				}
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, "getWidgetInfo() 오류 발생 : " + e.getMessage());	
		} finally {
			if(cursor != null) cursor.close();
		}
		return array;
	}


	/**
	 * Exposes the same handle this class uses, so closing it through here affects every method.
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * These are raw SQL statements, not SQLiteDatabase.beginTransaction, so each begin needs a
	 * matching commitTx on the same handle. No rollback counterpart is defined here.
	 */
	public void beginTx() {
		database.execSQL("begin;");
	}
	
	public void commitTx() {
		database.execSQL("commit;");
	}
	
	/**
	 * Closing the helper closes the handle. Nulling it means open() must be called again before
	 * any further use.
	 */
	public void close2() {
		helper.close();
		database = null;
	}
	
	public void deleteWidgets(int widgetIds[]) {
		// Joins the ids with commas, so {3, 7} produces "delete from widget where widget_id in
		// (3,7);".
		StringBuilder sb=new StringBuilder();
		int i = 0;
		for (int widget_id : widgetIds) {
			if (i!=0) {
				sb.append(",");
			}
			sb.append(widget_id);
			i++;
		}
			
		database.execSQL("delete from widget where " + WIDGET_ID +" in (" + sb.toString() +");");
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// 지표정보 스크랩에 관한 메소드들
	/**
	 * 임의의 정보를 스크랩한다
	 * 
	 * @param info
	 *            스크랩할 정보
	 */
	public void addScrap(CStockScrapInfo info) {
		
		int maxlen=25;
		// Shortens titles longer than 25 characters to their first 25 plus "...", so a
		// 30-character title is stored as 28 characters. This changes the caller's object.
		if (info.title.length()>maxlen) {
			info.title=info.title.substring(0,maxlen)+"...";
		}
		
		ContentValues values = new ContentValues();
		values.put(SCRAP_ACCOUNT, info.account);
		values.put(SCRAP_TYPE, info.type);
		values.put(SCRAP_CODE, info.stockcode);
		values.put(SCRAP_SOURCE, info.source);
		values.put(SCRAP_EXTRATYPE, info.extratype);
		values.put(SCRAP_DATE, info.date);
		values.put(SCRAP_TITLE, info.title);
		values.put(SCRAP_TAG, info.tag);
		// The scrap table's primary key is (account, type, stockcode, source), so a second scrap
		// with the same key is rejected. SQLiteDatabase.insert reports that with -1, which is
		// ignored here.
		database.insert("scrap", null, values);
		
		String s = "" +
			String.format("- %s = %s\n", SCRAP_ACCOUNT, info.account) +
			String.format("- %s = %s\n", SCRAP_TYPE, info.type) +
			String.format("- %s = %s\n", SCRAP_CODE, info.stockcode) +
			String.format("- %s = %s\n", SCRAP_SOURCE, info.source) +
			String.format("- %s = %s\n", SCRAP_EXTRATYPE, info.extratype) +
			String.format("- %s = %s\n", SCRAP_DATE, info.date) +
			String.format("- %s = %s\n", SCRAP_TITLE, info.title) +
			String.format("- %s = %s", SCRAP_TAG, info.tag);
		Logger.debug(LOG_TAG, "스크랩 추가(addScrap)\n" + s);
	}

	/**
	 * 이전의 스크랩을 삭제한다
	 */
	public void removeScrap(String account, int type, String stockcode, String source) {
		// Matches the four primary-key columns, so at most one row is removed. Null arguments
		// become the text "null" through String.valueOf.
		String where = String.format("%s=? AND %s=? AND %s=? AND %s=?", 
				SCRAP_ACCOUNT,
				SCRAP_TYPE,
				SCRAP_CODE,
				SCRAP_SOURCE);
		String[] whereArgs = { String.valueOf(account), String.valueOf(type), String.valueOf(stockcode), String.valueOf(source) };
		Logger.debug(LOG_TAG, "스크랩 삭제(removeScrap)\n" + where + " " + Arrays.toString(whereArgs));
		database.delete("scrap", where, whereArgs);
	}

	/**
	 * 임의의 정보가 스크랩되었는지를 확인한다.
	 * 
	 * @param account
	 *            계정
	 * @param type
	 *            스크랩 타입
	 * @param stockcode
	 *            종목코드
	 * @param source
	 *            출처
	 * @return 스크랩여부
	 */
	public boolean existScrap(String account, int type, String stockcode, String source) {
		String where = String.format("%s=? AND %s=? AND %s=? AND %s=?", 
				SCRAP_ACCOUNT,
				SCRAP_TYPE,
				SCRAP_CODE,
				SCRAP_SOURCE);
		String[] whereArgs = { String.valueOf(account), String.valueOf(type), String.valueOf(stockcode), String.valueOf(source) };
		Logger.debug(LOG_TAG, "스크랩 확인(existScrap)\n" + where + " " + Arrays.toString(whereArgs));
		Cursor cursor = database.query(true, "scrap", new String[] { SCRAP_ACCOUNT }, where, whereArgs, null, null, null, null);
		boolean rvalue = false;
		// Any row counts as scrapped. The primary key allows at most one match.
		if(cursor != null && cursor.getCount() != 0) rvalue = true;
		if(cursor != null) cursor.close();
		return rvalue;
	}
	
	public ArrayList<CStockScrapInfo> getStockScrap2(String account, String stockcode) {
	    Cursor cursor = null;
		try {
	        // Dates sort as text, newest first. Column order matters because toScrapList reads
	        // stockcode by position 2.
	        cursor = database.query(true, "scrap", new String[] {
	        					SCRAP_ACCOUNT, SCRAP_TYPE, SCRAP_CODE, SCRAP_SOURCE, 
	        					SCRAP_DATE, SCRAP_EXTRATYPE, SCRAP_TITLE, SCRAP_TAG }
	        					, SCRAP_ACCOUNT + " = ? AND " + SCRAP_CODE + " = ?"
	        					, new String[] { String.valueOf(account), String.valueOf(stockcode) }
	        					, null, null, SCRAP_DATE + " desc", null);	  
	        // The finally block still closes the cursor after the list is built. Any exception
	        // makes this method return null instead of a list.
	        return toScrapList(cursor);
		} catch (Exception e) {
			Logger.error(LOG_TAG, "getStockScrap() 오류 발생 : " + e.getMessage());	
		} finally {
			if(cursor != null) cursor.close();
		}
		return null;
	}

	public ArrayList<CStockScrapInfo> getAllScrap2(String account) {
		ArrayList<CStockScrapInfo> array = null;
	    Cursor cursor = null;
		try {
	        cursor = database.query(true, "scrap", new String[] {
	        					SCRAP_ACCOUNT, SCRAP_TYPE, SCRAP_CODE, SCRAP_SOURCE, 
	        					SCRAP_DATE, SCRAP_EXTRATYPE, SCRAP_TITLE, SCRAP_TAG }
	        					, SCRAP_ACCOUNT + " = ?"
	        					, new String[] { String.valueOf(account) }
	        					, null, null, SCRAP_DATE + " desc", null);
	    	// Null is returned only when the query or the row reading throws. No matching rows
	    	// gives an empty list.
	    	array = toScrapList(cursor);
		} catch (Exception e) {
			Logger.error(LOG_TAG, "getAllScrap() 오류 발생 : " + e.getMessage());	
		} finally {
			if(cursor != null) cursor.close();
		}
		return array;
	}

	/////////////////////////////////////////////////////////////////////////////
	// 관리자 내부클래스
	private class DbHelper extends SQLiteOpenHelper {
		/**
		 * Opens the "tstock3.db" file at the outer class's version, 3.
		 */
		DbHelper(Context context) {
			super(context, "tstock3.db", null, version);
		}

		/**
		 * Every statement uses "if not exists", so onUpgrade can call this again to add only the
		 * tables that are missing.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.info(LOG_TAG, "cstockDB.OnCreate ");
			// 종목코드 테이블 생성
			db.execSQL("create table if not exists batch ("
					+ CODE + " text not null, "
					+ NAME + " text not null,"
					+ "code_type integer default 0,"
					+ "manage_flag text default 'N',"
					+ "mk_alert_type text default '00',"
					+ "unfaith_disc_flag text default 'N',"
					+ "trade_suspend_flag text default 'N',"
					+ "short_term_flag text default 'N',"
					+ "trade_unit integer default 1 ,"
					+ "standard_code text  default '' ,"
					+ "low_active text default '',"
					+ "cleanup_marketing_flag text default '',"
					+ "investment_probable_item_flag text default '',"
					+ "investment_risk_notice_flag text default ''"
					+ " );");
			
			// Indexes code, which is the lookup key of getBatchByCode and of batch inserts.
			db.execSQL("create index if not exists index_batch on batch ("
					+ CODE + ");");
			// 종목코드 테이블의 갱신시간을 기록하기 위한 테이블 생성
			db.execSQL("create table if not exists " + BATCH_DATE + " ("
					+ DATE + " int not null);");
			// 이벤트 관련 테이블 생성
			db.execSQL("create table if not exists lately_event ("
					+ _EVENT_ID + " text not null, "
					+ CODE + " text not null, " + NAME + " text not null);");
			// 위젯 관련 테이블 생성
			db.execSQL("create table if not exists widget ("
					+ _EVENT_ID + " text not null, " + CODE + " text, " + NAME
					+ " text, " + WIDGET_ID + " integer, " +  WIDGET_TYPE + " integer);");
			// 지표정보 스크랩 테이블 생성
			db.execSQL("create table if not exists scrap ("
					+ SCRAP_ACCOUNT + " text not null, "
					+ SCRAP_TYPE + " integer not null, "
					+ SCRAP_CODE + " text not null, "
					+ SCRAP_SOURCE + " text not null, "
					+ SCRAP_DATE + " text not null, "
					+ SCRAP_EXTRATYPE + " integer not null, "
					+ SCRAP_TITLE + " text not null, "
					+ SCRAP_TAG + " text not null"
					+ ", PRIMARY KEY (" + SCRAP_ACCOUNT + ", " + SCRAP_TYPE + ", " + SCRAP_CODE + ", " + SCRAP_SOURCE + ")"
					+ ");");
		}

		/**
		 * Steps run in ascending order, so a version-1 file gets both steps. Each step runs in its
		 * own transaction. A failure is printed, and endTransaction without
		 * setTransactionSuccessful rolls that step back, while later steps still run.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(Logger.enabled) Logger.error(LOG_TAG, "cstockDB.Upgrading from version " + oldVersion + " to " + newVersion);
			
			if(oldVersion < 2) {
				try {
					Logger.error(LOG_TAG, "cstockDB.Upgrade Version2");
					
					db.beginTransaction();

					db.execSQL("ALTER TABLE batch "
							+ "ADD COLUMN standard_code text default '';");
					db.execSQL("ALTER TABLE batch "
							+ "ADD COLUMN low_active text default '';");
					// Clearing the stamp and the code list forces isBatchStale to report stale, so
					// the list is reloaded with the new columns filled.
					db.execSQL("delete from " + BATCH_DATE + ";");
					db.execSQL("delete from batch;");
					
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
			
			if(oldVersion < 3) {
				try {
					Logger.error(LOG_TAG, "cstockDB.Upgrade Version3");
					
					db.beginTransaction();

					db.execSQL("ALTER TABLE batch "
							+ "ADD COLUMN cleanup_marketing_flag text default '';");
					db.execSQL("ALTER TABLE batch "
							+ "ADD COLUMN investment_probable_item_flag text default '';");
					db.execSQL("ALTER TABLE batch "
							+ "ADD COLUMN investment_risk_notice_flag text default '';");
					db.execSQL("delete from " + BATCH_DATE + ";");
					db.execSQL("delete from batch;");
					
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}

			// Creates any table absent from the old file, such as scrap, without touching the
			// tables that already exist.
			onCreate(db);
		}
	}
}
