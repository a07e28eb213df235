/*
 * Manages home-screen quote widgets of two kinds, interest-stock lists and index/sector lists, as
 * one shared instance. syncWidgetData runs in the background: it merges the stored widget records
 * of both types, drops records the widget host no longer knows, rebuilds InfoDataHash and then
 * redraws. updateWidgetDataIfNeed sends one WG11 or WG12 request per widget over a single shared
 * connection and stores each reply in that widget's data object. It then draws one row per widget
 * at the saved rolling offset and saves the next offset, so repeated updates cycle through the
 * rows.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_WG11;
import common.Data.Network.Res.CTR_WG12;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 시세 위젯 관련 관리자 단말환경 및 서버와 관련한 위젯 관련 기능들을 처리한다.
 */
public class CWidgetManagerForSise extends CWidgetManagerAbstract {
	private static final String TAG = "CWidgetManagerForSise";

	/**
	 * Holds the one manager, created by the first getInstance call.
	 */
	private static CWidgetManagerForSise _instance;

	/**
	 * 싱글톤 객체 리터
	 */
	public static CWidgetManagerForSise getInstance(Context context) {
		// Only the first caller's context is used; later calls get the existing instance whatever
		// context they pass.
		if (_instance == null) {
			_instance = new CWidgetManagerForSise(context);
		}

		return _instance;
	}

	private CWidgetManagerForSise(Context context) {
		super();
		// Runs from the constructor, so the stored records of both widget types are loaded before
		// any caller receives the instance.
		this.initInstance(context);
	}

