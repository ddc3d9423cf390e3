/*
 * Network payload registered under the id "elytra_firework_inventory_ack", carrying a negative
 * projectile id, a source slot, a player-source flag and a stack. The compact constructor checks
 * every field, and CODEC pairs write with the private reading constructor, which must read the
 * fields in the same order write sends them.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElytraFireworkAck(int projectileId, int sourceSlot, boolean playerSource, class_1799 serverStack) implements class_8710 {

    public static final class_8710.class_9154<ElytraFireworkAck> TYPE = new class_8710.class_9154<>(ModIds.forPath("elytra_firework_inventory_ack"));

    public static final class_9139<class_9129, ElytraFireworkAck> CODEC = class_8710.method_56484(ElytraFireworkAck::write, ElytraFireworkAck::new);

    private ElytraFireworkAck(class_9129 buffer) {
        // The slot travels shifted up by one, so offhand -1 is sent as 0 and hotbar slot 8 as 9;
        // subtracting 1 restores it.
        this(buffer.readInt(), buffer.method_10816() - 1, buffer.readBoolean(), class_1799.field_58141.decode(buffer));
    }

    /**
     * Accepts only a projectileId below 0, a sourceSlot from -1 to 8, and a non-null stack.
     */
    public ElytraFireworkAck {
        if (projectileId >= 0) {
            throw new IllegalArgumentException("projectileId must be a reserved negative ID");
        }

        if (sourceSlot < -1 || sourceSlot >= 9) {
            throw new IllegalArgumentException("source slot must be offhand or a hotbar slot");
        }

        if (serverStack == null) {
            throw new NullPointerException("serverStack");
        }

        // The field keeps the result of method_7972 instead of the stack that was passed in.
        serverStack = serverStack.method_7972();
    }

    private void write(class_9129 buffer) {
        buffer.method_53002(projectileId);
        buffer.method_10804(sourceSlot + 1);
        buffer.method_52964(playerSource);
        class_1799.field_58141.encode(buffer, serverStack);
    }

    @Override
    public class_8710.class_9154<ElytraFireworkAck> method_56479() {
        return TYPE;
    }
}
