/*
 * String names for the handlers of a channel pipeline; the constructor throws, so the class only
 * holds constants.
 */
package net.selvotro.feather;

class PipelineNames {
    static final String FRAME_DECODER = "frame-decoder";
    static final String FRAME_ENCODER = "frame-encoder";
    static final String PACKET_DECODER = "packet-decoder";
    static final String PACKET_ENCODER = "packet-encoder";
    static final String READ_TIMEOUT = "read-timeout";
    static final String HEARTBEAT = "heartbeat";
    static final String HANDLER = "handler";

    PipelineNames() {
        throw new AssertionError();
    }
}
