/*
 * A network payload that pairs a local firework rocket entity id with its server entity id. CODEC
 * decodes through the private constructor and encodes through write. Decoding goes through the
 * validating constructor, so a pair read from the buffer that breaks the sign rule throws while it
 * is read.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ElytraFireworkPayload(int localEntityId, int serverEntityId) implements class_8710 {

    public static final class_8710.class_9154<ElytraFireworkPayload> ID = new class_8710.class_9154<>(ModIds.forPath("elytra_firework_server_entity"));
    public static final class_9139<class_2540, ElytraFireworkPayload> CODEC = class_8710.method_56484(
        (payload, buf) -> payload.write(buf),
        buf -> new ElytraFireworkPayload(buf)
    );

    private ElytraFireworkPayload(final class_2540 buf) {
        // Reads the two fields in the same order that write emits them. Changing only one of the
        // two orders would swap the ids.
        this(buf.readInt(), buf.method_10816());
    }

    /**
     * For example, (-3, 17) is accepted, while (4, 17) or (-3, -1) throws.
     */
    public ElytraFireworkPayload(final int localEntityId, final int serverEntityId) {
        // Local entity IDs are negative, server entity IDs are not.
        if (!(localEntityId < 0 && serverEntityId >= 0)) {
            throw new IllegalArgumentException("invalid local/server Firework Rocket entity IDs");
        }
        this.localEntityId = localEntityId;
        this.serverEntityId = serverEntityId;
    }

    private void write(final class_2540 buf) {
        buf.method_53002(this.localEntityId);
        buf.method_10804(this.serverEntityId);
    }

    @Override
    public class_8710.class_9154<ElytraFireworkPayload> method_56479() {
        return ID;
    }

    public int getLocalEntityId() {
        return this.localEntityId;
    }

    public int getServerEntityId() {
        return this.serverEntityId;
    }
}
