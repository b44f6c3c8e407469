/*
 * Holds the app's shared constants (server hosts, API paths, SharedPreferences keys and suffixes,
 * channel identifiers, icon sizes) and static helpers for network checks, preference-backed
 * channel lists, bitmap and asset loading, URL query parsing and building, and social sharing.
 * Sharing starts in showShare, which stores its arguments in static fields, replaces any skey in
 * the link with a fresh UUID and opens a one-key share dialog. The dialog's listener posts a
 * Message to dataHandler, which shows a toast and, on success, calls submitShare to report the
 * share to the server. Because the share state lives in static fields, each showShare call
 * overwrites the context, app, source, id and skey that a still-pending report will read.
 */
package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so any change to the non-final fields (timeouts, screen size, share
 * state) is seen by every caller in the process.
 */
public class Const {

	/**
	 * true is debug
	 */
	public static final boolean DEBUG = true;

	/**
	 * A full share link whose query carries an skey parameter; showShare replaces any skey it
	 * finds in a link with a newly generated value.
	 */
	public static final String SHARE_URL = "http://appstore.example/m4s_v4/html/B10001/index.shtml?skey=1213145465454";

	/**
	 * Title of the app
	 */
	public static final String Title = "\u5600\u561f\u4fee\u8f66";
	/**
	 * Company id that is inserted between SERVER_HOST and an API path, prefixed to
	 * SHARED_PREFER_NAME and appended as comid to per-platform share links.
	 */
	public static final String COMID = "B10001";
	/**
	 * Ends in a slash and is followed by COMID and then a path that starts with a slash, as in
	 * SERVER_HOST + COMID + API_URL_SHARE in submitShare.
	 */
	public static final String SERVER_HOST = "https://interface.example:20008/server/";
	public static final String SERVER_HOSTS = "http://203.0.113.10:9001/ycyd-interface/";
	public static final String INIT_VER = "4.2.0";
	/**
	 * Endpoint paths relative to host plus company id; the two upload entries just below are
	 * complete URLs instead of paths.
	 */
	public static final String API_URL_GET_VERIFY_CODE = "/user/getVerifyCode";
	public static final String API_URL_UPLOAD = "https://img.example/upload/uploadServlet.do";
	public static final String API_URL_UPLOAD_VIDEO = "https://img.example/upload/videoServlet.do";
	public static final String API_URL_FIRST_ADD = "/code/add";
	public static final String API_URL_FIRST_OPEN = "/system/firstOpen";
	public static final String API_URL_GET_UNREAD_NOTICE_COUNT = "/remind/unumber";
	public static final String API_URL_GET_UNREAD_NOTICE_COUNTs = "/notice/getUnreadNoticeCount";
	public static final String API_URL_GET_CONFIG = "/system/getConfig";
	public static final String API_URL_BIND = "/user/bindPhone";
	public static final String API_URL_PUSH = "/user/submitPushToken";
	public static final String API_URL_EDIT_USER = "/user/editUserInfo";
	public static final String API_URL_GET_CAR = "/car/getCarList";
	public static final String API_URL_ADD_CAR = "/car/addCar";
	public static final String API_URL_EDIT_CAR = "/car/editCar";
	public static final String API_URL_DEL_CAR = "/car/delCar";
	public static final String API_URL_GET_CAR_TYPE = "/car/getCarType";
	public static final String API_URL_GET_CAR_STYLE = "/car/getCarStyle";
	public static final String API_URL_GET_NOTICES = "/remind/list";
	public static final String API_URL_GET_NOTICE = "/notice/getNoticeList";
	public static final String API_URL_GET_INFO = "/remind/info";
	public static final String API_URL_GET_SUBMIT = "/remind/submit";
	public static final String API_URL_READ_NOTICE = "/notice/readNotice";
	public static final String API_URL_GET_HOME = "/wheelLife/getMainPage";
	public static final String API_URL_GET_VALUECARD_RECORD = "/wallet/getMoneyCardRecord";
	public static final String API_URL_GET_COUNDCARD_RECORD = "/wallet/getCountCardRecord";
	public static final String API_URL_GET_COUNDCARD_RECORD_DETAIL = "/wallet/getCountCardDetail";
	public static final String API_URL_GET_TICKET_RECORD = "/wallet/getTicketRecord";
	public static final String API_URL_GET_TICKET_DETAIL = "/wallet/getTicketDetail";
	public static final String API_URL_SUBMIT_SOS = "/sos/submitSOSInfo";
	public static final String API_URL_GET_ACTIVITY_LIST = "/activity/getActivityList";
	public static final String API_URL_GET_ACTIVITY_RECORD = "/activity/getActivityRecord";
	public static final String API_URL_JOIN_ACTIVITY_SIGN = "/activity/joinSignUpActivity";
	public static final String API_URL_JOIN_ACTIVITY_PAY = "/activity/joinPayActivity";
	public static final String API_URL_JOIN_ACTIVITY_GET = "/activity/joinGetActivity";
	public static final String API_URL_SIGN_ACTIVITY = "/activity/signActivity";
	public static final String API_URL_GET_GIFT = "/gift/getGiftList";
	public static final String API_URL_GET_GIFT_RECORD = "/gift/getConvertList";
	public static final String API_URL_CONVERT_GIFT = "/gift/convertGift";
	public static final String API_URL_GET_REPAIR_CYCLES = "/repair/searchCareCycle";
	public static final String API_URL_GET_REPAIR_CYCLE = "/repair/getCareCycle";
	public static final String API_URL_ADD_REPAIRS = "/repair/addRepairData";
	public static final String API_URL_GET_REPAIRS = "/repair/getRepairListData";
	public static final String API_URL_CALL_TEL = "/wheelLife/callTel";
	public static final String API_URL_ADD_REPAIR = "/repair/addRepair";
	public static final String API_URL_GET_REPAIR = "/repair/getRepairList";
	public static final String API_URL_ADD = "/common/add";
	public static final String API_URL_GET_REPAIR_DETAIL = "/repair/getRepairDetail";
	public static final String API_URL_GET_REPAIR_DETAILS = "/repair/getRepairDetailData";
	public static final String API_URL_REPAIR_SEARCHcOMPANYlIST = "/repair/searchCompanyList";
	public static final String API_URL_GET_SCORE_INFO = "/score/getScoreInfo";
	public static final String API_URL_GET_SCORE_RECORD = "/score/getScoreRecord";
	public static final String API_URL_GET_RANKLIST = "/company/ranklist";
	public static final String API_URL_COMPLAIN_TAGLIST = "/complain/tagList";
	public static final String API_URL_COMPLAIN_ADD = "/complain/add";
	public static final String API_URL_COMPLAIN_LIST = "/complain/list";
	public static final String API_URL_COMPLAIN_RESULT = "/complain/result";
	public static final String API_URL_COMPLAIN_APPRAISE = "/appraise/params";
	public static final String API_URL_COMPLAIN_APPRAISE_ADD = "/appraise/add";
	public static final String API_URL_ORDER_EDIT = "/order/edit";
	public static final String API_URL_ORDER_ADD = "/order/add";
	public static final String API_URL_ORDER_ADDs = "/company/orderSubmit";
	public static final String API_URL_ORDER_EDITs = "/company/orderCancel";
	public static final String API_URL_GET_USER_LEVEL = "/user/getUserLevel";
	public static final String API_URL_ORDER_GETTime = "/order/getTime";
	/**
	 * Holds the same path as API_URL_ORDER_GETTime.
	 */
	public static final String API_URL_ORDER_GETTimes = "/order/getTime";
	public static final String API_URL_ORDER_UNKEEPLIST = "/order/upkeepList";
	public static final String API_URL_ORDER_UNKEEPLISTs = "/company/orderParts";
	public static final String API_URL_ORDER_SERVERLIST = "/order/serverList";
	public static final String API_URL_ORDER_SERVERLISTs = "/company/orderService";
	public static final String API_URL_ORDER_ORDERList = "/order/orderList";
	public static final String API_URL_ORDER_ORDERLists = "/company/myOrderList";
	public static final String API_URL_GET_STORES = "/alliance/getAllianceList";
	public static final String API_URL_INSURANCE_ADD = "/insurance/add";
	public static final String API_URL_INSURANCE_INSURANCELIST = "/insurance/insuranceList";
	public static final String API_URL_INSURANCE_TAGLIST = "/insurance/tagList";
	public static final String API_URL_NEWCAR = "/newcar/params";
	public static final String API_URL_NEWCAR_SEARCH = "/newcar/search";
	public static final String API_URL_ORDERCAR_ADD = "/ordercar/add";
	public static final String API_URL_NEWCAR_LIST = "/newcar/list";
	public static final String API_URL_SECONDCAR_TAGLIST = "/secondCar/tagList";
	public static final String API_URL_SECONDCAR_CARLIST =  "/usedcar/list";
	public static final String API_URL_SECONDCAR_ADDCAR = "/secondCar/addCar";
	public static final String API_URL_LEASE_TAG = "/lease/tag";
	public static final String API_URL_LEASE_LIST = "/lease/list";
	public static final String API_URL_LEASE_OUT = "/lease/out";
	public static final String API_URL_PUSH_LIST = "/push/list";
	public static final String API_URL_PUSH_SET = "/push/set";
	public static final String API_URL_PUSH_POSITION = "/push/pushPosition";	
	public static final String API_URL_PAY_PasswordConsistent = "/pay/passwordConsistent";
	public static final String API_URL_PAY_EditPayPassWord = "/pay/editPayPassWord";
	public static final String API_URL_PAY_SetPayPassWord = "/pay/setPayPassWord";
	public static final String API_URL_PAY_QuestionList = "/pay/questionList";
	public static final String API_URL_PAY_IfSstPassword = "/pay/ifSstPassword";
	public static final String API_URL_PAY_QuestionRand = "/pay/questionRand";
	public static final String API_URL_PAY_SUBMIT = "/pay/submitOrder";
	public static final String API_URL_PAY_SUBMITMY ="/pay/submitOrderList";
	public static final String API_URL_PHOTO_TAGLIST = "/photo/tagList";
	public static final String API_URL_PHOTO_PHOTOLISTt = "/photo/photoList";
	public static final String API_URL_GET_PAY_RECORD = "/wallet/getPayRecord";
	public static final String API_URL_FINANCE_GET = "/finance/getFinanceSetting";
	public static final String API_URL_FINANCE_SUBMIT = "/finance/submitFinanceSetting";
	public static final String API_URL_IM_USERINFO = "/im/userInfo";
	public static final String API_URL_IM_ADVISERLIST = "/im/adviserList";
	public static final String API_URL_IM_BINDADVISER = "/im/bindAdviser";
	public static final String API_URL_IM_ADVISERINFO = "/im/adviserInfo";
	public static final String API_URL_IM_PAYRESULT = "/im/payResult";
	public static final String API_URL_IM_SENDEVALUATION = "/im/sendEvaluation";  //设置聊天服务评价接口
	public static final String API_URL_IM_EVALUATIONrESULT = "/im/evaluationResult";  //聊天服务评价结果接口 
	public static final String API_URL_VIDEO_SEND = "/video/send";
	public static final String API_URL_VIDEO_IMSENDID = "/video/imSendId";
	public static final String API_URL_SHOP_INDEX= "/shop/index"; 
	public static final String API_URL_SHOP_GOODLIST="/shop/goodsList";
    public static final String API_URL_SHOP_TAGLIST="/shop/tagList";
    public static final String API_URL_SHOP_CAREDIT="/shop/cartEdit";
    public static final String API_URL_SHOP_CARLIST="/shop/cartList";
	public static final String API_URL_SHARE_RESULT = "/share/shareResult";
	/**
	 * Only submitShare uses this path, to report a completed share to the server.
	 */
	private static final String API_URL_SHARE = "/share/shareActivity";
	/**
	 * View channel identifiers; every value shares the M4S_ prefix.
	 */
	public static final String CHANNE_NAME_PERSONORDERVIEW = "M4S_PersonOrderView";
	public static final String CHANNEL_NAME_CARBUINESS = "M4S_CarBusiness";
	public static final String CHANNEL_NAME_CompanyOrderView="M4S_CompanyOrderView";
	public static final String CHANNEL_NAME_InsuranceView="M4S_InsuranceView";
	public static final String CHANNEL_NAME_UsedCarView="M4S_UsedCarView";
	public static final String CHANNE_NAME_NEWCARVIEW ="M4S_NewCarView";
	public static final String CHANNE_NAME_INSURANCERENTVIEW="M4S_InsuranceRentView";
	public static final String CHANNE_NAME_PUSHSET="M4S_PushSetView";
	public static final String CHANNEL_NAME_OrderRepairView="M4S_OrderRepairView";
	public static final String CHANNEL_NAME_ProductView="M4S_ProductView";
	public static final String CHANNEL_NAME_PhotoView="M4S_PhotoView";
	public static final String CHANNEL_NAME_ChatView="M4S_ChatView";
	public static final String CHANNEL_NAME_VideoView="M4S_VideoView";
	public static final String CHANNEL_NAME_Remind ="M4S_RemindView";
	public static final String CHANNEL_NAME_QRCodeView ="M4S_QRCodeView"; 
	public static final String CHANNEL_NAME_HOME = "M4S_HomePageView";
	public static final String CHANNEL_NAME_CAR = "M4S_CarManagerView";
	public static final String CHANNEL_NAME_CARD = "M4S_CardView";
	public static final String CHANNEL_NAME_WEB = "M4S_WebView";
	public static final String CHANNEL_NAME_ACTIVITY = "M4S_ActivityView";
	public static final String CHANNEL_NAME_GIFT = "M4S_GiftView";
	public static final String CHANNEL_NAME_REPAIR = "M4S_RepairFileView";
	public static final String CHANNEL_NAME_REPAIRS = "M4S_RepairTwoView";
	public static final String CHANNEL_NAME_USER = "M4S_UserManagerView";
	public static final String CHANNEL_NAME_RESCUE = "M4S_RescueView";
	public static final String CHANNEL_NAME_REPAIRE = "M4S_CarRepaireView";
	public static final String CHANNEL_NAME_STORES = "M4S_StoresView";
	public static final String CHANNEL_NAME_SCORE = "M4S_ScoreView";
	public static final String CHANNEL_NAME_CARHOME= "M4S_CarHomeView";
	public static final String CHANNEL_NAME_STORESTWO = "M4S_StoresTwoView";
	public static final String CHANNEL_NAME_DIFFERENTSTORE ="M4S_DifferentStoresView"; 
	public static final String CHANNEL_NAME_SERVICE = "M4S_ServiceView";
	public static final String CHANNEL_NAME_FINANCE = "M4S_FinanceView";
	/**
	 * Home channels has a line label
	 */
	public static final String CHANNEL_HOME_LABEL = "_home_label";
	public static final String CHANNEL_HOME1_LABEL = "_home1_label";
	public static final String CHANNEL_LABEL = "_label";

	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * Writes the company id literally instead of using COMID, so changing COMID does not change
	 * this path.
	 */
	public static final String APP_PATH = "/m4s4/B10001/";