	/**
	 * 기본 인스턴스 초기화
	 */
	@Override
	protected void initInstance(Context context) {
		// Base setup runs first, before the two type-specific loads that depend on it.
		super.initInstance(context);

		// DB로부터 위젯데이터 (11: 관심 종목, 21: 지수 / 업종)
		this.loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST);
		this.loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX);
	}

	/**
	 * 위젯 데이터, DB로부터 전체 로딩
	 * 
	 * @param appWidgetIds
	 */
	@Override
	public void syncWidgetData(final int[] appWidgetIds) {

		// run() does the record merge off the UI thread; view() then redraws the widgets with the
		// rebuilt data.
		BackgroundTask.Task backgrondTask = new BackgroundTask.Task() {
			@Override
			public Object run() {

				// Used as a set of the requested ids: each value equals its key, so get() returns
				// null only for ids that were not passed in.
				SparseArray<Integer> currentAppWidget = new SparseArray();

				// 현재 요청된 위젯 ID
				for (int widgetId : appWidgetIds) {
					currentAppWidget.put(widgetId, widgetId);
				}

				AppWidgetManager appMgr = AppWidgetManager.getInstance(mContext);

				// > DB에 질의
				List<CWidgetInfo> list = new ArrayList<CWidgetInfo>();
				List<CWidgetInfo> infoList = null;

				// Both types go into one list, and a null result for either type is skipped.
				infoList = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST);
				if (infoList != null) {
					list.addAll(infoList);
				}

				infoList = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX);
				if (infoList != null) {
					list.addAll(infoList);
				}

				// 1. 현재 등록된 위젯 clear!!
				List<Integer> removeIds = new ArrayList<Integer>();
				// Walks backward so that list.remove(i) only shifts entries already checked.
				for (int i = list.size() - 1; i >= 0; i--) {
					CWidgetInfo info = list.get(i);
					// A record is dropped only when the host has no info for its widget and the id
					// was not among the requested ids, so a widget just passed in is kept even if
					// the host does not report it yet.
					if (appMgr.getAppWidgetInfo(info.widgetId) == null) {
						if (currentAppWidget.get(info.widgetId) == null) {
							list.remove(i);
							removeIds.add(info.widgetId);
						}
					}
				}

				if (!removeIds.isEmpty()) {
					int[] ids = new int[removeIds.size()];
					for (int i = 0; i < removeIds.size(); i++) {
						ids[i] = removeIds.get(i).intValue();
					}
					// The boxed ids are copied into an int array, the form removeWidgets takes.
					removeWidgets(ids);
				}

				// 리스트에 대한 등록..
				if (!removeIds.isEmpty() || InfoDataHash.size() != list.size()) {
					// The map is rebuilt only when something was removed or its size differs from
					// the record count. For example, with 3 records, 3 map entries and nothing
					// removed, the existing data objects are kept.
					InfoDataHash.clear();
					for (CWidgetInfo info : list) {
						// The map is keyed by widget id while the list holds one entry per record,
						// so records sharing a widgetId are all added to the same data object.
						if (!InfoDataHash.containsKey(info.widgetId)) {

							if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INTEREST) {
								InfoDataHash.put(info.widgetId, new CWidgetDataInterest());
							} else if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INDEX) {
								InfoDataHash.put(info.widgetId, new CWidgetDataIndex());
							} else {
								// Records of any other type get no data object and skip the
								// addWidgetInfo call below.
								continue;
							}
						}
						InfoDataHash.get(info.widgetId).addWidgetInfo(info);
					}
				}

				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Widgets are redrawn only when the background step ended with code 0.
				if (result.code == 0) {
					// 실제 위젯에 대한 업데이트
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
					updateActiveAppWidget(appWidgetManager);
				}
			}
		};

		new BackgroundTask().execute(backgrondTask);
	}

	/**
	 * 위젯 데이터 갱신
	 */
	@Override
	public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isUpdate) {

		// No task is started when no widget is in use.
		if (!isUsedWidget()) {
			return;
		}

		BackgroundTask.Task backgrondTask = new BackgroundTask.Task() {
			@Override
			public Object run() {

				// > Server에 질의

				List<CWidgetInfo> list;
				// Opened lazily for the first widget that needs a fetch, shared by all later
				// widgets in this call, and closed once in the outer finally.
				ConnectionContext context = null;
				try {
					// Connection
					for (int index = 0; index < appWidgetIds.length; index++) {
						int appWidgetId = appWidgetIds[index];
						final CWidgetDataAbstract dataAbs = InfoDataHash.get(appWidgetId);

						// 없으나??
						if (dataAbs == null) {
							if (Logger.enabled)
								Logger.info(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId=" + appWidgetId);
							continue;
						}

						// 업데이트 유무
						if (!dataAbs.isUpdate() && !isUpdate) {
							// Skipped when the data object reports no pending update and the
							// caller did not force one with isUpdate.
							continue;
						} else {
							if (Logger.enabled)
								Logger.info(TAG, "updateWidgetDataIfNeed() : update - appWidgetId=" + appWidgetId);
						}

						// > 지수 / 업종 종목
						if (dataAbs instanceof CWidgetDataIndex) {
							try {
								// When server info is known, the connection reuses its host and
								// port with 1020 as the third argument; otherwise the manager's
								// default connection is taken.
								if (context == null) {
									ConnectionManager mgr = ConnectionManager.getInstance();
									ServerInfo serverInfo = mgr.getServerInfo();
									if (serverInfo == null) {
										context = mgr.getConnection();
									} else {
										context = mgr.getConnection(new ServerInfo(serverInfo.getHost(), serverInfo.getPort(), 1020));
									}
								} // if

								context.open();
								list = dataAbs.getDataList();

								// The request is the item count as an at-least-two-digit
								// zero-padded string, followed by each code. For example, 3 codes
								// give {"03", c1, c2, c3}.
								String[] code = new String[list.size() + 1];
								code[0] = String.format("%02d", list.size());

								for (int inx = 0; inx < list.size(); inx++) {
									int i = inx + 1;
									CWidgetInfo info = list.get(inx);
									code[i] = info.code;
								}

								// Index and sector widgets use WG12, and the reply body is handed
								// to the data object wrapped in a one-element array.
								CPacketData pkData = context.sendRequest("WG12", code);

								// 위젯데이터에 대한 setting
								final CPacketBody[] pkArr = new CPacketBody[] { pkData.getPacketBody() };
								dataAbs.setWidgetData(pkArr);

							} catch (Exception e) {
								if (Logger.enabled)
									Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", e);

								// On any failure the data object still receives an array, an empty
								// one, so setWidgetData is called whether the fetch worked or not.
								final CPacketBody[] pkArr = new CPacketBody[] {};
								dataAbs.setWidgetData(pkArr);
							}

							// > 관심 종목
						} else if (dataAbs instanceof CWidgetDataInterest) {

							try {
								if (context == null) {
									ConnectionManager mgr = ConnectionManager.getInstance();
									ServerInfo serverInfo = mgr.getServerInfo();
									if (serverInfo == null) {
										context = mgr.getConnection();
									} else {
										context = mgr.getConnection(new ServerInfo(serverInfo.getHost(), serverInfo.getPort(), 1020));
									}
								} // if

								context.open();
								list = dataAbs.getDataList();
								String[] code = new String[list.size() + 1];
								code[0] = String.format("%02d", list.size());

								for (int inx = 0; inx < list.size(); inx++) {
									int i = inx + 1;
									CWidgetInfo info = list.get(inx);
									code[i] = info.code;
								}

								// Interest widgets use WG11, with the same request layout as WG12.
								CPacketData pkData = context.sendRequest("WG11", code);

								// 위젯데이터에 대한 setting
								final CPacketBody[] pkArr = new CPacketBody[] { pkData.getPacketBody() };
								dataAbs.setWidgetData(pkArr);

							} catch (Exception e) {
								if (Logger.enabled)
									Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", e);

								final CPacketBody[] pkArr = new CPacketBody[] {};
								dataAbs.setWidgetData(pkArr);

							} finally {
								// Interest widgets restart at row 0 after every fetch attempt,
								// whether it succeeded or failed; index widgets keep their earlier
								// offset.
								setRollingOffset(appWidgetId, 0);
							}
							// > 예외 처리
						} else {
							// A data object of neither subtype is logged and left untouched.
							Logger.warn(TAG, "updateWidgetDataIfNeed() : type undefined - appWidgetId=" + appWidgetId);
							continue;
						}

					}

				} finally {
					// Runs even when an exception escapes the loop, so an opened connection is
					// closed once.
					if (context != null) {
						context.close();
					}
				}

				return null;
			}

			// 업데이트 처리
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Drawing happens only when run() finished with code 0.
				if (result.code == 0) {

					// 위젯별 갯수만큼 체크하여 업데이트..
					for (int appWidgetId : appWidgetIds) {
						try {
							CWidgetDataAbstract dataAbs = InfoDataHash.get(appWidgetId);
							int newOffset = 0;

							// Widgets with no rows, and ids missing from InfoDataHash (instanceof
							// is false for null), fall to the else branch and keep their current
							// display.
							if (dataAbs instanceof CWidgetDataIndex && dataAbs.getDataSize() > 0) {
								// > 지수 / 업종 종목
								final CWidgetDataIndex wgIndex = (CWidgetDataIndex) dataAbs;

								int offset = getRollingOffset(appWidgetId);
								if (Logger.enabled)
									Logger.info(TAG, "updateWidgetDataIfNeed()" + ":appWidgetId=" + appWidgetId + ", offset=" + offset + ", data size=" + wgIndex.getDataSize());
								newOffset = widgetViewInvalidateIndex(appWidgetManager, appWidgetId, wgIndex.recvTr, offset);

							} else if (dataAbs instanceof CWidgetDataInterest && dataAbs.getDataSize() > 0) {
								// > 관심 종목
								final CWidgetDataInterest wgInterest = (CWidgetDataInterest) dataAbs;

								int offset = getRollingOffset(appWidgetId);
								if (Logger.enabled)
									Logger.info(TAG, "updateWidgetDataIfNeed()" + ":appWidgetId=" + appWidgetId + ", offset=" + offset + ", data size=" + wgInterest.getDataSize());
								newOffset = widgetViewInvalidateInterest(appWidgetManager, appWidgetId, wgInterest.recvTr, offset);
							} else {
								Logger.warn(TAG, "updateWidgetDataIfNeed() : type undefined");
								continue;
							}

							// Stores the offset after the row just drawn, so the next update shows
							// the following row.
							setRollingOffset(appWidgetId, newOffset);

						} catch (Exception e) {
							// A failure on one widget is logged, and the loop goes on to the rest.
							Logger.warn(TAG, "updateWidgetDataIfNeed() - Exception : " + e.getMessage());
						}
					}
				}
			}
		};

		new BackgroundTask().execute(backgrondTask);
	}

	/**
	 * Draws the WG11 row at offset into the widget and returns the next offset, wrapping to 0
	 * after the last row.
	 */
	private int widgetViewInvalidateInterest(AppWidgetManager appWidgetManager, int appWidgetId, CTR_WG11 tr, int offset) {
		int tot = tr.listCnt;

		// offset must lie within rowList, which is why it is reset to 0 after each interest fetch.
		CTR_WG11.RowData item = tr.rowList.get(offset);

		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.ui_widget_form_sise_mini);

		// 조회버튼
		remoteViews.setOnClickPendingIntent(R.id.refresh_btn, setPendingIntentDataForBroadcastRefresh(appWidgetId, 11, true));
		// Tapping the body opens the asking-price screen for this row's column0.
		remoteViews.setOnClickPendingIntent(R.id.edit_btn, setPendingIntentDataSetting(appWidgetId));

		// 전체영역
		remoteViews.setOnClickPendingIntent(R.id.ui_widget_form_body, setPendingIntentDataForAskingPrice(item.column0));

		// 타이틀
		remoteViews.setTextViewText(R.id.title_textview, item.column1);

		// 현재가 ,대비 , ,대비표 , 등락률,
		remoteViews.setTextViewText(R.id.price_textview, ViewUtil.formatWholeNumber(item.column3));

		remoteViews.setTextViewText(R.id.change_textview, ViewUtil.formatWholeNumber(item.column5));

		remoteViews.setTextViewText(R.id.changeRatio_textview, ViewUtil.formatPercent(item.column6));

		remoteViews.setTextViewText(R.id.siseTime_textview, item.column13);

		// 글자 colorColor
		int fontColor = ViewUtil.getWidgetFontColor(mContext, item.column4);
		// One color, chosen from column4, is applied to all three numeric texts so they match the
		// change direction.
		remoteViews.setTextColor(R.id.price_textview, fontColor);
		remoteViews.setTextColor(R.id.change_textview, fontColor);
		remoteViews.setTextColor(R.id.changeRatio_textview, fontColor);

		// 등락 그림
		int iconId = ViewUtil.getWidgetIcon2(item.column4);
		// A zero id means no icon, so an empty bitmap replaces any arrow left from the previous
		// row.
		if (iconId != 0) {
			remoteViews.setImageViewResource(R.id.change_img, iconId);
		} else {
			remoteViews.setImageViewBitmap(R.id.change_img, ViewUtil.createEmptyBitmap());
		}

		// 달면의 위젯에 대한 변경.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		// The wrap uses listCnt from the reply, not rowList's size. For example, with tot 3 and
		// offset 2, the step gives 3, which is greater than 2, so 0 is returned.
		offset++;
		if (offset > tot - 1)
			offset = 0;

		return offset;
	}

	/**
	 * Draws a WG12 row the same way as the interest version, using named fields. The body tap here
	 * opens the index screen without a row code.
	 */
	private int widgetViewInvalidateIndex(AppWidgetManager appWidgetManager, int appWidgetId, CTR_WG12 tr, int offset) {
		int tot = tr.listCnt;

		CTR_WG12.RowData item = tr.rowList.get(offset);

		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.ui_widget_form_sise_mini);

		// 조회버튼
		remoteViews.setOnClickPendingIntent(R.id.refresh_btn, setPendingIntentDataForBroadcastRefresh(appWidgetId, 21, true));

		// The edit button opens the configuration screen in edit mode for this widget.
		remoteViews.setOnClickPendingIntent(R.id.edit_btn, setPendingIntentDataSetting(appWidgetId));

		// [1단계] 전체영역
		remoteViews.setOnClickPendingIntent(R.id.ui_widget_form_body, setPendingIntentDataForIndex());

		// [2단계] 타이틀
		remoteViews.setTextViewText(R.id.title_textview, item.name);

		// [3단계] 현재가 ,대비 , ,대비표 , 등락률,
		remoteViews.setTextViewText(R.id.price_textview, ViewUtil.formatPriceString(item.price));

		remoteViews.setTextViewText(R.id.change_textview, ViewUtil.formatPriceString(item.change));

		remoteViews.setTextViewText(R.id.changeRatio_textview, ViewUtil.formatPercent(item.changeRatio));

		// [4단계] 체결시간
		remoteViews.setTextViewText(R.id.siseTime_textview, item.time);

		// 글자 colorColor
		int fontColor = ViewUtil.getWidgetFontColor(mContext, item.changeType);
		remoteViews.setTextColor(R.id.price_textview, fontColor);
		remoteViews.setTextColor(R.id.change_textview, fontColor);
		remoteViews.setTextColor(R.id.changeRatio_textview, fontColor);

		// 등락 그림
		int iconId = ViewUtil.getWidgetIcon2(item.changeType);
		if (iconId != 0) {
			remoteViews.setImageViewResource(R.id.change_img, iconId);
		} else {
			remoteViews.setImageViewBitmap(R.id.change_img, ViewUtil.createEmptyBitmap());
		}

		// 달면의 위젯에 대한 변경.
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

		// Same wrap as in the interest version, driven by the reply's listCnt.
		offset++;
		if (offset > tot - 1)
			offset = 0;

		return offset;
	}

	/**
	 * Builds the refresh-button broadcast to the sise widget provider, carrying the widget id, the
	 * widget type code and a force flag.
	 */
	private PendingIntent setPendingIntentDataForBroadcastRefresh(int appWidgetId, int gubunCode, boolean isFetch) {
		android.content.Intent intent = new android.content.Intent(mContext, CWidgetProviderForSise.class);
		intent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(mContext));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The type code passed in is 11 for interest widgets or 21 for index widgets, matching the
		// type codes named in initInstance.
		intent.putExtra("_intent_widget_type", gubunCode);
		// Always true from both callers, so a tap asks for a refresh even when the data object
		// reports no pending update.
		intent.putExtra("_intent_widget_is_force", isFetch);

		// The request code is the widget id. Each widget gets its own code, so
		// FLAG_UPDATE_CURRENT does not rewrite the widget id and extras of another widget's
		// refresh intent.
		return PendingIntent.getBroadcast(mContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 위젯 설정(편집) 화면 PendingIntent
	 * 
	 * @param appWidgetId
	 * @return
	 */
	private PendingIntent setPendingIntentDataSetting(int appWidgetId) {

		Intent dataIntent = new Intent(mContext, CWidgetConfigureSiseActivity.class);

		// NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK replaces
		// any existing task, and NO_HISTORY keeps the screen out of the back stack.
		dataIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		dataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Tells the configuration screen it is editing an existing widget rather than setting up a
		// new one.
		dataIntent.putExtra("_intent_edit_mode", true);

		PendingIntent dataPendingIntent = null;
		try {
			// Same widget-id request code as the refresh intent. If creation throws, this returns
			// null and the edit button gets a null intent.
			dataPendingIntent = PendingIntent.getActivity(mContext, appWidgetId, dataIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} catch (Exception e) {
			Logger.error(TAG, "setPendingIntentDataSetting", e);
		}
		return dataPendingIntent;
	}
}
