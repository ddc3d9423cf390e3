/*
 * Contract for renderers that receive each tick's placements, timing and an ItemSubmitter, and can
 * be reset.
 */
package net.selvotro.feather;

import java.util.List;

public interface EffectRenderer<T extends Placement2> {
	void update(List<T> placements, long tick, float tickDelta, ItemSubmitter itemSubmitter);
	void reset();
}
