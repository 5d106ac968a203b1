/*
 * Hosts a three-tab shell (HistoryActivity, RecoActivity, MyActivity) and an SOS panel, and
 * exposes static methods so other screens can switch tabs, swap the middle tab's content, and show
 * or hide the panel. onCreate stores this activity in static fields, requests permissions and
 * builds the tabs; replaceTabOne(url, wm_id) later rebuilds all three so the middle tab shows
 * either RecoActivity or a detail page for that url and id. The kept id, the user id and a
 * position from getCoordinate form the SOS request that sendSosSms runs on a worker thread, whose
 * outcome returns through the static handler as a toast. showSOSView and replaceTabOne(String)
 * rely on onCreate having run first.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.R;
import com.mivotec.istrooprecognize.utils.HttpTools;
import com.mivotec.istrooprecognize.utils.Okhttps;
import com.mivotec.istrooprecognize.utils.Utils;
import com.mivotec.openapi.Constant;
import com.mivotec.openapi.Coordinate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends TabActivity {
	private static final String MY = "my";
	private static final String HOME_SCAN = "HomeScan";
	private static final String HISTORY = "History";
	/**
	 * Static so other screens can switch tabs through replaceTabOne; null until onCreate runs.
	 */
	public static TabHost mTabHost;
	/**
	 * Set in onCreate; the static methods and the handler use it for toasts, intents and location
	 * lookups, and getCoordinate casts it to Activity when requesting permissions.
	 */
	private static Context mContext;
	public static Activity activity;
	/**
	 * Detail id from the latest replaceTabOne call with a non-empty url; sendSosSms puts it in the
	 * request. It keeps its last value when the middle tab is switched back to RecoActivity, and
	 * is null before any such call.
	 */
	private static String his_wm_id;
	/**
	 * Receives results posted by the SOS worker thread and shows them as toasts: what 1 means the
	 * request succeeded (obj is not read), what 2 carries the text to show in obj.
	 */
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, "您的SOS求救信息已经发送", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String message = (String) msg.obj;
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	private static RelativeLayout sos_rl_send_sms;
	private static FrameLayout sos_rl_send_sms_parent;
	private static View.OnClickListener mSosClickListener;
	private static Okhttps okhttps = Okhttps.getInstance();
	/**
	 * Time of the first tap of an SOS double tap; static, so it is shared by every listener that
	 * showSOSView creates.
	 */
	private static long mFirstClickBackTimeStamp;
	/**
	 * Request code used by checkPermissions and matched in onRequestPermissionsResult.
	 */
	private static int PERMISSON_REQUESTCODE = 0;
    protected static final String TAG = "MainActivity";
    private static String urlString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_main);
		// These statics are set before the tabs exist because the tab listeners and static helpers
		// read them.
		mContext=this;
		activity = this;
        checkPermissions();
		sos_rl_send_sms = findViewById(R.id.sos_rl_send_sms);
		sos_rl_send_sms_parent = findViewById(R.id.sos_rl_send_sms_parent);
		// getTabHost looks up the TabHost in the layout set above, so setContentView must come
		// first.
		mTabHost = getTabHost();	
		View historyIndicator = View.inflate(this, R.layout.tab_detail_content_his, null);
		ImageView imageViewHistory = historyIndicator.findViewById(R.id.tab_imageview_icon);
		imageViewHistory.setImageResource(R.drawable.tab_his);
		// Each tab hosts a whole activity through an Intent; the add order fixes the indices (0
		// history, 1 Reco, 2 My) that getChildAt and every setCurrentTab call below depend on.
		TabHost.TabSpec historySpec = mTabHost.newTabSpec(HISTORY).setIndicator(historyIndicator)  
                .setContent(new Intent(this, HistoryActivity.class));
		mTabHost.addTab(historySpec);
		
		View scanIndicator = View.inflate(this, R.layout.tab_detail_content_scan, null);
		ImageView imageViewReco = scanIndicator.findViewById(R.id.tab_imageview_icon);
		imageViewReco.setImageResource(R.drawable.tab_reco);
		TabHost.TabSpec recoSpec = mTabHost.newTabSpec(HOME_SCAN).setIndicator(scanIndicator)  
                .setContent(new Intent(this, RecoActivity.class));
		mTabHost.addTab(recoSpec);
		
		View myIndicator = View.inflate(this, R.layout.tab_detal_my, null);
		ImageView imageViewMy = myIndicator.findViewById(R.id.tab_imageview_icon);
		imageViewMy.setImageResource(R.drawable.tab_my);
		TabHost.TabSpec mySpec = mTabHost.newTabSpec(MY).setIndicator(myIndicator)
				.setContent(new Intent(this, MyActivity.class));
		mTabHost.addTab(mySpec);
		// Indicator views are fetched by index only after all three tabs exist, and each is forced
		// to 50dp high.
		View historyView= mTabHost.getTabWidget().getChildAt(0);
		View scanView= mTabHost.getTabWidget().getChildAt(1);
		View myView= mTabHost.getTabWidget().getChildAt(2);
		historyView.getLayoutParams().height=Utils.dip2px(this, 50);
		scanView.getLayoutParams().height=Utils.dip2px(this, 50);
		myView.getLayoutParams().height=Utils.dip2px(this, 50);
		// Setting a click listener on an indicator replaces the TabWidget's own one, so each
		// listener must call setCurrentTab itself.
		scanView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTabHost != null) {
					hideSOSView();
					mTabHost.setCurrentTab(1);
				}
			}
		});

		historyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTabHost != null) {
					// The history tab opens only for a logged-in user; otherwise the login screen
					// starts and the current tab stays as it was.
					if(MivotecConstants.isLogin){
						mTabHost.setCurrentTab(0);
					}else {
						Intent intent = new Intent(MainActivity.this, FastLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		myView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTabHost != null) {
					mTabHost.setCurrentTab(2);
				}
			}
		});
		// Starts on the middle tab.
		mTabHost.setCurrentTab(1);
	}


	/**
	 * 显示sos发送界面
	 */
	public static void showSOSView() {
		// Needs the panel views from onCreate. A new listener is made on each call, so the tap
		// counter restarts at zero every time the panel is shown.
		sos_rl_send_sms_parent.setVisibility(View.VISIBLE);
		sos_rl_send_sms.setVisibility(View.VISIBLE);
		mSosClickListener = new View.OnClickListener() {
			public int clickTimes;

			@Override
			public void onClick(View v) {
				// Without a user id, taps open the login screen and are not counted.
				if (TextUtils.isEmpty(MivotecConstants.user.getUserInfoUid())) {
					Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, FastLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// Taps are counted in pairs: the first stores the time, the second resets the
					// count and sends only within 1000 ms. E.g. taps at t=0 and t=800 send; taps
					// at t=0 and t=1500 show a hint, and the next tap starts a new pair.
					clickTimes++;
					if (clickTimes == 1) {
						mFirstClickBackTimeStamp = System.currentTimeMillis();
					} else if (clickTimes == 2) {
						clickTimes = 0;
						if (System.currentTimeMillis() - mFirstClickBackTimeStamp > 1000) {
							// 间隔时间太长 没有及时双击两次
							Toast.makeText(mContext, "请连击两次SOS键发出求救信息", Toast.LENGTH_SHORT).show();
						} else {
							mFirstClickBackTimeStamp = 0;
							sendSosSms();
						}
					}
				}
			}
		};
		sos_rl_send_sms.setOnClickListener(mSosClickListener);
	}

	/**
	 * Reads the position on the caller's thread, builds a GET url with the user id and detail id
	 * URL-encoded and position as "latitude,longitude", then runs the request on a new thread.
	 * When getCoordinate finds no fix, the position sent is 0.0,0.0.
	 */
	private static void sendSosSms() {
		if (mContext != null) {
			// The coordinate is also stored in Constant.coordinate, a shared field outside this
			// class.
			Constant.coordinate = getCoordinate();
			final String url = "http://sos.example/pub/smssend?uid="+Uri.encode(MivotecConstants.user.getUserInfoUid())+
					"&wmid="+Uri.encode(his_wm_id)+"&position="+Constant.coordinate.latitude+","+Constant.coordinate.longitude;
			Log.i("dbg1220","sos=>"+his_wm_id);
	        // With no network no request is made; only a toast appears.
	        if (HttpTools.unNetworkConnected(activity)){
	            Toast.makeText(activity,"未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
	        }else {
				new Thread() {
					@Override
					public void run() {
						try {
							String respnse = okhttps.get(url,mContext);
							Log.e("dbg1220","respnse:"+respnse);
							// Expects a JSON object with a boolean "success"; when false, its
							// "message" string is shown. Any exception, including a missing key or
							// a non-JSON reply, leads to the generic failure toast.
							JSONObject object = new JSONObject(respnse);
							boolean success = object.getBoolean("success");
							if (success) {
								Message message = Message.obtain();
								message.obj = object.opt("data");
								message.what = 1;
								handler.sendMessage(message);
							} else {
								String serverMessage = object.getString("message");
								Message message = Message.obtain();
								message.what = 2;
								message.obj = serverMessage;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.obtainMessage(2, "您的SOS求救信息发送失败").sendToTarget();
						}
					}
				}.start();
			}

		}
	}


	/**
	 * 隐藏sos发送界面
	 */
	public static void hideSOSView() {
		// The null check lets this run before onCreate; removing the listener makes taps on the
		// hidden panel do nothing.
		if (sos_rl_send_sms_parent != null) {
			sos_rl_send_sms_parent.setVisibility(View.INVISIBLE);
			sos_rl_send_sms.setVisibility(View.INVISIBLE);
			mSosClickListener = null;
			sos_rl_send_sms.setOnClickListener(null);
		}
	}
	
	/**
	 * Switches tab by text: "scan" to 1, "history" to 0, "my" to 2; any other text leaves the tab
	 * unchanged.
	 */
	public static void replaceTabOne(String tagText){
		if (tagText.equals("scan")) {
			mTabHost.setCurrentTab(1);	
		}else if (tagText.equals("history")) {
			mTabHost.setCurrentTab(0);	
		}else if (tagText.equals("my")) {
			mTabHost.setCurrentTab(2);
		}		
	}

	/**
	 * Rebuilds all three tabs in the same order so indices 0 to 2 keep their meaning, changing
	 * only the middle tab's intent: an empty url gives RecoActivity, a non-empty one gives
	 * RecoDetailWebActivity with "url" and "wmid" extras. Does nothing before onCreate.
	 */
	public static void replaceTabOne(final String DB_tag_url, String wm_id) {
		if (mTabHost != null && mContext != null) {
			mTabHost.clearAllTabs();
			Intent intent;
			if (TextUtils.isEmpty(DB_tag_url)) {
				intent = new Intent(mContext, RecoActivity.class);
			} else {
				intent = new Intent(mContext, RecoDetailWebActivity.class);
				urlString = DB_tag_url;
				his_wm_id = wm_id;
				intent.putExtra("url", DB_tag_url);
				intent.putExtra("wmid", wm_id);
				Log.e("dbg1225main","picUrl=>"+DB_tag_url);
			}
			View historyIndicator = View.inflate(mContext, R.layout.tab_detail_content_his, null);
			ImageView imageViewHistory = historyIndicator.findViewById(R.id.tab_imageview_icon);
			imageViewHistory.setImageResource(R.drawable.tab_his);
			TabHost.TabSpec historySpec = mTabHost.newTabSpec(HISTORY).setIndicator(historyIndicator)
					.setContent(new Intent(mContext, HistoryActivity.class));
			mTabHost.addTab(historySpec);

			View scanIndicator = View.inflate(mContext, R.layout.tab_detail_content_scan, null);
			ImageView imageViewHome = scanIndicator.findViewById(R.id.tab_imageview_icon);
			imageViewHome.setImageResource(R.drawable.tab_reco);

			TabHost.TabSpec recoSpec = mTabHost.newTabSpec(HOME_SCAN).setIndicator(scanIndicator)
					.setContent(intent);
			mTabHost.addTab(recoSpec);

			View myIndicator = View.inflate(mContext, R.layout.tab_detal_my, null);
			ImageView imageViewMy = myIndicator.findViewById(R.id.tab_imageview_icon);
			imageViewMy.setImageResource(R.drawable.tab_my);
			TabHost.TabSpec mySpec = mTabHost.newTabSpec(MY).setIndicator(myIndicator)
					.setContent(new Intent(mContext, MyActivity.class));
			mTabHost.addTab(mySpec);
			View historyView = mTabHost.getTabWidget().getChildAt(0);
			View scanView = mTabHost.getTabWidget().getChildAt(1);
			View myView = mTabHost.getTabWidget().getChildAt(2);
			historyView.getLayoutParams().height = Utils.dip2px(mContext, 50);
			scanView.getLayoutParams().height = Utils.dip2px(mContext, 50);
			myView.getLayoutParams().height = Utils.dip2px(mContext, 50);
			scanView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabHost != null) {
						hideSOSView();
						// The captured url decides: while a detail page is shown, tapping the
						// middle tab rebuilds the tabs with RecoActivity instead of just selecting
						// it.
						if(!TextUtils.isEmpty(DB_tag_url)){
							replaceTabOne(null, "");
						}else{
							mTabHost.setCurrentTab(1);
						}
					}
				}
			});

			historyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabHost != null) {
						// Unlike the history listener in onCreate, this one hides the SOS panel
						// before switching.
						hideSOSView();
						if(MivotecConstants.isLogin){
							mTabHost.setCurrentTab(0);
						}else {
							Intent intent = new Intent(mContext, FastLoginActivity.class);
							mContext.startActivity(intent);
						}
					}
				}
			});
			myView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mTabHost != null) {
						mTabHost.setCurrentTab(2);
					}
				}
			});
			// After each rebuild the middle tab is selected, showing the new content.
			mTabHost.setCurrentTab(1);
           
		}
	}


	/**
	 * 检查权限集合，请求未授予的权限
	 */
	private void checkPermissions() {
		// Collects permissions not yet granted, plus granted ones for which
		// shouldShowRequestPermissionRationale returns true, and asks for all of them in one
		// request with code 0; an empty list means no request.
		String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_SETTINGS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};

		List<String> needRequestPermissonList = new ArrayList<>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissonList.add(perm);
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
					needRequestPermissonList.add(perm);
				}
			}
		}
		if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
					PERMISSON_REQUESTCODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSON_REQUESTCODE) {
			for (int result : grantResults) {
			}
		}
	}
   
	@Override
	protected void onResume() {
		super.onResume();		
		// Analytics session calls are made only while logged in; the same check in onPause keeps
		// the calls paired unless login state changes in between.
		if (MivotecConstants.isLogin) {
			MobclickAgent.onResume(this);
		}
   
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (MivotecConstants.isLogin) {
			MobclickAgent.onPause(this);
		}
	}
	
	/**
	 * 彻底结束自身进程
	 */
	public static void finishSelf(){
		  // Ends the whole process at once; activities are not finished first.
		  android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Returns the last known position, or 0,0 when there is no context, no location permission, or
	 * no cached fix. Uses the network provider when it is enabled; otherwise it registers a GPS
	 * listener (minimum 50000 ms, 0 m) and reads GPS's last known fix. It does not wait for a
	 * fresh fix.
	 */
	public static Coordinate getCoordinate() {
		Coordinate coordinate = new Coordinate(0d, 0d);
		if (mContext != null) {
			final LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(mContext, "没有地理位置权限！", Toast.LENGTH_LONG).show();
				// Without permission a request is made with code 100 and 0,0 is returned for this
				// call.
				ActivityCompat.requestPermissions((Activity) mContext, new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				}, 100);
			} else {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						coordinate.latitude = location.getLatitude();
						coordinate.longitude = location.getLongitude();
					}
				} else {
					LocationListener gpsLocationListener = new LocationListener() {

						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {

						}

						@Override
						public void onProviderEnabled(String s) {
							Location location = locationManager.
									getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								coordinate.latitude = location.getLatitude();
								coordinate.longitude = location.getLongitude();
							}
						}

						@Override
						public void onProviderDisabled(String s) {

						}

						@Override
						public void onLocationChanged(Location location) {
							// Unregisters on the first update, so this listener handles at most
							// one position and only logs it.
							locationManager.removeUpdates(this);

							if (location != null) {
								Log.e("Map",
										"Location changed : Lat: "
												+ location.getLatitude() + " Lng: "
												+ location.getLongitude());
							}
						}
					};
					if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(mContext, "没有地理位置权限！", Toast.LENGTH_LONG).show();
						ActivityCompat.requestPermissions((Activity) mContext, new String[]{
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_FINE_LOCATION
						}, 100);
					} else {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, 0, gpsLocationListener);
						Location location = locationManager.
								getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							coordinate.latitude = location.getLatitude();
							coordinate.longitude = location.getLongitude();
						}
					}
				}
			}
		}
		return coordinate;
	}
}
