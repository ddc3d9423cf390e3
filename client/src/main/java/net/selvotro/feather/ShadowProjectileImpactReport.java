/*
 * Network payload describing one client-side projectile impact, with an optional nested
 * OwnerHitResult. The compact constructor rejects inconsistent combinations and zeroes the player
 * velocity unless it is needed. encode writes the fields in a fixed order, using a presence flag
 * before each optional part. decode reads them back in the same order and rebuilds the report
 * through the constructor, so received data passes the same checks as locally built reports.
 * STREAM_CODEC pairs those two methods for the payload type TYPE.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowProjectileImpactReport(
    long featureRevision,
    ShadowProjectile kind,
    int projectileId,
    long clientGameTime,
    int collisionSequence,
    boolean terminal,
    HitKind hitKind,
    int targetEntityId,
    UUID targetUuid,
    double x,
    double y,
    double z,
    double projectileVelocityX,
    double projectileVelocityY,
    double projectileVelocityZ,
    double playerVelocityX,
    double playerVelocityY,
    double playerVelocityZ,
    class_2338 blockPosition,
    class_2350 blockDirection,
    OwnerHitResult ownerHitResult
) implements class_8710 {
    /**
     * Payload type identifier, which method_56479 returns for every instance.
     */
    public static final class_8710.class_9154<ShadowProjectileImpactReport> TYPE = new class_8710.class_9154<>(ModIds.forPath("shadow_projectile_impact_report"));
    /**
     * Pairs the private encode and decode; the field order in those two methods must stay
     * identical or every later field is misread.
     */
    public static final class_9139<class_2540, ShadowProjectileImpactReport> STREAM_CODEC = class_8710.method_56484(
        (payload, buffer) -> payload.encode(buffer),
        ShadowProjectileImpactReport::decode
    );

    /**
     * Wire ids are explicit, so reordering the constants does not change what is sent.
     */
    public enum HitKind {
        BLOCK(0),
        ENTITY(1),
        EXPIRED(2);

        final int id;

        HitKind(int id) {
            this.id = id;
        }

        static HitKind from(int id) {
            for (HitKind value : values()) {
                if (value.id == id) {
                    return value;
                }
            }
            // An unknown id received from the network makes decoding fail with this exception.
            throw new IllegalArgumentException("unknown hit kind");
        }
    }

    /**
     * Record fields take the parameter values as they stand at the end of this block, so the
     * reassignments below change what is stored.
     */
    public ShadowProjectileImpactReport {
        // projectile ids must be negative
        if (featureRevision < 0L || kind == null || projectileId >= 0 || clientGameTime < 0L
            || collisionSequence < 0 || hitKind == null || targetEntityId < -1
            || !allFinite(x, y, z) || !allFinite(projectileVelocityX, projectileVelocityY, projectileVelocityZ)
            || !allFinite(playerVelocityX, playerVelocityY, playerVelocityZ)
            || (blockPosition == null) != (blockDirection == null)) {
            // Rejects a non-negative projectileId, a targetEntityId below -1 (-1 means no target),
            // NaN or infinite coordinates or velocities, and a block position without a direction
            // or the reverse.
            throw new IllegalArgumentException("invalid impact report");
        }
        if (hitKind == HitKind.ENTITY && (targetEntityId < 0 || targetUuid == null)) {
            throw new IllegalArgumentException("entity impacts require identity");
        }
        if (hitKind == HitKind.BLOCK && blockPosition == null) {
            throw new IllegalArgumentException("block impacts require block identity");
        }
        if (hitKind != HitKind.BLOCK && blockPosition != null) {
            throw new IllegalArgumentException("only block impacts may carry block identity");
        }
        // A non-terminal report, where the projectile carries on, is allowed only for an arrow
        // that hit an entity.
        if (!terminal && (kind != ShadowProjectile.ARROW || hitKind != HitKind.ENTITY)) {
            throw new IllegalArgumentException("only arrow entity impacts may continue");
        }
        if (ownerHitResult != null && (kind != ShadowProjectile.ARROW || hitKind != HitKind.ENTITY)) {
            throw new IllegalArgumentException("owner hit results require an arrow entity impact");
        }
        // Player velocity is only kept for wind charges and owner hits.
        if (kind != ShadowProjectile.WIND_CHARGE && ownerHitResult == null) {
            // Zeroing here makes a round trip exact: encode omits these values in the same cases,
            // and decode fills in 0.0.
            playerVelocityX = 0.0;
            playerVelocityY = 0.0;
            playerVelocityZ = 0.0;
        }
    }

    private static ShadowProjectileImpactReport decode(class_2540 buffer) {
        // Reads in exactly the order encode writes.
        long featureRevision = buffer.method_10792();
        ShadowProjectile kind = ShadowProjectile.fromNetworkId(buffer.method_10816());
        int projectileId = buffer.readInt();
        long clientGameTime = buffer.method_10792();
        int collisionSequence = buffer.method_10816();
        boolean terminal = buffer.readBoolean();
        // HitKind.from throws on an unknown id.
        HitKind hitKind = HitKind.from(buffer.method_10816());
        // Undoes the +1 applied in encode; a received 0 becomes -1, meaning no target.
        int targetEntityId = buffer.method_10816() - 1;
        UUID targetUuid = buffer.readBoolean() ? buffer.method_10790() : null;
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        double projectileVelocityX = buffer.readDouble();
        double projectileVelocityY = buffer.readDouble();
        double projectileVelocityZ = buffer.readDouble();
        // Without the flag the three values are not on the wire and default to 0.0, matching what
        // the constructor would store.
        boolean hasPlayerVelocity = buffer.readBoolean();
        double playerVelocityX = hasPlayerVelocity ? buffer.readDouble() : 0.0;
        double playerVelocityY = hasPlayerVelocity ? buffer.readDouble() : 0.0;
        double playerVelocityZ = hasPlayerVelocity ? buffer.readDouble() : 0.0;
        class_2338 blockPosition = buffer.readBoolean() ? buffer.method_10811() : null;
        class_2350 blockDirection = buffer.readBoolean() ? buffer.method_10818(class_2350.class) : null;
        OwnerHitResult ownerHitResult = buffer.readBoolean() ? new OwnerHitResult(buffer) : null;
        // Constructing through the canonical constructor applies all validation to received data,
        // so a malformed report throws instead of being returned.
        return new ShadowProjectileImpactReport(featureRevision, kind, projectileId, clientGameTime,
            collisionSequence, terminal, hitKind, targetEntityId, targetUuid, x, y, z, projectileVelocityX,
            projectileVelocityY, projectileVelocityZ, playerVelocityX, playerVelocityY, playerVelocityZ,
            blockPosition, blockDirection, ownerHitResult);
    }

    /**
     * Each call builds a new vector from the stored components.
     */
    public class_243 getPosition() {
        return new class_243(x, y, z);
    }

    public class_243 getProjectileVelocity() {
        return new class_243(projectileVelocityX, projectileVelocityY, projectileVelocityZ);
    }

    public class_243 getPlayerVelocity() {
        return new class_243(playerVelocityX, playerVelocityY, playerVelocityZ);
    }

    private void encode(class_2540 buffer) {
        buffer.method_10791(this.featureRevision);
        buffer.method_10804(this.kind.networkId());
        buffer.method_53002(this.projectileId);
        buffer.method_10791(this.clientGameTime);
        buffer.method_10804(this.collisionSequence);
        buffer.method_52964(this.terminal);
        buffer.method_10804(this.hitKind.id);
        // The shift keeps the value non-negative, since the constructor allows -1; for example -1
        // is sent as 0 and 41 as 42.
        buffer.method_10804(this.targetEntityId + 1);
        buffer.method_52964(this.targetUuid != null);
        if (this.targetUuid != null) {
            buffer.method_10797(this.targetUuid);
        }
        buffer.method_52940(this.x);
        buffer.method_52940(this.y);
        buffer.method_52940(this.z);
        buffer.method_52940(this.projectileVelocityX);
        buffer.method_52940(this.projectileVelocityY);
        buffer.method_52940(this.projectileVelocityZ);
        // Same condition under which the constructor keeps player velocity, so nothing is lost by
        // skipping it.
        boolean hasPlayerVelocity = this.kind == ShadowProjectile.WIND_CHARGE || this.ownerHitResult != null;
        buffer.method_52964(hasPlayerVelocity);
        if (hasPlayerVelocity) {
            buffer.method_52940(this.playerVelocityX);
            buffer.method_52940(this.playerVelocityY);
            buffer.method_52940(this.playerVelocityZ);
        }
        // Position and direction get separate flags even though the constructor requires both or
        // neither; decode reads each flag independently.
        buffer.method_52964(this.blockPosition != null);
        if (this.blockPosition != null) {
            buffer.method_10807(this.blockPosition);
        }
        buffer.method_52964(this.blockDirection != null);
        if (this.blockDirection != null) {
            buffer.method_10817(this.blockDirection);
        }
        buffer.method_52964(this.ownerHitResult != null);
        if (this.ownerHitResult != null) {
            this.ownerHitResult.encode(buffer);
        }
    }

    /**
     * Rejects NaN as well as positive and negative infinity.
     */
    private static boolean allFinite(double a, double b, double c) {
        return Double.isFinite(a) && Double.isFinite(b) && Double.isFinite(c);
    }

    @Override
    public class_8710.class_9154<ShadowProjectileImpactReport> method_56479() {
        return TYPE;
    }

    /**
     * Survival state of the shooting player after being hit by their own arrow, allowed only on an
     * arrow entity impact.
     */
    public record OwnerHitResult(
        boolean damageApplied,
        float healthBefore,
        float healthAfter,
        float absorptionBefore,
        float absorptionAfter,
        float exhaustionAfter,
        int damageCooldown,
        int remainingFireTicks
    ) {
        public OwnerHitResult {
            // Health and absorption must lie in 0 to 2048 and exhaustion in 0 to 40, each finite.
            checkRange("healthBefore", healthBefore, 0.0F, 2048.0F);
            checkRange("healthAfter", healthAfter, 0.0F, 2048.0F);
            checkRange("absorptionBefore", absorptionBefore, 0.0F, 2048.0F);
            checkRange("absorptionAfter", absorptionAfter, 0.0F, 2048.0F);
            checkRange("exhaustionAfter", exhaustionAfter, 0.0F, 40.0F);
            // Values may only stay the same or drop.
            if (healthAfter > healthBefore || absorptionAfter > absorptionBefore) {
                throw new IllegalArgumentException("an owner arrow hit cannot increase survival values");
            }

            // damageApplied must be true exactly when health or absorption dropped; for example
            // health 20 to 20 with absorption 4 to 2 requires true, while no change in either
            // requires false.
            boolean survivalDamage = healthAfter < healthBefore || absorptionAfter < absorptionBefore;
            if (damageApplied != survivalDamage) {
                throw new IllegalArgumentException("damageApplied must match the reported survival delta");
            }
            if (damageCooldown < 0 || damageCooldown > 200) {
                throw new IllegalArgumentException("damageCooldown must be between 0 and 200");
            }
            if (remainingFireTicks < 0 || remainingFireTicks > 72_000) {
                throw new IllegalArgumentException("remainingFireTicks must be between 0 and 72000");
            }
        }

        OwnerHitResult(class_2540 buffer) {
            // Reads in the order encode writes and then runs the same validation as a locally
            // built result.
            this(
                buffer.readBoolean(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.method_10816(),
                buffer.method_10816()
            );
        }

        void encode(class_2540 buffer) {
            buffer.method_52964(this.damageApplied);
            buffer.method_52941(this.healthBefore);
            buffer.method_52941(this.healthAfter);
            buffer.method_52941(this.absorptionBefore);
            buffer.method_52941(this.absorptionAfter);
            buffer.method_52941(this.exhaustionAfter);
            buffer.method_10804(this.damageCooldown);
            buffer.method_10804(this.remainingFireTicks);
        }

        private static void checkRange(String name, float value, float minimum, float maximum) {
            // The finiteness check also rejects NaN, which would otherwise pass both comparisons
            // because they are false for NaN.
            if (!Float.isFinite(value) || value < minimum || value > maximum) {
                throw new IllegalArgumentException(name + " must be finite and in range");
            }
        }
    }
}
