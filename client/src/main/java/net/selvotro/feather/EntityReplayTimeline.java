/*
 * Replays a projectile's flight on a client entity by turning a server-time clock into fractional
 * tick progress and sampling a trajectory precomputed from the spawn position and velocity. The
 * constructor seeds timing from the spawn payload, snapEntity restarts interpolation at tick 0,
 * applyPayload folds in later updates and may start a new interpolation segment, and advanceEntity
 * poses the entity each call and reports impact or expiry. Progress moves from the last sync point
 * (lastSyncTime, lastProgress) toward a target (simulationDeadline, projectedProgress): a few
 * ticks ahead while no impact is known, or the impact moment once it is. Once finished is set, the
 * later calls do nothing.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_243;

final class EntityReplayTimeline {

    /**
     * With tickNanos at 50,000,000 the lookahead deadline lands 200,000,000 ns after the sync
     * point.
     */
    private static final int LOOKAHEAD_TICKS = 4;

    private final ProjectileTrajectory keyframes;
    private final int totalTicks;
    private final long startNanos;
    private final long baseNanos;

    private long firstSimulation;
    private long tickNanos;
    private int highestTick;
    /**
     * Negative means no impact is known yet; every impact branch tests impactTick >= 0.
     */
    private int impactTick;
    private class_243 impactPosition;

    private long lastSyncTime;
    private double lastProgress;
    private long simulationDeadline;
    private double projectedProgress;
    private boolean finished;

    EntityReplayTimeline(ShadowProjectileSpawn payload, FlightSettings profile) {
        this.keyframes = ProjectileTrajectory.create(payload.getPosition(), payload.getVelocity(), profile);
        this.totalTicks = profile.getMaxFlightTicks();

        this.firstSimulation = payload.createdAt();
        this.tickNanos = payload.spawnTime();
        this.highestTick = payload.channel();
        this.impactTick = payload.targetId();
        this.impactPosition = payload.getOrigin();
        // startNanos and baseNanos make up the fallback clock used when no synchronized time
        // exists.
        this.startNanos = System.nanoTime();
        this.baseNanos = payload.seed();
    }

    void snapEntity(class_1297 entity) {
        long serverNow = serverTimeNanos();
        // Resyncing with progress 0 makes the next segment start from tick 0.
        resyncTimeline(serverNow, 0.0);

        entity.field_6012 = 0;
        applyPose(entity, 0.0);
        entity.method_22862();
    }

    void applyPayload(VirtualProjectileState payload) {
        if (finished) {
            return;
        }

        long serverNow = serverTimeNanos();
        // Sampled before the fields change, so a resync continues from where the entity is now
        // drawn instead of jumping.
        double currentProgress = progressAt(serverNow);

        long previousFirstSimulation = firstSimulation;
        long previousTickNanos = tickNanos;
        int previousImpactElapsedTicks = impactTick;

        firstSimulation = payload.ownerIdMsb();
        tickNanos = payload.ownerIdLsb();
        // highestTick only ever grows.
        highestTick = Math.max(highestTick, payload.lifetimeTicks());

        if (payload.hasImpacted()) {
            impactTick = payload.impactTick();
            impactPosition = payload.getAcceleration();
        }

        boolean timelineChanged = previousFirstSimulation != firstSimulation || previousTickNanos != tickNanos;
        boolean impactChanged = previousImpactElapsedTicks != impactTick;
        // Without a known impact the current segment is kept, and its target is only ever raised.
        if (impactTick >= 0 && (timelineChanged || impactChanged)) {
            resyncTimeline(serverNow, currentProgress);
        } else if (impactTick < 0) {
            projectedProgress = Math.max(projectedProgress, Math.max(highestTick, projectedTicksAt(simulationDeadline)));
        }
    }

    boolean advanceEntity(class_1297 entity) {
        if (finished) {
            return false;
        }

        double progress = progressAt(serverTimeNanos());
        // The tick counter is the floor of progress, never below 0.
        entity.field_6012 = Math.max(0, (int) Math.floor(progress));

        // Impact is tested before expiry, so an impact wins even past totalTicks; this is the only
        // path that returns true.
        if (impactTick >= 0 && progress >= impactTick) {
            applyPose(entity, impactTick);
            entity.method_33574(impactPosition);
            finished = true;
            return true;
        }

        if (progress > totalTicks) {
            finished = true;
            entity.method_31472();
            return false;
        }

        applyPose(entity, progress);
        return false;
    }

    class_243 getImpactPosition() {
        return impactPosition;
    }

    private void resyncTimeline(long serverNow, double currentProgress) {
        lastSyncTime = serverNow;
        lastProgress = Math.max(0.0, currentProgress);

        // With an impact known, progress is capped at impactTick and the deadline is the impact
        // time, so the entity reaches impactTick exactly then.
        if (impactTick >= 0) {
            lastProgress = Math.min(lastProgress, impactTick);
            simulationDeadline = computeImpactTime();
            projectedProgress = impactTick;
            return;
        }

        // multiplyExact throws ArithmeticException rather than wrapping on overflow.
        simulationDeadline = serverNow + Math.multiplyExact(LOOKAHEAD_TICKS, tickNanos);
        projectedProgress = Math.max(highestTick, projectedTicksAt(simulationDeadline));
    }

    private double progressAt(long serverNow) {
        // Past the lookahead deadline with no impact, progress follows the extrapolated tick clock
        // directly, never below highestTick.
        if (impactTick < 0 && serverNow >= simulationDeadline) {
            return Math.max(highestTick, projectedTicksAt(serverNow));
        }
        return Interpolation.interpolate(lastSyncTime, lastProgress, simulationDeadline, projectedProgress, serverNow);
    }

    private double projectedTicksAt(long serverNow) {
        return Interpolation.getTickProgress(firstSimulation, serverNow, tickNanos);
    }

    private long computeImpactTime() {
        // Tick 1 maps to firstSimulation, and 0 is treated as 1; impactTick 5 with 50 ms ticks
        // gives firstSimulation + 200,000,000 ns.
        int scheduledTick = Math.max(1, impactTick);
        return firstSimulation + Math.multiplyExact(scheduledTick - 1L, tickNanos);
    }

    private long serverTimeNanos() {
        long synchronizedNow = TickSync.getElapsedNanos();
        // Long.MIN_VALUE marks that no synchronized time is available.
        if (synchronizedNow != Long.MIN_VALUE) {
            return synchronizedNow;
        }
        return baseNanos + Math.max(0L, System.nanoTime() - startNanos);
    }

    private void applyPose(class_1297 entity, double progress) {
        // Progress 2.25 gives lowerTick 2, upperTick 3 and fraction 0.25; at totalTicks both ticks
        // match.
        double clampedProgress = Math.max(0.0, Math.min(totalTicks, progress));
        int lowerTick = (int) Math.floor(clampedProgress);
        int upperTick = Math.min(totalTicks, lowerTick + 1);
        double fraction = clampedProgress - lowerTick;

        MotionSample lower = keyframes.stateAt(lowerTick);
        MotionSample upper = keyframes.stateAt(upperTick);

        class_243 position;
        // In the tick just before impact the position heads for impactPosition instead of the next
        // keyframe, so the entity ends on the reported impact point.
        if (impactTick > 0 && lowerTick == impactTick - 1) {
            position = lower.position().method_35590(impactPosition, fraction);
        } else {
            position = lower.position().method_35590(upper.position(), fraction);
        }
        class_243 velocity = lower.velocity().method_35590(upper.velocity(), fraction);

        entity.method_33574(position);
        entity.method_18799(velocity);
        // Yaw and pitch come from the blended velocity.
        Rotation2 rotation = Rotation2.fromVelocity(velocity);
        entity.method_36456(rotation.getYaw());
        entity.method_36457(rotation.getPitch());
    }
}
