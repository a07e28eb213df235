/*
 * Binds the certificate list to rows showing the user, an information string and an expiry marker.
 * The remove and change-password buttons carry the row's certificate as their tag. This lets two
 * shared click listeners, created on the first getView, serve every row by reading the tag and
 * forwarding to the CertActionListener. Expired certificates get a single large remove button and
 * the expired image; others show the normal controls, plus a warning image when the stored date is
 * under 30 days away.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CUserCertInfo;
import com.WelriDex.WRTStock.R;

import common.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PubAuthListAdapter extends BaseAdapter {

    private Context                context         = null;
    private LayoutInflater         inflater        = null;
    private ArrayList<CUserCertInfo> certs           = null;
    private CertActionListener     listener        = null;
    private View.OnClickListener   removeClickListener   = null;
    private View.OnClickListener   changePwdClickListener = null;

    /**
     * Implemented by the hosting screen; each method receives the certificate of the row whose
     * button was pressed.
     */
    public static interface CertActionListener {
        public void onRemove(CUserCertInfo cert);
        public void onChangePwd(CUserCertInfo cert);
    }

    public PubAuthListAdapter(Context context, ArrayList<CUserCertInfo> certList, CertActionListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.certs = certList;
        this.listener = listener;
    }

    public CUserCertInfo getCert(int position) {
        // Only the upper bound is checked: a null list, or a position at or past the end, yields
        // null.
        if (certs != null && certs.size() > position) {
            return certs.get(position);
        }
        return null;
    }

    /**
     * Replaces the list reference and refreshes the list view in one step.
     */
    public void setCerts(ArrayList<CUserCertInfo> certList) {
        this.certs = certList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (certs == null) return 0;
        return certs.size();
    }

    @Override
    public Object getItem(int position) {
        return getCert(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by their position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_activity_pubauthmanage_list_row, parent, false);
        }

        CUserCertInfo cert = getCert(position);

        TextView nameView = (TextView)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_tv_name);
        nameView.setText(cert.getUser());

        TextView infoView = (TextView)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_tv_info);
        infoView.setText(cert.getInfoString());

        // Built once and reused for all rows, since the certificate comes from the clicked view's
        // tag rather than from the closure.
        if (removeClickListener == null) {
            removeClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    CUserCertInfo cert = (CUserCertInfo)v.getTag();
                    listener.onRemove(cert);
                }
            };
        }
        if (changePwdClickListener == null) {
            changePwdClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    CUserCertInfo cert = (CUserCertInfo)v.getTag();
                    listener.onChangePwd(cert);
                }
            };
        }

        // With no listener, the buttons are left unwired. Tags are reset on every bind because a
        // recycled row would otherwise keep the previous certificate.
        if (listener != null) {
            View removeBtn = (View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_btn_remove);
            removeBtn.setTag(cert);
            removeBtn.setOnClickListener(removeClickListener);

            // The large remove button shown for expired certificates uses the same tag and
            // listener as the normal one.
            removeBtn = (View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_btn_remove_lsize);
            removeBtn.setTag(cert);
            removeBtn.setOnClickListener(removeClickListener);

            {
                View changePwdBtn = (View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_btn_changepwd);
                changePwdBtn.setTag(cert);
                changePwdBtn.setOnClickListener(changePwdClickListener);
            }
        }

        ImageView expireView = (ImageView)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_iv_expirestate);
        // Each branch sets the visibility of every control it touches, so a recycled row never
        // keeps the previous certificate's state.
        if (cert.isExpired()) {
            ((View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_layout_notexpired)).setVisibility(View.INVISIBLE);
            ((View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_btn_remove_lsize)).setVisibility(View.VISIBLE);
            expireView.setImageDrawable(context.getResources().getDrawable(R.drawable.ord_confimend));
            expireView.setVisibility(View.VISIBLE);
        } else {
            ((View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_layout_notexpired)).setVisibility(View.VISIBLE);
            ((View)convertView.findViewById(R.id.ui_activity_pubauthmanage_list_btn_remove_lsize)).setVisibility(View.INVISIBLE);

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
            // The L suffix keeps the arithmetic in long, since 30 days is 2,592,000,000 ms, more
            // than an int can hold. This default also settles the parse-failure case: it is not
            // below the threshold, so the image stays hidden.
            long diffMsec = 30L * 24 * 3600 * 1000; //30일
            try {
                // The date is parsed as midnight at the start of that day in the device's default
                // time zone. A date 10 days ahead gives about 864,000,000 ms, which is below the
                // 30-day threshold, so the warning image shows.
                Date date = fmt.parse(cert.getDate());
                diffMsec = date.getTime() - System.currentTimeMillis();
            } catch(ParseException e) {
                Logger.error("CPubAuthManageListAdapter",e.getMessage(),e);
            }
            // A date already past gives a negative difference, which also counts as under 30 days.
            if (diffMsec < 30L * 24 * 3600 * 1000) {
                expireView.setImageDrawable(context.getResources().getDrawable(R.drawable.ord_confimend_s));
                expireView.setVisibility(View.VISIBLE);
            } else {
                //만료기간 30일 이전이면 이미지를 보이지 않게 한다.
                expireView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
