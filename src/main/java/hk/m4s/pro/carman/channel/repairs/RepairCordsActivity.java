/*
 * The record list screen pointed at API_URL_ORDER_ORDERLists, showing company_name, state and
 * order_time on each row.
 */
package hk.m4s.pro.carman.channel.repairs;

import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

/**
 * 推荐企业维修记录
 */
public class RepairCordsActivity extends RepairCordActivity {

	public RepairCordsActivity() {
		path = Const.API_URL_ORDER_ORDERLists;
		fields = new String[] {"company_name", "state", "order_time"};
	}

}
