/*
 * Points ChannelUsedCarFragment's tagged, paged list at the photo tag and list paths. It reads the
 * photo_list array, keys items by photo_id and shows their title and time.
 */
package hk.m4s.pro.carman.channel.photoview;

import android.annotation.SuppressLint;

import hk.m4s.pro.carman.channel.usedcar.ChannelUsedCarFragment;
import hk.m4s.pro.carman.main.Const;

/**
 * 图片频道：按标签分页列出图片的名称和时间
 */
@SuppressLint("ValidFragment")
public class ChannelPhotoFragment extends ChannelUsedCarFragment {

	public ChannelPhotoFragment() {
		this("精彩图片");
	}

	public ChannelPhotoFragment(String title) {
		super(title);
		tagPath = Const.API_URL_PHOTO_TAGLIST;
		listPath = Const.API_URL_PHOTO_PHOTOLISTt;
		listName = "photo_list";
		idField = "photo_id";
		fields = new String[] {"title", "time"};
	}
}
