package com.WelriDex.WRTStock.UI.Login;

import com.WelriDex.WRTStock.Data.CAccountInfo;

/**
 * Pairs a display label, which AccountListAdapter formats as an account number, with its account.
 */
public class AccountListItem {
    String label;
    public CAccountInfo accountInfo;

    public AccountListItem(String label, CAccountInfo accountInfo) {
        this.label = label;
        this.accountInfo = accountInfo;
    }
}
