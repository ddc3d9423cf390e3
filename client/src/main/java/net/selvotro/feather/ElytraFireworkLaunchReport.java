/*
 * Carries one Firework Rocket launch made during elytra flight as a custom payload, and the
 * compact constructor rejects any inconsistent report. CODEC pairs the private write method with
 * the private buffer constructor, which walk the fields in the same order with matching encodings,
 * so any added, removed or reordered field must change both together. FrameTiming is rebuilt from
 * the five boost counters whenever it is needed.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_1781;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElytraFireworkLaunchReport(
    UUID sessionId,
    long elapsedTicks,
    long flightTicks,
    int projectileId,
    long launchCounter,
    long boostCounterA,
    long boostCounterB,
    long boostCounterC,
    long boostCounterD,
    long boostCounterE,
    class_2960 dimensionId,
    int sourceSlot,
    class_1799 rocketBefore,
    class_1799 rocketAfter,
    int lifetime,
    int formulaVersion,
    double firstVectorX,
    double firstVectorY,
    double firstVectorZ,
    double secondVectorX,
    double secondVectorY,
    double secondVectorZ,
    double thirdVectorX,
    double thirdVectorY,
    double thirdVectorZ,
    boolean wasInFlight
) implements class_8710 {
    /**
     * Offhand is -1 so hotbar slots 0 to 8 keep their own index; write shifts by +1 and the buffer
     * constructor by -1.
     */
    public static final int OFFHAND_SLOT = -1;
    public static final int MIN_LIFETIME = 1;
    public static final class_8710.class_9154<ElytraFireworkLaunchReport> TYPE =
        new class_8710.class_9154<>(ModIds.forPath("elytra_firework_launch_report"));
    public static final class_9139<class_9129, ElytraFireworkLaunchReport>
        CODEC = class_8710.method_56484(ElytraFireworkLaunchReport::write, ElytraFireworkLaunchReport::new);

    private ElytraFireworkLaunchReport(class_9129 buffer) {
        // Reads mirror write: method_10792 pairs with method_10791 for elapsedTicks, flightTicks,
        // launchCounter and boostCounterA, and readLong pairs with method_52974 for boostCounterB
        // to E. A stored slot of 0 comes back as -1. Everything read still passes the compact
        // constructor, so malformed input throws IllegalArgumentException.
        this(buffer.method_10790(), buffer.method_10792(), buffer.method_10792(),
            buffer.readInt(),
            buffer.method_10792(), buffer.method_10792(), buffer.readLong(),
            buffer.readLong(), buffer.readLong(), buffer.readLong(),
            buffer.method_10810(),
            buffer.method_10816() - 1,
            class_1799.field_58141.decode(buffer), class_1799.field_58141.decode(buffer),
            buffer.method_10816(), buffer.method_10816(),
            buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
            buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
            buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
            buffer.readBoolean());
    }

    public ElytraFireworkLaunchReport {
        // Checks run in order and the first failure throws, so a report with several problems
        // names only the first.
        if (sessionId == null || dimensionId == null) throw new IllegalArgumentException("session and dimension are required");
        if (elapsedTicks < 0L || flightTicks < 0L || launchCounter < 0L) throw new IllegalArgumentException("report counters must be non-negative");
        // Only negative IDs pass; 0 and any positive ID are rejected.
        if (projectileId >= 0) throw new IllegalArgumentException("projectileId must be a reserved negative ID");
        new FrameTiming(boostCounterA, boostCounterB, boostCounterC, boostCounterD, boostCounterE); // the constructor validates the timing values
        // Accepts -1 through 8: -1 for offhand, 0 to 8 for the hotbar.
        if (sourceSlot < OFFHAND_SLOT || sourceSlot >= 9) throw new IllegalArgumentException("source slot must be offhand or a hotbar slot");
        // rocketBefore must be a class_1781 stack with method_7960 false; rocketAfter may be
        // empty, subject to isValidTransition.
        if (rocketBefore == null || rocketBefore.method_7960() || !(rocketBefore.method_7909() instanceof class_1781)
            || rocketAfter == null || !isValidTransition(rocketBefore, rocketAfter))
            throw new IllegalArgumentException("invalid Firework Rocket inventory transition");
        // Inclusive bounds: 1 and 200 pass, 0 and 201 throw.
        if (lifetime < MIN_LIFETIME || lifetime > 200)
            throw new IllegalArgumentException("native lifetime is outside the supported range");
        if (formulaVersion != 1)
            throw new IllegalArgumentException("unsupported Firework Rocket boost formula version");
        // Each vector must be finite, the method_1027 result may be at most 4096.0 for the second
        // vector and 4.0 for the third, and wasInFlight must be true.
        if (!allFinite(firstVectorX, firstVectorY, firstVectorZ)
            || !allFinite(secondVectorX, secondVectorY, secondVectorZ)
            || !allFinite(thirdVectorX, thirdVectorY, thirdVectorZ)
            || new class_243(secondVectorX, secondVectorY, secondVectorZ).method_1027() > 4096.0
            || new class_243(thirdVectorX, thirdVectorY, thirdVectorZ).method_1027() > 4.0
            || !wasInFlight)
            throw new IllegalArgumentException("invalid Firework Rocket launch state");
        // Storing the method_7972 results means the record does not keep the stacks the caller
        // passed in.
        rocketBefore = rocketBefore.method_7972();
        rocketAfter = rocketAfter.method_7972();
    }

    public class_243 firstVector() {
        return new class_243(this.firstVectorX, this.firstVectorY, this.firstVectorZ);
    }

    public class_243 secondVector() {
        return new class_243(this.secondVectorX, this.secondVectorY, this.secondVectorZ);
    }

    public class_243 thirdVector() {
        return new class_243(this.thirdVectorX, this.thirdVectorY, this.thirdVectorZ);
    }

    public class_1799 getRocketStack() {
        // Derived from rocketBefore with a count of 1 via method_46651, whatever count
        // rocketBefore holds.
        return this.rocketBefore.method_46651(1);
    }

    public FrameTiming getTrackingInfo() {
        // A new FrameTiming per call, so its constructor checks run again each time.
        return new FrameTiming(this.boostCounterA, this.boostCounterB, this.boostCounterC,
            this.boostCounterD, this.boostCounterE);
    }

    private void write(class_9129 buffer) {
        buffer.method_10797(this.sessionId);
        buffer.method_10791(this.elapsedTicks);
        buffer.method_10791(this.flightTicks);
        buffer.method_53002(this.projectileId);
        buffer.method_10791(this.launchCounter);
        buffer.method_10791(this.boostCounterA);
        buffer.method_52974(this.boostCounterB);
        buffer.method_52974(this.boostCounterC);
        buffer.method_52974(this.boostCounterD);
        buffer.method_52974(this.boostCounterE);
        buffer.method_10812(this.dimensionId);
        // Keeps the var-int non-negative: offhand -1 goes out as 0, slot 8 as 9.
        buffer.method_10804(this.sourceSlot + 1);
        class_1799.field_58141.encode(buffer, this.rocketBefore);
        class_1799.field_58141.encode(buffer, this.rocketAfter);
        buffer.method_10804(this.lifetime);
        buffer.method_10804(this.formulaVersion);
        buffer.method_52940(this.firstVectorX);
        buffer.method_52940(this.firstVectorY);
        buffer.method_52940(this.firstVectorZ);
        buffer.method_52940(this.secondVectorX);
        buffer.method_52940(this.secondVectorY);
        buffer.method_52940(this.secondVectorZ);
        buffer.method_52940(this.thirdVectorX);
        buffer.method_52940(this.thirdVectorY);
        buffer.method_52940(this.thirdVectorZ);
        buffer.method_52964(this.wasInFlight);
    }

    private static boolean isValidTransition(class_1799 before, class_1799 after) {
        // An unchanged stack is accepted. Otherwise a single rocket must leave the slot empty, and
        // a larger stack must stay the same by method_31577 with a method_7947 count exactly one
        // lower: 3 then 2 passes, 3 then 1 fails, 1 then 1 passes by the first check.
        if (isSameStack(before, after)) return true;
        if (before.method_7947() == 1) return after.method_7960();
        return !after.method_7960()
            && class_1799.method_31577(before, after)
            && after.method_7947() == before.method_7947() - 1;
    }

    public static boolean isSameStack(class_1799 first, class_1799 second) {
        // Two empty stacks match; two non-empty stacks need equal counts and a true method_31577;
        // an empty and a non-empty never match.
        return first.method_7960() == second.method_7960()
            && (first.method_7960() || (first.method_7947() == second.method_7947()
                && class_1799.method_31577(first, second)));
    }

    private static boolean allFinite(double x, double y, double z) {
        // NaN and either infinity fail.
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<ElytraFireworkLaunchReport> method_56479() {
        return TYPE;
    }
}
