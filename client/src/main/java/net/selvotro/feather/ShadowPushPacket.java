/*
 * A network payload carrying a positive operation id and a push vector. Its stream codec writes
 * the id and then the three components, and reads them back in the same order. Both the public
 * constructor and the decoding constructor pass through the compact constructor, so a received
 * packet with a bad id or component throws while being decoded.
 */
package net.selvotro.feather;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ShadowPushPacket(long operationId, double pushX, double pushY, double pushZ) implements class_8710 {

    /** Largest allowed absolute value of a push component. */
    private static final double MAX_COMPONENT = 64.0D;

    public static final class_8710.class_9154<ShadowPushPacket> TYPE = new class_8710.class_9154<>(ModIds.forPath("shadow_push_intent"));

    public static final class_9139<class_2540, ShadowPushPacket> STREAM_CODEC = class_8710.method_56484(ShadowPushPacket::write, ShadowPushPacket::new);

    public ShadowPushPacket {
        // Zero is rejected as well as negative ids.
        if (operationId <= 0L) {
            throw new IllegalArgumentException("operationId must be positive");
        }
        if (!isValidComponent(pushX) || !isValidComponent(pushY) || !isValidComponent(pushZ)) {
            throw new IllegalArgumentException("push components must be finite and bounded");
        }
    }

    private ShadowPushPacket(class_2540 buffer) {
        // Delegating to the canonical constructor means decoded values go through the same
        // validation.
        this(buffer.method_10792(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public class_243 toVec3() {
        return new class_243(pushX, pushY, pushZ);
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(operationId);
        buffer.method_52940(pushX);
        buffer.method_52940(pushY);
        buffer.method_52940(pushZ);
    }

    private static boolean isValidComponent(double value) {
        // 64.0 and -64.0 pass, while 64.5, NaN and the infinities fail.
        return Double.isFinite(value) && Math.abs(value) <= MAX_COMPONENT;
    }

    @Override public class_8710.class_9154<ShadowPushPacket> method_56479() { return TYPE; }
}
