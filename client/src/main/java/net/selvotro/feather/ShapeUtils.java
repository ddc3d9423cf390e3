/*
 * Geometry helpers for block outlines: moving and scaling boxes and positions by a direction's x,
 * y and z components, and building the list of boxes or shapes an outline draws. addShapesScaled
 * either changes the existing boxes in place or adds a shifted shape taken from the neighbouring
 * position, depending on the configured shape mode. collectBoxes builds a fresh list from a block
 * state's shape.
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
import net.minecraft.class_898;

public class ShapeUtils {

    static boolean hasProperty(class_2680 state, class_2769<?> property) {
        return state.method_28498(property);
    }

    private static class_238 expandBox(class_238 box, class_2350 direction) {
        return scaleBox(box, direction, 1);
    }

    /**
     * Multiplies each direction component by mod before passing it to method_1012. For example,
     * components (0, 1, 0) with mod 0.5 pass (0, 0.5, 0).
     */
    static class_238 scaleBox(class_238 box, class_2350 direction, double mod) {
        int dirX = direction.method_10148();
        int dirY = direction.method_10164();
        int dirZ = direction.method_10165();
        return box.method_1012(dirX * mod, dirY * mod, dirZ * mod);
    }

    /**
     * Passes the direction components unscaled to method_989.
     */
    static class_238 offsetBox(class_238 box, class_2350 direction) {
        int dirX = direction.method_10148();
        int dirY = direction.method_10164();
        int dirZ = direction.method_10165();
        return box.method_989(dirX, dirY, dirZ);
    }

    static class_2338 offsetPos(class_2338 pos, class_2350 direction) {
        int dirX = direction.method_10148();
        int dirY = direction.method_10164();
        int dirZ = direction.method_10165();
        return pos.method_10069(dirX, dirY, dirZ);
    }

    /**
     * Divides end minus start by its length. The length is cast to float, so precision is lost for
     * large distances. For example, start (0,0,0) and end (3,0,4) give length 5 and the result
     * (0.6, 0, 0.8). When start equals end, the division is 0/0 and every component is NaN.
     */
    static class_243 directionVector(class_243 start, class_243 end) {
        double xLength = end.field_1352 - start.field_1352;
        double yLength = end.field_1351 - start.field_1351;
        double zLength = end.field_1350 - start.field_1350;
        float distance = (float) Math.sqrt(xLength * xLength + yLength * yLength + zLength * zLength);
        xLength = xLength / distance;
        yLength = yLength / distance;
        zLength = zLength / distance;

        return new class_243(xLength, yLength, zLength);
    }

    static void addShapes(BlockOutlineConfig config, BlockOverlayModule.OutlineShapes orig, class_1937 world, class_2338 pos, class_2350 direction) {
        addShapesScaled(config, orig, world, pos, direction, 1.0F);
    }

    static void addShapesScaled(BlockOutlineConfig config, BlockOverlayModule.OutlineShapes orig, class_1937 world, class_2338 pos, class_2350 direction, double mod) {
        // EXPAND overwrites the entries of orig.getBoxes() in place, so that list must be mutable.
        // mod is used only in this branch.
        if (config.shapeMode == BlockOutlineConfig.ShapeMode.EXPAND) {
            List<class_238> aabbs = orig.getBoxes();
            for (int iii = 0; iii < aabbs.size(); iii++) {
                class_238 box = aabbs.get(iii);
                aabbs.set(iii, scaleBox(box, direction, mod));
            }
        } else {
            // The other modes read the shape of the neighbouring position in the given direction.
            // It is shifted by the direction components and added to orig's voxel shape list.
            class_2338 pos2 = offsetPos(pos, direction);

            class_265 shape = world.method_8320(pos2).method_26218(world, pos2);
            class_265 shape2 = shape.method_1096(direction.method_10148(), direction.method_10164(), direction.method_10165());
            orig.getVoxelShapes().add(shape2);
        }
    }

    static List<class_238> collectBoxes(class_310 minecraft, BlockOutlineConfig config, class_1937 world, class_2680 state, class_2338 pos) {
        List<class_238> boxes = new ArrayList<>();
        class_898 dispatcher = minecraft.method_1561();
        // The shape query is given a context built from dispatcher.field_4686.method_19331().
        class_265 shape = state.method_26172(world, pos, class_3726.method_16195(dispatcher.field_4686.method_19331()));
        // DYNAMIC keeps every box from method_1090. Any other mode keeps the single box from
        // method_1107.
        if (config.shapeMode == BlockOutlineConfig.ShapeMode.DYNAMIC) {
            boxes.addAll(shape.method_1090());
        } else {
            boxes.add(shape.method_1107());
        }
        return boxes;
    }
}
