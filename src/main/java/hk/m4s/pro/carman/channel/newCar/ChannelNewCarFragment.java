/*
 * Reuses ChannelUsedCarFragment's paged list for new cars by replacing its request paths.
 */
package hk.m4s.pro.carman.channel.newCar;

import android.annotation.SuppressLint;

import hk.m4s.pro.carman.channel.usedcar.ChannelUsedCarFragment;
import hk.m4s.pro.carman.main.Const;

/**
 * 新车频道：分页列出新车的名称、价格和上市时间（没有标签）
 */
@SuppressLint("ValidFragment")
public class ChannelNewCarFragment extends ChannelUsedCarFragment {

	public ChannelNewCarFragment() {
		this("新车在线");
	}

	public ChannelNewCarFragment(String title) {
		super(title);
		// Set after super(title) has run, so these values override the superclass constructor's.
		tagPath = null;
		listPath = Const.API_URL_NEWCAR_LIST;
	}
}
