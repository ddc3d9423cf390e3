/*
 * Carries one projectile launch as an immutable record with a stream codec, so it can be written
 * to a class_9129 buffer and rebuilt from one. Every instance goes through the canonical
 * constructor, whether it is built directly or decoded. That constructor checks identities, slots,
 * volley numbers, stacks and vectors, and throws IllegalArgumentException on any violation. write
 * and the private buffer constructor must handle the components in the same order and with
 * matching wire formats, because the codec pairs them. Getter methods and vector helpers expose
 * the stored values.
 */
package net.selvotro.feather;

import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShadowProjectileLaunchPayload(
        long projectileId,
        ShadowProjectile projectile,
        int ownerId,
        long stateA,
        long stateB,
        long stateC,
        long stateD,
        long stateE,
        class_2960 entityTypeId,
        int hotbarSlot,
        long chargeTicks,
        int useDuration,
        int volleyId,
        int volleyIndex,
        int volleySize,
        class_1799 weaponStack,
        class_1799 ammoStack,
        int sourceSlot,
        int targetSlot,
        int handSlot,
        int handSlotEnd,
        double originX,
        double originY,
        double originZ,
        double velocityX,
        double velocityY,
        double velocityZ) implements class_8710 {
    /**
     * Equals the lowest hotbarSlot the constructor accepts; write adds 1 to hotbarSlot, so this
     * value goes out on the wire as 0.
     */
    public static final int NONE = -1;

    /**
     * Payload type id, built from the path through ModIds.forPath; method_56479 returns it.
     */
    public static final class_8710.class_9154<ShadowProjectileLaunchPayload> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("shadow_projectile_launch"));

    /**
     * Pairs write with the private buffer constructor; decoding therefore runs every constructor
     * check, so malformed data throws while it is being decoded.
     */
    public static final class_9139<class_9129, ShadowProjectileLaunchPayload> STREAM_CODEC =
            class_8710.method_56484(ShadowProjectileLaunchPayload::write, ShadowProjectileLaunchPayload::new);

    /**
     * Reads the components in exactly the order write emits them; each read must match its write
     * call, or every later component is read from the wrong bytes.
     */
    private ShadowProjectileLaunchPayload(class_9129 buffer) {
        this(buffer.method_10792(),
                ShadowProjectile.fromNetworkId(buffer.method_10816()),
                buffer.readInt(),
                buffer.method_10792(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.readLong(),
                buffer.method_10810(),
                buffer.method_10816() - 1,
                buffer.method_10792(),
                buffer.method_10816(),
                buffer.readInt(),
                buffer.method_10816(),
                buffer.method_10816(),
                class_1799.field_58141.decode(buffer),
                class_1799.field_58141.decode(buffer),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble());
    }

    public ShadowProjectileLaunchPayload(
            long projectileId,
            ShadowProjectile projectile,
            int ownerId,
            long stateA,
            long stateB,
            long stateC,
            long stateD,
            long stateE,
            class_2960 entityTypeId,
            int hotbarSlot,
            long chargeTicks,
            int useDuration,
            int volleyId,
            int volleyIndex,
            int volleySize,
            class_1799 weaponStack,
            class_1799 ammoStack,
            int sourceSlot,
            int targetSlot,
            int handSlot,
            int handSlotEnd,
            double originX,
            double originY,
            double originZ,
            double velocityX,
            double velocityY,
            double velocityZ) {
        // The projectile id must be non-negative and the owner id negative, and both projectile
        // and entityTypeId must be present.
        if (projectileId < 0
                || projectile == null
                || ownerId >= 0
                || entityTypeId == null) {
            throw new IllegalArgumentException("invalid projectile identity");
        }
        // Constructed only to validate the state values.
        new FrameTiming(stateA, stateB, stateC, stateD, stateE);
        // hotbarSlot may range from -1 to 35 and useDuration from 0 to 72000, both inclusive.
        if (hotbarSlot < -1
                || hotbarSlot >= 36
                || useDuration < 0
                || useDuration > 72000) {
            throw new IllegalArgumentException("invalid source state");
        }
        // volleyId must be negative, and volleyIndex must lie in [0, volleySize) with volleySize
        // from 1 to 16; for example, index 3 in a volley of size 3 is rejected.
        if (volleyId >= 0
                || volleyIndex < 0
                || volleySize < 1
                || volleySize > 16
                || volleyIndex >= volleySize) {
            throw new IllegalArgumentException("invalid volley identity");
        }
        // The weapon stack must be non-null and must not report method_7960; the ammo stack only
        // has to be non-null.
        if (weaponStack == null
                || weaponStack.method_7960()
                || ammoStack == null) {
            throw new IllegalArgumentException("projectile stack is required");
        }
        // Whether this counts as a crossbow launch depends on the ammo stack's item being a
        // class_1764, not on the weapon stack.
        boolean crossbowAction = ammoStack.method_7909() instanceof class_1764;
        // Crossbows need a positive charge, every other weapon none at all.
        if (crossbowAction && chargeTicks <= 0 || !crossbowAction && chargeTicks != 0) {
            throw new IllegalArgumentException("invalid weapon action sequence");
        }
        // Outside the crossbow case the volley must be a single shot: its id equals ownerId, its
        // index is 0 and its size is 1.
        if (!crossbowAction && (volleyId != ownerId || volleyIndex != 0 || volleySize != 1)) {
            throw new IllegalArgumentException("only crossbows may report multi-projectile volleys");
        }
        // Slots must be non-negative, and targetSlot may equal sourceSlot or sit one below it;
        // handSlotEnd may exceed handSlot by up to 3. For example, source 5 with target 4 passes,
        // but target 3 fails.
        if (sourceSlot < 0
                || targetSlot < 0
                || targetSlot > sourceSlot
                || sourceSlot - targetSlot > 1
                || handSlot < 0
                || handSlotEnd < handSlot
                || handSlotEnd - handSlot > 3) {
            throw new IllegalArgumentException("invalid inventory transition");
        }
        // Rejects NaN or infinite components first, then any velocity whose class_243 method_1027
        // value exceeds 64.
        if (!allFinite(originX, originY, originZ)
                || !allFinite(velocityX, velocityY, velocityZ)
                || new class_243(velocityX, velocityY, velocityZ).method_1027() > 64.0D) {
            throw new IllegalArgumentException("invalid projectile vectors");
        }
        // The stack parameters are reassigned from method_46651(1) and method_7972 before storing,
        // so the record holds those results rather than the arguments passed in.
        weaponStack = weaponStack.method_46651(1);
        ammoStack = ammoStack.method_7972();
        // A full, non-compact canonical constructor must assign every component field itself; a
        // field left out here would not compile.
        this.projectileId = projectileId;
        this.projectile = projectile;
        this.ownerId = ownerId;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.stateE = stateE;
        this.entityTypeId = entityTypeId;
        this.hotbarSlot = hotbarSlot;
        this.chargeTicks = chargeTicks;
        this.useDuration = useDuration;
        this.volleyId = volleyId;
        this.volleyIndex = volleyIndex;
        this.volleySize = volleySize;
        this.weaponStack = weaponStack;
        this.ammoStack = ammoStack;
        this.sourceSlot = sourceSlot;
        this.targetSlot = targetSlot;
        this.handSlot = handSlot;
        this.handSlotEnd = handSlotEnd;
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    /**
     * Each call builds a new vector from the stored components.
     */
    public class_243 getOrigin() {
        return new class_243(originX, originY, originZ);
    }

    public class_243 getVelocity() {
        return new class_243(velocityX, velocityY, velocityZ);
    }

    /**
     * Rebuilds a FrameTiming from the five state values on each call; the constructor already
     * built one from the same values.
     */
    public FrameTiming getProjectileState() {
        return new FrameTiming(stateA, stateB, stateC, stateD, stateE);
    }

    /**
     * Writes the components in declaration order, with hotbarSlot shifted by 1 so that NONE is
     * sent as 0. ownerId and volleyId, which must be negative, go through method_53002, while
     * slots and counts go through method_10804.
     */
    private void write(class_9129 buffer) {
        buffer.method_10791(projectileId);
        buffer.method_10804(projectile.networkId());
        buffer.method_53002(ownerId);
        buffer.method_10791(stateA);
        buffer.method_52974(stateB);
        buffer.method_52974(stateC);
        buffer.method_52974(stateD);
        buffer.method_52974(stateE);
        buffer.method_10812(entityTypeId);
        buffer.method_10804(hotbarSlot + 1);
        buffer.method_10791(chargeTicks);
        buffer.method_10804(useDuration);
        buffer.method_53002(volleyId);
        buffer.method_10804(volleyIndex);
        buffer.method_10804(volleySize);
        class_1799.field_58141.encode(buffer, weaponStack);
        class_1799.field_58141.encode(buffer, ammoStack);
        buffer.method_10804(sourceSlot);
        buffer.method_10804(targetSlot);
        buffer.method_10804(handSlot);
        buffer.method_10804(handSlotEnd);
        buffer.method_52940(originX);
        buffer.method_52940(originY);
        buffer.method_52940(originZ);
        buffer.method_52940(velocityX);
        buffer.method_52940(velocityY);
        buffer.method_52940(velocityZ);
    }

    private static boolean allFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    /**
     * Returns TYPE as this payload's class_9154 identity.
     */
    public class_8710.class_9154<ShadowProjectileLaunchPayload> method_56479() {
        return TYPE;
    }

    /**
     * Getter-style accessors mirror the record components; getKind returns the projectile
     * component.
     */
    public long getProjectileId() {
        return this.projectileId;
    }

    public ShadowProjectile getKind() {
        return this.projectile;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    public long getStateA() {
        return this.stateA;
    }

    public long getStateB() {
        return this.stateB;
    }

    public long getStateC() {
        return this.stateC;
    }

    public long getStateD() {
        return this.stateD;
    }

    public long getStateE() {
        return this.stateE;
    }

    public class_2960 getEntityTypeId() {
        return this.entityTypeId;
    }

    public int getHotbarSlot() {
        return this.hotbarSlot;
    }

    public long getChargeTicks() {
        return this.chargeTicks;
    }

    public int getUseDuration() {
        return this.useDuration;
    }

    public int getVolleyId() {
        return this.volleyId;
    }

    public int getVolleyIndex() {
        return this.volleyIndex;
    }

    public int getVolleySize() {
        return this.volleySize;
    }

    /**
     * Returns the stack held since construction, which is the method_46651(1) result and not the
     * stack first passed in.
     */
    public class_1799 getWeaponStack() {
        return this.weaponStack;
    }

    public class_1799 getAmmoStack() {
        return this.ammoStack;
    }

    public int getSourceSlot() {
        return this.sourceSlot;
    }

    public int getTargetSlot() {
        return this.targetSlot;
    }

    public int getHandSlot() {
        return this.handSlot;
    }

    public int getHandSlotEnd() {
        return this.handSlotEnd;
    }

    public double getOriginX() {
        return this.originX;
    }

    public double getOriginY() {
        return this.originY;
    }

    public double getOriginZ() {
        return this.originZ;
    }

    public double getVelocityX() {
        return this.velocityX;
    }

    public double getVelocityY() {
        return this.velocityY;
    }

    public double getVelocityZ() {
        return this.velocityZ;
    }
}
