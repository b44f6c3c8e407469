/*
 * The repair-record tab, with records read from API_URL_GET_REPAIRS instead of the parent's path.
 */
package hk.m4s.pro.carman.channel.repairs;

import android.annotation.SuppressLint;

import hk.m4s.pro.carman.channel.repair.ChannelRepairFragment;
import hk.m4s.pro.carman.main.Const;

/**
 * 维修档案频道（第二版）：车辆的维修记录来自 /repair/getRepairListData
 */
@SuppressLint("ValidFragment")
public class ChannelRepairFragments extends ChannelRepairFragment {

	public ChannelRepairFragments() {
		this("维修档案");
	}

	public ChannelRepairFragments(String title) {
		super(title);
		// Runs after the parent's field initializer, replacing its path before showCar uses it.
		path = Const.API_URL_GET_REPAIRS;
	}

}