	/**
	 * Fixed usernames for special chat entries, distinct from real user names.
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	/** fixed group username */
	public static final String GROUP_USERNAME = "item_groups";
	/** robot username */
	public static final String CHAT_ROBOT = "item_robots";
	/**
	 * SharedPreferences keys; the channel-name keys each hold one string joined by '-', which
	 * getChannelNames and its siblings split.
	 */
	public static final String SP_IS_AD_DOWNLOADED = "isAdDownloaded";
	public static final String SP_CONFIG_AD_VALUE = "config_ad_value";
	public static final String SP_CONFIG_AD_FILE = "ad.png";
	public static final String SP_CONFIG_VER_VALUE = "config_ver_name";
	public static final String SP_CONFIG_VER_URL = "config_ver_url";
	/**
	 * Read by getChannelNames and channelIconsDowned, for example the stored value "A-B-C" yields
	 * three channel names.
	 */
	public static final String SP_CONFIG_CHANNEL_NAMES = "channel_names";
	public static final String SP_CONFIG_HOME_CHANNEL_NAMES = "home_channel_names";
	/**
	 * Read by getCarChannelNames; no icon-download check in this class uses this list.
	 */
	public static final String SP_CONFIG_CARBUSINESS_CHANNEL_NAMES = "car_channel_names";
	public static final String SP_CONFIG_HOME1_CHANNEL_NAMES = "home1_channel_names";
	public static final String SP_CONFIG_CHANNEL_VALUE = "config_channel_value";
	public static final String SP_CONFIG_HOME_CHANNEL_VALUE = "config_home_channel_value";
	public static final String SP_CONFIG_HOME1_CHANNEL_VALUE = "config_home1_channel_value";
	public static final String SP_CONFIG_REPAIR_PARTS = "repair_parts";
	public static final String SP_CONFIG_REPAIR_PARTS_VALUE = "repair_parts_value";
	public static final String SP_CONFIG_SOS_TEL = "config_sos_tel";
	public static final String SP_CONFIG_SOS_VALUE = "config_sos_value";
	public static final String SP_CONFIG_URL_KNOWLEDGE = "car_knowledge_url";
	public static final String SP_CONFIG_URL_CAR_NEWS = "car_news_url";
	public static final String SP_CONFIG_URL_MEMBER = "member_url";
	public static final String SP_CONFIG_URL_AGREEMENT = "agreement_url";
	public static final String SP_CONFIG_URL_GUID = "user_guide_url";
	public static final String SP_CONFIG_URL_SHARE = "card_share_url";
	public static final String SP_CONFIG_URL_SCORE = "score_url";
	public static final String SP_CONFIG_URL_DAY_LUCK = "day_luck_url";
	public static final String SP_CONFIG_WEB_URLS_VALUE = "web_urls_value";
	public static final String SP_CONFIG_TELS = "tels";
	public static final String SP_CONFIG_TELS_VALUE = "tels_value";
	public static final String SP_CONFIG_USER_ITEMS = "user_items";
	public static final String SP_CONFIG_SHARE_VALUE = "config_share_value";
	public static final String SP_CONFIG_SHARE_CONTENT = "config_share_content";
	public static final String SP_KEY_NICKNAME = "nickname";
	public static final String SP_KEY_NAME = "name";
	public static final String SP_KEY_PHONE = "phone";
	public static final String SP_KEY_BIRTHDAY = "birthday";
	public static final String SP_KEY_ADDRESS = "address";
	public static final String SP_KEY_URLHEAD = "logo";
	/**
	 * submitShare sends the value stored under this key as the token form field; a missing entry
	 * sends null.
	 */
	public static final String SP_KEY_TOKEN = "token";
	/**
	 * Its value is appended as key= to share links for the four platform names showShare checks;
	 * an absent value is concatenated as the text null.
	 */
	public static final String SP_KEY_KEY = "key";
	public static final String SP_KEY_VER = "ver";
	public static final String SP_CONFIG_URL_TITLE = "_title";
	public static final String SP_CONFIG_URL_URL = "_url";
	public static final String SP_CONFIG_URL_TOP = "_top";
	public static final String SP_CONFIG_URL_BOTTOM = "_bottom";
	public static final String SP_CONFIG_HOME_URL_TITLE = "_home_title";
	public static final String SP_CONFIG_HOME_URL_URL = "_home_url";
	public static final String SP_CONFIG_HOME_URL_TOP = "_home_top";
	public static final String SP_CONFIG_HOME_URL_BOTTOM = "_home_bottom";
	public static final String SP_CONFIG_HOME1_URL_TITLE = "_home1_title";
	public static final String SP_CONFIG_HOME1_URL_URL = "_home1_url";
	public static final String SP_CONFIG_HOME1_URL_TOP = "_home1_top";
	public static final String SP_CONFIG_HOME1_URL_BOTTOM = "_home1_bottom";
	public static final String CHANNEL_ICON = "_icon.png";
	public static final String CAR_CHANNEL_ICON = "_car_icon.png";
	public static final String CAR_CHANNEL_ICON_DOWNLOADED = "_car_icon_download";
	public static final String HOME_CHANNEL_ICON = "_home_icon.png";
	public static final String HOME1_CHANNEL_ICON = "_home1_icon.png";
	/**
	 * Suffix of the boolean flag channelIconsDowned checks: the key is the channel name, then its
	 * index, then this suffix, so name "Home" at index 0 gives "Home0_icon_download".
	 */
	public static final String CHANNEL_ICON_DOWNLOADED = "_icon_download";
	public static final String HOME_CHANNEL_ICON_DOWNLOADED = "_home_icon_download";
	public static final String HOME1_CHANNEL_ICON_DOWNLOADED = "_home1_icon_download";
	/**
	 * Preference file name derived from COMID, so each company id gets its own file name.
	 */
	public static final String SHARED_PREFER_NAME = COMID + "_m4s4_sp";
	/**
	 * Used as a file name rather than a preference key: copyIcon writes the launcher image under
	 * it and showShare points the share image path at that file.
	 */
	public static final String SP_APP_ICON = "m4s_icon";
	/**
	 * File name for the bundled ticket image that showShare uses when source is "0" and no image
	 * URL is given.
	 */
	public static final String SP_APP_TICKET_SHARE = "ticket_share";
	/**
	 * The device type of the android app
	 */
	public static final String DEVICE_TYPE = "20";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * These three fields are mutable statics, unlike the constants above; a value set by one
	 * caller is what every later reader gets.
	 */
	public static int TIME_OUT = 10000;
	public static int ORDER = 3;
	public static float ORDER_TIME = 1;
	/*
	 * weather icon size
	 */
	public static final float WEATHER_ICON_LENGTH = 25;
	/*
	 * car icon size
	 */
	public static final float CAR_ICON_LENGTH = 18.3f;
    /*
	 * channel icon size
	 */
	public static final float CHANNEL_ICON_LENGTH = 17;
	/*
	 * car parts icon size
	 */
	public static final float CAR_PARTS_ICON_LENGTH = 25;
	/*
	 * screen width
	 */
	public static int scrWidth;
	/*
	 * screen height
	 */
	public static int scrHeight;

