/*
 * A settings screen for choosing which favorite menu items are used and in what order. On first
 * attachment it inflates its layout and loads the items from CFavoriteSubMenuFactory on a
 * BackgroundTask. The user checks items through the adapter or select-all, and reorders them by
 * drag and drop, which rewrites mList. Saving writes each item's viewID and checked flag, in list
 * order, to the preference "menu_favorite_setting2". Resetting removes that preference and
 * reloads. After either action succeeds, a CCommonActivity host is told to refresh its favorite
 * menu, and any other host gets RESULT_OK.
 */
package common.UI.Menu.Favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.Data.PreferenceStore;
import common.UI.CCommonActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.Detail.CDndListView;
import common.UI.Menu.CMenuItemInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 자주사용메뉴 설정 화면 레이아웃
 */
public class CFavoriteSettingView extends CBaseView {
	
	private static final String TAG = CFavoriteSettingView.class.getSimpleName();

	private Context mContext;
	
	private TextView mSelectCountText;
	private CheckBox mSelectAllCheck;
	private CDndListView mListView;
	private View mNoDataLayout;
	private TextView mNoDataText;

	private Button mInitButton;
	private Button mCompleteButton;

	private List<CMenuItemInfo> mList = new ArrayList<CMenuItemInfo>();
	private CFavoriteEditAdapter mAdapter;
	
	private boolean mIsDnd = false;
	private CFavoriteSubMenuFactory mMenuFactory = new CFavoriteSubMenuFactory();
			
	
	public CFavoriteSettingView(Context context) {
		super(context);
		mContext = context;
	}

	public CFavoriteSettingView(Context context, Bundle args) {
		super(context, args);
		mContext = context;
	}

