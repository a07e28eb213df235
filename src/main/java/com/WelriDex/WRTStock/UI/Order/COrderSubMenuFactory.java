/*
 * Builds the three-level order menu, with order, account and transfer/inquiry groups under one
 * top-level id, and maps any screen id back to its group. makeMenuItemInfo creates each group
 * header, fills its mMenuList from the item builders, keeps the header in a field and caches the
 * finished list in _dataSource. Each leaf item carries a view class name and a bundle with its
 * one/two/three-depth ids, plus a link-info number for the order and account items.
 * getParentMenuItemInfo works only after makeMenuItemInfo has run, because it returns those stored
 * headers by id range.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.os.Bundle;

import common.UI.Menu.CMenuFactory;
import common.UI.Menu.CMenuItemInfo;

import java.util.ArrayList;

/**
 * Ids follow a fixed scheme: a group id is a multiple of 10000 (3010000, 3020000, 3030000) and its
 * items add steps of 10 (3020010, 3020020, …). getParentMenuItemInfo depends on this, so a new
 * item must keep its id between its own group id and the next group id.
 */
public class COrderSubMenuFactory extends CMenuFactory {
    // 주문
    public static final int ORDER_ORDER = 3010000;
    public static final int ORDER_ORDER_BID = 3010010;
    public static final int ORDER_ORDER_ASK = 3010020;
    public static final int ORDER_ORDER_MODIFY_CANCEL = 3010030;

    // 계좌
    public static final int ORDER_ACCOUNT = 3020000;
    public static final int ORDER_ACCOUNT_HOLDING = 3020010;
    public static final int ORDER_ACCOUNT_CREDIT_HOLDING = 3020020;
    public static final int ORDER_ACCOUNT_DEPOSIT = 3020030;
    public static final int ORDER_ACCOUNT_CONCLUTION = 3020040;
    public static final int ORDER_ACCOUNT_INCONCLUTION = 3020050;
    public static final int ORDER_ACCOUNT_REJECT = 3020060;
    public static final int ORDER_ACCOUNT_SMARTPHONE_USE_REQUEST = 3020070;

    // 이체/조회
    public static final int ORDER_TRANSF = 3030000;
    public static final int ORDER_TRANSF_TRANSF = 3030010;
    public static final int ORDER_TRANSF_RESULT = 3030020;

    /**
     * Group headers set by makeMenuItemInfo and returned by getParentMenuItemInfo; they stay null
     * until makeMenuItemInfo has built the menu.
     */
    private CMenuItemInfo orderInfo;
    private CMenuItemInfo accountInfo;
    private CMenuItemInfo transfInfo;

    /**
     * Group headers get only an id and a title, with no view class or bundle; makeMenuItemInfo
     * later attaches their children through mMenuList.
     */
    protected CMenuItemInfo getMenu_Order_Account()
    {
        return new CMenuItemInfo(ORDER_ACCOUNT, "계좌");
    }

