/*
 * Displays one branch on a map screen with the branch's name, address and phone number. When the
 * base class asks for a map, obtainMap gets it from the map fragment in the layout that onCreate
 * sets. onFailObtainMap and onSuccessObtainMap hide or show the text panel. The call button opens
 * the dialer with the branch number filled in.
 */
package com.WelriDex.WRTStock.UI.Map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import common.UI.Map.CAbsBranchMapActivity;
import common.util.Logger;

public class CBranchMapActivity extends CAbsBranchMapActivity {
	private static final String TAG = CBranchMapActivity.class.getSimpleName();

	@Override
	protected void obtainMap(IMapCallback callback) {
		// The fragment lookup only works after onCreate has called setContentView, because the map
		// fragment is declared in that layout.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview_findbranch_location);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// getMapAsync calls back on the main thread once the map is ready, so the callback
				// gets a map it can use.
				callback.onResult(googleMap);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG,"onCreate");
		// This layout must contain the map fragment and every view ID that the other methods look
		// up.
		setContentView(R.layout.ui_order_map_location_layout);
	}

	@Override
	protected void onFailObtainMap() {
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_layout);
		if(textLayout != null){
			textLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSuccessObtainMap() {
		LinearLayout textLayout = (LinearLayout) findViewById(R.id.text_layout);
		if(textLayout != null){
			textLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setFindBranchLocationWidget(String name, String address, final String phoneNo) {
		TextView nameTextView = (TextView) findViewById(R.id.textview_name);
		TextView addressTextView = (TextView) findViewById(R.id.textview_address);
		TextView phoneNumTextView = (TextView) findViewById(R.id.textview_phoneno);

		Button callButton = (Button) findViewById(R.id.button_call);

		// The name is shown with the suffix 지점 (branch) added to it.
		nameTextView.setText(name+"지점");
		addressTextView.setText(address);
		phoneNumTextView.setText(phoneNo);

		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so the user still has to press call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
				startActivity(intent);
			}
		});
	}
}
