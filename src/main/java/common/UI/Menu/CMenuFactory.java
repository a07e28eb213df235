/*
 * Provides the shared part of every menu factory: builders for each menu entry, and a lookup from
 * a view id to the entry whose content should open. All ids follow one scheme. A top menu is a
 * multiple of 1000000, a second-depth entry adds a multiple of 10000, and a third-depth entry adds
 * tens, as in 2000000, 2010000 and 2010020. Subclasses assemble the builders into a tree through
 * makeMenuItemInfo, and convertMenuItemInfo walks that tree at most three levels deep. Each
 * builder puts its depth ids in the item's bundle, with -1 for any depth it lacks.
 */
package common.UI.Menu;

import android.os.Bundle;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.UI.R;

import java.util.ArrayList;

/**
 * Base of the menu factories. Each factory builds its menu tree once (_dataSource) out of the
 * static getMenu_* builders below. Every builder returns a new item carrying its view id, label,
 * the class its content is loaded from (loadPath) and a bundle with its depth ids; callers may
 * change the item they get.
 */
public abstract class CMenuFactory
{
    protected static final String TAG = CMenuFactory.class.getSimpleName();

    /**
     * Storage for the built tree, for subclasses to fill; nothing in this class reads it.
     */
    protected ArrayList<CMenuItemInfo> _dataSource;

    /**
     * Gives the root items of the tree. convertMenuItemInfo calls it on every lookup and reads
     * each root's mMenuList and then its children's.
     */
    public abstract ArrayList<CMenuItemInfo> makeMenuItemInfo();

