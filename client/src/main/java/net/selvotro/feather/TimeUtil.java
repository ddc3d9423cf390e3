package net.selvotro.feather;

import net.minecraft.class_310;

public class TimeUtil {

	/**
	 * Fetched once when the class loads; both methods read from this instance.
	 */
	private static final class_310 client = class_310.method_1551();
	
	public static float getRenderTickDelta() {
		return client.method_61966().method_60637(true);
	}

	public static float getFixedTickDelta() {
		return client.method_61966().method_60638();
	}
}
