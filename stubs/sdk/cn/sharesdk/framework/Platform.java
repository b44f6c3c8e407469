/* Stand-in for ShareSDK (not served by any registry): a social platform by its name, and what is shared on it. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams extends HashMap<String, Object> {
		public void setSite(String site) {
			put("site", site);
		}

		public void setTitle(String title) {
			put("title", title);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setImagePath(String imagePath) {
			put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setTitleUrl(String titleUrl) {
			put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setSiteUrl(String siteUrl) {
			put("siteUrl", siteUrl);
		}

		public void setComment(String comment) {
			put("comment", comment);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}
