/*
 * Exercises the SOS screen. After login, with an SOS phone number stored in preferences, the test
 * waits for the located address and then checks the call button, the camera-to-picker photo flow
 * with its upload, and the request that the Backend server records. The fragment's layout1 and
 * layout2 visibility and layout1's tag show the state of the photo slot: a finished upload sets
 * the tag, and send() reads the first entry of sos_list after the success toast. A second test
 * stops the server to show that a failed upload hides the slot and the request goes out without an
 * image.
 */
package hk.m4s.pro.carman.channel.sos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import backend.Backend;
import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ChannelSOSFragmentTest extends Harness {

	private SOSActivity activity;
	private ChannelSOSFragment fragment;

	private void open() throws Exception {
		login();
		// The dial button reads config_sos_tel from preferences, so the number must be stored
		// before the activity starts.
		app.sp.edit().putString("config_sos_tel", "4008005678").commit();
		activity = start(SOSActivity.class, null);
		// SOSActivity puts the fragment in android.R.id.content; the tests then read its fields
		// tvPosition, layout1 and layout2 directly.
		fragment = (ChannelSOSFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The position lookup is asynchronous and later steps need the address, so the test blocks
		// until the text starts with 深圳市.
		waitFor(() -> fragment.tvPosition.getText().toString().startsWith("深圳市"));
	}

	/** Sends the request; what the stand-in stored. */
	private JSONObject send() throws Exception {
		activity.findViewById(R.id.sos_submit).performClick();
		waitFor(() -> "求救信息已发送，请保持电话畅通".equals(toast()));
		// Index 0 is this test's request, because each test sends exactly once.
		return server.data.getJSONArray("sos_list").getJSONObject(0);
	}

	@Test
	public void sendsThePositionAndATakenPhoto() throws Exception {
		open();
		activity.findViewById(R.id.sos_tel).performClick();
		assertEquals("tel:4008005678", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.sos_camera).performClick();
		ShadowActivity host = shadowOf(activity);
		IntentForResult camera = host.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Returning a 60x40 bitmap in the data extra as the camera result makes the fragment go on
		// to start the photo picker.
		host.receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		PhotoPickActivity picker = start(PhotoPickActivity.class, pick.intent);
		picker.findViewById(R.id.photo_pick_ok).performClick();
		// The picker's own result code is handed back to the fragment, as the system would do when
		// the picker returns.
		host.receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
		assertEquals(View.VISIBLE, fragment.layout1.getVisibility());
		assertEquals(View.GONE, fragment.layout2.getVisibility());
		// The tag is set once the upload completes; the uploaded bytes must equal the temporary
		// image file saved under TMP_IMG1.
		waitFor(() -> fragment.layout1.getTag() != null);
		assertArrayEquals(Files.readAllBytes(MediaFileManager.makeFile(app, "0", ChannelSOSFragment.TMP_IMG1).toPath()),
				server.uploads.get("upload1.jpg"));

		JSONObject sos = send();
		assertEquals("13912345678", sos.getString("phone"));
		assertEquals(22.543099, sos.getDouble("latitude"), 1e-9);
		assertEquals(114.057868, sos.getDouble("longitude"), 1e-9);
		assertEquals("深圳市", sos.getString("addr"));
		assertEquals("https://img.example/files/upload1.jpg", sos.getJSONArray("images").getString(0));
		assertEquals(View.GONE, fragment.layout1.getVisibility());
	}

	@Test
	public void aFailedUploadLeavesTheRequestWithoutPhoto() throws Exception {
		open();
		// Stopping the server before the upload makes it fail, and the failure hides layout1.
		server.stop();
		// as MainActivity does with a picked photo
		fragment.layout1.setVisibility(View.VISIBLE);
		MediaFileManager.writeFile(activity, "0", ChannelSOSFragment.TMP_IMG1, new byte[] { 1, 2, 3 });
		fragment.upload(ChannelSOSFragment.TMP_IMG1);
		waitFor(() -> fragment.layout1.getVisibility() == View.GONE);
		assertEquals("图片上传失败", toast());

		// Restarting with the same data object keeps the user and config, so send() still
		// succeeds, now with an empty images array.
		server = Backend.start(server.data);
		assertEquals(0, send().getJSONArray("images").length());
	}
}
