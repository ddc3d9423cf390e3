/*
 * Holds five Cap'n Proto segment readers, each built by decoding a string literal into raw bytes
 * through GeneratedClassSupport.decodeRawBytes.
 */
package net.selvotro.feather;

public final class FeatherMessages {
	/**
	 * Decoding runs once, when this nested class is first initialized, and every later reference
	 * to a field gets that same reader.
	 */
	static public final class RawSegments {
		public static final org.capnproto.SegmentReader segmentA = org.capnproto.GeneratedClassSupport.decodeRawBytes(
			  "");
		public static final org.capnproto.SegmentReader segmentB = org.capnproto.GeneratedClassSupport.decodeRawBytes(
			  "");
		public static final org.capnproto.SegmentReader segmentC = org.capnproto.GeneratedClassSupport.decodeRawBytes(
			  "");
		public static final org.capnproto.SegmentReader segmentD = org.capnproto.GeneratedClassSupport.decodeRawBytes(
			  "");
		public static final org.capnproto.SegmentReader segmentE = org.capnproto.GeneratedClassSupport.decodeRawBytes(
			  "");
	}
}
