/*
 * Builds a lock screen market panel with a market session label, a pager of index values per area,
 * and a list of stocks from the chosen interest group, plus panels for an app update or an empty
 * list. Data comes through chained requests: refreshData obtains a key and IV through IN09 when
 * AesCipher is not ready, LS01 returns settings and the group's codes, LS02 returns their quotes
 * and LS03 returns index values, each started from the previous step's success handler. saveState
 * writes the last quotes and indices to shared preferences and restoreSavedState reads them back,
 * so old values show until fresh data arrives. Pushed packets then update the list and pager in
 * place.
 */
package common.LockScreen.Service.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.PreferenceStore;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IN09;
import common.Data.Network.Res.CTR_LS01;
import common.Data.Network.Res.CTR_LS02;
import common.Data.Network.Res.CTR_LS03;
import common.LockScreen.Service.lib.CirclePageIndicator;
import common.UI.CBaseActivity;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.AesCipher;
import common.util.AppUtils;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CLockScreenLayout extends CBaseView implements IBaseLayout
{
	// Constant values
	private static final String TAG = "CLockScreenLayout";
	
	/**
	 * Shared by all instances. While it is true, pushPacketData skips index pager updates from
	 * 4099 packets.
	 */
	public static boolean draging;
	
	// Variables
	private Context 		context;
	private LayoutInflater 	layoutInflater;
	/**
	 * Set after each successful LS01 reply. The update button reads its download URL, and the
	 * update panel only becomes visible in the same handler that assigns this field.
	 */
	private CTR_LS01		ls01Data;	// 환경 정보 수신 TR
	/**
	 * Latest LS03 reply. updateJangStatus, setupIndexPager and saveState read it, and saveState
	 * persists only its first row.
	 */
	private CTR_LS03		indexData;	// 지수 데이터 수신 TR
	/**
	 * Latest LS02 reply. It becomes the interest list when that list is first built, and saveState
	 * persists it.
	 */
	private CTR_LS02		interestData;// 관심 종목 수신 TR
	/**
	 * restoreSavedState sets it with cached or zero-valued indices, then setupIndexPager replaces
	 * it with live data. Later LS03 replies and 4099 pushes update it in place.
	 */
	private IndexPagerAdapter pagerAdapter;
	
	// 관심 종목 없음 영역 클릭 시 종목 추가
	View.OnClickListener interestNullClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The same listener is set on both the empty-list layout and its button, so a tap on
			// either opens the add flow.
			int id = v.getId();
			if (id == R.id.lockscreen_interest_null_layout || id == R.id.lockscreen_interest_null_button)
			{
				showInterestAdd();
			}
		}
	};
	
	// Views
	private TextView 		marketStateTextView;
	
	private LinearLayout 	messageLayout;
	private CTextView 		messageTextView;
	
	private LinearLayout 	indexLayout;
	private ImageButton 	indexLeftButton;
	private TextView 		indexTitleView;
	private ImageButton 	indexRightButton;
	private ViewPager 		indexPager;
	private CirclePageIndicator indexIndicator;
	
	private LinearLayout 	interestLayout;
	private LinearLayout 	updateLayout;
	private Button			updateButton;
	private LinearLayout 	interestNullLayout;
	private CInterestListLayout interestListLayout;
	
	/**
	 * One title per LS03 row, in page order. onPageSelected indexes it by pager position.
	 */
	private String[]		indexTitles;
	/**
	 * Stays false until showInterestList first runs. After that, updateIndexView only feeds new
	 * index data to the existing adapter, and the titles and interest list are not rebuilt.
	 */
	private boolean			interestListShown;

	/**
	 * Order matters: views must be found before restoreSavedState fills them from the cache, and
	 * the network refresh comes last so fresh replies overwrite cached values. bBottomBarEnable is
	 * not used here.
	 */
	public CLockScreenLayout(Context context, Boolean bBottomBarEnable)
	{
		super(context);
		
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		
		this.initViews();
		
		this.restoreSavedState();
		
		this.refreshData();
	}
	
	/**
	 * Left, Right 버튼으로 증권 지표 변경
	 * 
	 * @param target
	 */
	private void moveIndex(View target)
	{
		int currIndex = this.indexPager.getCurrentItem();
		if (target == this.indexLeftButton)
		{
			currIndex--;
		}
		else if (target == this.indexRightButton)
		{
			currIndex++;
		}
		// ViewPager clamps the position, so left on the first page or right on the last leaves the
		// page unchanged. A target that is neither button just re-selects the current page.
		this.indexPager.setCurrentItem(currIndex);
	}
	
	/**
	 * Request Interest Data TR(LS02)
	 * 
	 * 잠금 화면 관심 종목 요청
	 * 
	 * @param iCode
	 */
	private void requestInterestData(final String[] iCode)
	{
		// Sends LS02 with the array from buildInterestRequest. A connection is opened for each
		// request and closed in finally, whether the send returns or throws.
		final Task task = new Task()
		{
			@Override
			public Object run()
			{
				ConnectionContext conn = null;
				try
				{
					conn = ConnectionManager.getInstance().getConnection();
					
					// 서버와 연결
					conn.open();
					
					return (CTR_LS02) conn.sendRequest("LS02", iCode).getPacketBody();
				}
				catch (Exception e)
				{
					throw e;
				}
				finally
				{
					if (conn != null)
					{
						conn.close();
					}
				}
			}
			
			@Override
			public void view(TaskResult aResult)
			{
				super.view(aResult);
				
				// Success needs both code 0 and a body. Only then is the quote data kept and LS03
				// requested, so a failed LS02 ends the chain before the indices refresh.
				if (aResult.code == 0 && aResult.data != null)
				{
					CTR_LS02 data = (CTR_LS02) aResult.data;
					
					// set thema and visible 
					if (indexPager != null && indexPager.getCurrentItem() == 0)
						DisplayUtil.setViewAlpha(messageLayout, 0.0f);
					
					// The message panel is hidden only while the first index page shows, because
					// onPageSelected keeps it visible on other pages. Resetting the text clears
					// any earlier network error.
					messageTextView.setText("15~20분 지연 또는 종가 지수임(제공: 이데일리)");
					
					interestData = data;
					
					getDataLS03();
					
					if (Logger.DEBUG)
					{
						Logger.debug(TAG, data.toRecvString());
					}
				}
				else
				{
					// Shows the network error text at full opacity. onPageSelected checks for this
					// exact text to keep the panel visible on the first page.
					DisplayUtil.setViewAlpha(messageLayout, 1.0f);
					messageTextView.setText("네트워크상태가 원활하지 않습니다.");
				}
			}
		};
		
		new BackgroundTask(null).execute(task);
	}
	
	/**
	 * LS02 (interest) request array
	 * @param groupIndex
	 * @param ls01
	 * @return
	 */
	private String[] buildInterestRequest(int groupIndex, CTR_LS01 ls01)
	{
		// Builds the LS02 request array: the count as text first, then one
		// code per entry. With two recent events "A" and "B" it gives {"2", "A", "B"}; with none
		// it gives {"0"}. Group 0 takes codes from recent searches and ignores ls01; other groups
		// take them from the LS01 rows. If reading recent events throws, null is returned.
		String[] iCodes = null;
		if(groupIndex == 0)
		{
			// 최근 자동 검색 종목일 경우
			try
			{
				List<CEventInfo> eventList = CEventDataManager.getLatelyEvent(context);
				List<String> iCodeList = new ArrayList<String>(eventList.size());
				for(int i = 0, count = eventList.size(); i < count; i++)
					iCodeList.add(eventList.get(i).code);
				
				int idx = 0;
				int ecount = iCodeList.size();
				iCodes = new String[ecount + 1];
				iCodes[idx++] = ecount + "";
				for(int i = 0; i < ecount; i++)
					iCodes[idx++] = iCodeList.get(i);
			}
			catch(Exception e)
			{
				Logger.error(TAG, e.getMessage(), e);
			}
		}
		else
		{
			// 환경 정보를 가져 왔을 경우 해당 정보로 요청
			int count = ls01.listCnt;
			// ls01 must be non-null on this branch; getDataLS01 passes the LS01 reply it just
			// received. rowList must hold at least listCnt rows.
			iCodes = new String[count + 1];
			iCodes[0] = count + "";
			for (int i = 0; i < ls01.listCnt; i++)
			{
				CTR_LS01.RowData data = ls01.rowList.get(i);
				iCodes[i + 1] = data.code;
			}
		}
		return iCodes;
	}

	public static boolean getDraging()
	{
		return draging;
	}

	/**
	 * Onscreen Views
	 */
	private void initViews()
	{
		// 세로 방향으로 배치
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		this.layoutInflater.inflate(R.layout.ui_lockscreen_sub_content_layout, this, true);
	
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		// The white theme is the default when the preference is absent. Only the dark theme sets
		// bgDrawable and stayColor, and both are used only under that same condition.
		boolean isWhiteBg = preferences.getBoolean("env_lockscreen_white_bg_color", true);
		// 잠금 화면 환경 색상 정보 로딩
		Drawable bgDrawable = null;
		// Stay Area, Interest Area
		int stayColor = 0;
		
		if(!isWhiteBg)
		{
			bgDrawable = context.getResources().getDrawable(R.drawable.tstock_black_box);
			stayColor = context.getResources().getColor(R.color.lockscreen_black_stay_text_color);
		}
		
		// Market Area
		this.marketStateTextView = (TextView) findViewById(R.id.market_state_textview);
		
		// Message Layout, Text
		this.messageLayout = (LinearLayout) findViewById(R.id.lockscreen_message_layout);
		// Starts hidden. Request handlers and page changes set its opacity later.
		DisplayUtil.setViewAlpha(this.messageLayout, 0.0f);
		
		// Message
		this.messageTextView = (CTextView) findViewById(R.id.lockscreen_message_textview);
		this.messageTextView.setText("15~20분 지연 또는 종가 지수임(제공: 이데일리)");

		// Refresh ImageView
		ImageView refreshImgView = (ImageView) findViewById(R.id.lockscreen_refresh_image);
		refreshImgView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View target)
			{
				// Each tap spins the icon and restarts the whole chain from refreshData, even
				// while an earlier chain is still running.
				Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
				target.startAnimation(rotateAnim);
				
				refreshData();
			}
		});
		
		// Index Area
		this.indexLayout = (LinearLayout) findViewById(R.id.lockscreen_index_layout);
		this.indexLeftButton = (ImageButton) findViewById(R.id.lockscreen_index_title_left_button);
		this.indexTitleView = (TextView) findViewById(R.id.lockscreen_index_title_textview);
		this.indexRightButton = (ImageButton) findViewById(R.id.lockscreen_index_title_right_button);
		this.indexPager = (ViewPager) findViewById(R.id.lockscreen_index_pager);
		this.indexIndicator = (CirclePageIndicator) findViewById(R.id.lockscreen_index_indicator);
		
		// Interest Area
		this.interestLayout = (LinearLayout) findViewById(R.id.lockscreen_interest_layout);
		TextView interestMessage = (TextView) findViewById(R.id.lockscreen_interest_textview);
		
		// Upadte Area
		this.updateLayout = (LinearLayout) findViewById(R.id.lockscreen_update_layout);
		// Update Message
		TextView updaateMessage = (TextView) findViewById(R.id.lockscreen_update_textview);

		// Update Button
		Button btn = (Button) findViewById(R.id.lockscreen_update_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View target)
			{
				// ls01Data is set whenever this button can be seen, because the update panel is
				// only shown by the LS01 success handler, which also assigns it. Finishing
				// afterwards requires the context to be a CBaseActivity.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ls01Data.downloadUrl));
				
				context.startActivity(intent);
				((CBaseActivity) context).finish();
			}
		});
		this.updateButton = btn;

		// Interest null layout
		this.interestNullLayout = (LinearLayout) findViewById(R.id.lockscreen_interest_null_layout);
		
		// Interest Message
		TextView interestNullMessage = (TextView) findViewById(R.id.lockscreen_interest_null_textview);
		// Interest Button
		Button interestNullBtn = (Button) findViewById(R.id.lockscreen_interest_null_button);
		interestNullBtn.setOnClickListener(interestNullClickListener);
		interestNullLayout.setOnClickListener(interestNullClickListener);
		
		// theme change
		if(!isWhiteBg)
		{
			// Dark theme: white index title and indicator, the alternate button images, and the
			// black box background on every panel.
			indexTitleView.setTextColor(Color.rgb(255, 255, 255));
			indexLeftButton.setImageResource(R.drawable.lock_market_left_2);
			indexIndicator.setFillColor(Color.WHITE);
			interestLayout.setBackgroundDrawable(bgDrawable);
			interestMessage.setTextColor(stayColor);
			updateLayout.setBackgroundDrawable(bgDrawable);
			updaateMessage.setTextColor(stayColor);
			updateButton.setBackgroundResource(R.drawable.lock_btn_update_2);
			
			interestNullLayout.setBackgroundDrawable(bgDrawable);
			interestNullMessage.setTextColor(stayColor);
			interestNullBtn.setBackgroundResource(R.drawable.lock_btn_add_2);
			indexRightButton.setImageResource(R.drawable.lock_market_right_2);
			indexLayout.setBackgroundDrawable(bgDrawable);
		}
		
		SharedPreferences sp = PreferenceStore.getInstance(context).getPreferences();
		List<CInterestGroupInfo> dbList = InterestGroupManager.getInstance().listAllGroups(context);

		// When group 0 is selected and the first stored group's sortIndex is 0, the empty panel
		// shows a no-recent-search message and hides its add button. The whole panel still opens
		// the add flow. dbList must hold at least one group here.
		if(sp.getInt("env_lockscreen_interest_group", 1) == 0)
		{
			if(dbList.get(0).sortIndex == 0)
			{
				interestNullMessage.setText("최근 검색 종목이 없습니다.");
				interestNullBtn.setVisibility(View.GONE);
				interestNullLayout.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showInterestAdd();
					}
				});
			}
		}
	}
	
	private void showInterestAdd()
	{
		int interestGroup = PreferenceStore.getInstance(context).getPreferences().getInt("env_lockscreen_interest_group", 1);
		// Group 11 skips the limit check and goes straight to search. Otherwise the limit is 30
		// for a special account and 15 for others, minus the sortIndex of the manager's selected
		// group, not the preference group. With 15 and sortIndex 12, three slots remain and search
		// opens. At sortIndex 15 the result is 0, so an alert is shown and the method returns.
		if(interestGroup != 11)
		{
			boolean isVip = DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount();
			int maxCount = (isVip ? 30 : 15);
			InterestGroupManager mgr = InterestGroupManager.getInstance();
			int addCount = maxCount - mgr.getGroupAt(mgr.getSelectedGroup()).sortIndex;
			if(addCount <= 0)
			{
				DialogHelper.showAlert(context, "더 이상 종목을 추가할 수 없습니다.", Toast.LENGTH_SHORT);
				return;
			}
		}
			
		// 관심 종목 추가
		CLockScreenActivity activity = (CLockScreenActivity) context;
		// Requires the context to be a CLockScreenActivity. The preference group is passed on
		// unchanged.
		activity.showSearch(interestGroup);
	}
	
	/**
	 * Last saved data restore
	 */
	private void restoreSavedState()
	{
		// Fixed title for the cached single-row pager. setupIndexPager replaces it with area names
		// once LS03 data arrives.
		this.indexTitleView.setText("국내");
		
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		String indexDataListStr = preferences.getString("last_index_data_list", null);
		if (indexDataListStr != null && indexDataListStr.length() != 0)
		{
			// saveState writes this format: entries joined by ':', each with fields
			// name_current_change_type_ratio. For "A_2500.5_10.2_2_0.41" this gives name A,
			// current 2500.5, change 10.2, type 2 and ratio 0.41. Fields must not contain '_' or
			// ':'.
			String[] indexListStr = indexDataListStr.split(":");

			CTR_LS03 tData = new CTR_LS03();
			tData.listCnt = 1;
			tData.rowList = new ArrayList<CTR_LS03.RowData>();
			
			CTR_LS03.RowData rData = new CTR_LS03.RowData();
			rData.indexCnt = indexListStr.length;
			rData.indexList = new ArrayList<CTR_LS03.SubRowData>(rData.indexCnt);
			
			for (int i = 0; i < rData.indexCnt; i++)
			{
				CTR_LS03.SubRowData sData = new CTR_LS03.SubRowData();
				sData.name = indexListStr[i].split("_")[0];
				sData.currIndex = DataUtils.parseFloat(indexListStr[i].split("_")[1]);
				sData.change = DataUtils.parseFloat(indexListStr[i].split("_")[2]);
				sData.changeType = DataUtils.parseInt(indexListStr[i].split("_")[3]);
				sData.changeRatio = DataUtils.parseFloat(indexListStr[i].split("_")[4]);
				sData.siseTime = "999999";
				rData.indexList.add(sData);
			}

			tData.rowList.add(rData);

			this.pagerAdapter = new IndexPagerAdapter(this.context, tData);
		}
		else
		{
			// 저장된 지수 정보가 없으면 기본 지수 표시
			CTR_LS03 tData = new CTR_LS03();
			tData.listCnt = 1;
			tData.rowList = new ArrayList<CTR_LS03.RowData>();
			
			CTR_LS03.RowData defaultRow = new CTR_LS03.RowData();
			// With no cache, two zero-valued entries keep the pager non-empty until LS03 arrives.
			defaultRow.indexCnt = 2;
			defaultRow.indexList = new ArrayList<CTR_LS03.SubRowData>(defaultRow.indexCnt);
			
			CTR_LS03.SubRowData kospiData = new CTR_LS03.SubRowData();
			kospiData.name = "코스피";
			kospiData.currIndex = 0.0f;
			kospiData.siseTime = "999999";
			defaultRow.indexList.add(kospiData);
			
			CTR_LS03.SubRowData kosdaqData = new CTR_LS03.SubRowData();
			kosdaqData.name = "코스닥";
			kosdaqData.currIndex = 0.0f;
			kosdaqData.siseTime = "999999";
			defaultRow.indexList.add(kosdaqData);
			
			tData.rowList.add(defaultRow);

			this.pagerAdapter = new IndexPagerAdapter(this.context, tData);
		}
		this.indexPager.setAdapter(this.pagerAdapter);

		String interestDataListStr = preferences.getString("last_interest_data_list", null);
		if (Logger.DEBUG)
		{
			Logger.debug(TAG, "interestDataListStr=" + interestDataListStr);
		}
		if (interestDataListStr != null && interestDataListStr.length() != 0)
		{
			// Entries are code_name_price_change_type_ratio joined by ':'. Price, change and ratio
			// stay strings, and only the type is parsed as an int.
			String[] interestListStr = interestDataListStr.split(":");

			CTR_LS02 tData = new CTR_LS02();
			tData.listCnt = interestListStr.length;
			tData.rowList = new ArrayList<CTR_LS02.RowData>();
			try
			{
				for (int i = 0; i < tData.listCnt; i++)
				{
					CTR_LS02.RowData rData = new CTR_LS02.RowData();
					rData.code = interestListStr[i].split("_")[0];
					rData.name = interestListStr[i].split("_")[1];
					rData.currPrice = interestListStr[i].split("_")[2];
					rData.change = interestListStr[i].split("_")[3];
					rData.changeType = DataUtils.parseInt(interestListStr[i].split("_")[4]);
					rData.changeRatio = interestListStr[i].split("_")[5];

					tData.rowList.add(rData);
				}
				
				this.interestLayout.removeAllViews();
				this.interestListLayout = new CInterestListLayout(this.context, tData);
				this.interestLayout.addView(this.interestListLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}
			catch (Exception e)
			{
				// One malformed entry drops the whole cached list, and the interest layout keeps
				// whatever it already held.
				if (Logger.DEBUG)
					Logger.error(TAG, e.getMessage(), e);
			}
		}
		else
		{
			// 저장된 관심 종목이 없는 경우
			this.updateLayout.setVisibility(View.GONE);
			// With nothing cached, the empty panel shows until the LS01 handler decides which
			// panel fits.
			this.interestLayout.setVisibility(View.GONE);
			this.interestNullLayout.setVisibility(View.VISIBLE);

			this.refreshData();
		}
	}
	
	/**
	 * 데이터 요청 (암호화 정보가 없으면 먼저 초기화)
	 */
	private void refreshData()
	{
		// The key and IV must be in place before LS01, so LS01 is sent only when AesCipher reports
		// ready or after the IN09 reply has been applied.
		if(AesCipher.getInstance().isReady())
		{
			this.getDataLS01();
		}
		else
		{
			Task initTask = new Task()
			{
				@Override
				public Object run()
				{
					ConnectionContext conn = ConnectionManager.getInstance().getConnection();
					try
					{
						conn.open();
						return conn.sendRequest("IN09", null).getPacketBody();
					}
					catch (Exception e)
					{
						if (Logger.DEBUG)
						{
							Logger.debug(TAG, "initEncrypt", e);
						}
						throw e;
					}
					finally
					{
						conn.close();
					}
				}
				
				@Override
				public void view(TaskResult aResult)
				{
					// On failure the hosting activity is finished, instead of showing the network
					// message the other handlers use. The context must be an Activity.
					if (aResult.code == 0 && aResult.data != null)
					{
						CTR_IN09 data = (CTR_IN09) aResult.data;
						
						AesCipher aes = AesCipher.getInstance();
						// Sets the IV and key before LS01 is requested on the next line.
						aes.setIv(data.iv);
						aes.setKey(data.key);

						getDataLS01();
					}
					else
					{
						((Activity) CLockScreenLayout.this.context).finish();
					}
				}
			};
			
			BackgroundTask bgTask = new BackgroundTask(null);
			bgTask.execute(initTask);
		}
	}
	
	/**
	 * Request LS01
	 */
	private void getDataLS01()
	{
		// preference에서 선택한 그룹 정보 가져 오기
		final int interestGroup = PreferenceStore.getInstance(this.context).getPreferences().getInt("env_lockscreen_interest_group", 1);

		// LS01 carries the user id and the selected group. The group was read when the request was
		// built, and the reply handler uses that same value.
		final Task task = new Task()
		{
			@Override
			public Object run()
			{
				ConnectionContext conn = null;
				try
				{
					conn = ConnectionManager.getInstance().getConnection();
					
					// 서버와 연결
					conn.open();
					
					// 잠금화면 환경 정보 요청
					CTR_LS01 trdata = (CTR_LS01) conn.sendRequest("LS01", new String[] {String.valueOf(DeviceInfoManager.getInstance().getUserInfo().userId),
																				String.valueOf(interestGroup)}).getPacketBody();
				
					return trdata;
				}
				catch (Exception e)
				{
					throw e;
				}
				finally
				{
					if (conn != null)
					{
						conn.close();
					}
				}
			}
			
			@Override
			public void view(TaskResult aResult)
			{
				super.view(aResult);
				
				if (aResult.code == 0 && aResult.data != null)
				{
					CTR_LS01 data = (CTR_LS01) aResult.data;
					
					// Compares the installed version name with the lock screen version the server
					// reports.
					boolean isNeedUpdate = AppUtils.isNeedUpdate(DeviceInfoManager.getInstance().getAppInfo().versionName, data.lockVersion);
					
					// Panel choice: an update shows only the update panel. Otherwise, rows present
					// show the list. With no rows, group 0 with recent searches shows the list,
					// and anything else shows the empty panel.
					if(isNeedUpdate)
					{
						// 업데이트 필요한 경우 시세 받을 필요가 없다.
						updateLayout.setVisibility(View.VISIBLE);
						interestLayout.setVisibility(View.GONE);
						interestNullLayout.setVisibility(View.GONE);
					}
					else
					{
						if (data.listCnt == 0)
						{
							// 수신된 관심 종목이 없는 경우
							int latelyCnt = 0;
							try
							{
								// If reading recent searches fails, the count is treated as zero.
								latelyCnt = CEventDataManager.getLatelyEvent(context).size();
							}
							catch(Exception e){}
							// Group 0 still shows the list with zero LS01 rows when recent
							// searches exist, because buildInterestRequest takes its codes from recent
							// searches for that group.
							if(interestGroup == 0 && latelyCnt > 0)
							{
								updateLayout.setVisibility(View.GONE);
								interestLayout.setVisibility(View.VISIBLE);
								interestNullLayout.setVisibility(View.GONE);
							}
							else
							{
								updateLayout.setVisibility(View.GONE);
								interestLayout.setVisibility(View.GONE);
								interestNullLayout.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							updateLayout.setVisibility(View.GONE);
							interestLayout.setVisibility(View.VISIBLE);
							interestNullLayout.setVisibility(View.GONE);
						}
					}
					
					// Stored in the same handler that made the update panel visible, so the update
					// button always finds a reply.
					ls01Data = data;
					
					
					// The update path skips LS02 but still requests LS03, so the indices keep
					// refreshing. The normal path reaches LS03 only through LS02's success
					// handler.
					if(isNeedUpdate)
					{
						getDataLS03();
					}
					else
					{
						// 관심 종목 요청
						String[] iCode = buildInterestRequest(interestGroup, data);
						
						requestInterestData(iCode);
					}
				}
				else
				{
					DisplayUtil.setViewAlpha(messageLayout, 1.0f);
					messageTextView.setText("네트워크상태가 원활하지 않습니다.");
				}
			}
		};
		
		BackgroundTask bgTask = new BackgroundTask(null);
		bgTask.execute(task);
	}
	
	/**
	 * Request LS03
	 */
	private void getDataLS03()
	{
		// LS03 takes an empty field array. The reply holds one row per area, and each row has its
		// own index list.
		final Task task = new Task()
		{
			@Override
			public Object run()
			{
				ConnectionContext conn = null;
				try
				{
					conn = ConnectionManager.getInstance().getConnection();
					
					// 서버와 연결
					conn.open();
					
					// 지수 정보 요청
					return (CTR_LS03) conn.sendRequest("LS03", new String[] {}).getPacketBody();
				}
				catch (Exception e)
				{
					throw e;
				}
				finally
				{
					if (conn != null)
					{
						conn.close();
					}
				}
			}
			
			@Override
			public void view(TaskResult aResult)
			{
				super.view(aResult);
				
				if (aResult.code == 0 && aResult.data != null)
				{
					CTR_LS03 data = (CTR_LS03) aResult.data;
					
					// set thema and visible 
					if (indexPager != null && indexPager.getCurrentItem() == 0)
						DisplayUtil.setViewAlpha(messageLayout, 0.0f);
					
					messageTextView.setText("15~20분 지연 또는 종가 지수임(제공: 이데일리)");
					
					indexData = data;
					
					// Must follow the assignment above, because updateIndexView and the methods it
					// calls read indexData.
					updateIndexView();
					
					// Logs every index name and value at info level, whatever the debug flag says.
					for (int i = 0; i < indexData.listCnt; i++)
					{
						CTR_LS03.RowData rData = indexData.rowList.get(i);
							
						for (int j = 0; j < rData.indexList.size(); j++)
						{
							CTR_LS03.SubRowData subRow = rData.indexList.get(j);
							Logger.info(TAG, "mRecvTR_LS03.index=" + subRow.name + ", subRow=" + subRow.currIndex);
						}
					}
					
					if (Logger.DEBUG)
					{
						Logger.debug(TAG, data.toRecvString());
					}
				}
				else
				{
					DisplayUtil.setViewAlpha(messageLayout, 1.0f);
					messageTextView.setText("네트워크상태가 원활하지 않습니다.");
				}
			}
		};
		
		BackgroundTask bgTask = new BackgroundTask(null);
		bgTask.execute(task);
	}
	
	/**
	 * 지수 및 관심 종목 화면 갱신
	 */
	private void updateIndexView()
	{
		// 장중/장마감 표시
		updateJangStatus();
		// 지수정보 표시 
		if(interestListShown)
		{
			// After the first build only the adapter's data is swapped. The titles, listeners and
			// interest list stay as first built.
			if(pagerAdapter != null)
				pagerAdapter.setData(indexData);
		}
		else
		{
			// First reply: build the titles, adapter and listeners, then turn interestData into
			// the visible list.
			setupIndexPager();
			showInterestList();	
		}
	}
	
	private void updateJangStatus()
	{
		int marketBitmapId = -1;
		String jangDesc = "";
		
		// 장중/장마감
		String jangId = indexData.jangId;
		// Only jangId "2" counts as in session. Any other value, null included, shows the closed
		// label and icon.
		if("2".equals(jangId))
		{
			marketBitmapId = R.drawable.lock_possible;
			jangDesc = "장중";
		}
		else
		{
			marketBitmapId = R.drawable.lock_impossible;
			jangDesc = "장마감";
		}
		marketStateTextView.setText(jangDesc);
		
		Drawable drawable = context.getResources().getDrawable(marketBitmapId);
		// setCompoundDrawables needs explicit bounds, so the intrinsic size is used. The padding
		// of 8 is in pixels.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		marketStateTextView.setCompoundDrawables(drawable, null, null, null);
		marketStateTextView.setCompoundDrawablePadding(8);
	}

	/*
	 * 지수 표출 부문
	 */
	private void setupIndexPager()
	{
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		if(!preferences.getBoolean("env_lockscreen_white_bg_color", true))
		{
			indexLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tstock_black_box));
		}
		
		// For rows with area names A, B and C, pages 0 to 2 show those titles, and A shows at
		// once.
		this.indexTitles = new String[indexData.listCnt];
		for (int i = 0, count =  indexData.listCnt; i < count; i++)
			this.indexTitles[i] =  indexData.rowList.get(i).areaName;
		this.indexTitleView.setText(this.indexTitles[0]);
		
		this.pagerAdapter = new IndexPagerAdapter(this.context, this.indexData);
		
		// Keeps every other page alive: with three areas the limit is 2, so swiping never
		// recreates a page.
		int gap = this.indexData.listCnt - 1;
		
		this.indexPager.setOffscreenPageLimit(gap);
		this.indexPager.setAdapter(this.pagerAdapter);
		this.indexIndicator.setViewPager(this.indexPager);
 		
		this.indexLeftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View target)
			{
				moveIndex(target);
			}
		});
		this.indexRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View target)
			{
				moveIndex(target);
			}
		});
		this.indexIndicator.setSnap(true);
		// The listener goes on the indicator, which is bound to the pager just above.
		this.indexIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int pos)
			{
				indexTitleView.setText(indexTitles[pos]);
				
				int count = indexTitles.length - 1;
				// Page 0 hides the left arrow, the last page hides the right, and pages in between
				// show both. With three titles the count is 2, so page 1 shows both arrows and the
				// message panel at full opacity.
				if (pos == 0)
				{
					indexLeftButton.setVisibility(View.INVISIBLE);
					indexRightButton.setVisibility(View.VISIBLE);
					
					// On the first page the message stays hidden unless it holds the network error
					// text. In that case control falls through and shows it.
					if(!"네트워크상태가 원활하지 않습니다.".equals(messageTextView.getText().toString()))
					{
						DisplayUtil.setViewAlpha(messageLayout, 0.0f);
						return;
					}
				}
				else if (pos == count)
				{
					indexLeftButton.setVisibility(View.VISIBLE);
					indexRightButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					indexLeftButton.setVisibility(View.VISIBLE);
					indexRightButton.setVisibility(View.VISIBLE);
				}
				DisplayUtil.setViewAlpha(messageLayout, 1.0f);
			}
			
			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int pos)
			{
			}
		});
	}
	
	/*
	 * 관심 종목 표출 
	 */
	private void showInterestList()
	{
		// Removes any list restoreSavedState built from the cache before adding the live one.
		this.interestLayout.removeAllViews();
		this.interestListLayout = new CInterestListLayout(this.context, this.interestData);
		this.interestLayout.addView(this.interestListLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		interestListShown = true;
	}
	
	/**
	 * 드래그상태 변화 설정하기
	 * @param bDraging
	 */
	public static void setDraging(boolean bDraging)
	{
		draging = bDraging;
	}

	/**
	 * 데이터 저장하
	 */
	public void saveState()
	{
		SharedPreferences.Editor editor = PreferenceStore.getInstance(this.context).getPreferences().edit();
		
		// An empty or missing reply clears the cached list, because putString with null acts as a
		// remove. restoreSavedState then shows the empty panel.
		if (this.interestData != null && this.interestData.listCnt != 0)
		{
			StringBuffer interestDataList = new StringBuffer();
			 
			try
			{
				for (int i = 0, count = this.interestData.listCnt; i < count; i++)
				{
					CTR_LS02.RowData rowData = this.interestData.rowList.get(i);
					
					String code = rowData.code;
					String name = rowData.name;
					String currentValue = rowData.currPrice;
					String diffValue = rowData.change;
					int diffSign = rowData.changeType;
					String rateValue = rowData.changeRatio;
					 
					// Joins fields with '_' and entries with ':', the format restoreSavedState
					// splits. Two rows give "c1_n1_p1_d1_2_r1:c2_n2_p2_d2_5_r2".
					interestDataList.append(code + "_");
					interestDataList.append(name + "_");
					interestDataList.append(currentValue + "_");
					interestDataList.append(diffValue + "_");
					interestDataList.append(diffSign + "_");
					interestDataList.append(rateValue);
					
					if (i != (count - 1))
					{
						interestDataList.append(":");
					}
				}
				
				editor.putString("last_interest_data_list", interestDataList.toString());
			}
			catch (Exception e)
			{
				Logger.error(TAG, e.getMessage(), e);
			}
		}
		else
		{
			editor.putString("last_interest_data_list", null);
			
			Logger.warn(TAG, "mRecvTR_LS02=" + this.interestData);
		}
		
		if (this.indexData != null && this.indexData.listCnt != 0)
		{
			try
			{
				StringBuffer indexDataList = new StringBuffer();
				// Saves only the first area's indices, matching the single row restoreSavedState
				// rebuilds.
				for (int j = 0, count = this.indexData.rowList.get(0).indexCnt; j < count; j++)
				{
					CTR_LS03.SubRowData rowData = this.indexData.rowList.get(0).indexList.get(j);
					
					String name = rowData.name;
					float currentValue = rowData.currIndex;
					float diffValue = rowData.change;
					int diffSign = rowData.changeType;
					float rateValue = rowData.changeRatio;
					
					indexDataList.append(name + "_");
					// String concatenation writes the floats, so 2500.5f is stored as "2500.5".
					indexDataList.append(currentValue + "_");
					indexDataList.append(diffValue + "_");
					indexDataList.append(diffSign + "_");
					indexDataList.append(rateValue);
					
					if (j != (count - 1))
					{
						indexDataList.append(":");
					}
				}

				editor.putString("last_index_data_list", indexDataList.toString());
			}
			catch (Exception e)
			{
				Logger.error(TAG, e.getMessage(), e);
				// A failure while building clears the cache instead of keeping the previous
				// string.
				editor.putString("last_index_data_list", null);
			}
		}
		else
		{
			editor.putString("last_index_data_list", null);

			Logger.warn(TAG, "mRecvTR_LS03=" + this.indexData);
		}
		
		// commit writes synchronously, so the values are stored before detachViewFromParent goes
		// on.
		editor.commit();
	}

	@Override
	public void onAnimationEnd()
	{

	}

	@Override
	public void onAnimationStart() 
	{ 

	}
	
	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) 
	{
		// Each attached child re-applies the dark index background and restarts the request chain.
		super.attachViewToParent(child, index, params);
		
		SharedPreferences preferences = PreferenceStore.getInstance(context).getPreferences();
		if(!preferences.getBoolean("env_lockscreen_white_bg_color", true))
		{
			indexLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tstock_black_box));
		}
		refreshData();
	}

	@Override
	protected void detachViewFromParent(View child)
	{
		if(Logger.DEBUG)
		{
			Logger.info(TAG, "detachViewFromParent");
		}
		
		// Saves before the child is detached, while this instance still holds the last replies.
		saveState();
		super.detachViewFromParent(child);
	}
	
	/**
	 * These callbacks do nothing, and the boolean ones report the event as unhandled.
	 */
	@Override
	public void changeOrientation(int orientation) {}
	@Override
	public void onHistoryBack() {}
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {return false;}
	@Override
	public boolean onLayoutBackPressed() {return false;}
	@Override
	public boolean onLayoutOptionsItemSelected(MenuItem item) {return false;}
	@Override
	public boolean onLayoutPrepareOptionsMenu(Menu menu) {return false;}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Logger.info(TAG, "onSaveInstanceState");
		// Writes to preferences and leaves outState untouched.
		this.saveState();
	}

	@Override
	public void onScreenOff() {}
	@Override
	public void onScreenOn() {
	}
	@Override
	public void onUpdateEventChanged(CEventInfo info) {}
	@Override
	public void onUpdateEventChanged(CEventInfo[] infos) {}
	@Override
	public void pauseView()
	{
		// Drops the shared connection. resumeView restarts the chain from refreshData.
		ConnectionManager.getInstance().disconnect();
	}
	
	@Override
	public void pushPacketData(CPacketData packetData)
	{
		// 4096 packets go to the interest list once it exists. 4099 packets update the market
		// label only for index codes 101 and 301, then update the pager.
		super.pushPacketData(packetData);
		
		if (this.interestListLayout != null)
		{
			if ("4096".equals(packetData.getActionID()))
			{
				this.interestListLayout.pushPacketData(packetData);
			}
		}
		if ("4099".equals(packetData.getActionID()))
		{
			final CTR_4099 trData = (CTR_4099) packetData.getPacketBody();
			if ("101".equals(trData.indexCode) || "301".equals(trData.indexCode))
			{
				int marketBitmapId = -1;
				if ("2".equals(trData.jangId))
				{
					marketStateTextView.setText("장중");
					marketBitmapId = R.drawable.lock_possible;
				}
				else
				{
					marketStateTextView.setText("장마감");
					marketBitmapId = R.drawable.lock_impossible;
				}
				
				Drawable drawable = context.getResources().getDrawable(marketBitmapId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				marketStateTextView.setCompoundDrawables(drawable, null, null, null);
			}
			
			// While draging is set, only the market label changes and the pager stays as it is.
			if (getDraging())
			{
				return;
			}
			
			if(pagerAdapter != null)
				pagerAdapter.updateIndexPush(packetData);
		}
	}
	
	@Override
	public void resumeView()
	{
		this.refreshData();
	}
	
	@Override
	public void setTargetView(View view) {}
	
	@Override
	public void updateViewFlag(int flag)
	{
		// Ignores the flag value; every call refreshes all data.
		this.refreshData();
	}
}
