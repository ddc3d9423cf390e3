package net.selvotro.feather;

import java.util.Optional;
import java.util.function.Predicate;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

/**
 * Entity raycasts are stopped by blocks; this version includes fluids. Block-only raycasts skip
 * fluids.
 */
public class Raycasts {
	
	public static class_239 raycastEntities(class_1297 source, class_243 start, class_243 end, Predicate<class_1297> selectFilter) {
		class_243 finalEnd = end;
		// The block trace runs first so its hit point can shorten the entity search. Entities
		// behind a block are then never returned.
		class_239 blockTrace = source.field_6002.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1347, source));
		if (blockTrace.method_17783() != class_239.class_240.field_1333) {
			// Only a trace whose type differs from field_1333 moves the end point to where the
			// block was hit.
			finalEnd = blockTrace.method_17784();
		}

		class_239 entityTrace = blockTrace;
		
		double dist = start.method_1022(finalEnd);
		// The search box is the source's box grown by the ray length on every axis, plus one more
		// block. This keeps any entity the shortened ray can reach inside it.
		class_3966 result = entityRaycast(source.field_6002, source, start, finalEnd, source.method_5829().method_1009(dist, dist, dist).method_1009(1, 1, 1), selectFilter);
		if (result != null) {
			entityTrace = result;
		}
		
		// Returns the entity hit when there is one, otherwise the block trace unchanged.
		return entityTrace;
	}
	
	/**
	 * Finds the closest entity hit between two positions.
	 * 
	 * @param world world instance
	 * @param sourceEntity source entity (typically player)
	 * @param from position of raycast start
	 * @param to position of raycast end
	 * @param raycastBox the area searched for entities
	 * @param selectFilter allows to filter targetable entities.
	 * @return EntityHitResult
	 */
	@Nullable
	public static class_3966 entityRaycast(class_1937 world, class_1297 sourceEntity, class_243 from, class_243 to, class_238 raycastBox, Predicate<class_1297> selectFilter) {
		// Returns null when no entity passes the filter and intersects the ray.
		double distance = Double.MAX_VALUE;
		class_1297 candidate = null;

		for (class_1297 entityCandidate : world.method_8335(sourceEntity, raycastBox)) {
			if (!selectFilter.test(entityCandidate)) {
				continue;
			}

			class_238 entityBB = entityCandidate.method_5829();
			// Each box is grown by 0.3 on every side before the intersection test, so near misses
			// still count.
			entityBB = entityBB.method_1009(0.3f, 0.3f, 0.3f);
			Optional<class_243> hitPos = entityBB.method_992(from, to);

			if (hitPos.isPresent()) {
				double currentDist = from.method_1022(hitPos.get());
				// The nearest hit from the start wins. The strict comparison keeps the first
				// entity found when two are at equal distance.
				if (currentDist < distance) {
					candidate = entityCandidate;
					distance = currentDist;
				}
			}
		}

		return candidate == null ? null : new class_3966(candidate);
	}

	/**
	 * Handles raycasts against blocks excluding fluids.
	 * 
	 * @param source source entity (typically player)
	 * @param start position of raycast start
	 * @param end position of raycast end
	 * @return BlockHitResult
	 */
	public static class_239 raycastBlocks(class_1297 source, class_243 start, class_243 end) {
		return source.field_6002.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, source));
	}
	
}
