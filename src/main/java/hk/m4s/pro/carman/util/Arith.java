package hk.m4s.pro.carman.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for money.
 */
public class Arith {

	/** v rounded half up to scale decimals. */
	public static double round(double v, int scale) {
		return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
