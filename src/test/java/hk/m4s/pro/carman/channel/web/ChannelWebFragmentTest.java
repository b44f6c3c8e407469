/*
 * Checks that ChannelWebFragment takes its title, top and bottom bar flags and url from its
 * argument Bundle. A flag of "1" shows its bar and "0" hides it. The url is loaded with comid
 * appended as a query. host attaches the fragment so that its view exists for the checks.
 */
package hk.m4s.pro.carman.channel.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.junit.Test;

public class ChannelWebFragmentTest extends Harness {

	@Test
	public void showsTheUrlWithTheBarsItsArgumentsAsk() {
		// as MainActivity builds an M4S_WebView tab
		ChannelWebFragment fragment = new ChannelWebFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", "汽车资讯");
		// The flags are passed as strings, not booleans, and the fragment reads them as strings.
		bundle.putString("top", "1");
		bundle.putString("bottom", "0");
		bundle.putString("url", "https://interface.example:20008/files/news.html");
		fragment.setArguments(bundle);
		View view = host(fragment).getView();
		assertEquals("汽车资讯", ((TextView) view.findViewById(R.id.web_title)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.web_top).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.web_bottom).getVisibility());
		// The comid value is the same one the other web pages in these tests append.
		assertEquals("https://interface.example:20008/files/news.html?comid=B10001",
				shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
