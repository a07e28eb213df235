package common.UI.Guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.Data.Network.Res.CTR_OR03;
import common.UI.Component.CBaseTRAdapter;
import common.UI.R;

/**
 * Lists OR03 rows as market cards. A null reply or null row list gives an empty list.
 */
public class CMenuGuideServiceOpenAccountListAdapter extends CBaseTRAdapter
{
	private CTR_OR03 mTrData;

	public CMenuGuideServiceOpenAccountListAdapter(Context context, CTR_OR03 trData)
	{
		super(context, trData);
		mTrData = trData;
	}

	@Override
	public int getCount()
	{
		if (mTrData == null || mTrData.rowList == null) {
			return 0;
		} else {
			return mTrData.rowList.size();
		}
	}

	@Override
	public CTR_OR03.RowData getItem(int position)
	{
		if (mTrData == null || mTrData.rowList == null) {
			return null;
		} else {
			return mTrData.rowList.get(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view)
	{
		// A new row is inflated on every call and convertView is not reused, so no state from an
		// earlier row carries over.
		View listView = mInflater.inflate(R.layout.ui_menu_guide_service_open_account_list_row, null, false);
		// a and c are read without null checks, so every row must carry both.
		CTR_OR03.RowData rowData = getItem(position);
		
		// rows with an unknown market code stay hidden
		int imgId = -1;
		if (rowData.a.equals("2")) {
			imgId = R.drawable.market_card_hana;
		} else if (rowData.a.equals("3")) {
			imgId = R.drawable.market_card_sk;
		} else if (rowData.a.equals("4")) {
			imgId = R.drawable.market_card_dy;
		} else if (rowData.a.equals("5")) {
			imgId = R.drawable.market_card_hd;
		} else if (rowData.a.equals("6")) {
			imgId = R.drawable.market_card_yj;
		} else if (rowData.a.equals("8")) {
			imgId = R.drawable.market_card_sy;
		} else if (rowData.a.equals("A")) {
			imgId = R.drawable.market_card_ku;
		} else if (rowData.a.equals("B")) {
			imgId = R.drawable.market_card_nh;
		} else if (rowData.a.equals("C")) {
			imgId = R.drawable.market_card_kb;
		} else if (rowData.a.equals("D")) {
			imgId = R.drawable.market_card_mirae;
		} else if (rowData.a.equals("E")) {
			imgId = R.drawable.market_card_true;
		} else if (rowData.a.equals("F")) {
			imgId = R.drawable.market_card_wr;
		} else if (rowData.a.equals("G")) {
			imgId = R.drawable.market_card_tmx;
		} else if (rowData.a.equals("H")) {
			imgId = R.drawable.market_card_sh;
		} else if (rowData.a.equals("I")) {
			imgId = R.drawable.market_card_ds;			
		} else if (rowData.a.equals("J")) {
			imgId = R.drawable.market_card_et;
		}
		
		// A hidden row still counts in getCount and keeps its position.
		if (imgId == -1) {
			listView.setVisibility(View.GONE);
		} else {
			ImageView img = ((ImageView)listView.findViewById(R.id.market_imageview));
			img.setBackgroundResource(imgId);
		
			ImageView coverImg = ((ImageView)listView.findViewById(R.id.cover_imageview));
			// The cover is only ever switched on here; any other value of c leaves it as inflated.
			if (rowData.c.equals("Y")) {
				coverImg.setVisibility(View.VISIBLE);
			}
		}
		
		return listView;
	}
}
