/*
 * Adapts OR03 response rows for a list: each row shows a card image chosen by the market code in
 * text0. A cover image is shown when text2 is "Y".
 */
package common.UI.Guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.Data.Network.Res.CTR_OR03;
import common.UI.Component.CBaseTRAdapter;
import common.UI.R;

public class CMenuGuideServiceOpenAccountListAdapter extends CBaseTRAdapter
{
	/**
	 * Kept for counting and indexing rows. A null response or null row list yields zero rows.
	 */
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
			// The row count includes rows that getView hides, so hidden rows still hold positions.
			return mTrData.rowList.size();
		}
	}

	@Override
	public CTR_OR03.RowData getItem(int position)
	{
		if (mTrData == null || mTrData.rowList == null) {
			return null;
		} else {
			// Returns null only when no data exists, and getCount is then 0.
			return mTrData.rowList.get(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view)
	{
		// convertView is ignored, so every call inflates a new row view.
		View listView = mInflater.inflate(R.layout.ui_menu_guide_service_open_account_list_row, null, false);
		CTR_OR03.RowData rowData = getItem(position);
		
		// rows with an unknown market code stay hidden
		int imgId = -1;
		// The mapped codes are "2" to "6", "8" and "A" to "J". A row with code "7", for example,
		// gets no image and is hidden.
		if (rowData.text0.equals("2")) {
			imgId = R.drawable.market_card_hana;
		} else if (rowData.text0.equals("3")) {
			imgId = R.drawable.market_card_sk;
		} else if (rowData.text0.equals("4")) {
			imgId = R.drawable.market_card_dy;
		} else if (rowData.text0.equals("5")) {
			imgId = R.drawable.market_card_hd;
		} else if (rowData.text0.equals("6")) {
			imgId = R.drawable.market_card_yj;
		} else if (rowData.text0.equals("8")) {
			imgId = R.drawable.market_card_sy;
		} else if (rowData.text0.equals("A")) {
			imgId = R.drawable.market_card_ku;
		} else if (rowData.text0.equals("B")) {
			imgId = R.drawable.market_card_nh;
		} else if (rowData.text0.equals("C")) {
			imgId = R.drawable.market_card_kb;
		} else if (rowData.text0.equals("D")) {
			imgId = R.drawable.market_card_mirae;
		} else if (rowData.text0.equals("E")) {
			imgId = R.drawable.market_card_true;
		} else if (rowData.text0.equals("F")) {
			imgId = R.drawable.market_card_wr;
		} else if (rowData.text0.equals("G")) {
			imgId = R.drawable.market_card_tmx;
		} else if (rowData.text0.equals("H")) {
			imgId = R.drawable.market_card_sh;
		} else if (rowData.text0.equals("I")) {
			imgId = R.drawable.market_card_ds;			
		} else if (rowData.text0.equals("J")) {
			imgId = R.drawable.market_card_et;
		}
		
		if (imgId == -1) {
			listView.setVisibility(View.GONE);
		} else {
			ImageView img = ((ImageView)listView.findViewById(R.id.market_imageview));
			img.setBackgroundResource(imgId);
		
			ImageView coverImg = ((ImageView)listView.findViewById(R.id.cover_imageview));
			// Any text2 value other than "Y" leaves the cover at the visibility set by the row
			// layout.
			if (rowData.text2.equals("Y")) {
				coverImg.setVisibility(View.VISIBLE);
			}
		}
		
		return listView;
	}
}
