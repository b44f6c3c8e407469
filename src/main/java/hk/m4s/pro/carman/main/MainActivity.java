/*
 * MainActivity is the main screen: a tabbed ViewPager whose pages are plug-in channels listed in
 * shared preferences, each built into a fragment by the inner adapter. onCreate reads the channel
 * names, labels and icons. It registers for push, sends the user token to the server, fetches the
 * adviser list, which dataHandler saves as chat contacts, and on Wi-Fi offers an APK update that
 * must match the installed signature before it is opened for install. The adapter stores the
 * fragments it builds in fields, and onActivityResult and the page listener call into them.
 * onResume logs into the chat service and listens for the "dilog" broadcast until onPause.
 */
package hk.m4s.pro.carman.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.InsuranceRentView.ChannelInsuranceRentFragment;
import hk.m4s.pro.carman.channel.activity.ChannelMyActivityFragment;
import hk.m4s.pro.carman.channel.carbusiness.CarBean;
import hk.m4s.pro.carman.channel.carbusiness.ChannelCarBusinessFragment;
import hk.m4s.pro.carman.channel.carbusiness.ChannelSelectUserFragent;
import hk.m4s.pro.carman.channel.carbusiness.User;
import hk.m4s.pro.carman.channel.gift.ChannelGiftFragment;
import hk.m4s.pro.carman.channel.home.ChannelHomeFragment;
import hk.m4s.pro.carman.channel.insurance.ChannelInsuranceFragment;
import hk.m4s.pro.carman.channel.newCar.ChannelNewCarFragment;
import hk.m4s.pro.carman.channel.orderCar.ChannelOderCarFragment;
import hk.m4s.pro.carman.channel.photoview.ChannelPhotoFragment;
import hk.m4s.pro.carman.channel.product.ChannelProduceFragment;
import hk.m4s.pro.carman.channel.repair.ChannelOrderRepairFragment;
import hk.m4s.pro.carman.channel.repair.ChannelRepairFragment;
import hk.m4s.pro.carman.channel.repairs.ChannelOrderRepairsFragment;
import hk.m4s.pro.carman.channel.repairs.ChannelRepairFragments;
import hk.m4s.pro.carman.channel.sos.ChannelSOSFragment;
import hk.m4s.pro.carman.channel.sos.SOSActivity;
import hk.m4s.pro.carman.channel.unknown.UnknownFragment;
import hk.m4s.pro.carman.channel.usedcar.ChannelUsedCarFragment;
import hk.m4s.pro.carman.channel.user.ChannelUserFragment;
import hk.m4s.pro.carman.channel.web.ChannelWebFragment;
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.chat.HXSDKHelper;
import hk.m4s.pro.carman.db.UserDao;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import hsl.p2pipcam.activity.ChannelCarWorkFragment;
import hsl.p2pipcam.activity.WaiteVideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
	
	/**
	 * Points at the newest MainActivity, set at the start of onCreate, so other code can reach the
	 * running activity statically.
	 */
	public static MainActivity instance = null;
	private boolean isDoubleClickBack;

	private ViewPager pager;
	public MyApplication app;
	private Handler handler;
	/**
	 * Time in milliseconds of the back press that last showed the exit toast; onBackPressed
	 * compares the next press against it.
	 */
	long exitTime = 0;
	/**
	 * Parallel arrays indexed by pager position: channelNames[i], channelLabels[i] and
	 * channelIcons[i] all describe page i.
	 */
	private String[] channelNames, channelLabels;
	private Drawable[] channelIcons;
	/**
	 * Each channel field is assigned only inside MyFragmentPagerAdapter.getItem when a page of
	 * that channel is built, so it stays null if the configuration has no such channel.
	 */
	private ChannelHomeFragment homeFragment;
	private ChannelRepairFragment repairFragment;
	private ChannelRepairFragments repairFragments;
	private ChannelUserFragment userFragment;
	private ChannelSOSFragment sosFragment;
	private ChannelMyActivityFragment activityFragment;
	private ChannelGiftFragment giftFragment;
	private ChannelPhotoFragment photoFragment;
	private ChannelOrderRepairFragment oderRepairFragment;
	private ChannelProduceFragment produceFragment;
	private ChannelInsuranceFragment insuFragment;
	private ChannelOrderRepairsFragment oderRepairsFragment;
	private ChannelCarWorkFragment carWorkFragment;
	private ChannelUsedCarFragment useedCarFragment;
	private ChannelOderCarFragment orderCarFragment;
	private ChannelInsuranceRentFragment insuranceRentFragment;
	private ChannelNewCarFragment newCarFragment;
	
	private ChannelCarBusinessFragment carFragment;
	private ChannelSelectUserFragent slectUserFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);//the pager makes its fragments anew (getItem), so none is restored
		instance = this;

		// get params
		app = MyApplication.getInstance();
		// Falls back to the Application object and initialises it with this activity when the
		// static accessor has no instance yet.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(MainActivity.this);
		}
		Const.copyIcon(MainActivity.this, R.drawable.ic_launcher, Const.SP_APP_ICON);

		// Started here and stopped in onDestroy, so location updates run for the lifetime of this
		// activity.
		app.mLocationClient.start();

		// The push-token request needs the network; without one the phone-binding screen is opened
		// and this activity is finished.
		if (Const.isNetworkAvailable(this)) {
			pushToken();
		}else{
			Intent intent = new Intent(MainActivity.this, BindPhoneActivity.class);
			startActivity(intent);
			finish();
		}

		// prepare channel page
		channelNames = Const.getChannelNames(app.sp);
		// With no channel configuration a toast is shown and onCreate returns before
		// setContentView, so no pager or indicator is set up.
		if (channelNames == null || channelNames.length == 0) {
			Const.showToast(this, "界面框架加载失败");
			return;
		}
		
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
		
		// Both arrays are sized to the channel count so index i matches the pager position used by
		// the adapter.
		channelLabels = new String[channelNames.length];
		channelIcons = new Drawable[channelNames.length];
		for (int i = 0; i < channelNames.length; i++) {
			// The home channel gets a fixed label; every other label is read from the key name
			// plus index plus "_label", e.g. "M4S_GiftView2_label" for a gift channel at position
			// 2, defaulting to an empty string.
			if (channelNames[i].equals("M4S_HomePageView")) {
				channelLabels[i] = "轮生活";
			} else {
				channelLabels[i] = app.sp.getString(channelNames[i] + i + "_label", "");
			}
			// The icon file name uses the same name-plus-index pattern; a channel with no stored
			// icon keeps a null entry, and the indicator then shows no icon for it.
			if (MediaFileManager.fileExists(this, "0", channelNames[i] + i + "_icon.png")) {
				Bitmap bmpIcon = MediaFileManager.readBitmap(this, "0", channelNames[i] + i + "_icon.png");
				// Scales the icon to a square of the icon length times screen density, rounded;
				// with a length of 17 and density 2.0 that is 34 px. A computed length of 1 leaves
				// the bitmap unscaled.
				int len = Math.round(Const.CHANNEL_ICON_LENGTH * app.density);//17dp
				if (len != 1) bmpIcon = Bitmap.createScaledBitmap(bmpIcon, len, len, false);
				channelIcons[i] = new BitmapDrawable(getResources(), bmpIcon);
			}
		}
		// Created on the main thread before checkNewVersion runs, because its worker thread posts
		// the update dialog through this handler.
		handler = new Handler();
		
		// Push registration is attempted only when a login token is already stored.
		setXin();
				
		setContentView(R.layout.activity_main);
		// Runs after setContentView; the adviser request is asynchronous and its result arrives
		// later through dataHandler.
		initdata();
		// check version
		if (Const.isWifi(app)) {
			checkNewVersion();
		}

		// show main channel page
		FragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// An offscreen limit equal to the page count keeps every channel fragment alive. getItem
		// then runs once per position and the channel fields keep pointing at the fragments
		// actually shown.
		pager.setOffscreenPageLimit(channelNames.length);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// A single channel needs no tab strip, so the indicator's container is hidden and the page
		// listener below is never attached.
		if (channelNames.length == 1) {//if only 1 plug-in, no indicator needed
			((FrameLayout)indicator.getParent()).setVisibility(View.GONE);
			return;
		}
		
		indicator.setViewPager(pager);
		// Refreshes some channels each time their tab is selected. Names with empty branches do
		// nothing on selection.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Dereferences the matching fragment field, which getItem has set because the
				// offscreen limit builds all pages up front.
				String channelName = channelNames[position];
				if (channelName.equals("M4S_HomePageView")) {
					homeFragment.setCity();
				} else if (channelName.equals("M4S_RepairFileView")) {
					repairFragment.getCarList();
				} else if (channelName.equals("M4S_RepairTwoView")) {
					repairFragments.getCarList();
				}  else if (channelName.equals("M4S_WebView")) {
				} else if (channelName.equals("M4S_UserManagerView")) {
				} else if (channelName.equals("M4S_RescueView")) {
				} else if (channelName.equals("M4S_ActivityView")) {
					activityFragment.getActivityList(false);
				} else if (channelName.equals("M4S_GiftView")) {
					giftFragment.getGiftList(false);
				}
				else if (channelName.equals("M4S_CarBusiness")) {
				}
				else if (channelName.equals("M4S_InsuranceRentView")) {
				}
				else if (channelName.equals("M4S_PushSetView")) {
				}
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Logs into the chat service with the credentials stored in preferences whenever it is not
		// logged in; goIm does nothing if either value is missing.
		if (!HXSDKHelper.getInstance().isLogined()) {//登录环信
			goIm(app.sp.getString("imusername", null), app.sp.getString("impass", null));
		}
		MobclickAgent.onResume(this);
		// Registered on the application context at every resume and unregistered in onPause, so
		// the video prompt appears only while this screen is in the foreground and each register
		// has a matching unregister.
		IntentFilter cmdIntentFilter = new IntentFilter("dilog");//订阅广播 
		 app.registerReceiver(broadCastReceiver, cmdIntentFilter);
		// 刷新聊天事件
		HXSDKHelper.getInstance().notifyForRecevingEvents();
	
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        app.unregisterReceiver(broadCastReceiver);
        MobclickAgent.onPageEnd("main");
        MobclickAgent.onPause(MainActivity.this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 1000 means a car file changed, so every repair channel that exists reloads
			// its car list.
			if (requestCode == 1000) {//if car file changed, reload
				if (repairFragment != null)
					repairFragment.getCarList();
				if (repairFragments != null)
					repairFragments.getCarList();
					
				if (repairFragments != null)
					repairFragments.getCarList();
					
				
			} else if (requestCode == 100) {
				sosFragment.longitude = data.getDoubleExtra("longitude",0);
				sosFragment.latitude = data.getDoubleExtra("latitude",0);
				sosFragment.addr = data.getStringExtra("addr");
				if (sosFragment.addr != null) {
					sosFragment.tvPosition.setText(sosFragment.addr);
				}
			} else if (requestCode == 3) {
				if (SOSActivity.bmpPhoto != null) {
					// The image is compressed to JPEG at quality 80 once, and those bytes are
					// written to the temporary file that upload sends.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					SOSActivity.bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] img = baos.toByteArray();
					
					// fill the first hidden image slot
					if (sosFragment.layout1.getVisibility() == View.GONE) {
						sosFragment.ivImg1.setImageBitmap(SOSActivity.bmpPhoto);
						sosFragment.layout1.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", sosFragment.TMP_IMG1, img);
						sosFragment.upload(sosFragment.TMP_IMG1);
					} else if (sosFragment.layout2.getVisibility() == View.GONE) {
						sosFragment.ivImg2.setImageBitmap(SOSActivity.bmpPhoto);
						sosFragment.layout2.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", sosFragment.TMP_IMG2, img);
						sosFragment.upload(sosFragment.TMP_IMG2);
					} else if (sosFragment.layout3.getVisibility() == View.GONE) {
						sosFragment.ivImg3.setImageBitmap(SOSActivity.bmpPhoto);
						sosFragment.layout3.setVisibility(View.VISIBLE);
						MediaFileManager.writeFile(this, "0", sosFragment.TMP_IMG3, img);
						sosFragment.upload(sosFragment.TMP_IMG3);
					}
				}
			} else if (requestCode == 0 || requestCode == 1) {
				boolean isThum = false;
				Bitmap bitmap = null;
				File photo = null;
				switch (requestCode) {
				case 0:
					if (data != null) {
						// Resolves the gallery content Uri to a file path through the MediaStore
						// DATA column; a null path leaves photo null and nothing further happens.
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						actualimagecursor.moveToFirst();
						String img_path = actualimagecursor.getString(actual_image_column_index);
						if (img_path != null) {
							photo = new File(img_path);
						}
					} else {
						return;
					}
					break;
				case 1:
					if (data != null) {
						// A camera result carrying data holds only the thumbnail in the "data"
						// extra, so it is used directly and not decoded again.
						bitmap = (Bitmap) data.getExtras().get("data");
						isThum = true;
					} else {//backup
						// Without result data the full-size capture is read from this fixed DCIM
						// path, which must match where the camera was told to write.
						photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
								"/m4s4/B10001/tmp.jpg");
					}
					break;
				}

				// if thumb, bitmap ok;else if photo exist, compressed by targetSize
				if (!isThum && photo != null) {
					// Decodes with downsampling toward a 600 px target to limit memory. The camera
					// temp file is deleted afterwards, while gallery files are left untouched.
					bitmap = MediaFileManager.decodeSampledBitmapFromFile(photo, 600);
					if (requestCode == 1) {
						photo.delete();
					}
				}

				if (bitmap != null) {
					// Passes the bitmap through the static field, not the Intent, and sets
					// pickType 3 before launching so the picker knows which flow it serves.
					SOSActivity.bmpPhoto = bitmap;
					Intent i = new Intent(MainActivity.this, PhotoPickActivity.class);
					PhotoPickView.pickType = 3;
					startActivityForResult(i, 3);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the location client started in onCreate before the activity is torn down.
		app.mLocationClient.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Exits only when two presses fall within 2000 ms. For a first press at t and a second at
		// t+1500 the app exits; at t+2500 the toast shows again and exitTime resets.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			// 如果两次按键时间间隔大于2000毫秒，则不退出
			Toast.makeText(app, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();// 更新exitTime
		} else {
			finish();//退出
			super.onBackPressed();
		}
	}

	private void checkNewVersion() {
		// Reads the configured version on a worker thread and switches to the main thread through
		// handler only to show the dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Defaults to "4.2.0" when no configured version exists. Any case-insensitive
				// mismatch with the trimmed installed version name, older or newer, triggers the
				// prompt.
				final String version = app.sp.getString("config_ver_name", "4.2.0");
				if (!version.equalsIgnoreCase(app.versionName.trim())) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("版本更新");
							builder.setMessage("发现新版本" + version + ",是否下载更新");
							builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = null;
									try {
										// The stored download URL is URL-encoded and is decoded as
										// UTF-8 before use; a missing key decodes to an empty
										// string.
										url = URLDecoder.decode(app.sp.getString("config_ver_url", ""), "utf-8");
									} catch (UnsupportedEncodingException e) {
									}
									if (url == null) {
										Const.showToast(MainActivity.this, "下载地址为空");
									}else {
										try {
											Uri resource = Uri.parse(url);
											DownloadManager.Request request = new DownloadManager.Request(resource);
											// Allows Wi-Fi or mobile networks but not roaming,
											// shows a notification while downloading and lists the
											// file in the Downloads UI.
											request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
											request.setAllowedOverRoaming(false);
											MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
											// Takes the MIME type from the URL's file extension;
											// an unknown extension yields null.
											String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
													.getFileExtensionFromUrl(url));
											request.setMimeType(mimeString);
											request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
											request.setVisibleInDownloadsUi(true);
											// The APK always goes to the fixed name tmp.apk in the
											// public Downloads folder. Any earlier copy is deleted
											// first so the receiver below inspects only the new
											// download at that path.
											request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
													"tmp.apk");
											request.setTitle("嘟嘟修车");
											final File file = new File(Environment	
													.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
													"tmp.apk");
											if (file.exists()) file.delete(); //delete earlier file

											final long downloadId = downloadManager.enqueue(request);
											// ACTION_DOWNLOAD_COMPLETE is broadcast for every
											// finished download, so the receiver ignores IDs other
											// than the one just enqueued.
											MainActivity.this.registerReceiver(new BroadcastReceiver() {
												@Override
												public void onReceive(Context context, Intent intent) {
													if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
														return;
													}
													// The installer is opened only after
													// isSameSignedPackage accepts the file; otherwise a
													// failure toast is shown.
													if (!isSameSignedPackage(file)) {
														Const.showToast(MainActivity.this, "安装包校验失败");
														return;
													}
													Intent i = new Intent(Intent.ACTION_VIEW);
													i.setDataAndType(Uri.fromFile(file), 
															"application/vnd.android.package-archive");
													startActivity(i);
												}
											}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
										}catch (Exception e) {
											// Any failure while building or enqueuing the request,
											// such as a disabled download manager, opens the
											// download provider's app-details settings. If that
											// screen cannot be found, the general application list
											// is opened instead.
											Const.showToast(MainActivity.this, "需要开启下载管理程序");
											try {
												Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
												intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
												startActivity(intent);
											}catch (ActivityNotFoundException e1) {
												e.printStackTrace();
												Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
												startActivity(intent);
											}
										}
									}
								}
							});
							builder.setNegativeButton("稍后再说",null);
							builder.show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Returns true only when the archive parses, declares this app's package name, has a non-empty
	 * signature set, and that set equals the installed package's signatures element by element in
	 * order. A lookup failure returns false.
	 */
	private boolean isSameSignedPackage(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Maps each pager position to a fragment by the channel name at that position and stores it in
	 * the matching field of the activity.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			String channelName = channelNames[position];
			if (channelName.equals("M4S_HomePageView")) {
				// Labels passed to fragments use the same name-plus-position key as onCreate, but
				// fall back to a string resource, not an empty string.
				homeFragment = new ChannelHomeFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.home_title)));
				fragment = homeFragment;
			} else if (channelName.equals("M4S_RepairFileView")) {
				repairFragment = new ChannelRepairFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.repair_title)));
				fragment = repairFragment;
			} else if (channelName.equals("M4S_RepairTwoView")) {
				repairFragments = new ChannelRepairFragments(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.repair_title)));
				fragment = repairFragments;
			}  else if (channelName.equals("M4S_WebView")) {
				// The web channel is configured through arguments read from position-specific
				// keys; top and bottom default to "1" and title and url to empty strings.
				fragment = new ChannelWebFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", app.sp.getString("M4S_WebView"+position+"_title",""));
				bundle.putString("top", app.sp.getString("M4S_WebView"+position+"_top","1"));
				bundle.putString("bottom", app.sp.getString("M4S_WebView"+position+"_bottom","1"));
				bundle.putString("url", app.sp.getString("M4S_WebView"+position+"_url",""));
				fragment.setArguments(bundle);
			} else if (channelName.equals("M4S_UserManagerView")) {
				userFragment = new ChannelUserFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.user_title)));
				fragment = userFragment;
			} else if (channelName.equals("M4S_RescueView")) {
				sosFragment = new ChannelSOSFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.sos_title)));
				fragment = sosFragment;
			} else if (channelName.equals("M4S_ActivityView")) {
				activityFragment = new ChannelMyActivityFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.activity_title)));
				fragment = activityFragment;
			} else if (channelName.equals("M4S_GiftView")) {
				giftFragment = new ChannelGiftFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.gift_title)));
				fragment = giftFragment;
			}
			else if (channelName.equals("M4S_CarBusiness")) {
				carFragment = new ChannelCarBusinessFragment(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.car_business)));
				fragment = carFragment;
			} else if (channelName.equals("M4S_ChatView")) {
				slectUserFragment = new ChannelSelectUserFragent(app.sp.getString(channelName+position+"_label", MainActivity.this.getString(R.string.slect_user)));
				fragment = slectUserFragment;
			}  
			else if(channelName.equals("M4S_InsuranceView")){
				insuFragment =  new ChannelInsuranceFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.insurance_title)));
				fragment = insuFragment;
			}
			else if(channelName.equals("M4S_PhotoView")){
				photoFragment =  new ChannelPhotoFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.photo_title)));
				fragment = photoFragment;
			}
			else if(channelName.equals("M4S_ProductView")){
				produceFragment =  new ChannelProduceFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.shop_title)));
				fragment = produceFragment;
			}else if(channelName.equals("M4S_OrderRepairView")){
				// This channel shares the repairFragments field with M4S_RepairTwoView, so the
				// field holds whichever of the two was built last.
				repairFragments =  new ChannelRepairFragments(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.order_repairtitle)));
				fragment=repairFragments;
				
			}else if(channelName.equals("M4S_CarHomeView")){
				carWorkFragment =  new ChannelCarWorkFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.video_title)));
				fragment=carWorkFragment;
				
			}else if(channelName.equals("M4S_UsedCarView")){
				useedCarFragment =  new ChannelUsedCarFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.used_cartitle)));
				fragment=useedCarFragment;
				
			}else if (channelName.equals("M4S_InsuranceRentView")){
				insuranceRentFragment =  new ChannelInsuranceRentFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.in_title)));
				fragment = insuranceRentFragment;
			} else if(channelName.equals("M4S_PersonOrderView")) {
				orderCarFragment =  new ChannelOderCarFragment(app.sp.getString(channelName+position+"_label",MainActivity.this.getString(R.string.order_car_title)));
				fragment=orderCarFragment;
				
			}else if(channelName.equals("M4S_NewCarView")) {
				newCarFragment =  new ChannelNewCarFragment(app.sp.getString(channelName+position+"_label","新车在线"));
				fragment=newCarFragment;
				
			}else {
				// Any unrecognised channel name gets a placeholder fragment, so the page count
				// always matches channelNames.
				fragment = new UnknownFragment(app.sp.getString(channelName+position+"_label", "未知插件"));
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the label array. Upper-casing with the China
			// locale changes only Latin letters in the label.
			return channelLabels[position % channelLabels.length].toUpperCase(Locale.CHINA);
		}

		@Override
		public int getIconResId(int index) {
			// 0 means no icon resource; icons come from getIconDrawable instead.
			return 0;
		}
		
		@Override
		public Drawable getIconDrawable(int index) {
			// Returns the bitmap loaded in onCreate, or null for a channel without an icon file.
			return (channelIcons == null || channelIcons.length == 0) ? null : channelIcons[index];
		}

		@Override
		public int getCount() {
			// Equal to channelNames.length, since both arrays were sized together in onCreate.
			return channelLabels.length;
		}
	}
	
	/******************************** 顾问列表 *************************************************************/
	List<CarBean>  userlist;
	/**
	 * Posts the user token to the adviser-list endpoint. A successful response is handed to
	 * dataHandler as what=1 so parsing runs on the main thread, while network errors and
	 * exceptions are ignored.
	 */
	void initdata(){
		 // 加载顾问列表
		 try {
				Map<String, String> data = new HashMap<String, String>();
				data.put("device_type", "20");
				data.put("token", app.sp.getString("token", null));
				RequestManager.addRequest( new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/im/adviserList", data,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Message msg = new Message();
								msg.obj = response;
								msg.what =1;
								dataHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						}), "getCode");
			} catch (Exception e) {
			}
	}
	
	/******************************** 处理顾问列表，保存为聊天联系人 ************************************************************/
	Handler dataHandler = new Handler() {
		// Parses the adviser groups and saves every adviser as a chat contact. The im_id becomes
		// the contact username, the adviser name the nickname and the optional logo the avatar.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject response_str = (JSONObject) msg.obj;
				if (response_str != null) {
					try {
						List<User> userlists = new ArrayList<User>();
						System.out.println(response_str.toString());
						JSONObject res = response_str.getJSONObject("data");
						// Contacts are saved only when the response code equals the string "0".
						// The data object is fetched first, so a response without it throws and
						// nothing is saved.
						if(response_str.get("code").equals("0")){
							JSONArray array = res.getJSONArray("adviser_list");
							// Adviser fields read with getString are required; if any one is
							// missing, the JSONException aborts the whole parse and no contacts
							// are saved.
							for(int i=0;i<array.length();i++){
								JSONObject obj = array.getJSONObject(i);
								CarBean map = new CarBean();
								map.setType(obj.getString("type"));
								map.setIsBind(obj.getString("ifbind"));
								map.setCar_type_name(obj.getString("title"));
								JSONArray arrays =obj.getJSONArray("advisers");
								map.setJson(arrays);
								userlist = new ArrayList<CarBean>();
								for(int j=0;j<arrays.length();j++){
									JSONObject job = arrays.getJSONObject(j);
									CarBean maps = new CarBean();
									maps.setCar_selectuser(job.getString("username"));
									maps.setCar_id(job.getString("adviser_id"));
									if (job.has("logo")) {
										maps.setCar_user_head(job.getString("logo"));
									}
									maps.setIm_key(job.getString("im_id"));
									if (job.has("tel")) {
										maps.setTel(job.getString("tel"));
									}
									maps.setIscheck("0");
									User user = new User();
									user.setUsername(job.getString("im_id"));
									user.setNick(job.getString("username"));
									if (job.has("logo")) {
										user.setAvatar(job.getString("logo"));
									}
									
									userlists.add(user);
									userlist.add(maps);

								}
								
								
							}
							// Contacts from all groups are collected first and saved in one call
							// after the loop.
							UserDao dao = new UserDao(app);
							dao.saveContactList(userlists);
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/******************************** 推送服务器 ************************************************************/
	void pushToken() {
		// Sends the user token and phone number to the server, with the phone wrapped in a JSON
		// string under jsonText.
		String url = "https://api.carservice.example:20008/server/B10001/code/add";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	// Both callbacks cancel every pending request tagged "MyVolley" on the
                    	// shared queue once the call finishes, whatever its outcome.
                    	MyVolley.getRequestQueue().cancelAll("MyVolley");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    	MyVolley.getRequestQueue().cancelAll("MyVolley");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so preferences are read
                // at send time, not when pushToken runs.
                Map<String, String> params = new HashMap<String, String>();
                try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("tel", app.sp.getString("phone", null));
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					MyVolley.getRequestQueue().cancelAll("MyVolley");
					e.printStackTrace();
				}
                return params;
            }
        };
        
        // Add the request to the RequestQueue.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, 
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, Const.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
	}

	 /************************** 注册信鸽  ******************************/
	 public  void setXin(){//注册信鸽服务
		 // Registers with the push service only when a login token exists, because the server call
		 // below needs that token.
		 if(app.sp.getString("token", null)!=null){
		
		   XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				  try {
					  Map<String, String> map = new HashMap<String, String>();
					  JSONObject object  = new JSONObject();
					  // The push token given by the push library is sent to the server as JSON
					  // under push_token; the server reply is only logged.
					  object.put("push_token", data.toString());
					  map.put("device_type", "20");
					  map.put("token", app.sp.getString("token", null));
					  map.put("jsonText", object.toString());
	                        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/user/submitPushToken", map, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
								  Log.e("信鸽推送注册服务器接口返回", response.toString());
								}
	                        },new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									error.printStackTrace();
								}
	                        });
	                        RequestManager.getRequestQueue().add(request);
					  } catch (JSONException e1) {
						  e1.printStackTrace();
					  }
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				
			}

		});
		 }
		}
	 
		/**
		 * Handles the "dilog" broadcast registered in onResume by asking whether to watch the
		 * workshop video for the given car.
		 */
		BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("dilog")) {
					final String video_id = intent.getStringExtra("video_id");
					final String car_id = intent.getStringExtra("car_id");
					new AlertDialog.Builder(MainActivity.this)
							.setTitle("提示")
							.setMessage("是否观看透明车间")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Opens the video screen with the received video id
											// and a car name looked up in preferences under the
											// car_id key, or an empty string when it is absent.
											Intent in = new Intent(MainActivity.this,WaiteVideoActivity.class);
											in.putExtra("video_id", video_id);
											in.putExtra("car_name", app.sp.getString(car_id, ""));
											startActivity(in);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					
				}
			}
		};
		
		 /***************************环信  *******************************************/
		 public void goIm(final String username, final String pass) {
			 // Logs in only when both credentials are present; otherwise the call is skipped
			 // without any message.
			 if(username!=null && pass!=null)
			 EMChatManager.getInstance().login(username, pass, new EMCallBack() {
				@Override
				public void onSuccess() {
					// On success the credentials are kept in the application object and the
					// locally stored groups and conversations are loaded.
					MyApplication.getInstance().setUserName(username);
					MyApplication.getInstance().setPassword(pass);
					try {
						// 加载所有本地群和会话
						List<String> usernames = EMChatManager.getInstance().getContactUserNames();
						System.out.println(usernames.toString());
						Map<String, User> userlist = new HashMap<String, User>();
						for (String contactName : usernames) {
							User user = new User();
							user.setUsername(contactName);
							userlist.put(contactName, user);
						}
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// 更新当前用户的nickname
						EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick);
					} catch (Exception e) {
						e.printStackTrace();
						// Chat callbacks run off the main thread, so the logout and toast are
						// posted to the UI thread. Any failure while loading local data logs the
						// user out again.
						runOnUiThread(new Runnable() {
							public void run() {
								ChatHXSDKHelper.getInstance().logout(true, null);
								Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(final int code, final String message) {

					// Shows the login failure message from the chat service on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			 
		 }
	
}
