/*
 * Builds a titled list dialog from item texts and reports the tapped row to the caller.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import common.UI.Component.CCustomDialog;

import java.util.ArrayList;

/**
 * 기업정보 항목 선택 대화상자 (IFRS 구분 등). 항목을 누르면 listener 에 위치를 넘긴다.
 */
public class CCompListDialog extends CCustomDialog {

	public CCompListDialog(Context context) {
		super(context);
	}

	/**
	 * Only each item's text is shown, in list order. The listener receives the tapped position,
	 * not the item's value, so callers map the position back to their own data.
	 */
	public static CCompListDialog makeCompListDialog(Context context, ArrayList<CCompMyCommonItem> items, String title, DialogInterface.OnClickListener listener) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		for (CCompMyCommonItem item : items) {
			adapter.add(item.text);
		}
		CCompListDialog dialog = new CCompListDialog(context);
		dialog.setTitle(title);
		dialog.setAdapter(adapter, listener);
		dialog.setPositiveButton("닫기", null);
		return dialog;
	}
}
