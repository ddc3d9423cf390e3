/*
 * A network payload that carries an effect id, an amplifier and an ambient flag. It is registered
 * under TYPE and encoded by STREAM_CODEC, which pairs write with the constructor that reads from a
 * buffer. Values are range-checked in the canonical constructor.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SplashEffectSyncPayload(int effectId, int amplifier, boolean ambient) implements class_8710 {

    public static final class_8710.class_9154<SplashEffectSyncPayload> TYPE = new class_8710.class_9154<>(ModIds.forPath("splash_effect_sync_guard"));

    public static final class_9139<class_2540, SplashEffectSyncPayload> STREAM_CODEC = class_8710.method_56484(SplashEffectSyncPayload::write, SplashEffectSyncPayload::new);

    private SplashEffectSyncPayload(final class_2540 buffer) {
        // Goes through the canonical constructor, so decoded values get the same range checks as
        // locally built ones; these reads must stay in the same order as the writes in write.
        this(
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.readBoolean()
        );
    }

    public SplashEffectSyncPayload(final int effectId, final int amplifier,
                                   final boolean ambient) {
        if (effectId < 0)
            throw new IllegalArgumentException("effectId must be non-negative");
        // The amplifier must lie from 0 through 255, so -1 and 256 both throw.
        if (amplifier < 0 || amplifier > 255)
            throw new IllegalArgumentException("amplifier must be from 0 through 255");

        this.effectId = effectId;
        this.amplifier = amplifier;
        this.ambient = ambient;
    }

    private void write(final class_2540 buffer) {
        buffer.method_10804(this.effectId);
        buffer.method_10804(this.amplifier);
        buffer.method_52964(this.ambient);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
