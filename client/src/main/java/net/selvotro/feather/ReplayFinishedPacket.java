/*
 * Packet with no payload, registered under the "replay_finished" id built by DawnAssets.id.
 * STREAM_CODEC is built from the single shared INSTANCE, and method_56479 reports TYPE.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ReplayFinishedPacket() implements class_8710 {
    public static final ReplayFinishedPacket INSTANCE = new ReplayFinishedPacket();
    public static final class_8710.class_9154<ReplayFinishedPacket> TYPE = new class_8710.class_9154<>(DawnAssets.id("replay_finished"));
    public static final class_9139<ByteBuf, ReplayFinishedPacket> STREAM_CODEC = class_9139.method_56431(INSTANCE);

    @Override
    public class_8710.class_9154<ReplayFinishedPacket> method_56479() {
        return TYPE;
    }
}
