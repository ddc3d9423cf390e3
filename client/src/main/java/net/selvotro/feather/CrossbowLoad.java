/*
 * Carries one crossbow-load state as ten values and moves it to and from a class_9129 buffer.
 * STREAM_CODEC pairs write for encoding with the private buffer constructor for decoding. That
 * constructor passes its ten reads to the public constructor, so decoded and hand-built instances
 * face the same checks. method_56479 reports the shared ID.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Crossbow loading payload. The canonical constructor rejects invalid values, so decoding bad data
 * throws IllegalArgumentException.
 */
public record CrossbowLoad(
        long startTime,
        long duration,
        int prevSlot,
        int slot,
        int clientPulls,
        class_1799 projectile,
        class_1799 secondaryProjectile,
        class_1799 ammo,
        int loadProgress,
        int prevLoadProgress
) implements class_8710 {
    /**
     * One identifier is shared by every instance; ModIds.forPath builds it from the path
     * shadow_crossbow_load.
     */
    public static final class_8710.class_9154<CrossbowLoad> ID = new class_8710.class_9154<>(ModIds.forPath("shadow_crossbow_load"));

    /**
     * method_56484 takes the writer first and the reader second. The one-argument constructor is
     * the only one that matches the reader, so the reference picks the class_9129 overload.
     */
    public static final class_9139<class_9129, CrossbowLoad> STREAM_CODEC = class_8710.method_56484(
        CrossbowLoad::write,
        CrossbowLoad::new
    );

    /**
     * Read order must match write. prevSlot travels shifted by one, so -1 is sent as 0 and
     * restored here.
     */
    private CrossbowLoad(class_9129 buf) {
        // Java evaluates these arguments left to right, so the reads run in the listed order. For
        // example, a wire value of 0 in third place becomes prevSlot -1.
        this(
            buf.method_10792(),
            buf.method_10792(),
            buf.method_10816() - 1,
            buf.method_10816(),
            buf.method_10816(),
            class_1799.field_58141.decode(buf),
            class_1799.field_58141.decode(buf),
            class_1799.field_58141.decode(buf),
            buf.method_10816(),
            buf.method_10816()
        );
    }

    public CrossbowLoad(
        long startTime,
        long duration,
        int prevSlot,
        int slot,
        int clientPulls,
        class_1799 projectile,
        class_1799 secondaryProjectile,
        class_1799 ammo,
        int loadProgress,
        int prevLoadProgress
    ) {
        // Rules: startTime >= 0, duration > 0, prevSlot -1..35, slot 0..35 or 40, clientPulls >=
        // 0, all three stacks non-null, ammo must not satisfy method_7960, and loadProgress
        // exactly prevLoadProgress + 1, e.g. 5 needs 4.
        if (
            startTime < 0
            || duration <= 0
            || prevSlot < -1
            || prevSlot >= 36
            || slot < 0
            || slot >= 36 && slot != 40
            || clientPulls < 0
            || projectile == null
            || secondaryProjectile == null
            || ammo == null
            || ammo.method_7960()
            || loadProgress - prevLoadProgress != 1
        ) {
            // Every rule gives the same message, so the caller cannot tell which check failed.
            throw new IllegalArgumentException("invalid crossbow load");
        } else {
            // This branch runs only after every check has passed.
            this.startTime = startTime;
            this.duration = duration;
            this.prevSlot = prevSlot;
            this.slot = slot;
            this.clientPulls = clientPulls;
            this.projectile = projectile;
            this.secondaryProjectile = secondaryProjectile;
            this.ammo = ammo;
            this.loadProgress = loadProgress;
            this.prevLoadProgress = prevLoadProgress;
        }
    }

    /**
     * Field order here defines the wire format read by the private constructor.
     */
    private void write(class_9129 buf) {
        // Longs use method_10791 and ints use method_10804, matching method_10792 and method_10816
        // on the read side.
        buf.method_10791(this.startTime);
        buf.method_10791(this.duration);
        // Validation keeps prevSlot at -1 or above, so the written value is never negative.
        buf.method_10804(this.prevSlot + 1);
        buf.method_10804(this.slot);
        buf.method_10804(this.clientPulls);
        // The three stacks share the field_58141 codec, and the order projectile, secondary, ammo
        // must match the reader.
        class_1799.field_58141.encode(buf, this.projectile);
        class_1799.field_58141.encode(buf, this.secondaryProjectile);
        class_1799.field_58141.encode(buf, this.ammo);
        // loadProgress goes before prevLoadProgress. If only one side swapped them, the values 5
        // and 4 would read back as 4 and 5, and the difference of -1 would fail the constructor.
        buf.method_10804(this.loadProgress);
        buf.method_10804(this.prevLoadProgress);
    }

    /**
     * Returns the static ID, the same object for every instance.
     */
    public class_8710.class_9154<CrossbowLoad> method_56479() {
        return ID;
    }

    /**
     * The accessors return the stored values directly; this class does not copy the stacks.
     */
    public long startTime() {
        return this.startTime;
    }

    public long duration() {
        return this.duration;
    }

    public int prevSlot() {
        return this.prevSlot;
    }

    public int slot() {
        return this.slot;
    }

    public int clientPulls() {
        return this.clientPulls;
    }

    public class_1799 projectile() {
        return this.projectile;
    }

    public class_1799 secondaryProjectile() {
        return this.secondaryProjectile;
    }

    public class_1799 ammo() {
        return this.ammo;
    }

    public int loadProgress() {
        return this.loadProgress;
    }

    public int prevLoadProgress() {
        return this.prevLoadProgress;
    }

}
