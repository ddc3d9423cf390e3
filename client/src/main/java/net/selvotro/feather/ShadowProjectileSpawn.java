/*
 * Network payload for a projectile spawn, serialized by STREAM_CODEC. The write method emits the
 * components in declaration order, and the private buffer constructor reads them back in that same
 * order, so adding or reordering a field means changing both. Every instance, decoded or built
 * directly, passes the compact constructor's checks, so a malformed buffer ends in an
 * IllegalArgumentException rather than a partial record.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Sent when a projectile entity spawns. Carries the owner, stacks, initial trajectory and
 * origin of the projectile.
 */
public record ShadowProjectileSpawn(
        ShadowProjectile kind,
        int entityId,
        UUID ownerId,
        class_1799 mainStack,
        class_1799 offhandStack,
        boolean critical,
        int useTicks,
        double posX,
        double posY,
        double posZ,
        double velX,
        double velY,
        double velZ,
        long createdAt,
        long spawnTime,
        long seed,
        int channel,
        int targetId,
        double originX,
        double originY,
        double originZ,
        @Nullable class_2338 blockPos,
        @Nullable class_2350 direction
) implements class_8710 {

    /** Sentinel targetId meaning the projectile has no entity target. */
    public static final int NO_TARGET = -1;

    /**
     * Payload type id made by ModIds.forPath with the path shadow_projectile_spawn, and returned
     * by method_56479.
     */
    public static final class_8710.class_9154<ShadowProjectileSpawn> ID =
            new class_8710.class_9154<>(ModIds.forPath("shadow_projectile_spawn"));

    public static final class_9139<class_9129, ShadowProjectileSpawn> STREAM_CODEC = class_8710.method_56484(
            (value, buf) -> value.write(buf),
            ShadowProjectileSpawn::new
    );

    /**
     * Java evaluates these arguments left to right, which keeps the reads in step with write; each
     * optional field reads its presence flag before its value.
     */
    private ShadowProjectileSpawn(class_9129 buf) {
        this(
                ShadowProjectile.fromNetworkId(buf.method_10816()),
                buf.readInt(),
                buf.method_10790(),
                class_1799.field_58141.decode(buf),
                class_1799.field_58141.decode(buf),
                buf.readBoolean(),
                buf.method_10816(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.method_10816(),
                buf.method_10816() - 1,
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean() ? buf.method_10811() : null,
                buf.readBoolean() ? buf.method_10818(class_2350.class) : null
        );
    }

    /** Constructs a spawn packet, validating that the carried data is internally consistent. */
    public ShadowProjectileSpawn {
        // Rejected cases include useTicks outside 0 to 72000, a spawnTime that is not positive, a
        // negative channel, a targetId below NO_TARGET, a blockPos without a direction or the
        // reverse, and a blockPos with no target entity. A null kind, owner or stack also fails,
        // as does a mainStack for which method_7960() is true.
        if (kind == null
                || entityId >= 0
                || ownerId == null
                || mainStack == null
                || mainStack.method_7960()
                || offhandStack == null
                || useTicks < 0
                || useTicks > 72000
                || spawnTime <= 0L
                || channel < 0
                || targetId < NO_TARGET
                || (blockPos == null) != (direction == null)
                || (blockPos != null && targetId == NO_TARGET)) {
            throw new IllegalArgumentException("invalid projectile spawn");
        }
    }

    /** Initial launch position. */
    public class_243 getPosition() {
        // Each call builds a new vector from the stored doubles.
        return new class_243(this.posX, this.posY, this.posZ);
    }

    /** Initial launch velocity at spawn time. */
    public class_243 getVelocity() {
        return new class_243(this.velX, this.velY, this.velZ);
    }

    /** Launch origin of the projectile. */
    public class_243 getOrigin() {
        return new class_243(this.originX, this.originY, this.originZ);
    }

    /** Whether this spawn carries a block position. */
    public boolean hasBlockPos() {
        // False exactly when direction is also null, by the constructor's pairing rule.
        return this.blockPos != null;
    }

    private void write(class_9129 buf) {
        // The kind goes out as its network id and is mapped back by
        // ShadowProjectile.fromNetworkId.
        buf.method_10804(this.kind.networkId());
        buf.method_53002(this.entityId);
        buf.method_10797(this.ownerId);
        class_1799.field_58141.encode(buf, this.mainStack);
        class_1799.field_58141.encode(buf, this.offhandStack);
        buf.method_52964(this.critical);
        buf.method_10804(this.useTicks);
        buf.method_52940(this.posX);
        buf.method_52940(this.posY);
        buf.method_52940(this.posZ);
        buf.method_52940(this.velX);
        buf.method_52940(this.velY);
        buf.method_52940(this.velZ);
        buf.method_52974(this.createdAt);
        buf.method_52974(this.spawnTime);
        buf.method_52974(this.seed);
        buf.method_10804(this.channel);
        // Shifted by one so the smallest legal value, NO_TARGET (-1), is written as 0 and the
        // reader's -1 restores it; target 7 goes out as 8.
        buf.method_10804(this.targetId + 1);
        buf.method_52940(this.originX);
        buf.method_52940(this.originY);
        buf.method_52940(this.originZ);
        // Each nullable field goes out as a boolean flag, followed by the value only when the flag
        // is true.
        buf.method_52964(this.blockPos != null);
        if (this.blockPos != null) {
            buf.method_10807(this.blockPos);
        }
        buf.method_52964(this.direction != null);
        if (this.direction != null) {
            buf.method_10817(this.direction);
        }
    }

    @Override
    public class_8710.class_9154<ShadowProjectileSpawn> method_56479() {
        return ID;
    }

}