    public abstract CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo menuItemInfo);

    /**
     * Item of this factory's tree that shows the given menu id. A top menu id (x000000) gives null,
     * so the frame opens its first content. A group without a class of its own gives its first
     * child, and a third-depth id gives the second-depth item holding it (the three-depth id goes
     * along in the bundle). Unknown ids give null.
     */
    public CMenuItemInfo convertMenuItemInfo(int viewID)
    {
        // The modulus also rejects 10000000, the favorite root, and 0. UNDEFINED_ID is rejected
        // before any search starts.
        if (viewID == CMenuItemInfo.UNDEFINED_ID || viewID % 1000000 == 0)
            return null;

        // The search visits roots first, then each root's children, then their children. If an id
        // appeared twice, the first match in that order would win.
        for (CMenuItemInfo root : makeMenuItemInfo())
        {
            if (root.viewID == viewID)
                return firstLoadable(root);

            for (CMenuItemInfo child : root.mMenuList)
            {
                if (child.viewID == viewID)
                    return firstLoadable(child);

                for (CMenuItemInfo leaf : child.mMenuList)
                {
                    if (leaf.viewID == viewID)
                        return child.loadPath != null ? child : leaf;
                }
            }
        }
        return null;
    }

    private static CMenuItemInfo firstLoadable(CMenuItemInfo item)
    {
        // Steps down one level only: if the first child also lacks a loadPath, it is still
        // returned. A group with no loadPath and no children is returned as it is.
        if (item.loadPath == null && !item.mMenuList.isEmpty())
            return item.mMenuList.get(0);
        return item;
    }

    /**
     * Copies every key of src into dst. Either may be null.
     */
    public static void transBundle(Bundle src, Bundle dst)
    {
        if (src == null || dst == null)
            return;
        // putAll overwrites any key dst already holds with the value from src.
        dst.putAll(src);
    }

    /**
     * Member login (CUserInfo.isSpecialAccount).
     */
    public static boolean isLogin()
    {
        CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
        // No user info counts as not logged in.
        return userInfo != null && userInfo.isSpecialAccount();
    }

    private static CMenuItemInfo makeItem(int viewID, String label, String loadPath, int oneDepth, int twoDepth, int threeDepth)
    {
        // Each call gets a new bundle, so the extra keys some builders add stay on their own item.
        // The depth ids are later read back under these three keys.
        Bundle bundle = new Bundle();
        bundle.putInt(CMenuItemInfo.INTENT_ONE_DEPTH_ID, oneDepth);
        bundle.putInt(CMenuItemInfo.INTENT_TWO_DEPTH_ID, twoDepth);
        bundle.putInt(CMenuItemInfo.INTENT_THREE_DEPTH_ID, threeDepth);
        return new CMenuItemInfo(viewID, label, loadPath, bundle);
    }

    public static CMenuItemInfo getMenu_INTEREST()
    {
        // Each top menu uses its own id as the one-depth id and -1 for the two lower depths. The
        // same drawable is given for the selected and deselected states.
        return makeItem(1000000, "관심종목", "common.UI.Menu.Interest.CInterestContentFrameView", 1000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_interest).setDeselectedResId(R.drawable.com_favorite_menu_interest);
    }

    public static CMenuItemInfo getMenu_INTEREST_MAINRECENT()
    {
        // The recent-view list uses the same detail screen as the ten groups; only the group id in
        // the bundle differs, 11 here against 1 to 10 below.
        CMenuItemInfo item = makeItem(1110000, "최근조회", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1110000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 11);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN1()
    {
        // Group n sits at 1000000 + n × 10000 and carries group id n. For example, group 3 is
        // 1030000.
        CMenuItemInfo item = makeItem(1010000, "관심그룹1", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1010000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 1);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN2()
    {
        CMenuItemInfo item = makeItem(1020000, "관심그룹2", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1020000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 2);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN3()
    {
        CMenuItemInfo item = makeItem(1030000, "관심그룹3", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1030000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 3);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN4()
    {
        CMenuItemInfo item = makeItem(1040000, "관심그룹4", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1040000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 4);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN5()
    {
        CMenuItemInfo item = makeItem(1050000, "관심그룹5", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1050000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 5);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN6()
    {
        CMenuItemInfo item = makeItem(1060000, "관심그룹6", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1060000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 6);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN7()
    {
        CMenuItemInfo item = makeItem(1070000, "관심그룹7", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1070000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 7);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN8()
    {
        CMenuItemInfo item = makeItem(1080000, "관심그룹8", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1080000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 8);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN9()
    {
        CMenuItemInfo item = makeItem(1090000, "관심그룹9", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1090000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 9);
        return item;
    }

    public static CMenuItemInfo getMenu_INTEREST_MAIN10()
    {
        // Group 10 is 1100000; the recent list at 1110000 follows it in id order.
        CMenuItemInfo item = makeItem(1100000, "관심그룹10", "common.UI.Interest.Detail.CInterestDetailMain", 1000000, 1100000, -1);
        item.bundle.putInt(CMenuItemInfo.INTENT_INTEREST_GROUP_ID, 10);
        return item;
    }

    public static CMenuItemInfo getMenu_CURRENT()
    {
        // This is the only top menu given setDepth(3). Its Sise, News and BizInfo branches are the
        // only ones with third-depth builders.
        return makeItem(2000000, "현재가", "common.UI.Menu.Current.CCurrentContentFrameView", 2000000, -1, -1).setDepth(3)
                .setSelectedResId(R.drawable.com_favorite_menu_current).setDeselectedResId(R.drawable.com_favorite_menu_current);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE()
    {
        // Second-depth frame for the six price screens below. Because it has a loadPath, a lookup
        // of any of their ids returns this item.
        return makeItem(2010000, "시세", "common.UI.Menu.Current.Sise.CSiseContentFrameView", 2000000, 2010000, -1);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_PRICE()
    {
        // Third-depth entries fill all three depth ids: here 2000000, 2010000 and 2010010.
        return makeItem(2010010, "호가", "common.UI.Interest.Current.CInterestAskingPriceClassify", 2000000, 2010000, 2010010);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_CHART()
    {
        return makeItem(2010020, "차트", "common.UI.Interest.Current.CInterestChartMain", 2000000, 2010000, 2010020)
                .setSelectedResId(R.drawable.com_favorite_menu_chart).setDeselectedResId(R.drawable.com_favorite_menu_chart);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_CONCLUSION()
    {
        return makeItem(2010030, "체결", "common.UI.Interest.Current.CInterestConclutionMain", 2000000, 2010000, 2010030);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_PERDAY()
    {
        return makeItem(2010040, "일별", "common.UI.Interest.Current.CInterestConclutionDayMain", 2000000, 2010000, 2010040);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_BIZ()
    {
        return makeItem(2010050, "거래원", "common.UI.Interest.Current.CInterestMemberFirmMain", 2000000, 2010000, 2010050);
    }

    public static CMenuItemInfo getMenu_CURRENT_SISE_OUTTIME()
    {
        return makeItem(2010060, "시간외", "common.UI.Interest.Current.CInterestOverAskingPriceMain", 2000000, 2010000, 2010060);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS()
    {
        // News frame over seven third-depth lists, 2020010 to 2020070. It carries its own icon,
        // which the Sise frame does not.
        return makeItem(2020000, "뉴스", "common.UI.Menu.Current.News.CNewsContentFrameView", 2000000, 2020000, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_news).setDeselectedResId(R.drawable.com_favorite_menu_news);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_NEWS()
    {
        // Item-level lists (종목) and market-wide lists (전체) alternate in this branch and load from
        // the Interest and Trend packages respectively.
        return makeItem(2020010, "종목뉴스", "common.UI.Interest.News.CInterestNewsListView", 2000000, 2020000, 2020010);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_TOTALNEWS()
    {
        return makeItem(2020020, "전체뉴스", "common.UI.Trend.News.CTrendNewsListView", 2000000, 2020000, 2020020);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_DISC()
    {
        return makeItem(2020030, "종목공시", "common.UI.Interest.Disc.CInterestDiscListView", 2000000, 2020000, 2020030);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_TOTALDISC()
    {
        return makeItem(2020040, "전체공시", "common.UI.Trend.Disc.CTrendDiscListView", 2000000, 2020000, 2020040);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_PORTAL()
    {
        return makeItem(2020050, "포털뉴스", "common.UI.Interest.News.CPortalNewsMainView", 2000000, 2020000, 2020050);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_SCRAP()
    {
        return makeItem(2020060, "종목스크랩", "common.UI.Interest.News.CInterestScrapListView", 2000000, 2020000, 2020060);
    }

    public static CMenuItemInfo getMenu_CURRENT_NEWS_TOTALSCRAP()
    {
        return makeItem(2020070, "전체스크랩", "common.UI.Trend.News.CTrendScrapListView", 2000000, 2020000, 2020070);
    }

    public static CMenuItemInfo getMenu_CURRENT_BIZINFO()
    {
        // Frame for the four company-info screens, 2030010 to 2030040, which load from the Company
        // package.
        return makeItem(2030000, "종목정보", "common.UI.Menu.Current.BizInfo.CBizInfoContentFrameView", 2000000, 2030000, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_bizinfo).setDeselectedResId(R.drawable.com_favorite_menu_bizinfo);
    }

    public static CMenuItemInfo getMenu_CURRENT_BIZINFO_CONS()
    {
        return makeItem(2030010, "기업개요", "common.UI.Interest.Company.CCompSummaryView", 2000000, 2030000, 2030010);
    }

    public static CMenuItemInfo getMenu_CURRENT_BIZINFO_FIN()
    {
        return makeItem(2030020, "재무정보", "common.UI.Interest.Company.CCompFinanceView", 2000000, 2030000, 2030020);
    }

    public static CMenuItemInfo getMenu_CURRENT_BIZINFO_INFO()
    {
        return makeItem(2030030, "투자지표", "common.UI.Interest.Company.CCompIndicatorView", 2000000, 2030000, 2030030);
    }

    public static CMenuItemInfo getMenu_CURRENT_BIZINFO_RATE()
    {
        return makeItem(2030040, "기업현황", "common.UI.Interest.Company.CCompConditionView", 2000000, 2030000, 2030040);
    }

    public static CMenuItemInfo getMenu_CURRENT_DIAG_MAIN()
    {
        // Second-depth entry with no third depth, marked with setNewWindow(true), as is the menu
        // setting entry at the end.
        return makeItem(2050000, "종목진단", "common.UI.Interest.Consult.CHnConsultMainLayout", 2000000, 2050000, -1)
                .setNewWindow(true);
    }

    public static CMenuItemInfo getMenu_ORDER()
    {
        // Order has no child builders here, and its loadPath names the order screen itself rather
        // than a content frame.
        return makeItem(3000000, "주문", "common.UI.Order.COrderMain", 3000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_order).setDeselectedResId(R.drawable.com_favorite_menu_order);
    }

    public static CMenuItemInfo getMenu_TREND()
    {
        return makeItem(4000000, "시장", "common.UI.Menu.Trend.CTrendContentFrameView", 4000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_trend).setDeselectedResId(R.drawable.com_favorite_menu_trend);
    }

    public static CMenuItemInfo getMenu_TREND_JISUTOTAL()
    {
        // Market entries are second-depth only, so each has -1 for the third depth. A lookup by
        // their id returns them directly.
        return makeItem(4010000, "지수종합", "common.UI.Trend.Index.CTrendIndexTotalComplexView", 4000000, 4010000, -1);
    }

    public static CMenuItemInfo getMenu_TREND_TREND_SISETOTAL()
    {
        return makeItem(4020000, "상위종목", "common.UI.Trend.Index.CTrendIndexSiseView", 4000000, 4020000, -1);
    }

    public static CMenuItemInfo getMenu_TREND_CHART()
    {
        return makeItem(4030000, "지수차트", "common.UI.Trend.Index.CTrendIndexChartView", 4000000, 4030000, -1);
    }

    public static CMenuItemInfo getMenu_TREND_TOB()
    {
        return makeItem(4040000, "업종시세", "common.UI.Trend.Index.CTrendIndexTOBView", 4000000, 4040000, -1);
    }

    public static CMenuItemInfo getMenu_TREND_TRADING()
    {
        return makeItem(4050000, "매매동향", "common.UI.Trend.Index.CTrendIndexTrendView", 4000000, 4050000, -1);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER()
    {
        return makeItem(5000000, "종목검색", "common.UI.Menu.ItemFinder.CItemFinderContentFrameView", 5000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_itemfinder).setDeselectedResId(R.drawable.com_favorite_menu_itemfinder);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER_HOT()
    {
        // The item-finder entries load from the Search package, and each passes its own id as the
        // two-depth id.
        return makeItem(5010000, "인기검색", "common.UI.Search.CBestHotLayout", 5000000, 5010000, -1);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER_INTBEST()
    {
        return makeItem(5020000, "관심베스트", "common.UI.Search.CBestInterestLayout", 5000000, 5020000, -1);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER_HOLDBEST()
    {
        return makeItem(5030000, "보유베스트", "common.UI.Search.CBestHoldingLayout", 5000000, 5030000, -1);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER_RANK()
    {
        return makeItem(5040000, "파워순위", "common.UI.Search.CPowerSearchRankLayout", 5000000, 5040000, -1);
    }

    public static CMenuItemInfo getMenu_ITEMFINDER_POWER()
    {
        return makeItem(5060000, "파워검색", "common.UI.Search.CPowerSearchLayout", 5000000, 5060000, -1);
    }

    public static CMenuItemInfo getMenu_MY()
    {
        // MY, SETTING and FAVORITE are the top menus built without icons.
        return makeItem(6000000, "MY", "common.UI.Menu.My.CMyContentFrameView", 6000000, -1, -1);
    }

    public static CMenuItemInfo getMenu_MY_MAIN()
    {
        return makeItem(6010000, "내정보", "common.UI.My.CMyMain", 6000000, 6010000, -1);
    }

    public static CMenuItemInfo getMenu_MY_PORTFOLIO()
    {
        return makeItem(6020000, "포트폴리오", "common.UI.My.Portfolio.CMyPortfolioView", 6000000, 6020000, -1);
    }

    public static CMenuItemInfo getMenu_NOTIEVENT()
    {
        return makeItem(7000000, "알림/이벤트", "common.UI.Menu.NotiEvent.CNotiEventContentFrameView", 7000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_notievent).setDeselectedResId(R.drawable.com_favorite_menu_notievent);
    }

    public static CMenuItemInfo getMenu_NOTIEVENT_EVENT()
    {
        return makeItem(7010000, "이벤트", "common.UI.Event.CEventMain", 7000000, 7010000, -1);
    }

    public static CMenuItemInfo getMenu_NOTIEVENT_NOTI()
    {
        return makeItem(7020000, "공지사항", "common.UI.Guide.CMenuGuideNoticeMain", 7000000, 7020000, -1);
    }

    public static CMenuItemInfo getMenu_NOTIEVENT_GUIDE()
    {
        return makeItem(7030000, "서비스안내", "common.UI.Guide.CMenuGuideServiceMain", 7000000, 7030000, -1);
    }

    public static CMenuItemInfo getMenu_SETTING()
    {
        return makeItem(8000000, "설정", "common.UI.Menu.Setting.CSettingContentFrameView", 8000000, -1, -1);
    }

    public static CMenuItemInfo getMenu_SETTING_BASIC()
    {
        return makeItem(8010000, "기본설정", "common.UI.Config.CMenuConfigBasicMain", 8000000, 8010000, -1);
    }

    public static CMenuItemInfo getMenu_SETTING_LOCKSCREEN()
    {
        return makeItem(8020000, "잠금화면", "common.UI.Config.CMenuConfigLockScreenLayout", 8000000, 8020000, -1);
    }

    public static CMenuItemInfo getMenu_RA_SERVICE()
    {
        return makeItem(9000000, "차별화 서비스", "common.UI.Menu.RA.CRAContentFrameView", 9000000, -1, -1)
                .setSelectedResId(R.drawable.com_favorite_menu_ra).setDeselectedResId(R.drawable.com_favorite_menu_ra);
    }

    public static CMenuItemInfo getMenu_RA_SERVICE_PORTFOLIO()
    {
        // The only child of the 9000000 menu.
        return makeItem(9010000, "로보어드바이저", "common.UI.RA.CRAWebViewLayout", 9000000, 9010000, -1);
    }

    public static CMenuItemInfo getMenu_FAVORITE()
    {
        // Built with the two-argument constructor rather than makeItem, so no depth ids are put in
        // a bundle here. As a multiple of 1000000, its id gives null in convertMenuItemInfo.
        return new CMenuItemInfo(10000000, "자주쓰는 메뉴");
    }

    public static CMenuItemInfo getMenu_FAVORITE_SETTING()
    {
        // Child of the favorite root (10000000 + 10000). It chains setNewWindow and both icons.
        return makeItem(10010000, "메뉴설정", "common.UI.Menu.Favorite.CFavoriteSettingView", 10000000, 10010000, -1)
                .setNewWindow(true)
                .setSelectedResId(R.drawable.com_favorite_menu_setting).setDeselectedResId(R.drawable.com_favorite_menu_setting);
    }
}
