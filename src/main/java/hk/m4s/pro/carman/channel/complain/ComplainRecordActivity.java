/*
 * Reuses the repair record list screen, pointing it at the complaint list endpoint, the
 * complain_list array, and title, state and add_time as its fields.
 */
package hk.m4s.pro.carman.channel.complain;

import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

/**
 * 投诉记录
 */
public class ComplainRecordActivity extends RepairCordActivity {

	public ComplainRecordActivity() {
		path = Const.API_URL_COMPLAIN_LIST;
		listName = "complain_list";
		fields = new String[] {"title", "state", "add_time"};
	}

}
