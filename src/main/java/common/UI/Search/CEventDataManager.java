/*
 * Static helpers for two kinds of data: a search-history list of (code, name) items kept in
 * StockDatabase, and a per-code record read back from the same database, plus a loader that builds
 * (code, name) items from the bundled asset code.csv. Each database method that takes a Context
 * creates its own StockDatabase, opens it, does one job, logs and rethrows any exception, and
 * closes it with close2() in a finally block. The overloads that take a StockDatabase expect it to
 * be open already and leave closing to the caller. History rows are stamped with
 * System.currentTimeMillis() values.
 */
package common.UI.Search;

import android.content.Context;
import android.database.Cursor;

import common.Data.CEventInfo;
import common.Data.db.StockDatabase;
import common.util.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 아이템 리스트를 관리하는 클래스 (parsing/write)
 */
public class CEventDataManager
{

    private static final String TAG = "CEventDataManager";
    private static CEventInfo eventInfo;

    /**
     * search history 목록에 아이템을 추가한다.(sqlite3)
     *
     * @param context - application context
     * @param eventInfo - item (code, name)
     */
    public static void addLatelyEvent(Context context, CEventInfo eventInfo)
    {
        // A fresh connection per call; close2() in the finally block runs whether or not the
        // insert succeeds.
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            addLatelyEvent(db, eventInfo);
        } catch (Exception e)
        {
            Logger.error(TAG, "addLatelyEvent", e);
            // Rethrown after logging so the caller still sees the failure.
            throw (e);
        } finally
        {
            db.close2();
        }
    }

    /**
     * search history 목록을 비우고 아이템 리스트로 다시 채운다.(sqlite3)
     *
     * @param context - application context
     * @param eventInfoList - item list (code, name)
     */
    public static void addLatelyEvent(Context context, List<CEventInfo> eventInfoList)
    {
        if( Logger.DEBUG) Logger.debug(TAG, "addLatelyEvent():count="+eventInfoList.size());
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            // Clearing and re-inserting share one transaction, and commitTx is reached only when
            // every insert has succeeded.
            db.beginTx();
            db.clearLatelyEvents();
            // Walks the list from last to first while the time grows by 1 ms per row, so every row
            // gets a distinct stamp and the first list item gets the largest. With three items at
            // base time T: index 2 gets T, index 1 gets T+1, index 0 gets T+2.
            long time = System.currentTimeMillis();
            for (int i = eventInfoList.size() - 1; i >= 0; i--)
            {
                CEventInfo info = eventInfoList.get(i);
                db.insertLatelyEventSql(time, info.code, info.name);
                if( Logger.DEBUG) Logger.debug(TAG, "addLatelyEvent():["+i+"]:code="+info.code+", name="+info.name);
                time = time + 1;
            }
            db.commitTx();
        } catch (Exception e)
        {
            Logger.error(TAG, "addLatelyEvent", e);
            throw (e);
        } finally
        {
            db.close2();
        }
    }

    /**
     * search history 목록에 아이템을 추가한다.(sqlite3)
     *
     * @param db - 열려 있는 db
     * @param eventInfo - item (code, name)
     */
    public static void addLatelyEvent(StockDatabase db, CEventInfo eventInfo)
    {
        // Uses the caller's open database and neither opens nor closes it.
        if( Logger.DEBUG) Logger.debug(TAG, "addLatelyEvent():code="+eventInfo.code);
        db.insertLatelyEvent( System.currentTimeMillis(), eventInfo.code, eventInfo.name);
    }

    /**
     * 종목코드로 DB에 저장된 전종목 데이터를 읽는다
     *
     * @param context application context
     * @param code 종목코드
     * @return 전종목 데이터
     */
    public static CEventInfo getEventInfo(Context context, String code)
    {
        Cursor cur = null;
        StockDatabase db = new StockDatabase(context);
        // Returned as is, with default field values, when no row matches the code.
        CEventInfo eventInfo = new CEventInfo();
        try
        {
            db.open();
            cur = db.getBatchByCode(code);
            if (cur != null && cur.getCount() > 0)
            {
                if (cur.moveToFirst())
                {
                    // Reads 14 columns, indices 1 to 14, in a fixed order; column 0 is not read.
                    // The order must match the columns that getBatchByCode returns.
                    int i = 1;
                    eventInfo.code = cur.getString(i++);
                    eventInfo.name = cur.getString(i++);
                    eventInfo.codeType = cur.getInt(i++);
                    eventInfo.manageFlag = cur.getString(i++);
                    eventInfo.mkAlertType = cur.getString(i++);
                    eventInfo.unfaithDiscFlag = cur.getString(i++);
                    eventInfo.tradeSuspendFlag = cur.getString(i++);
                    eventInfo.shortTermFlag = cur.getString(i++);
                    eventInfo.tradeUnit = cur.getInt(i++);
                    eventInfo.stdCode = cur.getString(i++);
                    eventInfo.lowActive = cur.getString(i++);
                    eventInfo.cleanupMarketingFlag = cur.getString(i++);
                    eventInfo.investmentProbableItem = cur.getString(i++);
                    eventInfo.investmentRiskNoticeFlag = cur.getString(i++);
                }
            }
        } catch (Exception e)
        {
            Logger.error(TAG, "reCreateEvent", e);
            throw (e);
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            db.close2();
        }
        return eventInfo;
    }

    /**
     * 이벤트의 종목코드로 DB에 저장된 종목 정보를 채워서 반환한다
     *
     * @param context application context
     * @param eventInfo 해당 이벤트
     * @return 종목 정보가 채워진 이벤트
     */
    public static CEventInfo getEventInfo(Context context, CEventInfo eventInfo)
    {
        // Fills the given object in place and returns the same reference; when no row matches, it
        // comes back unchanged.
        Cursor cur = null;
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            cur = db.getBatchByCode(eventInfo.code);
            if (cur != null && cur.getCount() > 0)
            {
                if (cur.moveToFirst())
                {
                    // Starts at 2 because column 1 holds the code, which eventInfo already has.
                    // The remaining indices line up with those in the String overload.
                    int i = 2;
                    eventInfo.name = cur.getString(i++);
                    eventInfo.codeType = cur.getInt(i++);
                    eventInfo.manageFlag = cur.getString(i++);
                    eventInfo.mkAlertType = cur.getString(i++);
                    eventInfo.unfaithDiscFlag = cur.getString(i++);
                    eventInfo.tradeSuspendFlag = cur.getString(i++);
                    eventInfo.shortTermFlag = cur.getString(i++);
                    eventInfo.tradeUnit = cur.getInt(i++);
                    eventInfo.stdCode = cur.getString(i++);
                    eventInfo.lowActive = cur.getString(i++);
                    eventInfo.cleanupMarketingFlag = cur.getString(i++);
                    eventInfo.investmentProbableItem = cur.getString(i++);
                    eventInfo.investmentRiskNoticeFlag = cur.getString(i++);
                }
            }
        } catch (Exception e)
        {
            Logger.error(TAG, "reCreateEvent", e);
            throw (e);
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            db.close2();
        }
        return eventInfo;
    }

    /**
     * 이벤트의 종목코드로 DB에 저장된 종목 정보를 채워서 반환한다
     *
     * @param db 해당 db
     * @param eventInfo 해당 이벤트
     * @return 종목 정보가 채워진 이벤트
     */
    public static CEventInfo getEventInfo(StockDatabase db, CEventInfo eventInfo)
    {
        // The caller owns the open database, so only the cursor is closed here.
        Cursor cur = null;
        try
        {
            cur = db.getBatchByCode(eventInfo.code);
            if (cur != null && cur.getCount() > 0)
            {
                if (cur.moveToFirst())
                {
                    int i = 2;
                    eventInfo.name = cur.getString(i++);
                    eventInfo.codeType = cur.getInt(i++);
                    eventInfo.manageFlag = cur.getString(i++);
                    eventInfo.mkAlertType = cur.getString(i++);
                    eventInfo.unfaithDiscFlag = cur.getString(i++);
                    eventInfo.tradeSuspendFlag = cur.getString(i++);
                    eventInfo.shortTermFlag = cur.getString(i++);
                    eventInfo.tradeUnit = cur.getInt(i++);
                    eventInfo.stdCode = cur.getString(i++);
                    eventInfo.lowActive = cur.getString(i++);
                    eventInfo.cleanupMarketingFlag = cur.getString(i++);
                    eventInfo.investmentProbableItem = cur.getString(i++);
                    eventInfo.investmentRiskNoticeFlag = cur.getString(i++);
                }
            }
        } catch (Exception e)
        {
            Logger.error(TAG, "reCreateEvent", e);
            throw (e);
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        return eventInfo;
    }

    /**
     * Search History 목록을 반환한다.(sqlite3)
     *
     * @param context - application context
     * @return Search History 목록
     */
    public static List<CEventInfo> getLatelyEvent(Context context)
    {
        Cursor cursor = null;
        List<CEventInfo> list = new ArrayList<CEventInfo>();
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            cursor = db.queryLatelyEvents();
            // A null or empty cursor leaves the list empty. A positive count means moveToFirst
            // lands on a row, so the do-while never reads an empty cursor.
            if (cursor != null && cursor.getCount() > 0)
            {
                if( Logger.DEBUG) Logger.debug(TAG, "getLatelyEvent():count="+cursor.getCount());

                cursor.moveToFirst();
                do
                {
                    // Column 0 is only logged; code and name come from columns 1 and 2, in the
                    // cursor's row order.
                    String key = cursor.getString(0);
                    String code = cursor.getString(1);
                    String name = cursor.getString(2);
                    CEventInfo event = new CEventInfo(code, name);
                    list.add(event);
                    if( Logger.DEBUG) Logger.verbose(TAG, "keyId="+key+", code="+ code);

                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            Logger.error(TAG, "getLatelyEvent", e);
            throw (e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close2();
        }
        return list;
    }

    /**
     * Search History 목록의 갯수 반환한다.(sqlite3)
     *
     * @param context - application context
     * @return Search History 목록의 갯수
     */
    public static int getLatelyEventCount(Context context)
    {
        Cursor cursor = null;
        int ret = 0;
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            // Expects a single row whose first column holds the count; 0 is returned when there is
            // no row.
            cursor = db.countLatelyEvents();
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                ret = cursor.getInt(0);

            }
        } catch (Exception e)
        {
            Logger.error(TAG, "getLatelyEventCount", e);
            throw (e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            db.close2();
        }
        return ret;
    }
    
    /**
     * .csv 파일로 부터 전종목 이벤트 데이터를 생성한다
     *
     * @param context application context
     * @return 전종목 이벤트 데이터
     */
    public static List<CEventInfo> loadEventDataFromCSV(Context context)
    {
        List<CEventInfo> list = new ArrayList<CEventInfo>();
        BufferedInputStream bi = null;
        try
        {
            // The buffer is sized from available() and filled with one read. The bytes are decoded
            // with the platform default charset.
            bi = new BufferedInputStream(context.getAssets().open("code.csv"));
            byte[] bytes = new byte[bi.available()];
            bi.read(bytes);
            String text = new String(bytes);
            // Splitting on \n and then removing \r lets both LF and CRLF line endings parse.
            String[] lists = text.split("\n");
            for (String items : lists)
            {
                if (items.indexOf("\r") != -1)
                {
                    items = items.replaceAll("\r", "");
                }
                String[] item = items.split(",");
                // Lines with fewer than two comma-separated fields, such as blank lines, are
                // skipped. Only the first two fields are used, trimmed: "A1 , Alpha\r" gives code
                // "A1" and name "Alpha".
                if (item.length < 2)
                {
                    continue;
                }
                CEventInfo event = new CEventInfo();
                event.code = item[0].trim();
                event.name = item[1].trim();
                list.add(event);
            }
        } catch (IOException e)
        {
            // An IOException is only logged, and the method still returns whatever was parsed
            // before it, possibly an empty list.
            Logger.error(TAG, "getEventDataFromCSV", e);
        } finally
        {
            if (bi != null)
            {
                try
                {
                    bi.close();
                } catch (IOException e)
                {

                }
            }
        }

        return list;
    }

    /**
     * search history 목록에서 아이템을 삭제한다.(sqlite3)
     *
     * @param context - application context
     * @param code - 삭제할 종목코드
     */
    public static void removeLatelyEvent(Context context, String code)
    {
        // Deletes history rows for a single code on a connection of its own.
        StockDatabase db = new StockDatabase(context);
        try
        {
            db.open();
            db.deleteLatelyEvent(code);
        } catch (Exception e)
        {
            Logger.error(TAG, "getLatelyEvent", e);
            throw (e);
        } finally
        {
            db.close2();
        }
    }

    /**
     * search history 목록에서 아이템들을 삭제한다.(sqlite3)
     *
     * @param context - application context
     * @param codes - 삭제할 종목코드 목록
     */
    public static void removeLatelyEvent(Context context, List<String> codes)
    {
        StockDatabase db = new StockDatabase(context);
        try
        {
            // There is no transaction here, so an exception part way through stops the loop and
            // the later codes are not deleted.
            db.open();
        	int size = codes.size();
            for(int i=0; i < size; i++){
                db.deleteLatelyEvent(codes.get(i));	
            }

        } catch (Exception e)
        {
            Logger.error(TAG, "getLatelyEvent", e);
            throw (e);
        } finally
        {
            db.close2();
        }
    }
}
