/*
 * Size in bytes of the length prefix that PacketLengthEncoder writes and PacketLengthDecoder
 * reads.
 */
package net.selvotro.feather;

public enum PacketLengthType {

    SHORT(2),
    INTEGER(4);

    private final int size;

    PacketLengthType(final int size) {
        this.size = size;
    }

    public int getSize(){
        return this.size;
    }

}
