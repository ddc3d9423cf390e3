/*
 * Four stat getters that HorseStat reads through method references.
 */
package net.selvotro.feather;

public interface HorseStatSource {
	float feather$getMaxHealth();
	float feather$getJumpStrength();
	float feather$getSpeed();
	float feather$getCarryStrength();
}
