/*
 * Static helpers that turn a direction into box and position offsets and gather a block's starting
 * geometry. The offset and expand helpers use the direction's method_10148, method_10164 and
 * method_10165 values as per-axis amounts. addScaledSidePlane either stretches the holder's boxes
 * toward a direction or adds the neighbouring block's shape moved one step along it, depending on
 * shapeMode. collectBoxes supplies the boxes that BlockOutlineRenderer starts from outside DYNAMIC
 * mode.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_3726;

public class ShapeHelper {

    static boolean hasProperty(class_2680 state, class_2769<?> property) {
        return state.method_28498(property);
    }

    private static class_238 expandBox(class_238 bb, class_2350 direction) {
        return expandBoxBy(bb, direction, 1.0);
    }

    /**
     * Each per-axis value is multiplied by factor first; expandBox uses a factor of 1.0.
     */
    static class_238 expandBoxBy(class_238 bb, class_2350 direction, double factor) {
        return bb.method_1012(direction.method_10148() * factor, direction.method_10164() * factor, direction.method_10165() * factor);
    }

    static class_238 offsetBox(class_238 bb, class_2350 direction) {
        return bb.method_989(direction.method_10148(), direction.method_10164(), direction.method_10165());
    }

    static class_2338 offsetPos(class_2338 blockPos, class_2350 direction) {
        return blockPos.method_10069(direction.method_10148(), direction.method_10164(), direction.method_10165());
    }

    /**
     * Divides the difference vec2 - vec1 by its length, which is rounded to float first. Example:
     * (0, 0, 0) to (3, 4, 0) gives (0.6, 0.8, 0). Equal points give a length of 0, and every
     * component becomes 0.0 / 0, which is NaN.
     */
    static class_243 unitDirection(class_243 vec1, class_243 vec2) {
        double dx = vec2.field_1352 - vec1.field_1352;
        double dy = vec2.field_1351 - vec1.field_1351;
        double dz = vec2.field_1350 - vec1.field_1350;

        float magnitude = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        return new class_243(dx / magnitude, dy / magnitude, dz / magnitude);
    }

    static void addSidePlane(BlockOverlayConfig settings, BlockOverlayModule.OutlineShapes holder, class_1937 world, class_2338 pos, class_2350 direction) {
        addScaledSidePlane(settings, holder, world, pos, direction, 1.0d);
    }

    /**
     * In EXPAND mode the holder's boxes are replaced in place and no neighbour is read; in every
     * other mode the boxes are left untouched.
     */
    static void addScaledSidePlane(BlockOverlayConfig settings, BlockOverlayModule.OutlineShapes holder, class_1937 world, class_2338 pos, class_2350 direction, double scale) {
        if (settings.shapeMode == BlockOverlayConfig.ShapeMode.EXPAND) {
            List<class_238> boxes = holder.getBoxes();

            for (int i = 0; i < boxes.size(); i++) {
                boxes.set(i, expandBoxBy(boxes.get(i), direction, scale));
            }
        } else {
            // The neighbour's state and shape are both looked up at the offset position.
            class_2338 neighborPos = offsetPos(pos, direction);
            class_265 neighborShape = world.method_8320(neighborPos).method_26218(world, neighborPos);
            // The neighbour's shape is shifted one step along direction and then added to the
            // holder's voxel shapes.
            class_265 offsetShape = neighborShape.method_1096(direction.method_10148(), direction.method_10164(), direction.method_10165());
            holder.getVoxelShapes().add(offsetShape);
        }
    }

    /**
     * Returns a new list on each call, so callers may add to it. DYNAMIC keeps every box from
     * method_1090, while other modes reduce the shape to the single box from method_1107.
     */
    static List<class_238> collectBoxes(class_310 client, BlockOverlayConfig settings, class_1937 world, class_2680 state, class_2338 pos) {
        List<class_238> boxes = new ArrayList<>();

        class_265 voxelShape = state.method_26172(
                world,
                pos,
                class_3726.method_16195(client.method_1561().field_4686.method_19331())
        );

        if (settings.shapeMode == BlockOverlayConfig.ShapeMode.DYNAMIC) {
            boxes.addAll(voxelShape.method_1090());
        } else {
            boxes.add(voxelShape.method_1107());
        }

        return boxes;
    }
}
