/*
 * Shows a connecting animation while asking the SDK for the status of the device whose serial
 * comes in the "video_id" extra. onCreate sets local login, registers as device listener and sends
 * the status request. onDeviceStatusChanged keeps the matching device and, once it is online,
 * schedules a delayed message one second later. That message sets login credentials, opens
 * DevicePlayActivity with the device id and closes this screen. The static instace lets
 * DevicePlayActivity close this screen.
 */
package hsl.p2pipcam.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunLoginType;
import com.view.util.InnerListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.SpUtil;

public class WaiteVideoActivity extends BaseActivity implements
		View.OnClickListener, OnFunDeviceListener {
	
	/**
	 * Set in onCreate so DevicePlayActivity can finish this screen.
	 */
	public static WaiteVideoActivity instace;
	private ImageView back;
	private ImageView record;
	private TextView showCarName;
	private InnerListView listView1;
	private MyApplication app;
	private TextView statusItem;
	AnimationDrawable spinner;
	SpUtil sp;
	String video_id;
	/**
	 * Code of the delayed message that launches playback and finishes.
	 */
	private final int MESSAGE_DELAY_FINISH = 0x100;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_video_connect);
		instace = this;
		initView();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		im_id = getIntent().getStringExtra("video_id");
		// The status request and the fallback device type both use the normal-monitor type.
		mCurrDevType=FunDevType.EE_DEV_NORMAL_MONITOR;
		showCarName.setText(getIntent().getStringExtra("car_name"));		
		// Local login is chosen before the status request is sent.
		FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
		FunSupport.getInstance().registerOnFunDeviceListener(this);
		requestDeviceStatus();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		FunSupport.getInstance().removeOnFunDeviceListener(this);

		// Drops a pending delayed finish so it cannot launch playback after this screen is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	private void requestDeviceStatus() {
		String devSN = im_id;
		// Without a video_id no request is sent, and the screen keeps animating until back is
		// pressed.
		if (devSN == null) {
			return;
		}
		// Clears any earlier device, so only a fresh status answer can launch playback.
		mFunDevice = null;
		mCurrDevSn = devSN;
		FunSupport.getInstance().requestDeviceStatus(mCurrDevType, devSN);
	}
	
	private void initView() {
		statusItem = (TextView) findViewById(R.id.go_text);
		back = (ImageView) findViewById(R.id.web_back);
		showCarName = (TextView) findViewById(R.id.repair_car);
		back.setOnClickListener(this);
		sdkHelper=ChatHXSDKHelper.getInstance();
		ImageView imageView = (ImageView) findViewById(R.id.status_item);
		spinner=(AnimationDrawable) imageView.getBackground();
		// The animation starts from a pre-draw callback, which returns true so drawing goes on.
		imageView.getViewTreeObserver().addOnPreDrawListener(opdl);
	}

	String im_id;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {		
		case R.id.web_back:
			if (spinner!=null) {
				spinner.stop();
			}
			// AddVideoActivity's instance, if any, is popped from the chat helper and finished
			// along with this screen.
			if (AddVideoActivity.instace!=null) {
				sdkHelper.popActivity(AddVideoActivity.instace);
				AddVideoActivity.instace.finish();				
			}
			finish();
			break;
		}
	}
	
	@Override
	public void onDeviceListChanged() {	
	}
	private FunDevice mFunDevice = null;
	private String mCurrDevSn = null;
	private FunDevType mCurrDevType = null;
	@Override
	public void onDeviceStatusChanged(FunDevice funDevice) {
		// The callback covers every device, so only the requested serial is kept. An offline
		// report stores the device but schedules nothing.
		if (mCurrDevSn != null && mCurrDevSn.equals(funDevice.getDevSn())) {
			mFunDevice = funDevice;

			if (funDevice.devStatus == FunDevStatus.STATUS_ONLINE) {		
					if (funDevice.devType == null
							|| funDevice.devType == FunDevType.EE_DEV_UNKNOWN) {
						// An unknown or missing type is replaced by the type used for the request.
						funDevice.devType = mCurrDevType;
					}					
				if (mHandler != null) {
					// Removing first means repeated online reports restart the one-second wait
					// instead of queuing several launches.
					mHandler.removeMessages(MESSAGE_DELAY_FINISH);
					mHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_FINISH, 1000);
				}
			}
		}
	}
	

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_DELAY_FINISH:
				// If no device was kept, the screen still closes without launching playback.
				if (mFunDevice != null) {					
					if (spinner!=null) {
						spinner.stop();
					}
					// Fixed login credentials are set before launch, and DevicePlayActivity logs
					// in with them unless the device is already logged in and connected.
					mFunDevice.loginName="admin";
					mFunDevice.loginPsw="";
					Intent intent = new Intent(WaiteVideoActivity.this,
							DevicePlayActivity.class);
					intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
					startActivity(intent);
				}
				mFunDevice = null;
				finish();
				break;
			}
		}
	};
	
	ViewTreeObserver.OnPreDrawListener opdl=new ViewTreeObserver.OnPreDrawListener() {

		@Override
		public boolean onPreDraw() {
			spinner.start();
			return true;
		}
	};
	@Override
	public void onDeviceAddedSuccess() {
		
	}

	@Override
	public void onDeviceAddedFailed(Integer errCode) {
	
	}

	@Override
	public void onDeviceRemovedSuccess() {
		
	}

	@Override
	public void onDeviceRemovedFailed(Integer errCode) {
		
	}

	@Override
	public void onAPDeviceListChanged() {
		
	}

	@Override
	public void onLanDeviceListChanged() {
		
	}
	ChatHXSDKHelper sdkHelper;
}
