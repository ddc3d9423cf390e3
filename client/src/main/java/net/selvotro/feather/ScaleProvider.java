/*
 * Exposes separate horizontal and vertical scale factors as floats.
 */
package net.selvotro.feather;

public interface ScaleProvider {

	float getScaleX();

	float getScaleY();
}
