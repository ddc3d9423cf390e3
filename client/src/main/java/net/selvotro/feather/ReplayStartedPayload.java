/*
 * Payload record with no components, so every instance is equal and INSTANCE serves as the single
 * value. TYPE carries the "replay_started" id, and the stream codec is built from INSTANCE alone.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ReplayStartedPayload() implements class_8710 {
    public static final ReplayStartedPayload INSTANCE = new ReplayStartedPayload();
    public static final class_8710.class_9154<ReplayStartedPayload> TYPE = new class_8710.class_9154<>(DawnAssets.id("replay_started"));
    public static final class_9139<ByteBuf, ReplayStartedPayload> STREAM_CODEC = class_9139.method_56431(INSTANCE);

    /**
     * Reports TYPE as this payload's type.
     */
    public class_8710.class_9154<ReplayStartedPayload> method_56479() {
        return TYPE;
    }
}