	/**
	 * Returns true as soon as any network that the ConnectivityManager lists reports CONNECTED,
	 * whatever its type; otherwise false.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// If the service is unavailable the method falls through and reports no network.
		if (connectivityManager != null) {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			// A null or empty array skips the loop, so a device with no listed networks gives
			// false.
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Looks only at the active network: true when one exists and its type is Wi-Fi, false when the
	 * device is offline or on another transport.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Short-duration toast; dataHandler uses it for the share outcome messages.
	 */
	public static void showToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns whatever the Wi-Fi service reports as the MAC address of the current connection
	 * info.
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Splits the stored '-' joined string into names; returns null, not an empty array, when the
	 * key was never stored, so callers must check. For example "A-B" gives {"A","B"}, and "A-B-"
	 * also gives two names because String.split drops trailing empty strings.
	 */
	public static String[] getChannelNames(SharedPreferences sp) {
		String[] result = null;
		String strNames = sp.getString(Const.SP_CONFIG_CHANNEL_NAMES, null);
		if (strNames != null) {
			result = strNames.split("-");
		}
		return result;
	}

	/**
	 * Same splitting rule as getChannelNames, reading the car channel list key.
	 */
	public static String[] getCarChannelNames(SharedPreferences sp) {
		String[] result = null;
		String strNames = sp.getString(Const.SP_CONFIG_CARBUSINESS_CHANNEL_NAMES, null);
		if (strNames != null) {
			result = strNames.split("-");
		}
		return result;
	}

