/*
 * Runs a branch-finder map screen whose subclass supplies the GoogleMap and the widgets around it.
 * onResume polls obtainMap every 300 ms until a map arrives or ten attempts pass. It then sets up
 * the map from the launching intent's extras: either one named branch is pinned, or the user's
 * position is tracked and nearby branches are drawn. Fused location updates come from a
 * GoogleApiClient that connects in onStart and disconnects in onStop; each update is
 * reverse-geocoded on a BackgroundTask, which moves the shared my-location marker and redraws
 * branch markers within mInRadius. Marker and map taps open one CCustomDialog at a time, tracked
 * in mDialog.
 */
package common.UI.Map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import common.UI.Component.CCustomDialog;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public abstract class CAbsBranchMapActivity extends FragmentActivity {
	/**
	 * Lets obtainMap hand the map back; the retry handler stores whatever onResult receives in
	 * mGoogleMap.
	 */
	public interface IMapCallback {
		public void onResult(GoogleMap googleMap);
	}

	/**
	 * Called once per retry tick from the main-thread handler. The map counts for that tick only
	 * if onResult runs before obtainMap returns; otherwise a later tick finds the stored value.
	 */
	protected abstract void obtainMap(IMapCallback aCallback);

	/**
	 * Hook called from onResume whenever no map is held yet, and again just before location
	 * updates are requested in the nearby-branch mode.
	 */
	protected abstract void onFailObtainMap();

	/**
	 * Hook called once the map is held, after the click listeners are attached and before the
	 * intent extras are read.
	 */
	protected abstract void onSuccessObtainMap();

	/**
	 * Receives the name, address and phone extras in the named-branch mode; any of them is null if
	 * its extra is absent.
	 */
	protected abstract void setFindBranchLocationWidget(String aBranchName, String aBranchAddress, String aBranchTel);

	private static final String TAG = CAbsBranchMapActivity.class.getSimpleName();

	private static final float DEFAULT_MAP_ZOOM = 14f;

	/**
	 * Radius that addBranchOverlayItem compares against CMapUtil.distance; the nearby mode
	 * replaces it with the "outRadius" extra, which also defaults to 2.
	 */
	private float mInRadius = 2f;

	/**
	 * With the 300 ms delay, ten failed attempts end the screen about 3.3 seconds after onResume:
	 * ticks 1 to 10 raise mMapCheckCount from 0 to 10, and tick 11 finishes.
	 */
	private static final int MAX_RETRY_COUNT = 10;

	/**
	 * Last dialog shown; its isShowing state keeps marker and map taps from stacking a second
	 * dialog.
	 */
	private Dialog mDialog;

	/**
	 * Branch markers currently on the map, kept so that each redraw can remove them before adding
	 * the new set.
	 */
	private ArrayList<Marker> mItemMarkerList = new ArrayList<Marker>();

	private GoogleApiClient mGoogleApiClient;

	private GoogleMap mGoogleMap;

	private int mMapCheckCount;

	/**
	 * Shared by updateMyLocation and updateMyLocationDetail: whichever runs first creates it, and
	 * later calls only move it (the detail path also replaces its snippet).
	 */
	private Marker mMyLocationMarker;

	private OnMyLocationChangeListener mMyLocationChangeListener = new OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {
			// Fires from the map's own my-location layer, which is enabled only in the nearby
			// mode; this path moves the marker without geocoding.
			if (Logger.enabled)
				Logger.debug(TAG, "onMyLocationChange:" + location);

			updateMyLocation(location);
		}
	};

	private OnMarkerClickListener mMarkerClickListener = new OnMarkerClickListener() {
		// Every path returns true, which consumes the tap so the map skips its default info window
		// and camera move.
		@Override
		public boolean onMarkerClick(Marker marker) {
			// 이미 다이얼로그가 출력되고 있으면 무시
			if (mDialog != null && mDialog.isShowing()) {
				return true;
			}

			// The my-location marker carries this title and an address snippet, so it only gets a
			// confirm button.
			if ("현재 내 위치".equals(marker.getTitle())) {
				CCustomDialog customDialog = new CCustomDialog(CAbsBranchMapActivity.this);
				customDialog.setTitle(marker.getTitle());
				customDialog.setMessage(marker.getSnippet());
				customDialog.setPositiveButton("확인", null);
				customDialog.show();
				mDialog = customDialog;
				return true;
			}

			// Markers from addBranchOverlayItem are titled name, two spaces, phone, so "A  123"
			// splits into {"A", "123"} and the second token becomes the dial number. The single
			// marker from setFindBranchLocationController has no separator, so it keeps the plain
			// confirm button.
			final String[] titleTokens = marker.getTitle().split("  ");

			CCustomDialog customDialog = new CCustomDialog(CAbsBranchMapActivity.this);
			customDialog.setTitle(marker.getTitle());
			customDialog.setMessage(marker.getSnippet());

			String labelStr = "확인";
			DialogInterface.OnClickListener callback = null;
			if (titleTokens.length > 1) {
				labelStr = "전화걸기";
				callback = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + titleTokens[1]));
						startActivity(intent);
					}
				};
			}
			customDialog.setPositiveButton(labelStr, callback);
			customDialog.show();
			mDialog = customDialog;

			return true;
		}
	};

	private Handler mMapCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checked before the increment, so exactly ten obtainMap attempts are made.
			if (mMapCheckCount >= MAX_RETRY_COUNT) {
				ToastUtils.showToastWithDuration(CAbsBranchMapActivity.this, "지점찾기 기능을 사용할 수 없는 단말입니다.",
						Toast.LENGTH_SHORT);
				finish();
				return;
			}

			mMapCheckCount++;

			// 지도를 얻을 수 있는지 체크(구글 API가 동작되지 않으면 지도를 얻는 것이 실패한다.)
			obtainMap(new IMapCallback() {
				@Override
				public void onResult(GoogleMap googleMap) {
					// The null check below runs as soon as obtainMap returns, so a map delivered
					// later is picked up on a following tick.
					mGoogleMap = googleMap;
				}
			});

			// 지도를 얻을 수 없으면 재시도
			if (mGoogleMap == null) {
				if (Logger.enabled)
					Logger.debug(TAG, "retry count=" + mMapCheckCount);
				// Reposts with the same what value 0 that onPause removes, so leaving the screen
				// stops the polling.
				mMapCheckHandler.sendEmptyMessageDelayed(0, 300);
				return;
			}
			// 지도를 얻을 수 있으면 처리
			else {
				// Runs once per activity instance, because onResume only starts polling while
				// mGoogleMap is null and nothing resets it.
				mGoogleMap.setOnMapClickListener(mMapClickListener);
				mGoogleMap.setOnMarkerClickListener(mMarkerClickListener);

				onSuccessObtainMap();
				
				// An absent "isSearchTypeName" reads as false, which selects the nearby mode.
				Bundle bundle = getIntent().getExtras();
				boolean isSearchTypeName = bundle.getBoolean("isSearchTypeName");
				
				// 지점찾기명으로 검색
				if (isSearchTypeName) {
					String branchName = bundle.getString("branchName");
					String branchAddress = bundle.getString("branchAddress");
					String branchPhoneNo = bundle.getString("branchPhoneNo");
					
					String branchLatitudeStr = bundle.getString("branchLatitude");
					String branchLongitudeStr = bundle.getString("branchLongitude");
					
					// -1 marks an absent coordinate, and setFindBranchLocationController then
					// skips its marker. Malformed text makes Double.parseDouble throw
					// NumberFormatException.
					double branchLatitude = -1;
					if (branchLatitudeStr != null)
						branchLatitude = Double.parseDouble(branchLatitudeStr);
					double branchLongitude = -1;
					if (branchLongitudeStr != null)
						branchLongitude = Double.parseDouble(branchLongitudeStr);

					// 검색된 지점정보 위젯 표시
					setFindBranchLocationWidget(branchName, branchAddress, branchPhoneNo);
					// 검색된 지점정보로 지도 표시
					setFindBranchLocationController(branchName, branchAddress, branchPhoneNo, branchLatitude, branchLongitude);
				}
				// 내 근처 지점 검색
				else {
					mGoogleMap.setMyLocationEnabled(true);
					mGoogleMap.setOnMyLocationChangeListener(mMyLocationChangeListener);
					// The camera starts at a fixed point at zoom 10 until the first fix zooms in
					// to DEFAULT_MAP_ZOOM.
					mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.52134, 126.927398), 10f));

					mInRadius = bundle.getFloat("outRadius", 2f);
					// If the client is not connected yet, requestLocationUpdate returns at once
					// and onConnected makes the request instead.
					setFindBranchMyLocationController();
				}

				return;
			}
		}
	};

	private void requestLocationUpdate() {
		// Not connected yet: onConnected requests the updates once the client connects.
		if (!mGoogleApiClient.isConnected())
			return;

		// Removing first keeps a single registration, since both the map handler and onConnected
		// can reach this method.
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);

		// 일정 시간이 경과된 후 OS로 부터 위치 갱신 이벤트 요청, OS에서는 현재 위치가 기준 범위 이상 벗어났을때만 통지해줌.
		LocationRequest locationRequest = LocationRequest.create();
		// Updates come no faster than every 5 s, aim for every 10 s, and are held back until the
		// device moves at least 1000 m, so nearby branches redraw only after a sizable move.
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setFastestInterval(5000);
		locationRequest.setInterval(10000);
		locationRequest.setSmallestDisplacement(1000);

		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, mLocationListener);
	}

	private void setFindBranchLocationController(String aBraneName, String aBraneAddress, String aBranchPhoneNo, double aLatitude,double aLongitude) {
		if (mGoogleMap == null)
			return;

		// Both coordinates must differ from the -1 sentinel; otherwise the camera stays where it
		// was.
		if (aLatitude != -1 && aLongitude != -1) {
			LatLng location = new LatLng(aLatitude, aLongitude);

			// 마커 아이콘 설정
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.com_icon_branch_h);

			// This marker is not added to mItemMarkerList, so branch redraws never remove it.
			mGoogleMap.addMarker(new MarkerOptions().position(location)
					.title(aBraneName)
					.snippet(aBraneAddress)
					.icon(markerIcon));

			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_MAP_ZOOM));
		}
	}

	private void setFindBranchMyLocationController() {
		onFailObtainMap();
		requestLocationUpdate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "onCreate");

		// Built once per activity; connection follows onStart and onStop, and onConnected may
		// request location updates.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
															.addConnectionCallbacks(mConnectionCallback)
															.addOnConnectionFailedListener(mConnectionFailedListener)
															.build();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_branchmap, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_map_about) {
		}
		// Returns true for every item, so no item falls through to the default handling.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Drops any pending retry tick; onResume restarts the count from zero if the map is still
		// not held.
		mMapCheckHandler.removeMessages(0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Once a map is held this is skipped, so returning to the screen keeps the existing map
		// and markers.
		if (mGoogleMap == null) {
			onFailObtainMap();

			mMapCheckCount = 0;
			mMapCheckHandler.sendEmptyMessageDelayed(0, 300);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();

		mGoogleApiClient.disconnect();
	}

	private void showCurrentAddress(final LatLng aLatLng) {
		// 이미 다이얼로그가 출력되고 있으면 무시
		if (mDialog != null && mDialog.isShowing())
			return;
		if (mGoogleMap == null)
			return;

		// 지도에서 터치된 위치
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				Address address = null;

				try {
					// Locale.KOREAN selects Korean address text. Any exception, including get(0)
					// on an empty result list, leaves address null.
					address = new Geocoder(CAbsBranchMapActivity.this, Locale.KOREAN).getFromLocation(aLatLng.latitude, aLatLng.longitude, 1).get(0);
				} catch (Exception e) {
				}

				return address;
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				// The dialog opens only when the task reports code 0 and a non-null result.
				if (taskResult.code == 0) {
					if (taskResult.data != null) {
						Address address = (Address) taskResult.data;
						String addressString = "";

						if (address == null) {
							addressString = "신호가 미약하여 주소를 가져오지 못하였습니다!";
						} else {
							// The parts join as locality, sub-locality, thoroughfare and
							// sub-thoroughfare; each after the first is prefixed with a space and
							// empty ones are skipped. "Seoul", "", "Main-ro", "12" gives "Seoul
							// Main-ro 12". An empty locality leaves a leading space because
							// nothing is trimmed here.
							String subLocality = "";
							if (!TextUtils.isEmpty(address.getLocality()))
								subLocality = address.getLocality();
							addressString += subLocality;

							String locality = "";
							if (!TextUtils.isEmpty(address.getSubLocality()))
								locality = " " + address.getSubLocality();
							addressString += locality;

							String thoroughfare = "";
							if (!TextUtils.isEmpty(address.getThoroughfare()))
								thoroughfare = " " + address.getThoroughfare();
							addressString += thoroughfare;

							String subthoroughfare = "";
							if (!TextUtils.isEmpty(address.getSubThoroughfare()))
								subthoroughfare = " " + address.getSubThoroughfare();
							addressString += subthoroughfare;
						}

						// 다이얼로그 출력
						CCustomDialog customDialog = new CCustomDialog(CAbsBranchMapActivity.this);
						customDialog.setTitle("주소");
						customDialog.setMessage(addressString);
						customDialog.setPositiveButton("확인", null);
						customDialog.show();
						mDialog = customDialog;
					}
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(new BackgroundTask.Task[] { task });
	}

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (Logger.enabled)
				Logger.debug(TAG, "onLocationChanged:" + location.getLongitude() + "|" + location.getLatitude());
			// Fires for the fused updates registered in requestLocationUpdate.
			updateMyLocationDetail(location);
		}
	};

	private OnMapClickListener mMapClickListener = new OnMapClickListener() {

		@Override
		public void onMapClick(LatLng latLng) {
			showCurrentAddress(latLng);
		}
	};

	private void updateMyLocation(Location location) {
		if (mGoogleMap == null)
			return;

		LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());

		if (mMyLocationMarker == null) {
			// 마커 아이콘 설정
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.com_icon_branch_me);
			mMyLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(newLatLng)
																		.title("현재 내 위치")
																		.snippet("")
																		.icon(markerIcon));

			// The camera moves only on the first fix here; later fixes move the marker alone.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, DEFAULT_MAP_ZOOM));
		} else {
			mMyLocationMarker.setPosition(newLatLng);
		}
	}

	private void updateMyLocationDetail(final Location reqLocation) {
		if (mGoogleMap == null)
			return;

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				Address address = null;

				try {
					address = new Geocoder(CAbsBranchMapActivity.this, Locale.KOREAN).getFromLocation(reqLocation.getLatitude(), reqLocation.getLongitude(), 1).get(0);
				} catch (Exception e) {
				}

				return address;
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				if (taskResult.code == 0) {
					// A fix the geocoder can't name still moves the marker and shows the weak-signal
					// text below.
					{
						Address address = (Address) taskResult.data;

						LatLng newLatLng = new LatLng(reqLocation.getLatitude(), reqLocation.getLongitude());

						String addressString = "";
						if (address == null) {
							addressString = "신호가 미약하여 주소를 가져오지 못하였습니다!";
						} else {
							// Same four parts as the map-tap dialog, but trimmed, so an empty
							// locality leaves no leading space.
							addressString = ((TextUtils.isEmpty(address.getLocality()) ? "" : address.getLocality()) +
											(TextUtils.isEmpty(address.getSubLocality()) ? "" : " " + address.getSubLocality()) +
											(TextUtils.isEmpty(address.getThoroughfare()) ? "" : " " + address.getThoroughfare()) +
											(TextUtils.isEmpty(address.getSubThoroughfare()) ? "" : " " + address.getSubThoroughfare())).trim();
						}

						if (mMyLocationMarker == null) {
							// 마커 아이콘 설정
							BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.com_icon_branch_me);
							mMyLocationMarker = mGoogleMap.addMarker(new MarkerOptions().position(newLatLng)
																						.title("현재 내 위치")
																						.snippet(addressString)
																						.icon(markerIcon));
						} else {
							mMyLocationMarker.setPosition(newLatLng);
							mMyLocationMarker.setSnippet(addressString);
						}

						// Unlike updateMyLocation, this recentres on every update.
						mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, DEFAULT_MAP_ZOOM));
						
						// Filters branches around this fix, not around the current camera
						// position.
						addBranchOverlayItem(reqLocation);
					}
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(new BackgroundTask.Task[] { task });
	}

	/**
	 * 반경에 들어오는 지점들만 필터링하여 오버레이에 추가
	 * @param aFilterLocation
	 */
	public void addBranchOverlayItem(Location aFilterLocation) {
		if (mGoogleMap == null)
			return;
		
		// Clearing first means the overlay shows only branches in range of the latest fix.
		Iterator<Marker> iter = mItemMarkerList.iterator();
		while (iter.hasNext()) {
			Marker marker = iter.next();
			marker.remove();
		}
		mItemMarkerList.clear();

		// 마커 아이콘 설정
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.com_icon_branch_h);

		CMapUtil mapUtil = new CMapUtil();
		// The singleton list is read fresh on each call, so its current contents decide each
		// redraw.
		CFindBranchInfoList infoList = CFindBranchInfoList.getInstance();
		Iterator<CFindBranchInfo> branchInfo = infoList.iterator();
		while (branchInfo.hasNext()) {
			CFindBranchInfo eachFindBranchInfo = (CFindBranchInfo) branchInfo.next();

			String branchName = eachFindBranchInfo.getName();
			String branchAddress = eachFindBranchInfo.getAddress();
			String branchPhoneNum = eachFindBranchInfo.getPhoneNo();
			
			// Branches lacking either coordinate are skipped; present but malformed values throw
			// from parseDouble.
			if (eachFindBranchInfo.getLatitude() == null || eachFindBranchInfo.getLongitude() == null)
				continue;

			double branchLatitude = Double.parseDouble(eachFindBranchInfo.getLatitude());
			double branchLongitude = Double.parseDouble(eachFindBranchInfo.getLongitude());

			// 지점과의 거리차
			double distance = mapUtil.distance(aFilterLocation.getLatitude(), aFilterLocation.getLongitude(),
					branchLatitude, branchLongitude);

			// 해당 정보가 보는 반경보다 작으면 마커 적용
			if (mInRadius > distance) {				
				// The comparison above is strict, so a branch at exactly mInRadius is left out.
				// The two-space separator in the title is what the marker click handler splits on
				// to find the phone number.
				Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(branchLatitude, branchLongitude))
																		.title(branchName + "  " + branchPhoneNum)
																		.snippet(branchAddress)
																		.icon(markerIcon));				
				mItemMarkerList.add(marker);
			}
		}
	}

	private ConnectionCallbacks mConnectionCallback = new ConnectionCallbacks() {
		@Override
		public void onConnected(Bundle arg0) {
			// Covers a connection that completes after the handler has set up the nearby mode. If
			// the map is not held yet, the handler's later call makes the request.
			if (mGoogleMap != null && !getIntent().getExtras().getBoolean("isSearchTypeName"))
				requestLocationUpdate();
		}

		@Override
		public void onConnectionSuspended(int arg0) {
		}
	};

	private OnConnectionFailedListener mConnectionFailedListener = new OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
			// A failed connection is only logged, so no location updates arrive and only the map's
			// own my-location layer moves the marker.
			if (Logger.enabled)
				Logger.error(TAG, "onConnectionFailed:" + arg0);
		}
	};
}
