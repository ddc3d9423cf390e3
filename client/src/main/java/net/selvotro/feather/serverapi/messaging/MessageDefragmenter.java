package net.selvotro.feather.serverapi.messaging;

/**
 * Reassembles a message too large for one payload. It arrives on its own channel as a header
 * fragment holding the var-int length of the whole message, then data fragments whose bytes are
 * appended in order until that length is reached.
 */
public final class MessageDefragmenter {
    private final byte[] buffer;
    private int received;

    /**
     * Reads the header fragment.
     */
    public MessageDefragmenter(SimpleMessageBuffer header) {
        this.buffer = new byte[header.readVarInt()];
        if (header.readableBytes() != 0) {
            throw new IllegalArgumentException("Header fragment has " + header.readableBytes() + " extra bytes");
        }
    }

    /**
     * Appends a data fragment and returns true once the message is complete. A fragment that
     * would overrun the announced length throws and is not appended.
     */
    public boolean decode(SimpleMessageBuffer fragment) {
        int length = fragment.readableBytes();
        if (length > this.buffer.length - this.received) {
            throw new IllegalArgumentException("Fragment overruns the message by " + (length - (this.buffer.length - this.received)) + " bytes");
        }
        System.arraycopy(fragment.readBytes(length), 0, this.buffer, this.received, length);
        this.received += length;
        return this.received == this.buffer.length;
    }

    /**
     * The assembled message; only whole once decode has returned true.
     */
    public byte[] getBuffer() {
        return this.buffer;
    }
}
