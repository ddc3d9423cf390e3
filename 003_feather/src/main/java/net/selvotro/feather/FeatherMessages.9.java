/*
 * Holds twelve Cap'n Proto segment readers, each built once, when the nested holder class is first
 * initialized, by passing a string to GeneratedClassSupport.decodeRawBytes. Code elsewhere reads
 * these final fields; they are not reassigned after initialization.
 */
package net.selvotro.feather;
import org.capnproto.GeneratedClassSupport;
import org.capnproto.SegmentReader;

/**
 * Serves only as an outer namespace here; its sole member is the nested holder class.
 */
public final class FeatherMessages {

    // Static schema segment readers decoded from raw byte strings.
    public static final class RawSegments {
        /**
         * Each static final field must be assigned exactly once in the static block below, or the
         * class does not compile.
         */
        public static final SegmentReader schemaSegmentE;
        public static final SegmentReader schemaSegmentF;
        public static final SegmentReader schemaSegmentG;
        public static final SegmentReader schemaSegmentH;
        public static final SegmentReader schemaSegmentI;
        public static final SegmentReader schemaSegmentJ;
        public static final SegmentReader schemaSegmentK;
        public static final SegmentReader schemaSegmentL;
        public static final SegmentReader schemaSegmentM;
        public static final SegmentReader schemaSegmentN;
        public static final SegmentReader schemaSegmentO;
        public static final SegmentReader schemaSegmentP;

        static {
            // One local is reused, reassigned before each decode; if any decode throws, class
            // initialization fails and later accesses raise NoClassDefFoundError.
            String p = "";
            schemaSegmentE = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentF = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentG = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentH = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentI = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentJ = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentK = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentL = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentM = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentN = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            schemaSegmentO = GeneratedClassSupport.decodeRawBytes(p);
            p = "";
            // A new segment field needs its own assignment and decode pair here.
            schemaSegmentP = GeneratedClassSupport.decodeRawBytes(p);
        }
    }
}
