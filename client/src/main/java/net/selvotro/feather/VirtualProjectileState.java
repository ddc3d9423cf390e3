/*
 * Immutable network payload for a projectile: owner id as two longs, spawn time, lifetime,
 * position, velocity, acceleration and impact tick. CODEC pairs write with the private buffer
 * constructor, which reads the fields in the same order and passes them to the canonical
 * constructor. As a result, decoded payloads pass the same validation as ones built in code.
 * method_56479 returns TYPE.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record VirtualProjectileState(
    int projectileId,
    long ownerIdMsb,
    long ownerIdLsb,
    long spawnTime,
    int lifetimeTicks,
    double posX,
    double posY,
    double posZ,
    double velocityX,
    double velocityY,
    double velocityZ,
    int impactTick,
    double accelX,
    double accelY,
    double accelZ
) implements class_8710 {
    /**
     * Equal to -1, which satisfies the constructor's rule that projectileId be negative.
     */
    public static final int RESERVED_ID = -1;

    public static final class_8710.class_9154<VirtualProjectileState> TYPE =
        new class_8710.class_9154<>(ModIds.forPath("virtual_projectile_state"));

    /**
     * write and the buffer constructor must stay in lockstep: any change to field order or
     * encoding on one side must be made on the other.
     */
    public static final class_9139<class_2540, VirtualProjectileState> CODEC = class_8710.method_56484(
        VirtualProjectileState::write,
        VirtualProjectileState::new
    );

    private VirtualProjectileState(class_2540 buffer) {
        // Read order mirrors write: readInt, three readLong, method_10816 for lifetimeTicks, six
        // readDouble, method_10816 for impactTick, then three readDouble. These pair with
        // method_53002, method_52974, method_10804 and method_52940 in write.
        this(
            buffer.readInt(),
            buffer.readLong(),
            buffer.readLong(),
            buffer.readLong(),
            buffer.method_10816(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.method_10816(),
            buffer.readDouble(),
            buffer.readDouble(),
            buffer.readDouble()
        );
    }

    public VirtualProjectileState {
        // Runs for every construction, decoding included, so a bad field throws
        // IllegalArgumentException. projectileId must be negative: 0 or 5 is rejected, while
        // RESERVED_ID passes.
        if (projectileId >= 0) {
            throw new IllegalArgumentException("projectileId must be a reserved negative ID");
        }
        ClockSync.validateTickNanos(ownerIdLsb);
        // An impactTick of -1 is allowed and gives hasImpacted false, while -2 is rejected, as is
        // any negative lifetime.
        if (lifetimeTicks < 0 || impactTick < -1) {
            throw new IllegalArgumentException("Invalid projectile elapsed tick");
        }
        // NaN and infinite components are rejected in all three vectors.
        if (!isFiniteVector(posX, posY, posZ)
            || !isFiniteVector(velocityX, velocityY, velocityZ)
            || !isFiniteVector(accelX, accelY, accelZ)) {
            throw new IllegalArgumentException("Projectile vectors must be finite");
        }
    }

    public class_243 getPosition() {
        return new class_243(posX, posY, posZ);
    }

    public class_243 getVelocity() {
        return new class_243(velocityX, velocityY, velocityZ);
    }

    public boolean hasImpacted() {
        // -1 gives false; 0 and above give true.
        return impactTick >= 0;
    }

    public class_243 getAcceleration() {
        return new class_243(accelX, accelY, accelZ);
    }

    private void write(class_2540 buf) {
        buf.method_53002(projectileId);
        buf.method_52974(ownerIdMsb);
        buf.method_52974(ownerIdLsb);
        buf.method_52974(spawnTime);
        buf.method_10804(lifetimeTicks);
        buf.method_52940(posX);
        buf.method_52940(posY);
        buf.method_52940(posZ);
        buf.method_52940(velocityX);
        buf.method_52940(velocityY);
        buf.method_52940(velocityZ);
        buf.method_10804(impactTick);
        buf.method_52940(accelX);
        buf.method_52940(accelY);
        buf.method_52940(accelZ);
    }

    private static boolean isFiniteVector(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
