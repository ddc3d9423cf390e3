package net.selvotro.feather;

import java.util.List;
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

public class EntityRaycast {

    /**
     * Performs a raycast finding the first entity or block in a straight line
     * from start to end.
     *
     * @param entity The entity to be used as the 'camera'
     * @param start The start of the raycast
     * @param end The end of the raycast
     * @param predicate Predicate for entities to be allowed
     * @return A hitResult with the type of hit, or miss if nothing is hit
     */
    public static class_239 raycastEntitiesAndBlocks(class_1297 entity, class_243 start, class_243 end, Predicate<class_1297> predicate) {
        // Defaults to end. If a block is hit, the entity search stops at the block hit point
        // instead.
        class_243 blockStart = end;
        class_239 hitResult = entity.field_6002.method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                entity
        ));
        if (hitResult.method_17783() != class_239.class_240.field_1333) {
            blockStart = hitResult.method_17784();
        }

        // Length of the segment that the entity search covers.
        double dist = start.method_1022(blockStart);

        // The search box is the camera entity's box grown by dist and then by 1 on each axis. With
        // dist 10, that is 11 on every side.
        class_3966 entityHitResult = raycastEntities(
                entity.field_6002,
                entity,
                start,
                blockStart,
                entity.method_5829().method_1009(dist, dist, dist).method_1009(1.0, 1.0, 1.0),
                predicate
        );

        // Entities were searched only up to the block hit, so any entity hit is the nearer one and
        // wins.
        if (entityHitResult != null) {
            hitResult = entityHitResult;
        }

        return hitResult;
    }

    /**
     * Performs a raycast finding the first entity in a straight line
     * from start to end, excluding blocks.
     *
     * @param level Level the raycast is ran in
     * @param entity The entity to be used as the 'camera'
     * @param start The start of the raycast
     * @param end The end of the raycast
     * @param box The area to search for entities to raycast within
     * @param predicate Predicate for entities to be allowed
     * @return An entityHitResult with the type of hit, or null if nothing is hit
     */
    @Nullable
    public static class_3966 raycastEntities(class_1937 level, class_1297 entity, class_243 start, class_243 end, class_238 box, Predicate<class_1297> predicate) {
        // Starts at the largest double, so the first hit always counts.
        double dist = Double.MAX_VALUE;
        class_1297 result = null;

        // Raw cast to treat the returned list as entities.
        for (class_1297 check : (List<class_1297>) (List) level.method_8335(entity, box)) {
            if (!predicate.test(check)) {
                continue;
            }

            // Each candidate's box is grown by 0.3 on each axis before tracing.
            class_238 hitbox = check.method_5829().method_1009(0.3F, 0.3F, 0.3F);
            // Empty when the segment misses the box. Otherwise it holds the entry point.
            Optional<class_243> trace = hitbox.method_992(start, end);
            if (trace.isPresent()) {
                double otherDist = start.method_1022(trace.get());
                // Strict comparison, so on a tie the entity found first is kept.
                if (otherDist < dist) {
                    result = check;
                    dist = otherDist;
                }
            }
        }

        return result == null ? null : new class_3966(result);
    }

    /**
     * Performs a raycast finding the first block in a straight line
     * from start to end, excluding entities.
     *
     * @param entity The entity to be used as the 'camera'
     * @param start The start of the raycast
     * @param end The end of the raycast
     * @return A hitResult with the type of hit, or miss if nothing is hit
     */
    public static class_239 raycastBlocks(class_1297 entity, class_243 start, class_243 end) {
        // Same as the block trace in raycastEntitiesAndBlocks, except for the shape mode constant.
        return entity.field_6002.method_17742(new class_3959(
                start,
                end,
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                entity
        ));
    }

}
