/*
 * Carries an acknowledgement over the network. write emits the revision, ack id, shifted slot,
 * action id and success flag, and the private buffer constructor reads them back in the same
 * order. Both paths end in the compact constructor, so a decoded packet is checked like a built
 * one.
 */
package net.selvotro.feather;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/// Acknowledgement of a crossbow load or fire action for a given revision.
public record CrossbowActionAckPacket(long revision, long ackId, int slot, CrossbowAction action, boolean success)
        implements class_8710 {
    public static final int NO_SLOT = -1;
    public static final class_8710.class_9154<CrossbowActionAckPacket> TYPE = new class_8710.class_9154<>(ModIds.forPath("shadow_crossbow_action_ack"));
    public static final class_9139<class_9129, CrossbowActionAckPacket> STREAM_CODEC = class_8710.method_56484(
            CrossbowActionAckPacket::write,
            CrossbowActionAckPacket::new
    );

    /**
     * Subtracting one undoes the shift in write: a wire value of 0 gives NO_SLOT, and 37 gives
     * slot 36, which the compact constructor rejects.
     */
    private CrossbowActionAckPacket(class_9129 buffer) {
        this(
                buffer.method_10792(),
                buffer.method_10792(),
                buffer.method_10816() - 1,
                CrossbowAction.fromNetworkId(buffer.method_10816()),
                buffer.readBoolean()
        );
    }

    public CrossbowActionAckPacket {
        // Allowed values are a revision from 0, an ackId from 1, a slot from NO_SLOT to 35, and a
        // non-null action.
        if (revision < 0L || ackId <= 0L || slot < NO_SLOT || slot >= 36 || action == null)
            throw new IllegalArgumentException("invalid crossbow action acknowledgement");
    }

    private void write(class_9129 buffer) {
        buffer.method_10791(revision);
        buffer.method_10791(ackId);
        // Slot is shifted by one so that NO_SLOT encodes as zero
        buffer.method_10804(slot + 1);
        buffer.method_10804(action.networkId);
        buffer.method_52964(success);
    }

    @Override
    public class_8710.class_9154<CrossbowActionAckPacket> method_56479() {
        return TYPE;
    }

    public enum CrossbowAction {
        LOAD(0), FIRE(1);

        final int networkId;

        CrossbowAction(int networkId) {
            this.networkId = networkId;
        }

        /**
         * Must list the same ids as the constants; an unknown id throws before the record is
         * built.
         */
        static CrossbowAction fromNetworkId(int networkId) {
            return switch (networkId) {
                case 0 -> LOAD;
                case 1 -> FIRE;
                default -> throw new IllegalArgumentException("unknown crossbow action " + networkId);
            };
        }
    }
}
