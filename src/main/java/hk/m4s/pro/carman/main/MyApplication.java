/*
 * Sets up process-wide state at start and shares it through getInstance: the preferences, version
 * name, screen density, the request queue, the chat helper and a Baidu location client whose fixes
 * go into fields and into the preferences. The config service is started last, once the prefs and
 * the request queue exist. reLogin clears the token and sends the user to bind the phone again.
 */
package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.volley.RequestManager;

public class MyApplication extends Application {

	private static MyApplication instance;
	/** the chat nick of the logged-in user */
	public static String currentUserNick = "";

	public SharedPreferences sp;
	public String versionName;
	public float density;
	public LocationClient mLocationClient;
	public double latitude;
	public double longitude;
	public float radius;
	public float direction;

	private String userName;
	private String password;
	private String userNickName;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so anything created below that calls getInstance finds this object.
		instance = this;
		sp = getSharedPreferences(Const.SHARED_PREFER_NAME, MODE_PRIVATE);
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = Const.INIT_VER;
		}
		density = getResources().getDisplayMetrics().density;
		RequestManager.init(this);
		// The helper's constructor stores itself as the singleton, so the new object needs no
		// field here.
		new ChatHXSDKHelper();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				radius = location.getRadius();
				direction = location.getDirection();
				// SharedPreferences holds no doubles, so each coordinate is stored as its raw long
				// bits; Double.longBitsToDouble turns them back, so 22.3 stored comes back exactly
				// 22.3.
				sp.edit().putLong("latitude", Double.doubleToRawLongBits(latitude))
						.putLong("longitude", Double.doubleToRawLongBits(longitude))
						.putString("city", location.getCity()).apply();
			}
		});
		// Started only after sp and RequestManager are ready.
		startService(new Intent(this, UpdateConfigService.class));
	}

	/**
	 * Called by every screen whose getInstance() was still null: may run many times.
	 */
	public void init(Activity activity) {
		instance = this;
		density = activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * The token was refused: forget it and bind the phone again.
	 */
	public void reLogin(Activity activity) {
		// apply writes the removal in the background, but the in-memory prefs lose the token at
		// once.
		sp.edit().remove(Const.SP_KEY_TOKEN).apply();
		Intent intent = new Intent();
		// The screen is named by a string, so renaming that class is not caught at compile time.
		intent.setClassName(activity, "hk.m4s.pro.carman.main.BindPhoneActivity");
		activity.startActivity(intent);
		activity.finish();
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserNickName(String nickName) {
		this.userNickName = nickName;
	}

	public String getUsernNickName() {
		return userNickName;
	}
}
