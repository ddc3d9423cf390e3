/*
 * Names under which NetworkClient registers its Netty pipeline handlers. The constructor throws
 * AssertionError, so any attempt to instantiate this class fails.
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
