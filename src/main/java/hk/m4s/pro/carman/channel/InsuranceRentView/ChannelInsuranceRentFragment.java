/*
 * Reuses the used-car channel screen without overriding anything, pointing it at the lease tag and
 * list endpoints and at lease_list rows keyed by lease_id.
 */
package hk.m4s.pro.carman.channel.InsuranceRentView;

import android.annotation.SuppressLint;

import hk.m4s.pro.carman.channel.usedcar.ChannelUsedCarFragment;
import hk.m4s.pro.carman.main.Const;

/**
 * 租赁频道：按标签分页列出租赁车辆的名称、租金和时间
 */
@SuppressLint("ValidFragment")
public class ChannelInsuranceRentFragment extends ChannelUsedCarFragment {

	public ChannelInsuranceRentFragment() {
		this("汽车租赁");
	}

	public ChannelInsuranceRentFragment(String title) {
		super(title);
		tagPath = Const.API_URL_LEASE_TAG;
		listPath = Const.API_URL_LEASE_LIST;
		listName = "lease_list";
		idField = "lease_id";
	}
}
