/*
 * Startup router that picks the next screen from saved preferences. When offline or with no stored
 * token, it opens BindPhoneActivity. A stored "ver" that differs from versionName sends the user
 * to WelcomeActivity first. Otherwise it either shows a downloaded ad for about a second or polls
 * until the channel icon downloads finish, then opens MainActivity. isRunning is shared with those
 * background threads, and onDestroy clears it so a thread cannot launch MainActivity after this
 * screen is gone.
 */
package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.R;

import java.io.InputStream;

public class EntranceActivity extends Activity {
	/**
	 * volatile because it is written on the main thread and read by worker threads.
	 */
	private volatile boolean isRunning;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MyApplication app = (MyApplication) getApplication();
		app.init(this);
		
		if (Const.isNetworkAvailable(this)) {//判断是否有网络
			// The version check comes before the token check, so a changed versionName goes to
			// WelcomeActivity even when a token exists.
			if (!app.sp.getString("ver", "").equalsIgnoreCase(app.versionName)) {
				Intent intent = new Intent(this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			} else if (app.sp.getString("token", null)==null) {
				Intent intent = new Intent(this, BindPhoneActivity.class);
				startActivity(intent);
				finish();
			}else {
				if(app.sp.getBoolean("isAdDownloaded",false)){
					setContentView(R.layout.activity_entrance);
					ImageView ivAd = (ImageView) findViewById(R.id.entrance_ad); 
					// If the ad file is missing, MainActivity opens at once without waiting.
					if(MediaFileManager.fileExists(this,"0","ad.png")){
						Bitmap bmtAd = MediaFileManager.readBitmap(this,"0","ad.png");
						ivAd.setImageBitmap(bmtAd);
						isRunning=true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Checked after the one-second sleep so that a destroyed activity
								// does not start MainActivity.
								if(isRunning){
									Intent intent = new Intent(EntranceActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
								}
							}
						}).start();
					}else{
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					isRunning=true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Polls once per second until all three icon sets report downloaded,
							// or until onDestroy clears the flag.
							while(isRunning){
								try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
								if(Const.channelIconsDowned(app.sp)&&Const.homeChannelIconsDowned(app.sp)&&Const.home1ChannelIconsDowned(app.sp)){
									Intent intent = new Intent(EntranceActivity.this, MainActivity.class);
									startActivity(intent);
									isRunning=false;
									finish();
								}
								Log.e("EntranceActivity","正在等待第一次下载配置文件");
							}
						}
					}).start();
				}
			}
		}else{
			Intent intent = new Intent(this, BindPhoneActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Back is ignored so the user cannot leave while routing or waiting.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		isRunning=false;
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Decodes a raw resource as RGB_565, 2 bytes per pixel instead of 4, with purgeable flags to
	 * cut memory use.
	 */
	public static Bitmap readBitMap(Context context, int resId){  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;    
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true;  
	    //获取资源图片  
	    InputStream is = context.getResources().openRawResource(resId);  
	    return BitmapFactory.decodeStream(is,null,opt);  
	}
	
}
