/*
 * Plays a camera device's live stream for a limited viewing time. onCreate finds the device by the
 * id in the intent, then asks for its SystemInfo config if it is already logged in and connected,
 * or logs in first, and the login callback sends the same request. The SystemInfo callback allows
 * playback and starts the stream when MyUtils.detectWifiNetwork reports true. Each buffering-end
 * event starts a one-second Timer whose ticks post to handler, which counts down the static minute
 * and second and closes the screen at zero. Stopping talk posts a delayed message to mHandler that
 * turns stream sound back on.
 */
package hsl.p2pipcam.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.funsdk.support.FunDevicePassword;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.view.util.InnerListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.main.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class DevicePlayActivity extends BaseActivity
			implements View.OnClickListener, OnFunDeviceOptListener, 
			MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener
{
	private boolean isAudio=false;
	private FunVideoView mFunVideoView = null;
	private FunDevice mFunDevice = null;
	private TalkManager mTalkManager = null;
private LinearLayout progressLayout; 
	/**
	 * Set to true only when SystemInfo arrives. onResume restarts the stream only when it is true,
	 * so coming back to the screen before the device answers starts nothing.
	 */
	private boolean mCanToPlay = false;
	
	/**
	 * When true, onDeviceLoginSuccess stores the device's current login password under its serial
	 * number.
	 */
	private boolean mLoginWithNewPasswd = false;

	
	private Button recordItem;
	private Button audioItem;
	private InnerListView listView1;
	private MyApplication app;
	private ImageView back;
	private ImageView record;
	
	
	private TextView showCarName;
	
	private TextView timeers;
	
	/**
	 * Message codes for mHandler, which handles only MESSAGE_PLAY_MEDIA and MESSAGE_OPEN_VOICE.
	 */
	final private int MESSAGE_PLAY_MEDIA = 0x100;
	final private int MESSAGE_AUTO_HIDE_CONTROL_BAR = 0x102;
	final private int MESSAGE_TOAST_SCREENSHOT_PREVIEW = 0x103;
	final private int MESSAGE_OPEN_VOICE = 0x104;
	
	//计时器	
	Timer timer;
	TimerTask timerTask;
	/**
	 * Remaining viewing time, static and so shared by every instance. A value of -1/-1 means no
	 * countdown is running, and onCreate then sets 3:00.
	 */
	static int minute=-1;
	static int second=-1;
	/**
	 * Runs on the main thread once per Timer tick and takes one second off the time. At 0:00 it
	 * stops stream and talk, cancels the timer and finishes. When seconds reach 0 with minutes
	 * left, it wraps to 59 and lowers minute. Example: from 3:00 the first tick gives minute 2,
	 * second 59, shown as "02:59" because minute < 10 adds a leading zero.
	 */
	Handler handler = new Handler() { 
	    public void handleMessage(Message msg) {   
	         System.out.println("handle!");
	         if(minute==0){
	        	 if(second==0){
	        		//时间到了 关闭界面
	        		 Toast.makeText(app, "观看时间结束!", Toast.LENGTH_SHORT).show();
	        		 stopMedia();
	 				 stopTalk(0);
	 				 audioItem.setVisibility(View.GONE);
	        		 if (timer != null) {
	        			    timer.cancel();
	        			    timer = null;
        			 }
        			 if (timerTask != null) {
        			    timerTask = null;
        			 }
	        		 finish();
	        	 }else{
	        		 // In the last minute, for example, minute 0 and second 5 become 4, shown as
	        		 // "00:04".
	        		 second--;
	        		 if(second>=10){	 	        		 
	        			 timeers.setText("0"+minute+":"+second);
	        		 }else{
	        			 timeers.setText("0"+minute+":0"+second); 
	        		 }
	        	 }
	         }else{
	        	 if(second==0){
	        		 second=59;
	        		 minute--;
	        		 if(minute>=10){
	        			 timeers.setText(""+minute+":"+second);
	        		 }else{
	        			 timeers.setText("0"+minute+":"+second); 
	        		 }	        		 
	        	 }else{
	        		 second--;
	        		 if(second>=10){
	 	        		 if(minute>=10){	 	        		 
	 	        			 timeers.setText(""+minute+":"+second);
	 		        	 }else{
	 		        		 timeers.setText("0"+minute+":"+second); 
	 		        	 }
	 	        	 }else{
	 	        		 if(minute>=10){	 	        		 
	 	        			 timeers.setText(""+minute+":0"+second);
	 		        	 }else{
	 		        		 timeers.setText("0"+minute+":0"+second); 
	 		        	 }
	 	        	 }
	        	 }	        	 
	         }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.play_screen);

		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// A missing extra gives id 0. If no device matches, the screen closes before views or
		// listeners are set up, and stopMedia in onDestroy copes because it checks its view for
		// null.
		int devId = getIntent().getIntExtra("FUN_DEVICE_ID", 0);
		mFunDevice = FunSupport.getInstance().findDeviceById(devId);
		if (mFunDevice == null) {
			finish();
			return;
		}
		initView();
		// Only a creation after onDestroy has reset the values starts a new 3:00. Otherwise the
		// remaining static time carries over.
		if(minute==-1&&second==-1){
			minute=3;
			second=0;
		}
		
		timeers.setText(minute+":"+"00");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 销毁播放器
		stopMedia();
		// 移除监听者
		FunSupport.getInstance().removeOnFunDeviceOptListener(this);

		// Drops pending MESSAGE_OPEN_VOICE posts. Setting mHandler to null also makes startTalk
		// and stopTalk return early from now on.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (timer != null) {
		    timer.cancel();
		    timer = null;
	    }
	    if (timerTask != null) {
		    timerTask = null;
	    }
		// Back to -1/-1 so the next screen starts a new 3:00 countdown.
		minute=-1;
	    second=-1;	    
	}

	ChatHXSDKHelper sdkHelper;
	private void initView() {				
		mFunVideoView = (FunVideoView) findViewById(R.id.funVideoView);	
		progressLayout = (LinearLayout) findViewById (R.id.progressLayout);
		back = (ImageView) findViewById(R.id.back);	
		audioItem = (Button) findViewById(R.id.audio_item);
		
		back.setOnClickListener(this);
		audioItem.setOnClickListener(this);
		back.setOnClickListener(this);	
		
		timeers=(TextView) findViewById(R.id.video_times);
		
		// Buffering info drives the progress overlay and the countdown, and errors can restart the
		// stream.
		mFunVideoView.setOnPreparedListener(this);
		mFunVideoView.setOnErrorListener(this);
		mFunVideoView.setOnInfoListener(this);

		// 注册设备操作监听器
		FunSupport.getInstance().registerOnFunDeviceOptListener(this);
		mTalkManager = new TalkManager(mFunDevice);
		
		sdkHelper=ChatHXSDKHelper.getInstance();

		mCanToPlay = false;
		// 如果已经是登录状态
		if (mFunDevice.hasLogin()&&mFunDevice.hasConnected()) {
			requestSystemInfo();
		} else {
			loginDevice();
		}
	}

	@Override
	protected void onResume() {

		// Restarts the stream that onPause stopped, but only once SystemInfo has arrived.
		if (mCanToPlay) {
			playRealMedia();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopTalk(0);
		stopMedia();
		super.onPause();
	}

	/**
	 * Stops any current playback, then points the view at the device: its serial number when
	 * remote, or else the Wi-Fi gateway IP when on the same network. Sound is turned on and the
	 * main stream is chosen. onError may switch to the secondary stream right after calling this.
	 */
	private void playRealMedia() {
		mFunVideoView.stopPlayback();
		if (mFunDevice.isRemote) {// 远程，即跨局域网
			mFunVideoView.setRealDevice(mFunDevice.getDevSn());
		} else {
			// 当APP与设备在同一局域网时，使用网关IP连接设备
			String deviceIp = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
			mFunVideoView.setRealDevice(deviceIp);
		}
		mFunVideoView.setMediaSound(true);
		mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
	}

	private void stopMedia() {
		if (mFunVideoView != null) {
			mFunVideoView.stopPlayback();
			mFunVideoView.stopRecordVideo();
		}
	}

	private void pauseMedia() {
		if (mFunVideoView != null) {
			mFunVideoView.pause();
		}
	}

	private void resumeMedia() {
		if (mFunVideoView != null) {
			mFunVideoView.resume();
		}
	}

	// 登录设备
	private void loginDevice() {
		FunSupport.getInstance().requestDeviceLogin(mFunDevice);
	}

	private void requestSystemInfo() {
		FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
	}

	private void requestPTZPreset() {
		FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Uart.PTZPreset", 0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onDeviceLoginSuccess(FunDevice funDevice) {
		// The listener is registered globally, so callbacks for other devices are ignored by
		// comparing ids.
		if (mFunDevice != null && funDevice != null && mFunDevice.getId() == funDevice.getId()) {
			if (mLoginWithNewPasswd) {
				FunDevicePassword.getInstance().saveDevicePassword(mFunDevice.getDevSn(), mFunDevice.loginPsw);
			}
			requestSystemInfo();
		}
	}

	@Override
	public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

		// A failed login only shows a toast, and nothing here retries or starts the stream.
		Toast.makeText(app, "登录失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {

		// SystemInfo is the step that permits playback. Devices that support PTZ also get their
		// presets requested.
		if ("SystemInfo".equals(configName)) {

			mCanToPlay = true;

			// Off Wi-Fi the stream is not started here, but mCanToPlay lets onResume start it
			// later.
			if (MyUtils.detectWifiNetwork(this)) {
				playRealMedia();
			}

			if (mFunDevice.isSupportPTZ()) {
				requestPTZPreset();
			}
		} else if ("Uart.PTZPreset".equals(configName)) {

		} else if ("OPPTZControl".equals(configName)) {
			// After a PTZ control answer the presets are requested again.
			requestPTZPreset();
		}
	}

	@Override
	public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {

	}

	@Override
	public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

	}

	@Override
	public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {

	}

	@Override
	public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

	}

	@Override
	public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

	}

	@Override
	public void onDeviceOptionSuccess(FunDevice funDevice, String configName) {

	}

	@Override
	public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {

	}

	@Override
	public void onDeviceFileListChanged(FunDevice funDevice) {

	}

	@Override
	public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {

	}

	@Override
	public void onClick(View v) {

		// Both buttons stop the stream and talk and finish. Back also finishes AddVideoActivity's
		// instance and pops it from the chat helper, while audio_item finishes the waiting screen
		// instead.
		switch (v.getId()) {
		case R.id.back:
			stopMedia();
			stopTalk(0);
			if (AddVideoActivity.instace!=null) {
				AddVideoActivity.instace.finish();	
				sdkHelper.popActivity(AddVideoActivity.instace);				
			}
			finish();
			break;
		case R.id.audio_item:
			stopMedia();
			stopTalk(0);
			if (WaiteVideoActivity.instace!=null) {
				WaiteVideoActivity.instace.finish();	
			}
			finish();			
			break;
		
		}
	}
	
	private void startTalk() {
		// Returns without doing anything before setup or after onDestroy has cleared mHandler.
		if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
			return;
		}
		mTalkManager.onStartThread();
		mTalkManager.onStartTalk();
		// Stream sound stays muted while talking, and stopTalk turns it back on through
		// MESSAGE_OPEN_VOICE.
		mFunVideoView.setMediaSound(false);
	}
	
	private void stopTalk(int delayTime) {
		if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
			return;
		}
		mTalkManager.onStopThread();
		mTalkManager.onStopTalk();
		// Sound returns after delayTime ms. Every caller here passes 0, so it comes back on the
		// next main-loop turn.
		mHandler.sendEmptyMessageDelayed(MESSAGE_OPEN_VOICE, delayTime);
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start shows the progress overlay, and buffering end hides it and starts the
		// countdown.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
	    {
	        progressLayout.setVisibility(View.VISIBLE);
	    }
	    else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
	    {
	    	// 避免多次缓冲结束时同时运行多个计时器
	    	if (timer != null) {
	    		timer.cancel();
	    	}
	    	// Ticks start at once (delay 0) and repeat every 1000 ms. TimerTask runs on the
	    	// Timer's own thread, so it only posts a message, and handler does the view updates on
	    	// the main thread.
	    	timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
				}
			}; 
			timer = new Timer();
			timer.schedule(timerTask,0,1000);
			progressLayout.setVisibility(View.GONE);
	    }	
		// Returning true marks every info event as handled.
		return true;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only these two error codes trigger a restart of playback. Returning true marks every
		// error as handled. playRealMedia sets the main stream, so the secondary one is set after it.
		if ((-210009 == extra || -210008 == extra) && mFunVideoView != null) {
			playRealMedia();
			mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
		}
		return true;
	}
	
	/**
	 * MESSAGE_PLAY_MEDIA restarts the stream. MESSAGE_OPEN_VOICE, posted by stopTalk, turns stream
	 * sound back on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PLAY_MEDIA:
				playRealMedia();
				break;
			case MESSAGE_OPEN_VOICE:
				mFunVideoView.setMediaSound(true);
				break;
			}
		}
	};

}
