package com.quarira.transkey;

import android.content.Intent;

/**
 * Callback interface to enable caller to receive an update about the status change on the TransKey field entry.
 *
 */
public interface ITransKeyActionListener {
	void onFailure(Intent intent);
	void onSuccess(Intent intent);
}
