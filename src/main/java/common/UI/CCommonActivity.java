package common.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.PreferenceStore;
import common.UI.Ad.CAdViewHolder;
import common.UI.Ad.IAdDefine;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.CMenuContentsFactory;
import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.CMenuNewWindowActivity;
import common.UI.Menu.Current.CCurrentSubMenuFactory;
import common.UI.Menu.Favorite.CFavoriteMenu;
import common.UI.Menu.Favorite.CFavoriteMenuFrameLayout;
import common.UI.Menu.ISelectMenuListener;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;
import common.UI.Search.CTitleSearchResultLayout;
import common.UI.Trend.News.CTrendNewsListView;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;

/**
 * Base of the main activity. It runs the start-up chain: intro, first-run permission screen, then
 * the steps of CInitManager, each of which sends the code of the next step to mMasterHandler.
 * The last step (HANDLE_REDIRECT) builds the main screen: title bar, favorite menu bar, the
 * content frame of the selected top menu, the all-menu view, the dummy content view and the ad
 * area (the views of each ad type come from the subclass, as IAdDefine).
 */
public abstract class CCommonActivity extends CBaseActivity implements IAdDefine {
    private static final String TAG = CCommonActivity.class.getSimpleName();

    /** Intent extra (Bundle) or action that names the menu to open */
    public static final String EXTRA_MENU_BUNDLE = CInitManager.TSTOCK_MAIN_ACTION_MENU;
    /** Pref written by the permission screen: false once the user agreed */
    private static final String PREF_FIRST_PERMISSION = "firstPermission";

    protected Handler mMasterHandler;
    protected boolean mIsInitialized;

    public boolean mIsPromotion;
    public boolean mIsTitleEventDisplay;

    public CAllMenuView mAllMenuView;
    public EditText mTitleSearchEditAllMenu;
    public CTitleSearchResultLayout mTitleSearchResult;

    private CFavoriteMenu mFavoriteMenu;
    private FrameLayout mContentLayout;
    private CBaseView mContentView;
    private int mContentMenuId = CMenuItemInfo.UNDEFINED_ID;
    private CDummyContentView mDummyContentView;
    private CAdViewHolder mAdViewHolder;

