/*
 * A network payload record for where a shadow projectile landed: its type, its source id, finite
 * coordinates, an optional hit block and face, and an optional entity id. STREAM_CODEC encodes
 * with the private write method and decodes with the private buffer constructor. The two must keep
 * the same field order. The buffer constructor delegates to the canonical constructor, so decoded
 * packets pass the same checks as locally built ones. TYPE identifies the payload and is returned
 * from method_56479.
 */
package net.selvotro.feather;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowProjectileImpact(ShadowProjectile projectileType, int sourceId,
                                     double x, double y, double z, class_2338 hitBlock,
                                     class_2350 hitFace, int hitEntityId) implements class_8710 {

    /**
     * Marks "no entity hit". Entity ids at or above zero are real hits.
     */
    public static final int NONE = -1;

    public static final class_8710.class_9154<ShadowProjectileImpact> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_projectile_impact"));
    /**
     * Any field added to the record needs matching code in both write and the buffer constructor,
     * at the same position in the stream.
     */
    public static final class_9139<class_2540, ShadowProjectileImpact> STREAM_CODEC =
            class_8710.method_56484(
                    (value, buf) -> value.write(buf),
                    buf -> new ShadowProjectileImpact(buf));

    private ShadowProjectileImpact(class_2540 buf) {
        // Read order must mirror write exactly: type, source, coordinates, flagged block, flagged
        // face, entity.
        this(ShadowProjectile.fromNetworkId(buf.method_10816()),
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean() ? buf.method_10811() : null,
                buf.readBoolean() ? buf.method_10818(class_2350.class) : null,
                buf.method_10816() - 1);
    }

    /**
     * For example, a hitBlock with a null hitFace is rejected, hitEntityId -1 passes as NONE, -2
     * is rejected, and 0 with no hitBlock is rejected.
     */
    public ShadowProjectileImpact {
        // Source ids are negative; an entity hit also needs a hit block.
        if (projectileType == null
                || sourceId >= 0
                || !areFinite(x, y, z)
                || (hitBlock == null) != (hitFace == null)
                || hitEntityId < NONE
                || (hitEntityId >= 0 && hitBlock == null)) {
            // The buffer constructor runs through this check, so a malformed packet also fails
            // here while it is being decoded.
            throw new IllegalArgumentException("invalid projectile impact");
        }
    }

    public class_243 toVec3() {
        return new class_243(x, y, z);
    }

    public boolean hasHitBlock() {
        return hitBlock != null;
    }

    /**
     * NONE is -1, and validation rejects anything lower, so this test separates exactly the two
     * cases.
     */
    public boolean hasHitEntity() {
        return hitEntityId >= 0;
    }

    private void write(class_2540 buf) {
        // The type goes out as its network id, and the reader maps it back through fromNetworkId.
        buf.method_10804(projectileType.networkId());
        buf.method_53002(sourceId);
        buf.method_52940(x);
        buf.method_52940(y);
        buf.method_52940(z);
        // A presence flag precedes each optional field, and the reader checks it before decoding
        // the value.
        buf.method_52964(hitBlock != null);
        if (hitBlock != null) {
            buf.method_10807(hitBlock);
        }
        buf.method_52964(hitFace != null);
        if (hitFace != null) {
            buf.method_10817(hitFace);
        }
        // The +1 shift keeps the varint non-negative: NONE is written as 0 and entity 5 as 6.
        buf.method_10804(hitEntityId + 1);
    }

    /**
     * Rejects NaN and both infinities, so toVec3 only ever builds a vector from finite values.
     */
    private static boolean areFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<ShadowProjectileImpact> method_56479() {
        return TYPE;
    }

    public ShadowProjectile getProjectileType() {
        return projectileType;
    }

    public int getSourceId() {
        return sourceId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public class_2338 getHitBlock() {
        return hitBlock;
    }

    public class_2350 getHitFace() {
        return hitFace;
    }

    public int getHitEntityId() {
        return hitEntityId;
    }
}
