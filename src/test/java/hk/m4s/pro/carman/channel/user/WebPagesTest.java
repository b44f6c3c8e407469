/*
 * Checks the user guide screen. It loads the URL stored under user_guide_url_url with comid
 * appended as a query, its home button reloads the stored page without that query, and its close
 * button finishes the screen.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.junit.Test;

public class WebPagesTest extends Harness {

	private static final String FILES = "https://interface.example:20008/files/";

	@Test
	public void guideShowsTheStoredPageAndGoesHome() {
		app.sp.edit().putString("user_guide_url_url", FILES + "guide.html").commit();
		UserGuidActivity a = start(UserGuidActivity.class, new Intent().putExtra("title", "使用指南"));
		WebView web = a.findViewById(R.id.webview);
		assertEquals(FILES + "guide.html?comid=B10001", shadowOf(web).getLastLoadedUrl());
		// Another page is loaded first, so the home button's reload shows up as a change in the
		// last loaded URL.
		web.loadUrl(FILES + "other.html");
		a.findViewById(R.id.web_home).performClick();
		// The home reload uses the stored URL as it is, with no comid query.
		assertEquals(FILES + "guide.html", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.web_close).performClick();
		assertTrue(a.isFinishing());
	}
}
