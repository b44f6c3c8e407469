/*
 * Hosts the rescue fragment full screen and turns photo results into images attached to it. A
 * gallery pick or camera shot becomes a bitmap that is parked in the static bmpPhoto before
 * PhotoPickActivity is started with request 3. When that screen returns OK, the bitmap is
 * compressed once to JPEG and goes into the first hidden one of the fragment's three image slots.
 * It is also written to that slot's temp file and uploaded by name. The fragment's slot views,
 * temp names and upload method are read directly, so they must exist before any result arrives.
 */
package hk.m4s.pro.carman.channel.sos;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.view.util.MediaFileManager;
import com.view.util.PhotoPickActivity;
import com.view.util.PhotoPickView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The rescue tab as a screen of its own (plug-in "M4S_RescueView" of an activity): it holds ChannelSOSFragment and
 * answers its photo requests (0 gallery, 1 camera, 3 picked) as MainActivity does for the tab.
 */
public class SOSActivity extends FragmentActivity {
	/** the photo being picked: PhotoPickView shows it for pickType 3 */
	public static Bitmap bmpPhoto;
	private ChannelSOSFragment sosFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).mLocationClient.start();
		sosFragment = new ChannelSOSFragment(getString(R.string.sos_title));
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, sosFragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped here, so bmpPhoto keeps whatever bitmap it already held.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request 3 is handled only while a bitmap is parked in bmpPhoto.
		if (requestCode == 3 && bmpPhoto != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compressed at quality 80 before the slot is known, so the same bytes serve whichever
			// slot is chosen.
			bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			View[] layouts = { sosFragment.layout1, sosFragment.layout2, sosFragment.layout3 };
			ImageView[] images = { sosFragment.ivImg1, sosFragment.ivImg2, sosFragment.ivImg3 };
			String[] names = { ChannelSOSFragment.TMP_IMG1, ChannelSOSFragment.TMP_IMG2, ChannelSOSFragment.TMP_IMG3 };
			// A slot counts as free while its layout is GONE. The loop fills the first free one
			// and stops, so with slots 1 and 2 visible the photo goes to slot 3. With all three
			// visible, nothing is shown, written or uploaded.
			for (int i = 0; i < layouts.length; i++) {
				if (layouts[i].getVisibility() == View.GONE) {
					images[i].setImageBitmap(bmpPhoto);
					layouts[i].setVisibility(View.VISIBLE);
					// The file is written before upload is called with the same name.
					MediaFileManager.writeFile(this, "0", names[i], baos.toByteArray());
					sosFragment.upload(names[i]);
					break;
				}
			}
		} else if ((requestCode == 0 || requestCode == 1) && data != null) {
			Bitmap bitmap = null;
			if (requestCode == 1) {
				// The camera result carries its bitmap in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				// The gallery result is a content URI. Its DATA column gives a file path, which is
				// decoded through MediaFileManager with 600 as the size argument.
				Cursor cursor = getContentResolver().query(data.getData(),
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// A null cursor, an empty cursor or a null path leaves bitmap null, and nothing
				// more happens.
				if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
					bitmap = MediaFileManager.decodeSampledBitmapFromFile(new File(cursor.getString(0)), 600);
				}
			}
			if (bitmap != null) {
				bmpPhoto = bitmap;
				// The picker's OK result comes back as request 3 above.
				PhotoPickView.pickType = 3;
				startActivityForResult(new Intent(this, PhotoPickActivity.class), 3);
			}
		}
	}
}
