/*
 * Decides for each block entity and entity whether it is drawn, first by squared distance from the
 * camera and then, when a frustum is available, by a visibility test. Settings and counters are
 * static and shared by every caller. Each check falls back to "render" when the culler is disabled
 * or the client, camera or camera position is null. The two-argument entity method looks up the
 * camera and frustum from the client and passes them to the six-argument method, which does the
 * actual test.
 */
package wish.client.optimization;

/** Culls block entities + small decorative entities far from camera. */
public class WishEntityCuller {

    /**
     * Both limits are kept squared so they compare directly against dx²+dy²+dz² without a square
     * root; the defaults are 64 and 48 blocks.
     */
    private static double maxBlockEntityDistSq       = 64.0 * 64.0;
    private static double maxDecorativeEntityDistSq  = 48.0 * 48.0;

    private static boolean enabled = true;

    // Stats
    private static long culledBlockEntities = 0L;
    /**
     * Plain static counters, incremented without synchronization and never reset in this class.
     */
    private static long culledEntities = 0L;

    public static void setEnabled(boolean v) {
        enabled = v;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Squares its arguments, so a negative distance such as -32 acts the same as 32 (limit 1024).
     */
    public static void setDistances(double blockDist, double entityDist) {
        maxBlockEntityDistSq = blockDist * blockDist;
        maxDecorativeEntityDistSq = entityDist * entityDist;
    }

    /** Returns true if the block entity should be rendered. */
    public static boolean shouldRenderBlockEntity(net.minecraft.class_2586 blockEntity, net.minecraft.class_310 client) {
        // Any missing input keeps the block entity visible rather than culling it.
        if (!enabled || blockEntity == null || client == null) return true;

        net.minecraft.class_761 wr = client.field_1769;
        if (wr == null || client.field_1773 == null) return true;

        net.minecraft.class_4184 cam = client.field_1773.method_19418();
        if (cam == null) return true;

        net.minecraft.class_243 camPos = cam.method_71156();
        if (camPos == null) return true;

        net.minecraft.class_2338 pos = blockEntity.method_11016();
        int bx = pos.method_10263();
        int by = pos.method_10264();
        int bz = pos.method_10260();

        // Distance is taken from the block's centre; a block at (10, 64, -3) is measured from
        // (10.5, 64.5, -2.5).
        double cx = bx + 0.5;
        double cy = by + 0.5;
        double cz = bz + 0.5;

        double dx = cx - camPos.field_1352;
        double dy = cy - camPos.field_1351;
        double dz = cz - camPos.field_1350;
        double distSq = dx * dx + dy * dy + dz * dz;

        // A block entity 70 blocks away gives 4900 > 4096 at the default limit and is culled
        // without the frustum test.
        if (distSq > maxBlockEntityDistSq) {
            culledBlockEntities++;
            return false;
        }

        // Always render block entities right next to the camera
        if (distSq <= 3.0 * 3.0) {
            return true;
        }

        // Frustum culling: visible if the center or any corner of the block is inside
        net.minecraft.class_4604 frustum = wr.method_62222();
        if (frustum != null) {
            // The centre and all eight corners are tested; the first point found inside ends the
            // chain, and the block is culled only if all nine are outside.
            if (!frustum.method_74404(cx, cy, cz)
                    && !frustum.method_74404(bx, by, bz)
                    && !frustum.method_74404(bx + 1.0, by, bz)
                    && !frustum.method_74404(bx, by + 1.0, bz)
                    && !frustum.method_74404(bx, by, bz + 1.0)
                    && !frustum.method_74404(bx + 1.0, by + 1.0, bz)
                    && !frustum.method_74404(bx + 1.0, by, bz + 1.0)
                    && !frustum.method_74404(bx, by + 1.0, bz + 1.0)
                    && !frustum.method_74404(bx + 1.0, by + 1.0, bz + 1.0)) {
                culledBlockEntities++;
                return false;
            }
        }

        return true;
    }

    /** Convenience wrapper that fetches current camera position directly. */
    public static boolean shouldRenderEntity(net.minecraft.class_1297 entity, net.minecraft.class_310 client) {
        if (!enabled || entity == null || client == null || client.field_1773 == null) return true;
        net.minecraft.class_4184 cam = client.field_1773.method_19418();
        if (cam == null) return true;
        net.minecraft.class_243 camPos = cam.method_71156();
        if (camPos == null) return true;
        // A missing world renderer passes a null frustum, which turns the frustum step off in the
        // callee.
        return shouldRenderEntity(entity, client.field_1769 != null ? client.field_1769.method_62222() : null,
                camPos.field_1352, camPos.field_1351, camPos.field_1350, client);
    }

    /** Returns true if the entity should be rendered. */
    public static boolean shouldRenderEntity(net.minecraft.class_1297 entity,
                                              net.minecraft.class_4604 frustum,
                                              double camX, double camY, double camZ,
                                              net.minecraft.class_310 client) {
        if (!enabled || entity == null || client == null) return true;

        // Never cull the local player, other players, or what the local player rides
        if (entity == client.field_1724 || entity instanceof net.minecraft.class_742) return true;
        // Entities for which method_5767 returns true are always kept.
        if (entity.method_5767()) return true;
        // Entities tied to the local player through method_5854 or the method_5703 predicate are
        // never culled.
        if (client.field_1724 != null && (client.field_1724.method_5854() == entity ||
                client.field_1724.method_5703(me -> me == entity))) {
            return true;
        }

        double ex = entity.method_23317();
        double ey = entity.method_23318();
        double ez = entity.method_23321();

        // Calculate distance
        double dx = ex - camX;
        double dy = ey - camY;
        double dz = ez - camZ;
        double distSq = dx * dx + dy * dy + dz * dz;

        // Distance here uses the entity's position, not its centre; past the limit, an entity for
        // which method_5863 returns true is not culled here and still goes on to the frustum test.
        if (distSq > maxDecorativeEntityDistSq) {
            if (!entity.method_5863()) {
                culledEntities++;
                return false;
            }
        }

        // Frustum culling: visible if the body center or the bounding box is inside
        if (frustum != null) {
            // The point tested is the position raised by half of method_17682; only if that point
            // is outside is the box from method_5829 also tested.
            if (!frustum.method_74404(ex, ey + entity.method_17682() * 0.5, ez) &&
                !frustum.method_23093(entity.method_5829())) {
                culledEntities++;
                return false;
            }
        }
        return true;
    }

    /**
     * Running totals since the class was loaded.
     */
    public static long getCulledBlockEntities() { return culledBlockEntities; }
    public static long getCulledEntities()      { return culledEntities; }
}
