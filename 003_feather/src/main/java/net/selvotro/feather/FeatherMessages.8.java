/*
 * Holds ten SegmentReader constants for Cap'n Proto code, built by
 * GeneratedClassSupport.decodeRawBytes and kept in a nested holder class so every caller shares
 * the same readers.
 */
package net.selvotro.feather;
import org.capnproto.GeneratedClassSupport;
import org.capnproto.SegmentReader;

/**
 * The outer class is final and only groups the nested holder; loading it does not initialize
 * RawSegments.
 */
public final class FeatherMessages {
    /**
     * Raw segment readers decoded from empty byte strings.
     */
    public static final class RawSegments {
        /**
         * The JVM assigns all ten fields in declaration order the first time any RawSegments field
         * is read, so reading one field decodes every segment once.
         */
        public static final SegmentReader rawSegment1 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment2 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment3 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment4 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment5 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment6 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment7 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment8 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        public static final SegmentReader rawSegment9 = GeneratedClassSupport.decodeRawBytes(
            ""
        );

        /**
         * The last field is assigned in that same one-time pass.
         */
        public static final SegmentReader rawSegment10 = GeneratedClassSupport.decodeRawBytes(
            ""
        );
    }
}
