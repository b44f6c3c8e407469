/*
 * Keeps the app's configuration in the shared preferences reachable through the application object
 * in step with a server, retrying once a minute on a background thread. Each round posts the
 * markers stored for several config keys; the reply's config_list entries are written back into
 * preferences and may start extra threads that fetch the ad image and plugin icons into files.
 * When the request fails, configs() applies nearly the same parsing to a config.json read from
 * assets. Most entries carry a "value" marker and are rewritten only when it differs from the
 * stored one. The polling stops, and the service stops itself, once the ad and three icon sets
 * report downloaded.
 */
package hk.m4s.pro.carman.main;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service, not a bound one: onBind returns null, and onStartCommand asks the system to
 * restart it after it is killed. All of its state lives in preferences and in the shared isRunning
 * flag.
 */
public class UpdateConfigService extends Service{

    /**
     * True while the polling loop should keep going. It is set by the polling thread itself and
     * cleared by onDestroy or by a handler once every download flag is true. onStartCommand reads
     * it so that a repeat start does not begin a second loop.
     */
    private boolean isRunning;
    /**
     * Application object whose sp field is the preferences store that every read and write in this
     * class goes through. It is assigned in onCreate, so it is null until the service has been
     * created.
     */
    public MyApplication app;
    @Override
    public void onCreate(){
        super.onCreate();
        // The cast throws ClassCastException if the running Application is not a MyApplication.
        app = (MyApplication)this.getApplication();
        Log.e("UpdateConfigService","service onCreate()");
    }

