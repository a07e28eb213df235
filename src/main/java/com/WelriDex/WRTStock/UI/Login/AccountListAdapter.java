/*
 * Binds a list of AccountListItem entries to rows of the account list layout, one row per item.
 * Each getView call fills the row's two text views from the item's label and its account name.
 * When a listener was given to the constructor, it also shows a button whose caption depends on
 * the account's selected flag, and a click hands that row's account info to the listener. Without
 * a listener, the button area is removed from the row.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;

import java.util.List;

/**
 * Shows one row per account: the label formatted as an account number, the account name, and an
 * optional request/cancel button.
 */
public class AccountListAdapter extends BaseAdapter {

    private static final String TAG           = "a";
    private Context             context       = null;
    private LayoutInflater      inflater      = null;
    /**
     * Held by reference as passed to the constructor and never reassigned, so changes the caller
     * makes to this list appear after notifyDataSetChanged.
     */
    private List<AccountListItem> items         = null;
    private final String        requestLabel  = "신청";
    private final String        cancelLabel   = "해지";
    private OnAccountButtonClickListener    listener = null;

    /**
     * A fresh holder is created on each getView call; its position is what the button's click
     * handler uses to find the account.
     */
    class ViewHolder {
        int          position   = 0;
        TextView     nameView   = null;
        TextView     infoView   = null;
        LinearLayout buttonLayout   = null;
        Button       actionButton   = null;
    }

    public interface OnAccountButtonClickListener {
        void buttonClick(CAccountInfo accountInfo);
    }

    public AccountListAdapter(Context context, List<AccountListItem> items,
                              OnAccountButtonClickListener listener) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public AccountListItem getAccount(int position) {
        // Only the upper bound is checked: a null list, or a position at or past the end, yields
        // null.
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null) {
            view = inflater.inflate(R.layout.ui_activity_account_contract_list_row,
                    null, false);
        } else {
            view = convertView;
        }

        AccountListItem account = getAccount(position);
        final ViewHolder holder = new ViewHolder();
        holder.position = position;

        holder.nameView = (TextView) view.findViewById(R.id.row_txt1);
        holder.infoView = (TextView) view.findViewById(R.id.row_txt2);
        holder.buttonLayout = (LinearLayout) view.findViewById(R.id.row_btn_layout);
        holder.actionButton = (Button) view.findViewById(R.id.row_btn);

        String accountNo = DisplayFormat.formatAccountNumber(account.label);
        holder.nameView.setText(accountNo);

        String accountName = account.accountInfo.accountName;
        // A null account name is replaced by an empty string before display.
        accountName = accountName == null ? "" : accountName;
        holder.infoView.setText(accountName);

        if (listener == null) {
            // GONE rather than INVISIBLE, so the row collapses the button area instead of leaving
            // blank space.
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            // An account already marked selected offers the cancel caption; any other account
            // offers the request caption.
            String buttonLabel = account.accountInfo.selected ? cancelLabel
                    : requestLabel;
            holder.actionButton.setText(buttonLabel);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks the item up again at click time, using the position captured when this
                    // row was bound, and passes only its account info to the listener.
                    AccountListItem account = items.get(holder.position);
                    listener.buttonClick(account.accountInfo);
                }
            });
        }

        return view;
    }
}