	/**
	 * Same splitting rule as getChannelNames, reading the home channel list key.
	 */
	public static String[] getHomeChannelNames(SharedPreferences sp) {
		String[] result = null;
		String strNames = sp.getString(Const.SP_CONFIG_HOME_CHANNEL_NAMES, null);
		if (strNames != null) {
			result = strNames.split("-");
		}
		return result;
	}

	/**
	 * Same splitting rule as getChannelNames, reading the home1 channel list key.
	 */
	public static String[] getHome1ChannelNames(SharedPreferences sp) {
		String[] result = null;
		String strNames = sp.getString(Const.SP_CONFIG_HOME1_CHANNEL_NAMES, null);
		if (strNames != null) {
			result = strNames.split("-");
		}
		return result;
	}

	/**
	 * True only when a channel list exists and every channel's download flag is set. The index is
	 * part of each key, so names {"A","B"} check "A0_icon_download" and "B1_icon_download", and a
	 * name listed twice needs two separate flags.
	 */
	public static boolean channelIconsDowned(SharedPreferences sp) {
		String[] channelNames = getChannelNames(sp);
		// A stored empty string still splits into one empty name, so it passes this check and the
		// loop then looks for the flag "0_icon_download".
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			// Absent flags read as false, so the first channel without a stored true flag ends the
			// check.
			if (sp.getBoolean(channelNames[i] + i + Const.CHANNEL_ICON_DOWNLOADED, false) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as channelIconsDowned, using the home list and the HOME_CHANNEL_ICON_DOWNLOADED
	 * suffix.
	 */
	public static boolean homeChannelIconsDowned(SharedPreferences sp) {
		String[] channelNames = getHomeChannelNames(sp);
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			if (sp.getBoolean(channelNames[i] + i + Const.HOME_CHANNEL_ICON_DOWNLOADED, false) == false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Same rule as channelIconsDowned, using the home1 list and the HOME1_CHANNEL_ICON_DOWNLOADED
	 * suffix.
	 */
	public static boolean home1ChannelIconsDowned(SharedPreferences sp) {
		String[] channelNames = getHome1ChannelNames(sp);
		if (channelNames == null || channelNames.length == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.length; i++) {
			if (sp.getBoolean(channelNames[i] + i + Const.HOME1_CHANNEL_ICON_DOWNLOADED, false) == false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Maps a day number to a Chinese weekday label, with 1 as Sunday through 7 as Saturday, the
	 * same numbering java.util.Calendar uses for DAY_OF_WEEK.
	 */
	public static String getEnglishWeek(int weekDay) {
		String week = null;
		switch (weekDay) {
			case 1:
				week = "星期日";
				break;
			case 2:
				week = "星期一";
				break;
			case 3:
				week = "星期二";
				break;
			case 4:
				week = "星期三";
				break;
			case 5:
				week = "星期四";
				break;
			case 6:
				week = "星期五";
				break;
			case 7:
				week = "星期六";
				break;
			// Any number outside 1 to 7 leaves week null, so callers get null rather than an
			// exception.
			default:
				break;
		}
		return week;
	}

	/**
	 * getUrlParams:(解析url参数存放map). <br/> 
	 * @param param "isCache=false&s=20008&manager=true&subType=2"
	 * @return map{manager=true, s=20008, subType=2, isCache=false} 
	 */
	public static Map<String,Object> getUrlParams(String param){
        // Even blank input returns this map, so callers always get a non-null, mutable map.
        Map<String,Object> map = new HashMap<String,Object>(0);
        // isBlank covers null, the empty string and whitespace-only text.
        if(StringUtils.isBlank(param)){
        	return map;
        }
        String[] params = param.split("&");
        for(int i = 0 ; i < params.length ; i++){
            String[] p = params[i].split("=");
            // Pairs without exactly one '=' are dropped: "a" and "a=b=c" are skipped, and "a="
            // also splits to {"a"} because split drops the trailing empty string, so empty values
            // are lost. A key that repeats later overwrites the earlier value, and values are kept
            // as given, without decoding.
            if(p.length == 2){
                map.put(p[0],p[1]);
            }
        }
        return map;
    }

	/**
	 * Share state that showShare records so that dataHandler and submitShare can use it after the
	 * dialog reports back; each showShare call overwrites it.
	 */
	static Context contexts;
	static MyApplication apps;
	static String sources;
	static String ids;
	/**
	 * Share link after showShare has replaced the skey value.
	 */
	static String sUrl;
	/**
	 * Per-platform link that the customize callback builds from sUrl.
	 */
	static String shareUrls;
	/**
	 * Set to the platform name in the customize callback and reset to empty when the server
	 * accepts the share report.
	 */
	private static String platName = "";
	/**
	 * The UUID for the current share; submitShare sends it as skey, and it is cleared when the
	 * server answers code "0".
	 */
	private static String skey = "";

	/**
	 * Opens the share dialog for a link. It records the context, app, source and id, derives
	 * sources from the link's second query parameter, swaps any skey for a new UUID, picks an
	 * image, and routes results through dataHandler. The source argument, not the derived sources,
	 * picks the image and decides whether per-platform customization is installed, and it must not
	 * be null because equals is called on it.
	 */
	public static void showShare(Context context, MyApplication app, String source, String shareUrl, final String imgUrl, final String title, String id) {
		ShareSDK.initSDK(context);
		contexts = context;
		apps = app;
		sources = source;
		ids = id;
		OnekeyShare oks = new OnekeyShare();
		// Takes everything after the first '?'; with no '?' indexOf gives -1, so the whole link is
		// used.
		String sShare = shareUrl.substring(shareUrl.indexOf("?") + 1, shareUrl.length());
		String[] strs = sShare.split("&");
		// For the query "a=1&s=20008_x", sources becomes "20008", the part of the second
		// parameter's value before the first '_'. With one parameter, sources keeps the source
		// argument.
		if (strs.length > 1) {
			String[] strs2 = strs[1].split("=");
			if (strs2.length > 1) {
				sources = strs2[1].split("_")[0];
			}
		}
		// The link must contain '?' followed by text; otherwise split yields one element, index 1
		// does not exist, and this line throws ArrayIndexOutOfBoundsException.
		Map<String, Object> params = getUrlParams(shareUrl.split("\\?")[1]);
		Object o = params.get("skey");
		// Only links that already carry skey get a new one; for other links the static skey keeps
		// its previous value.
		if (o != null) {
			// 用新生成的skey替换链接中的skey
			skey = getMyUUID();
			Map<String, Object> param = new HashMap<String, Object>();
			String baseUrl = shareUrl.split("\\?")[0];
			String query = shareUrl.split("\\?")[1];
			System.out.println(getUrlParams(query));
			// Rebuilding from the parsed map drops pairs without exactly one '=', and
			// getUrlParamsByMap is called unsorted, so pairs follow HashMap order: "?skey=1&a=2"
			// may come back as "a=2&skey=<new id>".
			param = getUrlParams(query);
			param.remove("skey");
            param.put("skey",skey);
			System.out.println(baseUrl + "?" + getUrlParamsByMap(param, false));
			sUrl = baseUrl + "?" + getUrlParamsByMap(param, false);

		} else {
			// Without an skey the link is shared unchanged.
			sUrl = shareUrl;
		}
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(context.getString(R.string.app_name));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(sUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(sUrl);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(sUrl);
		// text是分享文本
		oks.setText(title);

		// Image choice: source "0" uses imgUrl when non-empty and otherwise the bundled ticket
		// image; "1" and "10" always use the launcher icon; any other source uses imgUrl when
		// non-empty and otherwise the launcher icon. copyIcon writes each bundled image to storage
		// once, and makeFile gives that file's path.
		if (source.equals("0")) {
			if (imgUrl != null && !imgUrl.equals("")) {
				oks.setImageUrl(imgUrl);
			} else {
				copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
				copyIcon(context, R.drawable.ticket_share, Const.SP_APP_TICKET_SHARE);
				File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_TICKET_SHARE);
				oks.setImagePath(file.getAbsolutePath());
			}
		} else if (source.equals("1")) {
			copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
			File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
			oks.setImagePath(file.getAbsolutePath());
		} else if (imgUrl == null) {
			copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
			File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
			oks.setImagePath(file.getAbsolutePath());
		} else if (source.equals("10") || imgUrl == null) {
			copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
			File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
			oks.setImagePath(file.getAbsolutePath());
		} else {
			if (imgUrl != null && !imgUrl.equals("")) {
				oks.setImageUrl(imgUrl);
			} else {
				copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
				File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
				oks.setImagePath(file.getAbsolutePath());
			}
		}
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment("用起来真不错");
		oks.setSite(context.getString(R.string.app_name));

		// The share library reports through this listener, which forwards a Message to
		// dataHandler: what 0 means error, 1 success with the platform name in obj, and 2 cancel.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				Message msg = new Message();
				msg.what = 0;
				dataHandler.sendMessage(msg);
			}

			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
				Message msg = new Message();
				msg.obj = platform.getName();
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int i) {
				Message msg = new Message();
				msg.what = 2;
				dataHandler.sendMessage(msg);
			}
		});
		// Source "1" shares with the defaults set above; every other source gets a per-platform
		// callback that reapplies title, text and image and adds tracking parameters to the link.
		if (!source.equals("1")) {
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					paramsToShare.setSite(context.getString(R.string.app_name));
					paramsToShare.setTitle(context.getString(R.string.app_name));
					paramsToShare.setText(title);
					paramsToShare.setText(title);
					if (source.equals("0")) {
						if (imgUrl != null && !imgUrl.equals("")) {
							oks.setImageUrl(imgUrl);
						} else {
							copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
							copyIcon(context, R.drawable.ticket_share, Const.SP_APP_TICKET_SHARE);
							File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_TICKET_SHARE);
							oks.setImagePath(file.getAbsolutePath());
						}
					} else if (source.equals("1")) {
						copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
						File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
						paramsToShare.setImagePath(file.getAbsolutePath());
					} else if (imgUrl == null) {
						copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
						File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
						paramsToShare.setImagePath(file.getAbsolutePath());
					} else if (source.equals("10") || imgUrl == null) {
						copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
						File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
						paramsToShare.setImagePath(file.getAbsolutePath());
					} else {
						if (imgUrl != null && !imgUrl.equals("")) {
							paramsToShare.setImageUrl(imgUrl);
						} else {
							copyIcon(context, R.drawable.ic_launcher, Const.SP_APP_ICON);
							File file = MediaFileManager.makeFile(context, "0", Const.SP_APP_ICON);
							paramsToShare.setImagePath(file.getAbsolutePath());
						}
					}
					// For the four platform names checked here the link gets key, type and comid
					// appended; sUrl "…?a=2&skey=X" becomes
					// "…?a=2&skey=X&key=K&type=<platform>_share&comid=B10001". Joining with '&'
					// works because the parsing above requires sUrl to have a query. Other
					// platforms keep the dialog-level sUrl.
					if ("QZone".equals(platform.getName())) {
						platName = platform.getName();
						shareUrls = sUrl + "&key="
								+ app.sp.getString(Const.SP_KEY_KEY, null)
								+ "&type=" + platform.getName() + "_share&comid="
								+ Const.COMID;
						paramsToShare.setTitleUrl(shareUrls);
						paramsToShare.setUrl(shareUrls);
						paramsToShare.setSiteUrl(shareUrls);
						paramsToShare.setComment("用起来真不错");
					} else if ("QQ".equals(platform.getName())) {
						platName = platform.getName();
						shareUrls = sUrl + "&key="
								+ app.sp.getString(Const.SP_KEY_KEY, null)
								+ "&type=" + platform.getName() + "_share&comid="
								+ Const.COMID;
						System.out.println("shareUrls====" + shareUrls);
						paramsToShare.setTitleUrl(shareUrls);
						paramsToShare.setUrl(shareUrls);
						paramsToShare.setSiteUrl(shareUrls);
					} else if ("Wechat".equals(platform.getName())) {
						platName = platform.getName();
						shareUrls = sUrl + "&key=" + app.sp.getString(Const.SP_KEY_KEY, null) + "&type=" + platform.getName() + "_share&comid=" + Const.COMID;
						paramsToShare.setUrl(shareUrls);
						paramsToShare.setShareType(4);
					} else if ("WechatMoments".equals(platform.getName())) {
						platName = platform.getName();
						shareUrls = sUrl + "&key=" + app.sp.getString(Const.SP_KEY_KEY, null) + "&type=" + platform.getName() + "_share&comid=" + Const.COMID;
						paramsToShare.setTitle(title);
						paramsToShare.setUrl(shareUrls);
						paramsToShare.setShareType(4);

					}

				}

			});
		}
		// The dialog returns immediately; results arrive later through the listener above.
		oks.show(context);
	}

	/**
	 * create pic path
	 */
	public static void copyIcon(Context context, int rawId, String path) {
		// Copies a raw resource into MediaFileManager storage under the given name unless that
		// file already exists, so a changed drawable keeps its old copy until the file is removed.
		// Read or write failures are only printed.
		if (MediaFileManager.fileExists(context, "0", path)) {
			return;
		}
		InputStream is = context.getResources().openRawResource(rawId);

		byte[] b;
		try {
			b = new byte[is.available()];
			is.read(b);
			MediaFileManager.writeFile(context, "0", path, b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the share report as form fields device_type, token and jsonText. jsonText is a JSON
	 * string holding source, keycode (omitted when source is "1"), share_type (the platform name
	 * from the success message) and skey, which comes from the static field.
	 */
	private static void submitShare(Context context, MyApplication app, String source, String id, String share_type, String skeys) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", DEVICE_TYPE);
		map.put("token", app.sp.getString(Const.SP_KEY_TOKEN, null));
		JSONObject text = new JSONObject();
		try {
			text.put("source", source);
			if (!source.equals("1")) {
				text.put("keycode", id);
			}
			text.put("share_type", share_type);
			text.put("skey",skey);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
        //把JSONObject参数放入jsonText中
        map.put("jsonText", text.toString());

		// The request goes to SERVER_HOST + COMID + API_URL_SHARE and is queued through
		// RequestManager with the tag "getCode".
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, SERVER_HOST + COMID + API_URL_SHARE, map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only code "0" clears platName and skey; other codes, a missing code field
					// (caught below) and network errors leave both in place.
					if (response.getString("code").equals("0")) {
						platName = "";
						skey = "";
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("submitShare", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}), "getCode");
	}

	/**
	 * Acts on share results posted by the showShare listener, using the context, app, source and
	 * id stored by the most recent showShare call.
	 */
	static Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					showToast(contexts, "分享失败");
				}
				break;
				case 1: {
					showToast(contexts, "分享成功");
					// Reports sources, which may have been taken from the link: for the query
					// "a=1&s=20008_x" the report carries source "20008" whatever source argument
					// was passed.
					submitShare(contexts, apps, sources, ids, (String) msg.obj, skey);
				}
				break;
				case 2: {
					showToast(contexts, "取消分享");
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Reads a whole asset as a UTF-8 string; any failure is printed and yields "", so callers
	 * cannot tell a missing asset from an empty one.
	 */
	public static String getFromAssets(Context ctx, String fileName) {
		String result = "";
		try {
			InputStream in = ctx.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int length = in.available();
			// 创建byte数组
			byte[] buffer = new byte[length];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decodes a raw resource with RGB_565 (2 bytes per pixel, no alpha channel), so transparent
	 * areas are not kept, and wraps the bitmap in a BitmapDrawable; a failed decode gives a
	 * drawable around a null bitmap.
	 */
	public static Drawable getDrawble(Context context, int resId) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is;
		Bitmap bitmap = null;
		try {
			is = context.getResources().openRawResource(resId);
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
		return bitmapDrawable;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	* @param context
	* @param resId
	* @return
	*/
	public static Bitmap readBitMap(Context context, int resId){
		// Same low-memory decode options as getDrawble, but returns the bitmap itself, which is
		// null when the resource cannot be decoded.
		BitmapFactory.Options opt=new BitmapFactory.Options();
		opt.inPreferredConfig=Bitmap.Config.RGB_565;
		opt.inPurgeable=true;
		opt.inInputShareable=true;
		//获取资源图片
		InputStream is=context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is,null,opt);
	}

	/**
	 * Depth-first search that returns the first DatePicker in child order, going into a nested
	 * group before checking later siblings; a null group or no match gives null.
	 */
	public static DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}
	/**
	 * Takes a representative frame from the video at url with MediaMetadataRetriever; an invalid
	 * or unreadable source is caught and leaves the result null.
	 */
	public static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				retriever.setDataSource(url, new HashMap());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// Release runs whether or not extraction succeeded, and its exceptions are
				// swallowed so that they cannot replace the returned frame.
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/**
	 *  生成去掉横线的随机uuid
	 *
	 * @return  uuid对应的字符串
	 */
	private static String getMyUUID(){
		// The 36-character UUID text minus its 4 hyphens leaves 32 hex characters.
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString().replace("-","");
		Log.d("debug", "----->UUID" + uuid);
		return  uniqueId;
	}
	
	/**
	 * replaceAccessTokenReg:(替换url上的token). <br/> 
	 * @param url
	 * @param name
	 * @param accessToken
	 * @return 
	 */
	public static String replaceAccessTokenReg(String url, String name, String accessToken){
        // Replaces each name=value pair with name=accessToken by regex, so url "a?t=1&x=2" with
        // name "t" and token "9" becomes "a?t=9&x=2". A blank url or token, or a url without such
        // a pair, is returned unchanged.
        if(StringUtils.isNotBlank(url) && StringUtils.isNotBlank(accessToken)){
            return url.replaceAll("(" + name + "=[^&]*)",name + "=" + accessToken);
        } else {
        	return url;
        }
    }
	
	/**
	 * getUrlParamsByMap:(把map内容合并成&拼接的字符串). <br/> 
	 * @param map
	 * @param isSort
	 * @return 
	 */
	public static String getUrlParamsByMap(Map<String,Object> map,boolean isSort){
        // Joins entries as key=value separated by '&', calling toString on each value without
        // encoding, so a null value throws NullPointerException. With isSort true keys follow
        // String order, so {b=2, a=1} gives "a=1&b=2"; otherwise they follow the map's iteration
        // order. A null map gives "".
        if(map != null){
        	StringBuffer sb = new StringBuffer();
            List<String> keys = new ArrayList<String>(map.keySet());
            if(isSort){
            	Collections.sort(keys);
            }
            for(int i = 0 ; i < keys.size() ; i++){
                String key = keys.get(i);
                String value = map.get(key).toString();
                sb.append(key + "=" + value);
                sb.append("&");
            }
            String s = sb.toString();
            // Strips the one trailing '&' the loop leaves; an empty map yields "" and skips this
            // step.
            if(s.endsWith("&")){
                s = s.substring(0,s.lastIndexOf("&"));
            }
            return s;
        } else {
        	return "";
        }
    }
}
