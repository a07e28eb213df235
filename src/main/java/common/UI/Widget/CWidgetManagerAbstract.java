/*
 * Base for the widget managers. It keeps a map from app widget id to its data set and mirrors
 * registrations in the StockDatabase widget table. addWidget and removeWidget change both, and
 * loadWidgetInfoByWidgetType rebuilds the map from stored rows. It also draws single candles into
 * bitmaps and builds deep-link PendingIntents for widget taps. initInstance must run first, since
 * it sets the context and candle sizes. updateActiveAppWidget passes every mapped id to the
 * subclass's updateWidgetDataIfNeed.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import common.Data.db.StockDatabase;
import common.UI.Component.CCandleView;
import common.UI.R;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CWidgetManagerAbstract {
	
	public static final String TAG = CWidgetManagerAbstract.class.getSimpleName();
	
	public static final long DATA_ROLLING_INTERVAL = 6000;
	
	/**
	 * 위젯 ID별 데이터셋을 관리한다.
	 * 
	 * 롤링 인덱스와 같은 데이터 집합에 대한 처리는 각 데이터셋({@link CWidgetDataAbstract})에서 담당한다.
	 */
	protected final ConcurrentHashMap<Integer, CWidgetDataAbstract> InfoDataHash = new ConcurrentHashMap<Integer, CWidgetDataAbstract>();

	/**
	 * Pixel sizes are filled in by initInstance and stay zero until then; Bitmap.createBitmap
	 * rejects a zero width or height.
	 */
	private int mCandleViewWidth;
	private int mCandleViewHeight;
	private int mCandleWidth;
	private int mCandleLineWidth;

	protected Context mContext;

	/**
	 * True as soon as any of the six listed managers holds at least one widget id in its map.
	 */
	public static boolean isUsedTstockWidget(Context context) {
		return CWidgetManagerForNews.getInstance(context).isUsedWidget()
				|| CWidgetManagerForNewsFull.getInstance(context)
						.isUsedWidget()
				|| CWidgetManagerForSise.getInstance(context).isUsedWidget()
				|| CWidgetManagerForSiseThumb.getInstance(context).isUsedWidget()
				|| CWidgetManagerForSiseFull.getInstance(context).isUsedWidget()
				|| CWidgetManagerForTotal.getInstance(context).isUsedWidget();
	}

	/**
	 * Registers or replaces one widget. A known id is removed first from both database and map,
	 * and a failed removal returns false with nothing else changed. Then the data set is created
	 * and mapped, and all items are inserted in one transaction. Any exception drops the map entry
	 * and returns false.
	 */
	public boolean addWidget(int appWidgetId, int widgetType,
			ArrayList<CWidgetInfo> itemList) {
		boolean bTransactionSuccess = true;
		// Tracks whether beginTransaction ran, so finally ends only a transaction that was
		// actually started.
		boolean bInTransaction = false;
		// 기존위젯 삭제 검사
		if (InfoDataHash.containsKey(appWidgetId)) {
			if (Logger.enabled)
				Logger.log(TAG, "addWidget() : remove widgetId=" + appWidgetId);
			bTransactionSuccess = removeWidget(appWidgetId);
		}

		if (!bTransactionSuccess) {
			return bTransactionSuccess;
		}
		StockDatabase db = new StockDatabase(mContext);
		try {
			CWidgetDataAbstract dataObject = CWidgetDataFactory
					.create(widgetType);
			// The factory returns null for a type it does not know, which makes the call fail
			// before the database is opened.
			if (dataObject != null) {
				InfoDataHash.put(appWidgetId, dataObject);
			} else {
				if (Logger.enabled)
					Logger.debug(TAG,
							"addWidget()  : undefined type -widgetType="
									+ widgetType);
				return false;
			}

			db.open();
			db.getDatabase().beginTransaction();
			bInTransaction = true;

			// Each item goes into the in-memory set and into a database row tagged with this
			// widget id and type; a null itemList throws here and is handled by the catch below.
			for (CWidgetInfo info : itemList) {
				dataObject.addWidgetInfo(info);
				db.insertWidget(info.code, info.name, appWidgetId, widgetType);
			}

			// Without this mark, endTransaction in finally rolls back every row inserted above.
			db.getDatabase().setTransactionSuccessful();

		} catch (Exception e) {
			Logger.error(TAG, "addWidget() : add failed", e);
			// Dropping the entry keeps the map from listing a widget whose rows were rolled back.
			InfoDataHash.remove(appWidgetId);
			return false;

		} finally {
			if (bInTransaction) {
				db.getDatabase().endTransaction();
			}
			db.close2();
		}

		return bTransactionSuccess;
	}

	/**
	 * Draws one candle scaled to the chart range between lowerPrice and upperPrice onto a
	 * transparent bitmap; null info or an open price of zero yields the empty bitmap. Example with
	 * height 100, lower 900, upper 1100 and high 1050: heightPerPrice is 200 and rectHigh is 100 -
	 * round(150 / 200 * 100) = 25.
	 */
	protected Bitmap createCandleBitmap(Context context, CCandleView.CCandleInfo candleInfo) {

		Bitmap bitmap = Bitmap.createBitmap(mCandleViewWidth, mCandleViewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		int width = mCandleViewWidth;
		int height = mCandleViewHeight;

		canvas.save();
		paint.setStyle(Paint.Style.FILL);

		// draw background
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, width, height, paint);

		if (candleInfo != null && candleInfo.openPrice != 0) {

			// compute values
			int candleColor = candleInfo.getCandleColor();
			// Candle width is capped at mCandleWidth, and the stick is one fifth of that, capped
			// at mCandleLineWidth; with width 30, cap 20 and line width 2, the candle is 20 and
			// the stick round(4.0) = 4, cut to 2.
			int candleWidth = width - 0;
			if (candleWidth > mCandleWidth) {
				candleWidth = mCandleWidth;
			}

			int candleStickWidth = Math.round(candleWidth / 5.0f);
			if (candleStickWidth > mCandleLineWidth) {
				candleStickWidth = mCandleLineWidth;
			}
			int candleStickHeight = height - 0;
			float heightPerPrice = Float.valueOf(candleInfo.upperPrice
					- candleInfo.lowerPrice);

			// Subtracting from the height flips the axis, because canvas y grows downward, so
			// higher prices get smaller y values.
			int rectHigh = candleStickHeight
					- Math.round((candleInfo.highPrice - candleInfo.lowerPrice)
							/ heightPerPrice * candleStickHeight);
			int rectLow = candleStickHeight
					- Math.round((candleInfo.lowPrice - candleInfo.lowerPrice)
							/ heightPerPrice * candleStickHeight);
			int rectOpen = candleStickHeight
					- Math.round((candleInfo.openPrice - candleInfo.lowerPrice)
							/ heightPerPrice * candleStickHeight);
			int rectClose = candleStickHeight
					- Math.round((candleInfo.closePrice - candleInfo.lowerPrice)
							/ heightPerPrice * candleStickHeight);

			// set draw area
			canvas.save();
			canvas.translate(0, 0);

			// draw background line
			paint.setColor(Color.rgb(0x42, 0x24, 0x06));
			paint.setStyle(Paint.Style.STROKE);
			// A horizontal reference line runs across the candle at half the bitmap height.
			canvas.drawLine(0, candleStickHeight / 2.0f, candleWidth, candleStickHeight / 2.0f, paint);

			// draw candle stick
			paint.setColor(candleColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStyle(Paint.Style.FILL);
			// The wick is a filled rectangle centred horizontally and spanning from the high to
			// the low position.
			canvas.drawRect(candleWidth / 2.0f - candleStickWidth / 2.0f, rectHigh,
					candleWidth / 2.0f + candleStickWidth / 2.0f, rectLow, paint);

			// top/bottom value을 설정한다.
			float top = 0.0f, bottom = 0.0f;
			// An equal open and close would give a zero-height body, so it is widened to two
			// pixels; otherwise the smaller y becomes the top, e.g. open 60 and close 40 give top
			// 40 and bottom 60.
			if (rectOpen == rectClose) {
				top = rectOpen - 1;
				bottom = rectClose + 1;

			} else if (rectOpen >= rectClose) {
				top = rectClose;
				bottom = rectOpen;

			} else {
				top = rectOpen;
				bottom = rectClose;
			}

			// draw candle
			canvas.drawRect(0, top, candleWidth, bottom, paint);

			canvas.restore();
		}

		return bitmap;
	}

	/**
	 * Draws one candle scaled to its own low-to-high range, so the wick always spans the full
	 * bitmap height. A candle with equal high and low, or equal open and close, gets a thin
	 * centred band instead. Example with height 100, low 900, high 1100 and open 1000: (900 -
	 * 1000) * 100 / (900 - 1100) = 50, so rectOpen is 100 - 50 = 50.
	 */
	protected Bitmap createCandleBitmapBaseOnHighLow(Context context,
			CCandleView.CCandleInfo candleInfo) {
		Bitmap bitmap = Bitmap.createBitmap(mCandleViewWidth, mCandleViewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();

		int width = mCandleViewWidth;
		int height = mCandleViewHeight;

		canvas.save();
		paint.setStyle(Paint.Style.FILL);

		// draw background
		paint.setColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, width, height, paint);

		if (candleInfo != null && candleInfo.openPrice != 0) {

			// compute values
			int candleColor = candleInfo.getCandleColor();
			int candleWidth = width - 0;
			if (candleWidth > mCandleWidth) {

				candleWidth = mCandleWidth;
			}

			int candleStickWidth = Math.round(candleWidth / 5.0f);
			if (candleStickWidth > mCandleLineWidth) {
				candleStickWidth = mCandleLineWidth;
			}
			float candleStickHeight = height - 0;

			float rectHigh = 0.0f;
			float rectLow = candleStickHeight;
			float rectOpen;
			float rectClose;

			// 고가와 저가가 같은 경우 무조건 중심에 가로선 위치하도록
			if (candleInfo.lowPrice == candleInfo.highPrice) {

				// mCandleLineWidth / 2 is integer division, so a line width of 3 gives a band from
				// centre - 1 to centre + 1.
				rectHigh = candleStickHeight / 2.0f - mCandleLineWidth / 2;
				rectLow = candleStickHeight / 2.0f + mCandleLineWidth / 2;
				rectOpen = candleStickHeight / 2.0f - mCandleLineWidth / 2;
				rectClose = candleStickHeight / 2.0f + mCandleLineWidth / 2;

			} else if (candleInfo.openPrice == candleInfo.closePrice) {

				rectOpen = candleStickHeight / 2.0f - mCandleLineWidth / 2;
				rectClose = candleStickHeight / 2.0f + mCandleLineWidth / 2;

			} else {

				rectOpen = candleStickHeight
						- (candleInfo.lowPrice - candleInfo.openPrice)
						* candleStickHeight
						/ (candleInfo.lowPrice - candleInfo.highPrice);
				rectClose = candleStickHeight
						- (candleInfo.lowPrice - candleInfo.closePrice)
						* candleStickHeight
						/ (candleInfo.lowPrice - candleInfo.highPrice);
			}

			// set draw area
			canvas.translate(0, 0);

			// draw candle stick
			paint.setColor(candleColor);
			paint.setStyle(Paint.Style.STROKE);
			// The wick is drawn as a vertical line whose stroke width equals candleStickWidth,
			// centred at candleWidth / 2 in integer pixels.
			paint.setStrokeWidth(candleStickWidth);

			// 캔들스틱을 그린다.
			canvas.drawLine(candleWidth / 2, rectHigh, candleWidth / 2,
					rectLow, paint);

			paint.setStyle(Paint.Style.FILL);
			float top = 0.0f, bottom = 0.0f;
			if (rectOpen < rectClose) {
				top = rectOpen;
				bottom = rectClose;

			} else {
				top = rectClose;
				bottom = rectOpen;
			}

			canvas.drawRect(0, top, candleWidth, bottom, paint);
		}

		canvas.restore();

		return bitmap;
	}

	public int[] getActiveWidgetIds() {

		// The array is sized from the map's current size and filled in the order of its key
		// enumeration, which is not registration order.
		int[] appWidgetIds = new int[InfoDataHash.size()];
		int index = 0;

		Enumeration<Integer> enu = InfoDataHash.keys();
		while (enu.hasMoreElements()) {
			appWidgetIds[index++] = enu.nextElement();
		}

		return appWidgetIds;
	}

	public int getRollingOffset(int appWidgetId) {
		CWidgetDataAbstract dataObject = InfoDataHash.get(appWidgetId);
		// The id must be registered, since a missing id leaves dataObject null and the call throws
		// NullPointerException.
		return dataObject.getRollingOffset();
	}

	/**
	 * Reads all stored rows of one type; exceptions propagate to the caller after the database is
	 * closed in finally.
	 */
	public List<CWidgetInfo> getWidgetInfoByWidgetType(int widgetType) {
		StockDatabase db = new StockDatabase(mContext);
		List<CWidgetInfo> list_Result = null;
		try {
			db.open();
			list_Result = db.getWidgetInfo2(widgetType);
		} catch (Exception e) {
			throw e;

		} finally {
			db.close2();
		}

		return list_Result;
	}

	protected void initInstance(Context context) {
		// The application context is kept so the manager holds no reference to the calling
		// activity or service.
		mContext = context.getApplicationContext();

		mCandleViewWidth = Math.round(context.getResources().getDimension(R.dimen.widget_candle_view_width));
		mCandleViewHeight = Math.round(context.getResources().getDimension(R.dimen.widget_candle_view_height));
		mCandleWidth = Math.round(context.getResources().getDimension(R.dimen.widget_candle_width));
		mCandleLineWidth = Math.round(context.getResources().getDimension(R.dimen.widget_candle_line_width));
	}

	public boolean isUsedWidget() {
		return InfoDataHash != null && InfoDataHash.size() > 0;
	}

	/**
	 * Rebuilds map entries from stored rows: the first row of a widget id creates its data set,
	 * and later rows are appended to it. Rows whose type the factory rejects are skipped. Existing
	 * entries are appended to, not replaced, so a second load duplicates items. Errors are logged
	 * and leave the map partly filled.
	 */
	public void loadWidgetInfoByWidgetType(int widgetType) {
		try {
			List<CWidgetInfo> list_Result = getWidgetInfoByWidgetType(widgetType);
			if (list_Result != null) {
				for (CWidgetInfo info : list_Result) {
					CWidgetDataAbstract dataObject = InfoDataHash.get(info.widgetId);
					if (dataObject == null) {
						dataObject = CWidgetDataFactory.create(widgetType);
						if (dataObject != null) {
							InfoDataHash.put(info.widgetId, dataObject);

						} else { // 위젯타입이 정의외됫음이다
							continue;
						}
					}
					dataObject.addWidgetInfo(info);
				}
			}

		} catch (Exception e) {
			Logger.error(TAG, "loadWidgetInfoByWidgetType() : load fail", e);
		}
	}

	public boolean removeWidget(int appWidgetId) {
		boolean isSuccessTransaction = true;

		StockDatabase db = new StockDatabase(mContext);
		try {
			db.open();

			// The map entry is removed only after the database delete returns, so a failing delete
			// leaves both sides unchanged.
			db.deleteWidget(appWidgetId);
			InfoDataHash.remove(appWidgetId);

		} catch (Exception e) {
			isSuccessTransaction = false;
			Logger.error(TAG, "removeWidget() : remove failed", e);

		} finally {
			db.close2();
		}

		return isSuccessTransaction;
	}

	public boolean removeWidgets(int[] appWidgetIds) {
		boolean isSuccessTransaction = true;

		StockDatabase db = new StockDatabase(mContext);
		try {
			db.open();
			// All rows go in one call before any map entry is removed; if that call throws, every
			// id stays in the map.
			db.deleteWidgets(appWidgetIds);
			for (int oneid : appWidgetIds) {
				InfoDataHash.remove(oneid);
			}

		} catch (Exception e) {
			isSuccessTransaction = false;
			Logger.error(TAG, "removeWidgets() : remove failed", e);

		} finally {
			db.close2();
		}

		return isSuccessTransaction;
	}

	/**
	 * Builds a tap target opening the main screen's price view for one code. The request code
	 * cycles every 24*60*60*100 = 8,640,000 ms, so a time of 12,345,678 ms gives 3,705,678.
	 * Returns null if building fails, so callers must accept a missing click target.
	 */
	protected PendingIntent setPendingIntentDataForAskingPrice(String code) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		PendingIntent pi = null;
		try {
			intent.setData(Uri.parse(String.format("%s?%s=%s&%s=%s",
					mContext.getString(R.string.tstock_uri_full_main),
					"action",
					"price",
					"_intent_event_info", code)));

			pi = PendingIntent.getActivity(mContext,
					(int) (System.currentTimeMillis() % (24 * 60 * 60 * 100)),
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		} catch (Exception e) {
			Logger.error(TAG, "setPendingIntentDataForAskingPrice", e);
		}

		return pi;
	}

	/**
	 * Same pattern as the price link, with only action=index and no further parameter; returns
	 * null on failure.
	 */
	protected PendingIntent setPendingIntentDataForIndex() {
		Intent mainForIndex = new Intent(Intent.ACTION_VIEW);
		PendingIntent pi = null;

		try {
			mainForIndex.setData(Uri.parse(String.format("%s?%s=%s",
					mContext.getString(R.string.tstock_uri_full_main),
					"action",
					"index")));

			pi = PendingIntent.getActivity(mContext,
					(int) (System.currentTimeMillis() % (24 * 60 * 60 * 100)),
					mainForIndex, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		} catch (Exception e) {
			Logger.error(TAG, "setPendingIntentDataForIndex", e);
		}

		return pi;
	}

	/**
	 * Same pattern with action=newsview and the given news id; returns null on failure.
	 */
	protected PendingIntent setPendingIntentDataForNews(String newsid) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		PendingIntent pi = null;

		try {
			intent.setData(Uri.parse(String.format("%s?%s=%s&%s=%s",
					mContext.getString(R.string.tstock_uri_full_main),
					"action",
					"newsview",
					"newsid", newsid)));

			pi = PendingIntent.getActivity(mContext,
					(int) (System.currentTimeMillis() % (24 * 60 * 60 * 100)),
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		} catch (Exception e) {
			Logger.error(TAG, "setPendingIntentDataForNews", e);
		}

		return pi;
	}

	public void setRollingOffset(int appWidgetId, int rollingOffset) {
		CWidgetDataAbstract dataObject = InfoDataHash.get(appWidgetId);
		// Like getRollingOffset, this requires a registered id and throws NullPointerException
		// otherwise.
		dataObject.setRollingOffset(rollingOffset);
	}

	public abstract void syncWidgetData(final int[] widgetIds);

	public void updateActiveAppWidget(AppWidgetManager widgetManager) {
		// With no registered widgets nothing is sent; otherwise every mapped id is passed with
		// isForce false, leaving each refresh to the subclass's own check.
		if (!isUsedWidget()) {
			return;
		}
		int[] appWidgetIds = getActiveWidgetIds();

		if (Logger.enabled)
			Logger.log(TAG, "updateActiveAppWidget():appWidgetIds="
					+ Arrays.toString(appWidgetIds));

		updateWidgetDataIfNeed(widgetManager, appWidgetIds, false);
	}

	public abstract void updateWidgetDataIfNeed(
			final AppWidgetManager widgetManager, final int[] appWidgetIds,
			final boolean isForce);
}
