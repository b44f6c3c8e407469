package hk.m4s.pro.carman.plugin.stores;

/**
* <p>Description: 商户数据结构 </p>
*/
public class Store {
	// 商户编号
	public String id;
	// 商户类型 0：联盟商 1：联索商
	public int type;
	// 经度
	public double longitude;
	// 纬度
	public double latitude;
	// 标题
	public String name;
	// 地址
	public String addr;
	// 地址链接
	public String url;
	// 电话
	public String tel;
}
