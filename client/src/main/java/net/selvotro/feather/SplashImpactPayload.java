/*
 * Network payload for a splash potion impact: a negative projectile id, the potion stack and the
 * impact point. The compact constructor validates every instance, including those decoded from a
 * buffer, and STREAM_CODEC pairs writeTo with the buffer constructor.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1828;
import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SplashImpactPayload(
        int projectileId, class_1799 potionStack,
        double impactX, double impactY, double impactZ) implements class_8710 {
    public static final class_8710.class_9154<SplashImpactPayload> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("splash_impact"));

    public static final class_9139<class_9129, SplashImpactPayload> STREAM_CODEC =
            class_8710.method_56484(SplashImpactPayload::writeTo, SplashImpactPayload::new);

    /**
     * Splits the class_243 into x, y and z from field_1352, field_1351 and field_1350.
     */
    public SplashImpactPayload(int projectileId, class_1799 potionStack, class_243 impact) {
        this(projectileId, potionStack, impact.field_1352, impact.field_1351, impact.field_1350);
    }

    /**
     * Reads in the order writeTo writes: int id, stack via class_1799.field_48349, then the x, y,
     * z doubles; changing one side alone breaks decoding.
     */
    private SplashImpactPayload(class_9129 buffer) {
        this(buffer.readInt(), class_1799.field_48349.decode(buffer),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Rejects an id of 0 or above (e.g. 5), a null or method_7960 stack or one whose item is not a
     * class_1828, and any NaN or infinite coordinate; a decoded payload failing these throws while
     * decoding.
     */
    public SplashImpactPayload {
        if (projectileId >= 0) {
            throw new IllegalArgumentException("projectileId must be a reserved negative ID");
        } else if (potionStack == null || potionStack.method_7960() || !(potionStack.method_7909() instanceof class_1828)) {
            throw new IllegalArgumentException("potionStack must contain a splash potion");
        } else if (!Double.isFinite(impactX) || !Double.isFinite(impactY) || !Double.isFinite(impactZ)) {
            throw new IllegalArgumentException("impact coordinates must be finite");
        }
        // The stored stack is the result of method_46651(1), not the argument itself.
        potionStack = potionStack.method_46651(1);
    }

    /**
     * Builds a new class_243 on each call.
     */
    public class_243 getImpact() {
        return new class_243(this.impactX, this.impactY, this.impactZ);
    }

    private void writeTo(class_9129 buffer) {
        buffer.method_53002(this.projectileId);
        class_1799.field_48349.encode(buffer, this.potionStack);
        buffer.method_52940(this.impactX);
        buffer.method_52940(this.impactY);
        buffer.method_52940(this.impactZ);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public int getProjectileId() {
        return this.projectileId;
    }

    public class_1799 getPotionStack() {
        return this.potionStack;
    }

    public double getImpactX() {
        return this.impactX;
    }

    public double getImpactY() {
        return this.impactY;
    }

    public double getImpactZ() {
        return this.impactZ;
    }
}
