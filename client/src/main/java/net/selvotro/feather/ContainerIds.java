/*
 * Derives stable numeric ids from a dimension identifier and a block position. The dimension text
 * and three coordinate values are folded through an FNV-style byte hash, mixed further and reduced
 * to a positive long, and snapshotIdOf maps that long into an int range starting at SNAPSHOT_BASE.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2338;
import net.minecraft.class_2960;

public final class ContainerIds {

	public static final int SNAPSHOT_BASE = 1000;

	public static final int SNAPSHOT_ORIGIN = 0;

	private static final long FNV_OFFSET_BASIS = 0xCBF29CE484222325L;

	private static final long FNV_PRIME = 0x100000001B3L;

	/**
	 * Equals 2147482648, so snapshotIdOf returns 1000 up to exactly Integer.MAX_VALUE without
	 * overflowing.
	 */
	private static final long SNAPSHOT_MODULUS = Integer.MAX_VALUE - SNAPSHOT_BASE + 1L;

	private ContainerIds() {
	}

	public static long hashDimensionPosition(class_2960 dimension, class_2338 position) {
		Objects.requireNonNull(dimension, "dimension");
		Objects.requireNonNull(position, "position");
		long hash = FNV_OFFSET_BASIS;
		String dimensionText = dimension.toString();
		for (int index = 0; index < dimensionText.length(); index++) {
			hash = fnvMix(hash, dimensionText.charAt(index));
		}
		hash = fnvMix(hash, position.method_10263());
		hash = fnvMix(hash, position.method_10264());
		hash = fnvMix(hash, position.method_10260());
		// Clearing the sign bit and then replacing 0 with 1 keeps the hash within
		// 1..Long.MAX_VALUE.
		hash = avalanche(hash) & Long.MAX_VALUE;
		return hash == 0L ? 1L : hash;
	}

	public static int snapshotIdOf(class_2960 dimension, class_2338 position) {
		long snapshotId = hashDimensionPosition(dimension, position);
		return SNAPSHOT_BASE + (int) (snapshotId % SNAPSHOT_MODULUS);
	}

	/**
	 * Feeds all eight bytes of value, lowest first. A char adds six zero bytes, and a negative
	 * coordinate adds 0xFF bytes from sign extension.
	 */
	private static long fnvMix(long hash, long value) {
		long result = hash;
		for (int shift = 0; shift < 64; shift += 8) {
			result ^= (value >>> shift) & 0xFFL;
			result *= FNV_PRIME;
		}
		return result;
	}

	private static long avalanche(long value) {
		long mixed = value;
		mixed ^= mixed >>> 33;
		mixed *= 0xFF51AFD7ED558CCDL;
		mixed ^= mixed >>> 33;
		mixed *= 0xC4CEB9FE1A85EC53L;
		mixed ^= mixed >>> 33;
		return mixed;
	}

}