    /**
     * Starts one thread that repeats a single round until isRunning is cleared. Each round checks
     * that preferences are reachable, builds the form parameters, enqueues a POST and then sleeps
     * a minute. Enqueueing does not wait for the reply, so the listeners below run later, when the
     * queue delivers the result. They may run after the thread has already begun sleeping.
     */
    private void getConfig(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is raised inside the new thread, not before start(), so it only reads
                // true once the thread is actually running.
                isRunning = true;
                while(isRunning){
                    // Nothing can be sent or stored without the preferences, so the service stops
                    // itself and the loop is left immediately instead of sleeping.
                    if(app == null || app.sp == null){
                        stopSelf();
                        break;
                    }
                    Log.e("UpdateConfigService","service running");
                    try {
                        // Form parameters of the POST: a fixed device_type plus one jsonText field
                        // that holds the whole payload.
                        Map<String, String> config = new HashMap<>();
                        config.put("device_type", "20");
                        // For keys whose marker is kept in preferences, this sends the stored
                        // marker, or "0" when none is saved. Version is the exception: it defaults
                        // to "4.2.0". The remaining keys, including web_url and channel, always
                        // send "0". Both repair keys send the same stored repair_parts_value.
                        JSONObject jsonObject = new JSONObject()
                                .put("version",app.sp.getString("config_ver_name","4.2.0"))
                                .put("loading",app.sp.getString("config_ad_value","0"))
                                .put("channel","0")
                                .put("M4S_HomePageView","0")
                                .put("company_tel",app.sp.getString("tels_value","0"))
                                .put("M4S_UserManagerView","0")
                                .put("sos_tel",app.sp.getString("config_sos_value","0"))
                                .put("M4S_RepairFileView",app.sp.getString("repair_parts_value","0"))
                                .put("M4S_RepairTwoView",app.sp.getString("repair_parts_value","0"))
                                .put("share_content",app.sp.getString("config_share_value","0"))
                                .put("web_url","0")
                                .put("M4S_PersonOrderView","0")
                                .put("M4S_NewCarView","0")
                                .put("M4S_InsuranceRentView","0")
                                .put("M4S_PushSetView","0")
                                .put("M4S_EvaluateView","0")
                                .put("M4S_ComplainView","0")
                                .put("M4S_StoresTwoView","0")
                                .put("M4S_CarBusiness","0");
                        // The payload travels as one serialized string inside the form, not as a
                        // JSON body.
                        config.put("jsonText",jsonObject.toString());
                        Log.e("请求配置文件参数：",config.toString());
                        // The reply is delivered as a JSONObject to the first listener. Transport
                        // or parse failures go to the error listener instead.
                        CustomRequest request = new CustomRequest(Request.Method.POST, "https://interface.config.example:20008/server/B10001/system/getConfig",
                                config, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject object) {
                                try {
                                    String code = object.getString("code");
                                    if(code.equals("0")){
                                        JSONObject data = object.getJSONObject("data");
                                        // Each config_list entry is expected to hold a key, a
                                        // value marker and a data object. Entries are matched by
                                        // key in the chain below, and unknown keys are ignored.
                                        JSONArray configList = data.getJSONArray("config_list");
                                        for(int i=0,len=configList.length();i<len;i++){
                                            final JSONObject obj = configList.getJSONObject(i);
                                            // An entry without a key is skipped instead of
                                            // throwing, so the remaining entries are still
                                            // applied.
                                            if(!obj.has("key")){
                                                Log.e("配置文件缺少key参数：",obj.toString());
                                                continue;
                                            }

                                            if(obj.getString("key").equals("version")){
                                                Log.e("版本",obj.toString());
                                                // The stored name defaults to "4.2.0". So if the
                                                // server reports "4.2.0" and nothing was ever
                                                // stored, no write happens and config_ver_url stays
                                                // unset. A different value stores both the name and
                                                // data.download_url in one apply.
                                                if(!app.sp.getString("config_ver_name","4.2.0").equals(obj.getString("value"))){
                                                   app.sp.edit()
                                                            .putString("config_ver_name",obj.getString("value"))
                                                            .putString("config_ver_url",obj.getJSONObject("data").getString("download_url"))
                                                            .apply();
                                                }
                                            }else if(obj.getString("key").equals("share_content")){
                                                Log.e("分享文本",obj.toString());
                                                // The marker and the share text are written
                                                // together, so the marker never runs ahead of the
                                                // content it stands for.
                                                if(!app.sp.getString("config_share_value","0").equals(obj.getString("value"))){
                                                    app.sp.edit()
                                                            .putString("config_share_value",obj.getString("value"))
                                                            .putString("config_share_content",obj.getJSONObject("data").getString("share_content"))
                                                            .apply();
                                                }
                                            }else if(obj.getString("key").equals("sos_tel")){
                                                Log.e("sos电话",obj.toString());
                                                // Same pattern as above: the new marker and data.tel
                                                // are stored in one edit only when the marker
                                                // changed.
                                                if(!app.sp.getString("config_sos_value","0").equals(obj.getString("value"))){
                                                    app.sp.edit()
                                                            .putString("config_sos_value",obj.getString("value"))
                                                            .putString("config_sos_tel",obj.getJSONObject("data").getString("tel"))
                                                            .apply();
                                                }
                                            }else if(obj.getString("key").equals("loading")){
                                                Log.e("广告",obj.toString());
                                                // The ad counts as ready only when the marker is
                                                // unchanged and ad.png is still on disk. In that
                                                // case isAdDownloaded is set true at once. If the
                                                // marker changed or the file is gone, it is fetched
                                                // again.
                                                if(app.sp.getString("config_ad_value","0").equals(obj.getString("value"))
                                                        && MediaFileManager.fileExists(UpdateConfigService.this,"0","ad.png")){
                                                    app.sp.edit().putBoolean("isAdDownloaded",true).apply();
                                                }else{
                                                    // Without data.image_url nothing is fetched and
                                                    // isAdDownloaded is left as it was, so the stop
                                                    // check further down depends on its earlier value.
                                                    if(obj.getJSONObject("data").has("image_url")){
                                                        // downloadFile returns the bytes directly from the
                                                        // call, so it runs on its own thread instead of the
                                                        // thread that handles the reply. This thread
                                                        // captures the final obj from the loop.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("广告图片","开始下载广告图片");
                                                                byte[] b = null;
                                                                try {
                                                                    // A JSONException while reading image_url leaves b
                                                                    // null, which is then handled as a failed download.
                                                                    b = MediaFileManager.downloadFile(obj.getJSONObject("data").getString("image_url"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // When no bytes came back, nothing is written and
                                                                // config_ad_value keeps its old value. The marker
                                                                // then still differs on the next reply, so the
                                                                // download is tried again.
                                                                if(b != null) {
                                                                    MediaFileManager.writeFile(UpdateConfigService.this,"0","ad.png",b);
                                                                    try {
                                                                        // The marker and the ready flag are saved only after
                                                                        // the file has been written. A crash before this
                                                                        // point makes the next round fetch the image again.
                                                                        app.sp.edit().putString("config_ad_value",obj.getString("value"))
                                                                                .putBoolean("isAdDownloaded",true).apply();
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }else if(obj.getString("key").equals("company_tel")){
                                                Log.e("电话",obj.toString());
                                                // Only a changed marker rebuilds the stored phone
                                                // list.
                                                if(!app.sp.getString("tels_value","0").equals(obj.getString("value"))){
                                                    // org.json's getJSONArray throws when tel_list is
                                                    // missing rather than returning null. That exception
                                                    // ends handling of this whole reply.
                                                    JSONArray array = obj.getJSONObject("data").getJSONArray("tel_list");
                                                    // An empty list stores nothing, including the
                                                    // marker, so the same entry is checked again on the
                                                    // next reply.
                                                    if(array != null && array.length()>0) {
                                                        // Pairs are joined as "title：tel" with a full-width
                                                        // colon and separated by commas. For example,
                                                        // [{title:A,tel:1},{title:B,tel:2}] gives "A：1,B：2".
                                                        // The first pair is built outside the loop so no
                                                        // leading comma appears.
                                                        String tels = array.getJSONObject(0).getString("title") + "："
                                                                + array.getJSONObject(0).getString("tel");
                                                        for(int j=1;j<array.length();j++){
                                                            tels += ("," + array.getJSONObject(j).getString("title") + "："
                                                                    + array.getJSONObject(j).getString("tel"));
                                                        }
                                                        app.sp.edit().putString("tels_value",obj.getString("value"))
                                                                .putString("tels",tels)
                                                                .apply();
                                                    }
                                                }
                                            }else if(obj.getString("key").equals("M4S_RepairFileView")){
                                                Log.e("汽车配件",obj.toString());
                                                // The same repair_parts_value marker is also what
                                                // the request sends for both repair views.
                                                if(!app.sp.getString("repair_parts_value","0").equals(obj.getString("value"))){
                                                    JSONArray dataArray = obj.getJSONObject("data").getJSONArray("repaire_list");
                                                    // One editor collects every item's logo and name.
                                                    // The commit inside the loop writes what has been
                                                    // collected so far synchronously on each pass. The
                                                    // marker and the raw data are added to the same
                                                    // editor at the end.
                                                    SharedPreferences.Editor editor = app.sp.edit();
                                                    for(int j=0;j < dataArray.length();j++){
                                                        JSONObject dataObject = dataArray.getJSONObject(j);
                                                        // Keys are built from item_id. For example, item_id
                                                        // 7 gives repair_parts7logo and repair_parts7name.
                                                        // Items that are absent from a new list keep
                                                        // whatever keys they wrote earlier.
                                                        editor.putString("repair_parts" + dataObject.getString("item_id") + "logo",dataObject.getString("item_logo"))
                                                                .putString("repair_parts" + dataObject.getString("item_id") + "name",dataObject.getString("item_name"))
                                                                .commit();
                                                    }
                                                    // The whole data object is also kept as a JSON
                                                    // string under repair_parts, next to the marker.
                                                    editor.putString("repair_parts_value",obj.getString("value"))
                                                            .putString("repair_parts",obj.getJSONObject("data").toString())
                                                            .apply();
                                                }
                                            }else if(obj.getString("key").equals("web_url")){
                                                Log.e("各种网址",obj.toString());
                                                // Compared against web_urls_value, although the
                                                // request always sends "0" for this key.
                                                if(!app.sp.getString("web_urls_value","0").equals(obj.getString("value"))){
                                                    // Each known link key that is present copies title,
                                                    // url, top and bottom from its custom_param into
                                                    // <key>_title, <key>_url and so on. For example,
                                                    // agreement_url fills agreement_url_title. Link keys
                                                    // that are missing keep their earlier stored values.
                                                    JSONObject dataObject = obj.getJSONObject("data");
                                                    if(dataObject.has("agreement_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("agreement_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("agreement_url_title",urlObj.getString("titlename"))
                                                                .putString("agreement_url_url",urlObj.getString("url"))
                                                                .putString("agreement_url_top",urlObj.getString("top"))
                                                                .putString("agreement_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("car_knowledge_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("car_knowledge_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("car_knowledge_url_title",urlObj.getString("titlename"))
                                                                .putString("car_knowledge_url_url",urlObj.getString("url"))
                                                                .putString("car_knowledge_url_top",urlObj.getString("top"))
                                                                .putString("car_knowledge_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("car_news_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("car_news_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("car_news_url_title",urlObj.getString("titlename"))
                                                                .putString("car_news_url_url",urlObj.getString("url"))
                                                                .putString("car_news_url_top",urlObj.getString("top"))
                                                                .putString("car_news_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("day_luck_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("day_luck_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("day_luck_url_title",urlObj.getString("titlename"))
                                                                .putString("day_luck_url_url",urlObj.getString("url"))
                                                                .putString("day_luck_url_top",urlObj.getString("top"))
                                                                .putString("day_luck_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("card_share_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("card_share_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("card_share_url_title",urlObj.getString("titlename"))
                                                                .putString("card_share_url_url",urlObj.getString("url"))
                                                                .putString("card_share_url_top",urlObj.getString("top"))
                                                                .putString("card_share_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("score_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("score_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("score_url_title",urlObj.getString("titlename"))
                                                                .putString("score_url_url",urlObj.getString("url"))
                                                                .putString("score_url_top",urlObj.getString("top"))
                                                                .putString("score_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("member_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("member_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("member_url_title",urlObj.getString("titlename"))
                                                                .putString("member_url_url",urlObj.getString("url"))
                                                                .putString("member_url_top",urlObj.getString("top"))
                                                                .putString("member_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }
                                                    if(dataObject.has("user_guide_url")){
                                                        JSONObject urlObj = dataObject.getJSONObject("user_guide_url").getJSONObject("custom_param");
                                                        app.sp.edit().putString("user_guide_url_title",urlObj.getString("titlename"))
                                                                .putString("user_guide_url_url",urlObj.getString("url"))
                                                                .putString("user_guide_url_top",urlObj.getString("top"))
                                                                .putString("user_guide_url_bottom",urlObj.getString("bottom"))
                                                                .apply();
                                                    }

                                                    // The marker is saved last. If any getString above
                                                    // throws, the marker stays old and every link is
                                                    // rewritten on the next reply.
                                                    app.sp.edit().putString("web_urls_value",obj.getString("value")).apply();
                                                }
                                            }else if(obj.getString("key").equals("channel")){
                                                // Unlike the keyed entries above, labels, the
                                                // WebView parameters and the name list are rewritten
                                                // on every reply. Only icon deletion depends on
                                                // config_channel_value.
                                                Log.e("插件",obj.toString());
                                                JSONArray channelList = obj.getJSONObject("data").getJSONArray("channel_list");
                                                // Plugin names are joined with "-". For example,
                                                // plugins A then M4S_WebView give "A-M4S_WebView".
                                                // For an empty list it stays null, and putString
                                                // with null removes channel_names.
                                                String channelNames = null;
                                                for(int j=0,len1=channelList.length();j<len1;j++){
                                                    JSONObject channel = channelList.getJSONObject(j);
                                                    String channelName = channel.getString("plugin_name");
                                                    if(j==0){
                                                        channelNames = channelName;
                                                    }else {
                                                        channelNames = channelNames + "-" + channelName;
                                                    }
                                                    // Web plugins also store their custom_param under
                                                    // M4S_WebView plus the list position, for example
                                                    // M4S_WebView2_url. This way several web entries in
                                                    // one list do not overwrite each other.
                                                    if(channelName.equals("M4S_WebView")){
                                                        JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                        app.sp.edit().putString("M4S_WebView" + j + "_title",aboutDetail.getString("titlename"))
                                                                .putString("M4S_WebView" + j + "_url",aboutDetail.getString("url"))
                                                                .putString("M4S_WebView" + j + "_top",aboutDetail.getString("top"))
                                                                .putString("M4S_WebView" + j + "_bottom",aboutDetail.getString("bottom"))
                                                                .apply();
                                                    }
                                                    // Plugin name plus position, for example "A0". It
                                                    // names the label key, the icon file and the
                                                    // download flag, so the same plugin at two positions
                                                    // gets separate entries.
                                                    final String name = channelName + j;
                                                    app.sp.edit().putString(name + "_label",channel.getString("title")).apply();

                                                    // A changed marker deletes the old icon at every
                                                    // position, so the check below fetches a fresh one.
                                                    // The marker is saved only at the last index, after
                                                    // all icons have been deleted. For an empty list the
                                                    // loop never runs and the marker is never saved.
                                                    if(!app.sp.getString("config_channel_value","0").equals(obj.getString("value"))){
                                                        MediaFileManager.delete(UpdateConfigService.this,"0",name + "_icon.png");
                                                        if(j == len1-1){
                                                            app.sp.edit().putString("config_channel_value",obj.getString("value")).apply();
                                                        }
                                                    }

                                                    // The flag is set false before the download starts
                                                    // and true only after the file is written. Until
                                                    // then it reports the icon as pending.
                                                    if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_icon.png")) {
                                                        app.sp.edit().putBoolean(name + "_icon_download",false).apply();
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                byte[] b = null;
                                                                try {
                                                                    // channel is a loop local that is effectively final,
                                                                    // so the thread can read icon@3x from it after the
                                                                    // loop has moved on.
                                                                    b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                // A failed download leaves the flag false and no
                                                                // file on disk. The next reply therefore finds the
                                                                // file missing and tries again.
                                                                if (b != null) {
                                                                    MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_icon.png", b);
                                                                    app.sp.edit().putBoolean(name + "_icon_download",true).apply();
                                                                }
                                                            }
                                                        }).start();
                                                    }else{
                                                        // An icon that is already on disk counts as
                                                        // downloaded without fetching anything.
                                                        app.sp.edit().putBoolean(name + "_icon_download",true).apply();
                                                    }
                                                }

                                                // Saved only after every position has been handled.
                                                // An exception midway leaves the previous list of
                                                // names in place.
                                                app.sp.edit().putString("channel_names",channelNames).apply();
                                            }else if(obj.getString("key").equals("M4S_HomePageView")){
                                                // Handles two lists with separate key suffixes,
                                                // markers and name lists: middle_list uses _home and
                                                // bottom_list uses _home1. Only the bottom list
                                                // stores WebView parameters.
                                                Log.e("轮生活插件",obj.toString());
                                                // Per-position label, icon deletion on a changed
                                                // marker, and icon download follow the same steps as
                                                // the channel entry, using the _home suffix.
                                                final JSONArray channelList = obj.getJSONObject("data").getJSONArray("middle_list");
                                                String channelNames = null;
                                                for(int j=0,len1=channelList.length();j<len1;j++){
                                                    JSONObject channel = channelList.getJSONObject(j);
                                                    String channelName = channel.getString("plugin_name");
                                                    if(j==0){
                                                        channelNames = channelName;
                                                    }else {
                                                        channelNames = channelNames + "-" + channelName;
                                                    }
                                                    final String name = channelName + j;
                                                    app.sp.edit().putString(name + "_home_label",channel.getString("title")).apply();

                                                    if(!app.sp.getString("config_home_channel_value","0").equals(obj.getString("value"))){
                                                        MediaFileManager.delete(UpdateConfigService.this,"0",name + "_home_icon.png");
                                                        if(j == len1-1){
                                                            app.sp.edit().putString("config_home_channel_value",obj.getString("value")).apply();
                                                        }
                                                    }

                                                    if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_home_icon.png")) {
                                                        app.sp.edit().putBoolean(name + "_home_icon_download",false).apply();
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                byte[] b = null;
                                                                try {
                                                                    b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (b != null) {
                                                                    MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home_icon.png", b);
                                                                    app.sp.edit().putBoolean(name + "_home_icon_download",true).apply();
                                                                }
                                                            }
                                                        }).start();
                                                    }else{
                                                        app.sp.edit().putBoolean(name + "_home_icon_download",true).apply();
                                                    }
                                                }
                                                // An empty middle_list leaves channelNames null,
                                                // which removes home_channel_names.
                                                app.sp.edit().putString("home_channel_names",channelNames).apply();

                                                // The bottom list follows the same steps again, this
                                                // time with the _home1 suffix and the
                                                // config_home1_channel_value marker.
                                                JSONArray channelList2 = obj.getJSONObject("data").getJSONArray("bottom_list");
                                                String channelNames2 = null;
                                                for(int j=0,len1=channelList2.length();j<len1;j++){
                                                    JSONObject channel = channelList2.getJSONObject(j);
                                                    // Logs each bottom entry, tagged with its position.
                                                    Log.e(j+"",channel.toString());
                                                    String channelName = channel.getString("plugin_name");
                                                    if(j==0){
                                                        channelNames2 = channelName;
                                                    }else {
                                                        channelNames2 = channelNames2 + "-" + channelName;
                                                    }
                                                    if(channelName.equals("M4S_WebView")){
                                                        JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                        // Unlike the channel entry, a missing top falls back
                                                        // to "1" here. bottom is still required and throws
                                                        // if it is absent.
                                                        app.sp.edit().putString(channelName  + j + "_home1_title",aboutDetail.getString("titlename"))
                                                                .putString(channelName  + j + "_home1_url",aboutDetail.getString("url"))
                                                                .putString(channelName  + j + "_home1_top",aboutDetail.has("top")?aboutDetail.getString("top"):"1")
                                                                .putString(channelName  + j + "_home1_bottom",aboutDetail.getString("bottom"))
                                                                .apply();
                                                    }
                                                    final String name = channelName + j;
                                                    app.sp.edit().putString(name + "_home1_label",channel.getString("title")).apply();

                                                    if(!app.sp.getString("config_home1_channel_value","0").equals(obj.getString("value"))){
                                                        MediaFileManager.delete(UpdateConfigService.this,"0",name + "_home1_icon.png");
                                                        if(j == len1-1){
                                                            app.sp.edit().putString("config_home1_channel_value",obj.getString("value")).apply();
                                                        }
                                                    }

                                                    if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_home1_icon.png")) {
                                                        app.sp.edit().putBoolean(name + "_home1_icon_download",false).apply();
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                byte[] b = null;
                                                                try {
                                                                    b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (b != null) {
                                                                    MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home1_icon.png", b);
                                                                    app.sp.edit().putBoolean(name + "_home1_icon_download",true).apply();
                                                                }
                                                            }
                                                        }).start();
                                                    }else{
                                                        app.sp.edit().putBoolean(name + "_home1_icon_download",true).apply();
                                                    }
                                                }
                                                // Names for the bottom list are kept apart from the
                                                // middle list under home1_channel_names.
                                                app.sp.edit().putString("home1_channel_names",channelNames2).apply();

                                            }else if(obj.getString("key").equals("M4S_CarBusiness")){
                                                // Same per-position steps as the bottom list, with
                                                // the _car suffix and the config_car_channel_value
                                                // marker. The final stop check below does not look
                                                // at these icons.
                                                Log.e("车业务插件信息",obj.toString());
                                                JSONArray channelList = obj.getJSONObject("data").getJSONArray("function_list");
                                                String channelNames = null;
                                                for(int j=0,len1=channelList.length();j<len1;j++){
                                                    JSONObject channel = channelList.getJSONObject(j);
                                                    String channelName = channel.getString("plugin_name");
                                                    if(j==0){
                                                        channelNames = channelName;
                                                    }else {
                                                        channelNames = channelNames + "-" + channelName;
                                                    }
                                                    if(channelName.equals("M4S_WebView")){
                                                        JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                                        app.sp.edit().putString(channelName  + j + "_car_title",aboutDetail.getString("titlename"))
                                                                .putString(channelName  + j + "_car_url",aboutDetail.getString("url"))
                                                                .putString(channelName  + j + "_car_top",aboutDetail.has("top")?aboutDetail.getString("top"):"1")
                                                                .putString(channelName  + j + "_car_bottom",aboutDetail.getString("bottom"))
                                                                .apply();
                                                    }
                                                    final String name = channelName + j;
                                                    app.sp.edit().putString(name + "_car_label",channel.getString("title")).apply();

                                                    if(!app.sp.getString("config_car_channel_value","0").equals(obj.getString("value"))){
                                                        MediaFileManager.delete(UpdateConfigService.this,"0",name + "_car_icon.png");
                                                        if(j == len1-1){
                                                            app.sp.edit().putString("config_car_channel_value",obj.getString("value")).apply();
                                                        }
                                                    }

                                                    if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_car_icon.png")) {
                                                        app.sp.edit().putBoolean(name + "_car_icon_download",false).apply();
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Log.e("插件图标", "开始下载" + name + "插件图标");
                                                                byte[] b = null;
                                                                try {
                                                                    b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (b != null) {
                                                                    MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_car_icon.png", b);
                                                                    app.sp.edit().putBoolean(name + "_car_icon_download",true).apply();
                                                                }
                                                            }
                                                        }).start();
                                                    }else{
                                                        app.sp.edit().putBoolean(name + "_car_icon_download",true).apply();
                                                    }
                                                }
                                                // An empty function_list stores null here, which
                                                // removes car_channel_names.
                                                app.sp.edit().putString("car_channel_names",channelNames).apply();

                                            }else if(obj.getString("key").equals("M4S_UserManagerView")){
                                                // Written on every reply with no marker check. Each
                                                // item of personal_list becomes a
                                                // "title,type,plugin_name" triple, and the triples
                                                // are joined by ";". An empty plugin_name is stored
                                                // as the literal text "null". For example, A/1/""
                                                // followed by B/2/P gives "A,1,null;B,2,P".
                                                Log.e("个人中心插件信息",obj.toString());
                                                JSONArray list = obj.getJSONObject("data").getJSONArray("personal_list");
                                                // Item 0 is read before the loop so the string
                                                // starts without a separator. For an empty list this
                                                // throws and ends handling of the rest of the reply.
                                                JSONObject object1 = list.getJSONObject(0);
                                                String values = object1.getString("title") + "," + object1.getString("type") + "," + (object1.getString("plugin_name").equals("") ? "null" : object1.getString("plugin_name"));
                                                for(int j=1,len1 = list.length();j< len1;j++){
                                                    object1 = list.getJSONObject(j);
                                                    String plugin_name = "";
                                                    if(object1.getString("plugin_name") == null || object1.getString("plugin_name").equals("")){
                                                        plugin_name = "null";
                                                    }else {
                                                        plugin_name = object1.getString("plugin_name");
                                                    }
                                                    values +=  ";" + object1.getString("title") + "," + object1.getString("type") + "," + plugin_name;
                                                }
                                                app.sp.edit().putString("user_items",values).apply();
                                            }

                                        }

                                        // Runs after every entry has been handled. The downloads
                                        // run on other threads, so their flags are often still
                                        // false here. The next minute's round checks again, and
                                        // only when the ad flag and all three icon helpers pass
                                        // does polling stop.
                                        if(Const.channelIconsDowned(app.sp) && Const.homeChannelIconsDowned(app.sp) && Const.home1ChannelIconsDowned(app.sp) && app.sp.getBoolean("isAdDownloaded",false)){
                                            // Clearing the flag lets the polling thread leave its
                                            // loop the next time it checks, which is after its
                                            // current sleep.
                                            isRunning = false;
                                            stopSelf();
                                        }

                        }else{
                                        Log.e("配置文件返回错误：",object.getString("info"));
                                    }
                                } catch (JSONException e) {
                                    // A parse failure drops the rest of this reply. The polling
                                    // thread still sends again after its sleep.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any transport or server failure falls back to the bundled
                                // config.json. Because of this the stored values are re-applied
                                // from assets on every failed round.
                                configs();
                            }
                        });
                        // Enqueueing returns immediately; the listeners above receive the result
                        // later.
                        RequestManager.getRequestQueue().add(request);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        // Sleeps 60000 ms, so there is one request per minute. The flag cleared by
                        // a reply or by onDestroy is only noticed after this sleep.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        isRunning = false;
        Log.e("UpdateConfigService","service onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.e("UpdateConfigService","service onStartCommand()");
        if(!isRunning) {
            getConfig();
        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    /**
     * Applies the bundled config.json in much the same way as the network reply, on the calling
     * thread, which is the error listener's. It differs from the reply handler in three ways: the
     * version check adds a null guard, the car entry stores only labels and names (no WebView
     * parameters, icons or marker), and nothing is sent anywhere.
     */
    public void configs(){
        // A null or empty asset skips everything, including the stop check.
        String response = Const.getFromAssets(UpdateConfigService.this,"config.json");
        JSONObject object = null;
        if(response != null && !"".equals(response)) {
            try {
                object = new JSONObject(response);
                // Only a file whose code is "0" is applied.
                if(object != null && object.getString("code").equals("0")){
                    JSONObject data = object.getJSONObject("data");
                    JSONArray configList = data.getJSONArray("config_list");
                    // Entries are matched by key as in the reply handler. Unknown keys are
                    // ignored, and entries without a key are skipped.
                    for(int i=0,len=configList.length();i<len;i++){
                        final JSONObject obj = configList.getJSONObject(i);
                        if(!obj.has("key")){
                            Log.e("配置文件缺少key参数：",obj.toString());
                            continue;
                        }

                        if(obj.getString("key").equals("version")){
                            Log.e("版本",obj.toString());
                            // Compares the stored name, defaulting to "4.2.0", with the file's
                            // value. Both the name and download_url are written only when they
                            // differ.
                            if(app.sp.getString("config_ver_name","4.2.0") != null
                                    && !app.sp.getString("config_ver_name","4.2.0").equals(obj.getString("value"))){
                                app.sp.edit().putString("config_ver_name",obj.getString("value"))
                                        .putString("config_ver_url",obj.getJSONObject("data").getString("download_url"))
                                        .apply();
                            }
                        }else if(obj.getString("key").equals("share_content")){
                            Log.e("分享文本",obj.toString());
                            // Writes the share marker and text together, only when the marker
                            // changed.
                            if(!app.sp.getString("config_share_value","0").equals(obj.getString("value"))){
                                app.sp.edit()
                                        .putString("config_share_value",obj.getString("value"))
                                        .putString("config_share_content",obj.getJSONObject("data").getString("share_content"))
                                        .apply();
                            }
                        }else if(obj.getString("key").equals("sos_tel")){
                            Log.e("sos电话",obj.toString());
                            // Writes the sos marker and phone together, only when the marker
                            // changed.
                            if(!app.sp.getString("config_sos_value","0").equals(obj.getString("value"))){
                                app.sp.edit()
                                        .putString("config_sos_value",obj.getString("value"))
                                        .putString("config_sos_tel",obj.getJSONObject("data").getString("tel"))
                                        .apply();
                            }
                        }else if(obj.getString("key").equals("loading")){
                            Log.e("广告",obj.toString());
                            // The ad is ready when the marker matches and ad.png exists; otherwise
                            // the image is fetched again if image_url is present.
                            if(app.sp.getString("config_ad_value","0").equals(obj.getString("value"))
                                    && MediaFileManager.fileExists(UpdateConfigService.this,"0", "ad.png")){
                                app.sp.edit().putBoolean("isAdDownloaded",true).apply();
                            }else{
                                if(obj.getJSONObject("data").has("image_url")){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("广告图片","开始下载广告图片");
                                            byte[] b = null;
                                            try {
                                                b = MediaFileManager.downloadFile(obj.getJSONObject("data").getString("image_url"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Failed downloads leave the marker old so a later
                                            // pass retries. On success, the marker and the flag
                                            // are saved after the file is written.
                                            if(b != null) {
                                                MediaFileManager.writeFile(UpdateConfigService.this,"0", "ad.png",b);
                                                try {
                                                    app.sp.edit().putString("config_ad_value",obj.getString("value"))
                                                            .putBoolean("isAdDownloaded",true).apply();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }else if(obj.getString("key").equals("company_tel")){
                            Log.e("电话",obj.toString());
                            // Rebuilds the "title：tel" list joined by commas only when the marker
                            // changed. An empty list stores nothing.
                            if(!app.sp.getString("tels_value","0").equals(obj.getString("value"))){
                                JSONArray array = obj.getJSONObject("data").getJSONArray("tel_list");
                                if(array != null && array.length()>0) {
                                    String tels = array.getJSONObject(0).getString("title") + "："
                                            + array.getJSONObject(0).getString("tel");
                                    for(int j=1;j<array.length();j++){
                                        tels += ("," + array.getJSONObject(j).getString("title") + "："
                                                + array.getJSONObject(j).getString("tel"));
                                    }
                                    app.sp.edit().putString("tels_value",obj.getString("value"))
                                            .putString("tels",tels)
                                            .apply();
                                }
                            }
                        }else if(obj.getString("key").equals("M4S_RepairFileView")){
                            Log.e("汽车配件",obj.toString());
                            // Stores per-item logo and name keys from item_id, then the marker and
                            // the raw data, when the marker changed.
                            if(!app.sp.getString("repair_parts_value","0").equals(obj.getString("value"))){
                                JSONArray dataArray = obj.getJSONObject("data").getJSONArray("repaire_list");
                                SharedPreferences.Editor editor = app.sp.edit();
                                for(int j=0;j < dataArray.length();j++){
                                    JSONObject dataObject = dataArray.getJSONObject(j);
                                    editor.putString("repair_parts" + dataObject.getString("item_id") + "logo",dataObject.getString("item_logo"))
                                            .putString("repair_parts" + dataObject.getString("item_id") + "name",dataObject.getString("item_name"))
                                            .commit();
                                }
                                editor.putString("repair_parts_value",obj.getString("value"))
                                        .putString("repair_parts",obj.getJSONObject("data").toString())
                                        .apply();
                            }
                        }else if(obj.getString("key").equals("web_url")){
                            Log.e("各种网址",obj.toString());
                            // Copies the custom_param of each present link key into its four keys,
                            // then saves the marker last.
                            if(!app.sp.getString("web_urls_value","0").equals(obj.getString("value"))){
                                JSONObject dataObject = obj.getJSONObject("data");
                                if(dataObject.has("agreement_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("agreement_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("agreement_url_title",urlObj.getString("titlename"))
                                            .putString("agreement_url_url",urlObj.getString("url"))
                                            .putString("agreement_url_top",urlObj.getString("top"))
                                            .putString("agreement_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("car_knowledge_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("car_knowledge_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("car_knowledge_url_title",urlObj.getString("titlename"))
                                            .putString("car_knowledge_url_url",urlObj.getString("url"))
                                            .putString("car_knowledge_url_top",urlObj.getString("top"))
                                            .putString("car_knowledge_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("car_news_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("car_news_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("car_news_url_title",urlObj.getString("titlename"))
                                            .putString("car_news_url_url",urlObj.getString("url"))
                                            .putString("car_news_url_top",urlObj.getString("top"))
                                            .putString("car_news_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("day_luck_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("day_luck_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("day_luck_url_title",urlObj.getString("titlename"))
                                            .putString("day_luck_url_url",urlObj.getString("url"))
                                            .putString("day_luck_url_top",urlObj.getString("top"))
                                            .putString("day_luck_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("card_share_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("card_share_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("card_share_url_title",urlObj.getString("titlename"))
                                            .putString("card_share_url_url",urlObj.getString("url"))
                                            .putString("card_share_url_top",urlObj.getString("top"))
                                            .putString("card_share_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("score_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("score_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("score_url_title",urlObj.getString("titlename"))
                                            .putString("score_url_url",urlObj.getString("url"))
                                            .putString("score_url_top",urlObj.getString("top"))
                                            .putString("score_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("member_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("member_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("member_url_title",urlObj.getString("titlename"))
                                            .putString("member_url_url",urlObj.getString("url"))
                                            .putString("member_url_top",urlObj.getString("top"))
                                            .putString("member_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }
                                if(dataObject.has("user_guide_url")){
                                    JSONObject urlObj = dataObject.getJSONObject("user_guide_url").getJSONObject("custom_param");
                                    app.sp.edit().putString("user_guide_url_title",urlObj.getString("titlename"))
                                            .putString("user_guide_url_url",urlObj.getString("url"))
                                            .putString("user_guide_url_top",urlObj.getString("top"))
                                            .putString("user_guide_url_bottom",urlObj.getString("bottom"))
                                            .apply();
                                }

                                app.sp.edit().putString("web_urls_value",obj.getString("value")).apply();
                            }
                        }else if(obj.getString("key").equals("channel")){
                            // Rewrites labels, WebView parameters and names on every call. Old
                            // icons are deleted only when config_channel_value changed, and the
                            // marker is saved at the last position.
                            Log.e("插件",obj.toString());
                            JSONArray channelList = obj.getJSONObject("data").getJSONArray("channel_list");
                            String channelNames = null;
                            for(int j=0,len1=channelList.length();j<len1;j++){
                                JSONObject channel = channelList.getJSONObject(j);
                                String channelName = channel.getString("plugin_name");
                                if(j==0){
                                    channelNames = channelName;
                                }else {
                                    channelNames = channelNames + "-" + channelName;
                                }
                                if(channelName.equals("M4S_WebView")){
                                    JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                    app.sp.edit().putString("M4S_WebView" + j + "_title",aboutDetail.getString("titlename"))
                                            .putString("M4S_WebView" + j + "_url",aboutDetail.getString("url"))
                                            .putString("M4S_WebView" + j + "_top",aboutDetail.getString("top"))
                                            .putString("M4S_WebView" + j + "_bottom",aboutDetail.getString("bottom"))
                                            .apply();
                                }
                                final String name = channelName + j;
                                app.sp.edit().putString(name + "_label",channel.getString("title")).apply();

                                if(!app.sp.getString("config_channel_value","0").equals(obj.getString("value"))){
                                    MediaFileManager.delete(UpdateConfigService.this,"0",name + "_icon.png");
                                    if(j == len1-1){
                                        app.sp.edit().putString("config_channel_value",obj.getString("value")).apply();
                                    }
                                }

                                // Missing icons are fetched on their own threads, with the flag
                                // false until the file is written.
                                if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_icon.png")) {
                                    app.sp.edit().putBoolean(name + "_icon_download",false).apply();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("插件图标", "开始下载" + name + "插件图标");
                                            byte[] b = null;
                                            try {
                                                b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (b != null) {
                                                MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_icon.png", b);
                                                app.sp.edit().putBoolean(name + "_icon_download",true).apply();
                                            }
                                        }
                                    }).start();
                                }else{
                                    app.sp.edit().putBoolean(name + "_icon_download",true).apply();
                                }
                            }

                            app.sp.edit().putString("channel_names",channelNames).apply();
                        }else if(obj.getString("key").equals("M4S_HomePageView")){
                            // Handles the middle_list (_home) and then the bottom_list (_home1)
                            // with the same steps as the reply handler.
                            Log.e("轮生活插件",obj.toString());
                            final JSONArray channelList = obj.getJSONObject("data").getJSONArray("middle_list");
                            String channelNames = null;
                            for(int j=0,len1=channelList.length();j<len1;j++){
                                JSONObject channel = channelList.getJSONObject(j);
                                String channelName = channel.getString("plugin_name");
                                if(j==0){
                                    channelNames = channelName;
                                }else {
                                    channelNames = channelNames + "-" + channelName;
                                }
                                final String name = channelName + j;
                                app.sp.edit().putString(name + "_home_label",channel.getString("title")).apply();

                                if(!app.sp.getString("config_home_channel_value","0").equals(obj.getString("value"))){
                                    MediaFileManager.delete(UpdateConfigService.this,"0",name + "_home_icon.png");
                                    if(j == len1-1){
                                        app.sp.edit().putString("config_home_channel_value",obj.getString("value")).apply();
                                    }
                                }

                                if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_home_icon.png")) {
                                    app.sp.edit().putBoolean(name + "_home_icon_download",false).apply();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("插件图标", "开始下载" + name + "插件图标");
                                            byte[] b = null;
                                            try {
                                                b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (b != null) {
                                                MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home_icon.png", b);
                                                app.sp.edit().putBoolean(name + "_home_icon_download",true).apply();
                                            }
                                        }
                                    }).start();
                                }else{
                                    app.sp.edit().putBoolean(name + "_home_icon_download",true).apply();
                                }
                            }
                            app.sp.edit().putString("home_channel_names",channelNames).apply();

                            // Bottom entries default a missing top to "1" and keep their own
                            // marker and name list.
                            JSONArray channelList2 = obj.getJSONObject("data").getJSONArray("bottom_list");
                            String channelNames2 = null;
                            for(int j=0,len1=channelList2.length();j<len1;j++){
                                JSONObject channel = channelList2.getJSONObject(j);
                                Log.e(j+"",channel.toString());
                                String channelName = channel.getString("plugin_name");
                                if(j==0){
                                    channelNames2 = channelName;
                                }else {
                                    channelNames2 = channelNames2 + "-" + channelName;
                                }
                                if(channelName.equals("M4S_WebView")){
                                    JSONObject aboutDetail = channel.getJSONObject("custom_param");
                                    app.sp.edit().putString(channelName  + j + "_home1_title",aboutDetail.getString("titlename"))
                                            .putString(channelName  + j + "_home1_url",aboutDetail.getString("url"))
                                            .putString(channelName  + j + "_home1_top",aboutDetail.has("top")?aboutDetail.getString("top"):"1")
                                            .putString(channelName  + j + "_home1_bottom",aboutDetail.getString("bottom"))
                                            .apply();
                                }
                                final String name = channelName + j;
                                app.sp.edit().putString(name + "_home1_label",channel.getString("title")).apply();

                                if(!app.sp.getString("config_home1_channel_value","0").equals(obj.getString("value"))){
                                    MediaFileManager.delete(UpdateConfigService.this,"0",name + "_home1_icon.png");
                                    if(j == len1-1){
                                        app.sp.edit().putString("config_home1_channel_value",obj.getString("value")).apply();
                                    }
                                }

                                if(!MediaFileManager.fileExists(UpdateConfigService.this,"0",name + "_home1_icon.png")) {
                                    app.sp.edit().putBoolean(name + "_home1_icon_download",false).apply();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.e("插件图标", "开始下载" + name + "插件图标");
                                            byte[] b = null;
                                            try {
                                                b = MediaFileManager.downloadFile(channel.getString("icon@3x"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (b != null) {
                                                MediaFileManager.writeFile(UpdateConfigService.this, "0", name + "_home1_icon.png", b);
                                                app.sp.edit().putBoolean(name + "_home1_icon_download",true).apply();
                                            }
                                        }
                                    }).start();
                                }else{
                                    app.sp.edit().putBoolean(name + "_home1_icon_download",true).apply();
                                }
                            }
                            app.sp.edit().putString("home1_channel_names",channelNames2).apply();

                        }else if(obj.getString("key").equals("M4S_CarBusiness")){
                            // Here the car list only joins plugin names and stores labels. Because
                            // of that, car icon files and flags come only from the network reply.
                            Log.e("车业务插件信息",obj.toString());
                            JSONArray channelList = obj.getJSONObject("data").getJSONArray("function_list");
                            String channelNames = null;
                            for(int j=0,len1=channelList.length();j<len1;j++){
                                JSONObject channel = channelList.getJSONObject(j);
                                // Joins plugin names with "-". The first name starts the string,
                                // and an empty list leaves null, which removes car_channel_names.
                                channelNames = j==0 ? channel.getString("plugin_name") : channelNames + "-" + channel.getString("plugin_name");
                                app.sp.edit().putString(channel.getString("plugin_name") + j + "_car_label",channel.getString("title")).apply();
                            }
                            app.sp.edit().putString("car_channel_names",channelNames).apply();

                        }else if(obj.getString("key").equals("M4S_UserManagerView")){
                            // Builds the same "title,type,plugin_name" triples joined by ";" as
                            // the reply handler, with "null" standing in for an empty plugin_name.
                            Log.e("个人中心插件信息",obj.toString());
                            JSONArray list = obj.getJSONObject("data").getJSONArray("personal_list");
                            JSONObject object1 = list.getJSONObject(0);
                            String values = object1.getString("title") + "," + object1.getString("type") + "," + (object1.getString("plugin_name").equals("") ? "null" : object1.getString("plugin_name"));
                            for(int j=1,len1 = list.length();j< len1;j++){
                                object1 = list.getJSONObject(j);
                                String plugin_name = "";
                                if(object1.getString("plugin_name") == null || object1.getString("plugin_name").equals("")){
                                    plugin_name = "null";
                                }else {
                                    plugin_name = object1.getString("plugin_name");
                                }
                                values +=  ";" + object1.getString("title") + "," + object1.getString("type") + "," + plugin_name;
                            }
                            app.sp.edit().putString("user_items",values).apply();
                        }

                    }

                    // The same stop check as after a reply. A pass here can also end the polling
                    // loop, since it shares the isRunning flag.
                    if( Const.channelIconsDowned(app.sp) && Const.homeChannelIconsDowned(app.sp) && Const.home1ChannelIconsDowned(app.sp) && app.sp.getBoolean("isAdDownloaded",false)){
                        isRunning = false;
                        stopSelf();
                    }

                }
            } catch (JSONException e) {
                // A malformed asset is only logged; whatever was written before the failure stays
                // in preferences.
                e.printStackTrace();
            }
        }
    }

}