    /** Hands the service's real-time packets (PUSH_DATA) to the content view, as CMenuNewWindowActivity does */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShowProgress()) return;
            Parcelable push = intent.getParcelableExtra("_intent_push_data");
            if (push != null && mContentView != null) {
                mContentView.pushPacketData((CPacketData) push);
            }
        }
    };

    /** Menu asked for by the starting intent, opened once the main screen is built */
    private Bundle mStartMenuBundle;
    /** True once redirectView has built the main screen */
    private boolean mIsMainView;
    /** Armed by the first back press on the main screen; message 220 disarms it */
    private boolean mIsFinishing;
    /** The search picker was opened by a search link: its pick opens the price menu */
    private boolean mLinkSearch;

    protected abstract void introView();

    protected abstract void afterIntroView();

    protected abstract void showPermissionView();

    protected abstract void checkSRK();

    protected abstract void initVaccine(boolean isShowProgress);

    protected abstract void setAspContentView();

    protected abstract void makeShortcut();

    public abstract void doLogoutForOrder(String orderData);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMasterHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMasterMessage(msg);
            }
        };

        mStartMenuBundle = getMenuBundle(getIntent());

        introView();
    }

    /**
     * Called when the intro has shown its frames: the hook afterIntroView runs, then the first-run
     * permission screen opens, or the chain starts.
     */
    protected final void onIntroFinished() {
        if (isFinishing()) return;

        afterIntroView();

        boolean firstPermission = PreferenceStore.getInstance(this).getPreferences().getBoolean(PREF_FIRST_PERMISSION, true);
        if (firstPermission) {
            showPermissionView();
        } else {
            mMasterHandler.sendEmptyMessage(CInitManager.HANDLE_START);
        }
    }

    /**
     * One step of the start-up chain per message code.
     */
    private void onMasterMessage(Message msg) {
        if (Logger.enabled) Logger.log(TAG, "onMasterMessage():what=" + msg.what);
        // A closed activity does not go on with its chain.
        if (isFinishing() && msg.what != CInitManager.HANDLE_FINISHING_EXPIRE) return;

        switch (msg.what) {
            case CInitManager.HANDLE_START:
                checkSRK();
                break;
            case CInitManager.HANDLE_ENCRYTPT:
                CInitManager.initEncrypt(mMasterHandler);
                break;
            case CInitManager.HANDLE_USER_DATA:
                CInitManager.initUserData(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_SYSTEM_NOTICE:
                CInitManager.checkSystemNotice(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_UPGRADE:
                CInitManager.checkUpgrade(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_RA_USER:
                CInitManager.checkRAUser(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_NOTICE_EVENT:
                CInitManager.checkNoticeEvent(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_VACCINE:
                initVaccine(isShowProgress());
                break;
            case CInitManager.HANDLE_PROMOTION:
                CInitManager.checkPromotion(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_EVENT_DISPLAY:
                CInitManager.checkEventDisplay(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_SERVICE_INTRO:
                CInitManager.checkServiceInfo(this, mMasterHandler);
                break;
            case CInitManager.HANLDE_CHANGING_TERMS_AND_CONDITIONS:
                CInitManager.changingTermsAndConditions(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_GOOGLE_LOGIN:
                CInitManager.checkGoogle(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_ASP_LOGIN:
                setAspContentView();
                break;
            case CInitManager.HANDLE_UPDATE_BATCH:
                CInitManager.updateBatch(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_PUSH:
                CInitManager.checkFcmUse(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_ADVERTISE:
                CInitManager.checkAdvertise(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_BRIEFING:
                CInitManager.checkBriefing(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_REDIRECT:
                redirectView();
                break;
            case CInitManager.HANDLE_SHOW_PARTNERSHIP_NOTICE:
                CInitManager.showPartnerShipNotice(this, mMasterHandler);
                break;
            case CInitManager.HANDLE_ERROR:
                showChainError(msg.obj);
                break;
            case CInitManager.HANDLE_FINISHING_EXPIRE:
                mIsFinishing = false;
                break;
        }
    }

    /**
     * A failed start-up step: its message is shown and the app closes when it is dismissed.
     */
    private void showChainError(Object error) {
        String message = error == null ? "" : error.toString();
        if (message.trim().length() == 0) {
            message = "서버와의 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주십시오.";
        }
        DialogHelper.showAlert(this, message, 0, new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Builds the main screen and opens the menu the start intent asked for, or the first top menu.
     */
    protected void redirectView() {
        setContentView(R.layout.ui_common_main_layout);
        mProgressView = findViewById(R.id.progress_bar_layout);
        mContentLayout = (FrameLayout) findViewById(R.id.main_content_layout);
        mTitleSearchEditAllMenu = (EditText) findViewById(R.id.title_search_edit);

        mFavoriteMenu = new CFavoriteMenu(this);
        mFavoriteMenu.setMenuLayoutListener(new CFavoriteMenuFrameLayout.IMenuLayoutListener() {
            @Override
            public void onMenuSelected(View parent, CMenuItemInfo item) {
                if (item.isNewWindow) {
                    Intent intent = new Intent(CCommonActivity.this, CMenuNewWindowActivity.class);
                    intent.putExtra(CMenuItemInfo.INTENT_MENU_INFO, item);
                    startActivityForResult(intent, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);
                } else {
                    doSelectMenu(item.bundle);
                }
            }
        });
        ((LinearLayout) findViewById(R.id.favorite_menu_layout)).addView(mFavoriteMenu,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        FrameLayout overlay = (FrameLayout) findViewById(R.id.main_overlay_layout);
        mTitleSearchResult = new CTitleSearchResultLayout(this);
        mTitleSearchResult.setVisibility(View.GONE);
        FrameLayout.LayoutParams resultParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // below the title bar (48dp), so the box stays in reach while the results show
        resultParams.topMargin = DisplayUtil.dipToPx(this, 48);
        overlay.addView(mTitleSearchResult, resultParams);
        initTitleSearch();
        mAllMenuView = new CAllMenuView(this);
        overlay.addView(mAllMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mDummyContentView = new CDummyContentView(this);
        mDummyContentView.setVisibility(View.GONE);
        mDummyContentView.setClickable(true); // the page it shows covers the screen, touches included
        overlay.addView(mDummyContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.title_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllMenu(getCurrentMenuItemInfo());
            }
        });

        mAdViewHolder = new CAdViewHolder(this);

        mIsMainView = true;
        DeviceInfoManager.getInstance().getAppInfo().initialized = true;

        Bundle menu = mStartMenuBundle;
        mStartMenuBundle = null;
        if (menu != null) {
            doSelectMenu(menu);
        }
        openLink(getIntent().getData());
        if (mContentView == null) {
            // no menu asked for, or one that is not in the menu: the first top menu
            doSelectMenu(CMenuFactory.getMenu_INTEREST().bundle);
        }

        startTStockService();
    }

    /**
     * The title-bar box: the keyboard's search key lists the matching stocks in the result overlay;
     * a stock picked there (made the current one by the overlay) goes to the content on screen,
     * which opens its screen, and the box shows it as name(code).
     */
    private void initTitleSearch() {
        mTitleSearchEditAllMenu.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                mTitleSearchResult.setVisibility(View.VISIBLE);
                mTitleSearchResult.setSearchStr(v.getText().toString().trim());
                return true;
            }
        });
        mTitleSearchResult.setSearchResultCallback(new CTitleSearchResultLayout.ISearchResultCallback() {
            @Override
            public void onSelected(CEventInfo event) {
                mTitleSearchEditAllMenu.setText(event.name + "(" + event.code + ")");
                if (mContentView != null) {
                    mContentView.onUpdateEventChanged(event);
                }
            }
        });
    }

    /**
     * Leaves the app: the session is dropped and the activity closes.
     */
    public void doLogout() {
        DeviceInfoManager.getInstance().getUserInfo().clearSession();
        finish();
    }

    @Override
    public void doSelectMenu(Bundle menuInfo) {
        doSelectMenu(menuInfo, false);
    }

    /**
     * Opens the menu named by the depth ids in the bundle. The content frame of its top menu is
     * loaded by the top menu's loadPath unless it is already on screen (then it selects the menu
     * itself); usePopupBack builds the frame anew, with a fresh history.
     */
    public void doSelectMenu(Bundle menuInfo, boolean usePopupBack) {
        if (menuInfo == null) return;
        if (!mIsMainView) {
            // Not on the main screen yet: opened once it is built.
            mStartMenuBundle = menuInfo;
            return;
        }

        int id = menuInfo.getInt(CMenuItemInfo.INTENT_THREE_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID);
        if (id == CMenuItemInfo.UNDEFINED_ID) id = menuInfo.getInt(CMenuItemInfo.INTENT_TWO_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID);
        int oneDepthId = menuInfo.getInt(CMenuItemInfo.INTENT_ONE_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID);
        if (oneDepthId == CMenuItemInfo.UNDEFINED_ID) {
            if (id == CMenuItemInfo.UNDEFINED_ID) return;
            oneDepthId = id - id % 1000000;
        }

        // A new-window item (종목진단, the only one under the top menus) opens over the screen on
        // display, as CContentFrameView and the favourite bar open it: the content, its history
        // and the menu bar stay unchanged.
        CMenuItemInfo item = oneDepthId == 2000000 ? new CCurrentSubMenuFactory().convertMenuItemInfo(id) : null;
        if (item != null && item.isNewWindow) {
            item = CMenuItemInfo.getClonedMenuItemInfo(item);
            CMenuFactory.transBundle(menuInfo, item.bundle);
            Intent intent = new Intent(this, CMenuNewWindowActivity.class);
            intent.putExtra(CMenuItemInfo.INTENT_MENU_INFO, item);
            startActivityForResult(intent, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);
            return;
        }

        if (!usePopupBack && mContentView != null && mContentMenuId == oneDepthId && mContentView instanceof ISelectMenuListener) {
            ((ISelectMenuListener) mContentView).doSelectMenu(menuInfo);
        } else {
            CMenuItemInfo topMenu = getTopMenu(oneDepthId);
            if (topMenu == null) {
                if (Logger.enabled) Logger.warn(TAG, "doSelectMenu():unknown menu " + oneDepthId);
                return;
            }
            CMenuFactory.transBundle(menuInfo, topMenu.bundle);
            CBaseView view = CMenuContentsFactory.loadContentView(this, topMenu, this);
            if (mContentView != null) {
                mContentView.pauseView();
            }
            mContentLayout.removeAllViews();
            mContentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mContentView = view;
            mContentMenuId = oneDepthId;
        }

        if (mFavoriteMenu != null) {
            mFavoriteMenu.setSelection(mFavoriteMenu.getMenuItemInfo(oneDepthId));
        }
    }

    /**
     * New item of the top menu with this id, or null.
     */
    private CMenuItemInfo getTopMenu(int viewID) {
        switch (viewID) {
            case 1000000: return CMenuFactory.getMenu_INTEREST();
            case 2000000: return CMenuFactory.getMenu_CURRENT();
            case 3000000: return CMenuFactory.getMenu_ORDER();
            case 4000000: return CMenuFactory.getMenu_TREND();
            case 5000000: return CMenuFactory.getMenu_ITEMFINDER();
            case 6000000: return CMenuFactory.getMenu_MY();
            case 7000000: return CMenuFactory.getMenu_NOTIEVENT();
            case 8000000: return CMenuFactory.getMenu_SETTING();
            case 9000000: return CMenuFactory.getMenu_RA_SERVICE();
        }
        return null;
    }

    @Override
    public CMenuItemInfo getCurrentMenuItemInfo() {
        if (mContentView instanceof ISelectMenuListener) {
            return ((ISelectMenuListener) mContentView).getCurrentMenuItemInfo();
        }
        return null;
    }

    @Override
    public void setMenuSelect(int actionId) {
        if (mContentView instanceof ISelectMenuListener) {
            ((ISelectMenuListener) mContentView).setMenuSelect(actionId);
        }
    }

    /** Content view of the top menu on screen, or null before the main screen */
    public CBaseView getContentView() {
        return mContentView;
    }

    public void showAllMenu(CMenuItemInfo info) {
        if (mAllMenuView != null) {
            mAllMenuView.showMenu(info);
        }
    }

    public boolean isShowAllMenu() {
        return mAllMenuView != null && mAllMenuView.isShowMenu();
    }

    public void updateFavoriteMenu() {
        if (mFavoriteMenu != null) {
            mFavoriteMenu.updateMenuView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The ad area starts over with the ad info last stored (IN10).
     */
    public void setAdInfo() {
        if (mAdViewHolder != null) {
            mAdViewHolder.setAdInfo(DeviceInfoManager.getInstance().getAdInfo());
        }
    }

    public void showDummyContentView(View content) {
        if (mDummyContentView != null) {
            mDummyContentView.showContentView(content);
        }
    }

    public void exitDummyContentView() {
        if (mDummyContentView != null) {
            mDummyContentView.exitView();
        }
    }

    public void updateViewFlag(int flag) {
        if (mContentView != null) {
            mContentView.updateViewFlag(flag);
        }
    }

    /**
     * Back inside the content. With exitCheck false nothing more happens when the content has no
     * page to go back to; with true the "press again to exit" check follows.
     */
    public void onBackPressed(boolean fromContent, boolean exitCheck) {
        if (fromContent && mContentView != null && mContentView.onLayoutBackPressed()) {
            return;
        }
        if (exitCheck) {
            checkFinish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!mIsMainView) {
            super.onBackPressed();
            return;
        }
        if (mDummyContentView != null && mDummyContentView.getVisibility() == View.VISIBLE) {
            mDummyContentView.onLayoutBackPressed();
            return;
        }
        if (mAllMenuView != null && mAllMenuView.onLayoutBackPressed()) {
            return;
        }
        if (mTitleSearchResult != null && mTitleSearchResult.onLayoutBackPressed()) {
            return;
        }
        onBackPressed(true, true);
    }

    private void checkFinish() {
        if (mIsFinishing) {
            mIsFinishing = false;
            finish();
        } else {
            ToastUtils.showToastWithDuration(this, "취소키를 한번 더 누르면 프로그램을 종료합니다.", Toast.LENGTH_SHORT);
            mIsFinishing = true;
            mMasterHandler.sendEmptyMessageDelayed(CInitManager.HANDLE_FINISHING_EXPIRE, 3000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CInitManager.FIRST_PERMISSION_VIEW:
                if (resultCode == RESULT_OK) {
                    mMasterHandler.sendEmptyMessage(CInitManager.HANDLE_START);
                } else {
                    finish();
                }
                return;
            case CInitManager.REQUEST_CODE_CHANGINGTERMSANDCONDITIONS:
                if (resultCode == RESULT_OK) {
                    mMasterHandler.sendEmptyMessage(CInitManager.HANDLE_GOOGLE_LOGIN);
                } else {
                    finish();
                }
                return;
            case CInitManager.REQUEST_CODE_PROMOTION:
                mMasterHandler.sendEmptyMessage(CInitManager.HANDLE_EVENT_DISPLAY);
                return;
        }

        if (requestCode == CInitManager.REQUEST_CODE_EVENT_SEARCH && mLinkSearch) {
            mLinkSearch = false;
            Parcelable event = data == null ? null : data.getParcelableExtra(CEventInfo.INTENT_EVENT_INFO);
            if (resultCode == RESULT_OK && event instanceof CEventInfo) {
                openPrice((CEventInfo) event);
            }
            return;
        }

        if (data != null) {
            if (CInitManager.TSTOCK_MAIN_ACTION_EXIT.equals(data.getStringExtra(CInitManager.TSTOCK_MAIN_ACTION_KEYWORD))
                    || data.getBooleanExtra("is_finish_app", false)) {
                finish();
                return;
            }
            Bundle menu = data.getBundleExtra(EXTRA_MENU_BUNDLE);
            if (menu == null && requestCode == CInitManager.REQUEST_CODE_INTEREST_CURRENT && data.hasExtra(CMenuItemInfo.INTENT_ONE_DEPTH_ID)) {
                // 상세's price menu hands its links back as plain depth ids, the form CBaseView also reads
                menu = new Bundle();
                menu.putInt(CMenuItemInfo.INTENT_ONE_DEPTH_ID, data.getIntExtra(CMenuItemInfo.INTENT_ONE_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID));
                menu.putInt(CMenuItemInfo.INTENT_TWO_DEPTH_ID, data.getIntExtra(CMenuItemInfo.INTENT_TWO_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID));
                menu.putInt(CMenuItemInfo.INTENT_THREE_DEPTH_ID, data.getIntExtra(CMenuItemInfo.INTENT_THREE_DEPTH_ID, CMenuItemInfo.UNDEFINED_ID));
            }
            if (menu != null) {
                doSelectMenu(menu);
                return;
            }
        }

        if (requestCode == CInitManager.REQUEST_CODE_EVENT_SELECT && resultCode == RESULT_OK && data != null && mContentView != null) {
            // stocks picked in the search screen (watch-list add) go to the content on screen,
            // which saves them and reloads itself: the resume that follows loads nothing more
            Parcelable[] picked = data.getParcelableArrayExtra(CEventInfo.INTENT_EVENT_ARRAY);
            if (picked != null) {
                CEventInfo[] events = new CEventInfo[picked.length];
                System.arraycopy(picked, 0, events, 0, picked.length);
                mIgnoreResume = true;
                mContentView.onUpdateEventChanged(events);
                return;
            }
        }

        if (mContentView != null) {
            mContentView.onLayoutActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle menu = getMenuBundle(intent);
        if (menu != null) {
            doSelectMenu(menu);
        }
        openLink(intent.getData());
    }

    /**
     * Deep link of the widgets and notifications (tstock://main?action=...), once the main screen
     * is up: price opens the stock's current price, index the index overview, newsview the news
     * menu with that article, search the search picker.
     */
    private void openLink(Uri link) {
        if (link == null || !mIsMainView) return;
        String action = link.getQueryParameter(CInitManager.TSTOCK_MAIN_ACTION_KEYWORD);
        if (CInitManager.TSTOCK_MAIN_ACTION_PRICE.equals(action)) {
            CEventInfo event = new CEventInfo(link.getQueryParameter(CEventInfo.INTENT_EVENT_INFO), "");
            try {
                event = CEventDataManager.getEventInfo(this, event);
            } catch (Exception e) {
                // the code alone
            }
            openPrice(event);
        } else if (CInitManager.TSTOCK_MAIN_ACTION_INDEX.equals(action)) {
            doSelectMenu(CMenuFactory.getMenu_TREND_JISUTOTAL().bundle);
        } else if (CInitManager.TSTOCK_MAIN_ACTION_NEWSVIEW.equals(action)) {
            Bundle news = CMenuFactory.getMenu_CURRENT_NEWS_TOTALNEWS().bundle;
            news.putString(CTrendNewsListView.INTENT_DIRECT_DETAIL_NEWS_ID, link.getQueryParameter(CInitManager.TSTOCK_MAIN_ACTION_KEYWORD_NEWSID));
            doSelectMenu(news);
        } else if (CInitManager.TSTOCK_MAIN_ACTION_SEARCH.equals(action)) {
            mLinkSearch = true;
            startActivityForResult(new Intent(this, CSearchActivity.class), CInitManager.REQUEST_CODE_EVENT_SEARCH);
        }
    }

    /**
     * Makes the stock the current one and opens its price menu, as a content view does when a
     * stock is picked (CBaseView.onUpdateEventChanged).
     */
    private void openPrice(CEventInfo event) {
        DeviceInfoManager.getInstance().setEventInfo(event);
        doSelectMenu(CMenuFactory.getMenu_CURRENT_SISE_PRICE().bundle);
    }

    /**
     * Menu named by an intent: the "menu_bundle" extra, also on a push's "menu_bundle_gcm" intent.
     */
    private static Bundle getMenuBundle(Intent intent) {
        if (intent == null) return null;
        return intent.getBundleExtra(EXTRA_MENU_BUNDLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof CBaseApplication) {
            ((CBaseApplication) getApplication()).setRunningActivity(true);
        }
        if (mContentView != null && !mIgnoreResume) {
            mContentView.resumeView();
        }
        mIgnoreResume = false;
        if (mAdViewHolder != null) {
            mAdViewHolder.resumeView();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("common.UI.Service.Action.PUSH_DATA"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        if (getApplication() instanceof CBaseApplication) {
            ((CBaseApplication) getApplication()).setRunningActivity(false);
        }
        if (mContentView != null) {
            mContentView.pauseView();
        }
        if (mAdViewHolder != null) {
            mAdViewHolder.pauseView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMasterHandler.removeCallbacksAndMessages(null);
        if (mAdViewHolder != null) {
            mAdViewHolder.destroyView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mContentView != null) {
            mContentView.changeOrientation(newConfig.orientation);
        }
        if (mAdViewHolder != null) {
            mAdViewHolder.changeOrientation(newConfig.orientation);
        }
    }
}
