package hk.m4s.pro.carman.channel.repair;

/**
 * One of the user's cars in the workshop video car list; checked is the car chosen.
 */
public class RepairCar {
	public String id;
	public String name;
	public boolean checked;
}
