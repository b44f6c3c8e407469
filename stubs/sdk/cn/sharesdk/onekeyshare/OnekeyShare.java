/* Stand-in for ShareSDK's one-key share (not served by any registry). The social apps are not here, so show() shares
 * on the one platform that the setting "share.platform" names (system property, default Wechat): it hands the content
 * to the customize callback and reports the outcome that the setting "share.result" names (complete, cancel or
 * error; default complete) to the callback. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setTitleUrl(String titleUrl) {
		params.setTitleUrl(titleUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setSiteUrl(String siteUrl) {
		params.setSiteUrl(siteUrl);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setComment(String comment) {
		params.setComment(comment);
	}

	public void setSite(String site) {
		params.setSite(site);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void show(Context context) {
		Platform platform = new Platform(System.getProperty("share.platform", "Wechat"));
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		if (callback == null) {
			return;
		}
		String result = System.getProperty("share.result", "complete");
		if (result.equals("cancel")) {
			callback.onCancel(platform, 9);
		} else if (result.equals("error")) {
			callback.onError(platform, 9, new Exception("share failed"));
		} else {
			callback.onComplete(platform, 9, new HashMap<String, Object>());
		}
	}
}