    protected CMenuItemInfo getMenu_Order_Account_Conclution()
    {
        // Leaf items name the view to show by its fully qualified class name, so renaming or
        // moving that class needs the matching string changed here.
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_CONCLUTION, "체결", "com.WelriDex.WRTStock.UI.Order.CAccountConclutionView");
        acc.bundle = new Bundle();
        // The three depth ids give the item's path in the menu: top level 3000000, then the group
        // (ORDER_ACCOUNT), then the item itself; CSharedTopBaseFrameView builds a bundle with the
        // same keys to jump straight to a screen.
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 13);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_CONCLUTION);

        // saveMenuMap runs only after the bundle is fully filled in, and the same order holds in
        // every item builder.
        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_Credit_Holding()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_CREDIT_HOLDING, "신용보유종목", "com.WelriDex.WRTStock.UI.Order.CAccountCreditHoldingView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 12);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_CREDIT_HOLDING);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_Deposit()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_DEPOSIT, "예수금", "com.WelriDex.WRTStock.UI.Order.CAccountDepositView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 12);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_DEPOSIT);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_Holding()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_HOLDING, "보유종목", "com.WelriDex.WRTStock.UI.Order.CAccountHoldingView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 11);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_HOLDING);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_InConclution()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_INCONCLUTION, "미체결", "com.WelriDex.WRTStock.UI.Order.CAccountInConclutionView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 14);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_INCONCLUTION);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_Reject()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_REJECT, "전체체결", "com.WelriDex.WRTStock.UI.Order.CAccountRejectView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 102);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_REJECT);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Account_SmartPhone_Use_Request()
    {
        // This is the screen CSharedTopBaseFrameView sends the user to, using this same depth-id
        // path, when there are no tradable accounts.
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ACCOUNT_SMARTPHONE_USE_REQUEST, "스마트폰이용신청", "com.WelriDex.WRTStock.UI.Order.CAccntContractView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 103);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ACCOUNT);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ACCOUNT_SMARTPHONE_USE_REQUEST);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Order()
    {
        return new CMenuItemInfo(ORDER_ORDER, "주문");
    }

    protected CMenuItemInfo getMenu_Order_Order_Ask()
    {
        // Bid, ask and modify/cancel share the ORDER_ORDER group id as their two-depth id and
        // differ in link info (1, 2, 3) and three-depth id.
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ORDER_ASK, "매도", "com.WelriDex.WRTStock.UI.Order.COrderAskView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 2);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ORDER);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ORDER_ASK);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Order_Bid()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ORDER_BID, "매수", "com.WelriDex.WRTStock.UI.Order.COrderBidView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 1);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ORDER);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ORDER_BID);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Order_ModifyCancel()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_ORDER_MODIFY_CANCEL, "정정/취소", "com.WelriDex.WRTStock.UI.Order.COrderModifyCancelView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_order_link_info", 3);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_ORDER);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_ORDER_MODIFY_CANCEL);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Transf()
    {
        return new CMenuItemInfo(ORDER_TRANSF, "이체/조회");
    }

    protected CMenuItemInfo getMenu_Order_Transf_Result()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_TRANSF_RESULT, "조회", "com.WelriDex.WRTStock.UI.Transf.CTransfResultView");
        acc.bundle = new Bundle();
        // Unlike the order and account items, the transfer items put no "_intent_order_link_info"
        // into their bundle.
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_TRANSF);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_TRANSF_RESULT);

        acc.saveMenuMap();
        return acc;
    }

    protected CMenuItemInfo getMenu_Order_Transf_Transf()
    {
        CMenuItemInfo acc = new CMenuItemInfo(ORDER_TRANSF_TRANSF, "이체", "com.WelriDex.WRTStock.UI.Transf.CTransfView");
        acc.bundle = new Bundle();
        acc.bundle.putBoolean("bundle_create_content_force", true);
        acc.bundle.putInt("_intent_one_depth_id", 3000000);
        acc.bundle.putInt("_intent_two_depth_id", ORDER_TRANSF);
        acc.bundle.putInt("_intent_three_depth_id", ORDER_TRANSF_TRANSF);

        acc.saveMenuMap();
        return acc;
    }

    @Override
    public CMenuItemInfo getParentMenuItemInfo(CMenuItemInfo item) {
        // Group is chosen by id range: for example, viewID 3020040 is not below ORDER_ACCOUNT
        // (3020000) but is below ORDER_TRANSF (3030000), so it falls in the second branch and gets
        // accountInfo.
        if (item.viewID >= ORDER_ORDER && item.viewID < ORDER_ACCOUNT)
        {	// 주문
            return orderInfo;
        }
        else if (item.viewID >= ORDER_ACCOUNT && item.viewID < ORDER_TRANSF)
        {	// 계좌
            return accountInfo;
        }
        else
        {	// 이체
            // Any id that is not in the first two ranges comes here, including ids below
            // ORDER_ORDER and the transfer group's own items.
            return transfInfo;
        }
    }

    @Override
    public ArrayList<CMenuItemInfo> makeMenuItemInfo() {
        // The menu is built once per factory: later calls return the same cached list, so the item
        // builders and their saveMenuMap calls do not run again.
        if (_dataSource != null) return _dataSource;
        _dataSource = new ArrayList<CMenuItemInfo>();
        ArrayList<CMenuItemInfo> list;

        // 주문
        list = new ArrayList<CMenuItemInfo>();
        // The header is stored in its field as well as added to _dataSource, which is what lets
        // getParentMenuItemInfo return it later.
        orderInfo = getMenu_Order_Order();
        list.add(getMenu_Order_Order_Bid());
        list.add(getMenu_Order_Order_Ask());
        list.add(getMenu_Order_Order_ModifyCancel());
        // Children are attached only after all item builders for the group have run; the list
        // order here is the order of the items within the group.
        orderInfo.mMenuList = list;
        _dataSource.add(orderInfo);

        // 계좌
        list = new ArrayList<CMenuItemInfo>();
        // Account group children: holding, deposit, conclution, in-conclution, reject and
        // smartphone-use request, in that order.
        accountInfo = getMenu_Order_Account();
        list.add(getMenu_Order_Account_Holding());
        list.add(getMenu_Order_Account_Deposit());
        list.add(getMenu_Order_Account_Conclution());
        list.add(getMenu_Order_Account_InConclution());
        list.add(getMenu_Order_Account_Reject());
        list.add(getMenu_Order_Account_SmartPhone_Use_Request());
        accountInfo.mMenuList = list;
        _dataSource.add(accountInfo);

        // 이체/조회
        list = new ArrayList<CMenuItemInfo>();
        // Transfer group: transfer first, then the result inquiry.
        transfInfo = getMenu_Order_Transf();
        list.add(getMenu_Order_Transf_Transf());
        list.add(getMenu_Order_Transf_Result());
        transfInfo.mMenuList = list;
        _dataSource.add(transfInfo);

        return _dataSource;
    }

}