	public CFavoriteSettingView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}

	/**
	 * 자주쓰는메뉴 정보 조회
	 */
	private void getData() {
		// The progress state guards every task, so a load, save or reset started while another is
		// running is ignored.
		if (isShowProgress()) return;
		// The empty view shows the querying message during the load and is switched to the no-data
		// message when the result arrives.
		updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_dataquery));
		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				return mMenuFactory.getFavoriteMenuInfo(mContext);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				// The list is cleared on both success and failure, so a failed load leaves an
				// empty list behind the alert.
				mList.clear();

				if (result.code == 0 
						&& result.data != null) {
					List<CMenuItemInfo> data = (List<CMenuItemInfo>) result.data;
					// The count shows "0" after a fresh load.
					mSelectCountText.setText("0");
					mList.addAll(data);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
					DialogHelper.showAlert(mContext, result.message, 0);
				}
				
				updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * 자주쓰는메뉴 기본값으로 초기화
	 */
	private void initFavorite() {
		// mAdapter is created in initView, so nothing runs before the view is first attached.
		if (mAdapter == null) return;
		if (isShowProgress()) return;

		showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				try {
					SharedPreferences prefs = PreferenceStore.getInstance(mContext).getPreferences();
					SharedPreferences.Editor editor = prefs.edit();
					// Only the saved setting is removed; the getData call after success then loads
					// the items without it.
					editor.remove("menu_favorite_setting2");
					editor.commit();
				} catch (Exception e) {
					// Any preference failure is rethrown with a message for the user, which the
					// failure branch below shows as result.message.
					throw new Exception("자주쓰는 메뉴 초기화에 실패하였습니다.");
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();

				if (result.code == 0) {
					ToastUtils.showToastWithDuration(mContext, "자주쓰는 메뉴가 초기화되었습니다.", Toast.LENGTH_SHORT);
					if(mContext instanceof CCommonActivity) {
						((CCommonActivity)mContext).updateFavoriteMenu();
					}
					else {
						((Activity) mContext).setResult(Activity.RESULT_OK, new Intent());
					}
					getData();	//기본 자주쓰는 메뉴를 가져옴. 				
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * 내부구성 초기화
	 */
	private void initView() {
		addView(LayoutInflater.from(mContext).inflate(R.layout.ui_favorite_menu_edit_main, null, false)
				, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		View mTitleLayout = findViewById(R.id.title_layout);

		// Inside a CCommonActivity the title bar, including its close button, is hidden; otherwise
		// the close button finishes the activity.
		if(mContext instanceof CCommonActivity) {
			mTitleLayout.setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.close_btn).setOnClickListener(mOnClickListener);
		}

		mSelectCountText = (TextView) findViewById(R.id.select_count_text);
		mSelectAllCheck = (CheckBox) findViewById(R.id.select_all_check);
		mListView = (CDndListView) findViewById(R.id.interest_edit_list);
		mNoDataLayout = findViewById(R.id.no_data_layout);
		mNoDataText = (TextView) findViewById(R.id.no_data_text);

		mInitButton = (Button) findViewById(R.id.init_btn);
		mCompleteButton = (Button) findViewById(R.id.complete_btn);

		mNoDataLayout.setVisibility(View.GONE);
		mSelectAllCheck.setOnCheckedChangeListener(mCheckedChangeListener);
		mInitButton.setOnClickListener(mOnClickListener);
		mCompleteButton.setOnClickListener(mOnClickListener);

		// The adapter works on mList directly, so reordering or reloading mList followed by
		// notifyDataSetChanged is how the list view changes.
		mAdapter = new CFavoriteEditAdapter(mContext, mList);
		mAdapter.setOnSelectChangedListener(new CFavoriteEditAdapter.OnSelectChangedListener() {
			@Override
			public void onChanged(int count) {
				mSelectCountText.setText(count + "");

				// Select-all is checked only when at least one item exists and every item is
				// selected; an empty list gives count 0 == getCount 0, and the count > 0 test
				// keeps the box unchecked.
				boolean isCheckedAll =  (count > 0 && count == mAdapter.getCount());
				if (isCheckedAll != mSelectAllCheck.isChecked()) {
					// The listener is detached while syncing, because otherwise setChecked would
					// call setAllChecked and flip every item to match.
					mSelectAllCheck.setOnCheckedChangeListener(null);
					mSelectAllCheck.setChecked(isCheckedAll);
					mSelectAllCheck.setOnCheckedChangeListener(mCheckedChangeListener);
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setEditMode(true);
		mListView.setDndView(R.id.dndrow_finger);
		mListView.setDragListener(mDragListener);
		mListView.setDropListener(mDropListener);
		// The first load starts as soon as the view is built.
		getData();
	}
	
	/**
	 * 자주쓰는메뉴 저장
	 * 패킷전송이 아닌, 현재 선택순서 및 정보를 preference 에 추가, 주의
	 */
	private void saveFavorite() {
		if (mAdapter == null) return;
		if (isShowProgress()) return;

		showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				try {
					StringBuilder menuInfo = new StringBuilder();
					int size = mList.size();
					
					for(int i=0; i<size; i++) {
						CMenuItemInfo info = mList.get(i);
						if(menuInfo.length() != 0) menuInfo.append("\n");
						// One line per item in current order, including unchecked ones. For
						// example, [A(viewID 10, checked), B(viewID 20, unchecked)] gives
						// "10:true\n20:false".
						menuInfo.append(info.viewID + ":" + info.isChecked);
					}
					if(Logger.enabled) Logger.debug(TAG, "saveFavorite():menuInfo="+menuInfo);
					
		            SharedPreferences prefs = PreferenceStore.getInstance(mContext).getPreferences();
		            SharedPreferences.Editor editor = prefs.edit();
					// An empty list removes the key instead of storing an empty string.
					if(menuInfo.length()==0) editor.remove("menu_favorite_setting2");
					else editor.putString("menu_favorite_setting2", menuInfo.toString());
					editor.commit();
				}
				catch(Exception e) {
					throw new Exception("자주쓰는 메뉴 저장에 실패하였습니다.");
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();

				if (result.code == 0) {
					ToastUtils.showToastWithDuration(mContext, "자주쓰는 메뉴가 저장되었습니다.", Toast.LENGTH_SHORT);
					if(mContext instanceof CCommonActivity) {
						((CCommonActivity)mContext).updateFavoriteMenu();
					} else {
						Activity activity = (Activity) mContext;
						activity.setResult(Activity.RESULT_OK, new Intent());
						activity.finish();
					}				
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * 빈 화면 구성
	 * @param message
	 */
	private void updateEmptyView(String message) {
		// The list view and the no-data layout are shown alternately, depending only on the
		// adapter count; the message text is updated either way.
		if (mAdapter == null ||  mAdapter.getCount() == 0) {
			mListView.setVisibility(GONE);
			mNoDataLayout.setVisibility(VISIBLE);
		} else {
			mListView.setVisibility(VISIBLE);
			mNoDataLayout.setVisibility(GONE);
		}
		mNoDataText.setText(message);
	}

	/**
	 * 순서변경에 따른 리스트 업데이트
	 * @param fromIndex
	 * @param toIndex
	 */
	private void userLineUpChangeOrder(int fromIndex, int toIndex) {
		CMenuItemInfo item = mList.get(fromIndex);
		// The item is removed and then reinserted at toIndex in the shortened list. For example,
		// moving index 0 to 2 in [A,B,C] gives [B,C,A].
		mList.remove(fromIndex);
		mList.add(toIndex, item);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
		}
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
	}

	@Override
	public void onUpdateEventChanged(CEventInfo[] events) {
	}

	@Override
	public void pushPacketData(CPacketData pdata) {
	}
	
	@Override
	public void updateViewFlag(int state) {
		// Reloads only after initView has run.
		if (mAdapter != null) getData();
	}
	
	/* Listener모음 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.complete_btn) {
				saveFavorite();
			} else if (id == R.id.init_btn) {
				// The reset happens only after the user confirms in the dialog.
				DialogHelper.showAlert(mContext, "자주쓰는메뉴 설정을 초기화 하시겠습니까?",
						1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								initFavorite();
							}
						}, null, null);
			} else if (id == R.id.close_btn) {
				((Activity) mContext).finish();
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (mAdapter != null) mAdapter.setAllChecked(isChecked);
		}
	};
	
	private CDndListView.DragListener mDragListener = new CDndListView.DragListener() {
		@Override
		public void drag(int startpos, int endpos) {
			// The drag callback only records that a drag is in progress.
			if (!mIsDnd) mIsDnd = true;
		}
	};

	private CDndListView.DropListener mDropListener = new CDndListView.DropListener() {
		@Override
		public void drop(int startpos, int endpos) {
			// A drop is applied only after a drag was reported, and the flag is cleared so each
			// drag reorders the list at most once.
			if (mIsDnd) {
				Logger.debug("Drag and Drop : drop", "from : " + startpos + ", to : " + endpos);
				mIsDnd = false;
				userLineUpChangeOrder(startpos, endpos);
			}
		}
	};
}
