package net.selvotro.feather;

import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;

public final class FeatherMessages {
    public static class Envelope {

        /**
         * Payload is a union stored inside the Envelope's own data and pointer sections. Its
         * readers and builders reuse the Envelope's offsets and do not follow a separate pointer.
         */
        public static class Payload {

            /**
             * This factory lets the generic Cap'n Proto list and pointer code build Payload views
             * at a given offset.
             */
            public static final class PayloadFactory extends StructFactory<PayloadBuilder, PayloadReader> {
                @Override
                public final PayloadReader constructReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                    return new PayloadReader(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
                }

                @Override
                public final PayloadBuilder constructBuilder(SegmentBuilder segmentBuilder, int dataOffset, int referenceOffset, int dataSize, short referenceCount) {
                    return new PayloadBuilder(segmentBuilder, dataOffset, referenceOffset, dataSize, referenceCount);
                }

                @Override
                public final StructSize structSize() {
                    return Payload.STRUCT_SIZE;
                }

                @Override
                public final PayloadReader asReader(PayloadBuilder payloadBuilder) {
                    return payloadBuilder.toReader();
                }
            }

            /**
             * These constants follow wire tags 0 to 16 in order, but getType() maps them
             * explicitly.
             */
            public enum PayloadType {
                HANDSHAKE,
                METRICS,
                TRACKING_UPDATE,
                BULK_OPTION_REQUEST,
                COSMETIC_REQUEST,
                COSMETIC_SET,
                EMOTE_EXECUTE,
                PARTY_CREATE,
                PARTY_SET_OWNER,
                PARTY_INVITE,
                PARTY_INVITE_RESPONSE,
                PARTY_LEAVE,
                PARTY_SETTINGS,
                P2P_JOIN_REQUEST,
                P2P_JOIN_ACCEPTED,
                PING,
                PONG,
                /**
                 * Covers tags this code does not know. It has no wire number of its own.
                 */
                _NOT_IN_SCHEMA
            }

            /**
             * This read-only view assumes the tag and pointer 0 of a single Envelope. Exactly one
             * member is meaningful at a time.
             */
            public static final class PayloadReader extends StructReader {
                PayloadReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                    super(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
                }

                public PayloadType getType() {
                    // The tag sits in the first 16-bit slot of the data section and picks which
                    // member pointer 0 holds. Each number is mapped case by case, so this switch
                    // does not depend on the order of the PayloadType constants.
                    switch (_getShortField(0)) {
                        case 0:
                            return PayloadType.HANDSHAKE;
                        case 1:
                            return PayloadType.METRICS;
                        case 2:
                            return PayloadType.TRACKING_UPDATE;
                        case 3:
                            return PayloadType.BULK_OPTION_REQUEST;
                        case 4:
                            return PayloadType.COSMETIC_REQUEST;
                        case 5:
                            return PayloadType.COSMETIC_SET;
                        case 6:
                            return PayloadType.EMOTE_EXECUTE;
                        case 7:
                            return PayloadType.PARTY_CREATE;
                        case 8:
                            return PayloadType.PARTY_SET_OWNER;
                        case 9:
                            return PayloadType.PARTY_INVITE;
                        case 10:
                            return PayloadType.PARTY_INVITE_RESPONSE;
                        case 11:
                            return PayloadType.PARTY_LEAVE;
                        case 12:
                            return PayloadType.PARTY_SETTINGS;
                        case 13:
                            return PayloadType.P2P_JOIN_REQUEST;
                        case 14:
                            return PayloadType.P2P_JOIN_ACCEPTED;
                        case 15:
                            return PayloadType.PING;
                        case 16:
                            return PayloadType.PONG;
                        // Any tag above 16, such as one written by a newer schema, reads as
                        // _NOT_IN_SCHEMA instead of throwing. Callers must handle it, and every
                        // get*() assert fails for it.
                        default:
                            return PayloadType._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isHandshake() {
                    return getType() == PayloadType.HANDSHAKE;
                }

                /**
                 * Every member shares pointer slot 0, so each has*() is true whenever any member
                 * is set, whatever the tag says. Check getType() or is*() before trusting it.
                 */
                public boolean hasHandshake() {
                    return !_pointerFieldIsNull(0);
                }

                public Handshake.HandshakeReader getHandshake() {
                    // This guard runs only when assertions are enabled. Without it, a get*() for
                    // the wrong member reads the same pointer as a different struct type and
                    // silently yields nonsense.
                    assert getType() == PayloadType.HANDSHAKE : "Must check which() before get()ing a union member.";
                    // A null pointer with no default reads as a struct with all fields at their
                    // defaults, not as a Java null.
                    return _getPointerField(Handshake.FACTORY, 0, null, 0);
                }

                public final boolean isMetrics() {
                    return getType() == PayloadType.METRICS;
                }

                public boolean hasMetrics() {
                    return !_pointerFieldIsNull(0);
                }

                public Packet.PacketReader getMetrics() {
                    assert getType() == PayloadType.METRICS : "Must check which() before get()ing a union member.";
                    return _getPointerField(Packet.FACTORY, 0, null, 0);
                }

                public final boolean isTrackingUpdate() {
                    return getType() == PayloadType.TRACKING_UPDATE;
                }

                public boolean hasTrackingUpdate() {
                    return !_pointerFieldIsNull(0);
                }

                public ListUpdateBatch.ListUpdateBatchReader getTrackingUpdate() {
                    assert getType() == PayloadType.TRACKING_UPDATE : "Must check which() before get()ing a union member.";
                    return _getPointerField(ListUpdateBatch.FACTORY, 0, null, 0);
                }

                public final boolean isBulkOptionRequest() {
                    return getType() == PayloadType.BULK_OPTION_REQUEST;
                }

                public boolean hasBulkOptionRequest() {
                    return !_pointerFieldIsNull(0);
                }

                public BulkOptionMessages.DataListHolderReader getBulkOptionRequest() {
                    assert getType() == PayloadType.BULK_OPTION_REQUEST : "Must check which() before get()ing a union member.";
                    return _getPointerField(BulkOptionMessages.FACTORY, 0, null, 0);
                }

                public final boolean isCosmeticRequest() {
                    return getType() == PayloadType.COSMETIC_REQUEST;
                }

                public boolean hasCosmeticRequest() {
                    return !_pointerFieldIsNull(0);
                }

                public CosmeticRequestMessages.DataListSeqReader getCosmeticRequest() {
                    assert getType() == PayloadType.COSMETIC_REQUEST : "Must check which() before get()ing a union member.";
                    return _getPointerField(CosmeticRequestMessages.FACTORY, 0, null, 0);
                }

                public final boolean isCosmeticSet() {
                    return getType() == PayloadType.COSMETIC_SET;
                }

                public boolean hasCosmeticSet() {
                    return !_pointerFieldIsNull(0);
                }

                public CosmeticSetMessages.TextListSeqReader getCosmeticSet() {
                    assert getType() == PayloadType.COSMETIC_SET : "Must check which() before get()ing a union member.";
                    return _getPointerField(CosmeticSetMessages.FACTORY, 0, null, 0);
                }

                public final boolean isEmoteExecute() {
                    return getType() == PayloadType.EMOTE_EXECUTE;
                }

                public boolean hasEmoteExecute() {
                    return !_pointerFieldIsNull(0);
                }

                public EmoteMessages.TextHolderReader getEmoteExecute() {
                    assert getType() == PayloadType.EMOTE_EXECUTE : "Must check which() before get()ing a union member.";
                    return _getPointerField(EmoteMessages.FACTORY, 0, null, 0);
                }

                public final boolean isPartyCreate() {
                    return getType() == PayloadType.PARTY_CREATE;
                }

                public boolean hasPartyCreate() {
                    return !_pointerFieldIsNull(0);
                }

                public EmptyHolder.EmptyHolderReader getPartyCreate() {
                    assert getType() == PayloadType.PARTY_CREATE : "Must check which() before get()ing a union member.";
                    return _getPointerField(EmptyHolder.FACTORY, 0, null, 0);
                }

                public final boolean isPartySetOwner() {
                    return getType() == PayloadType.PARTY_SET_OWNER;
                }

                public boolean hasPartySetOwner() {
                    return !_pointerFieldIsNull(0);
                }

                public DataBlob.DataBlobReader getPartySetOwner() {
                    assert getType() == PayloadType.PARTY_SET_OWNER : "Must check which() before get()ing a union member.";
                    return _getPointerField(DataBlob.factory, 0, null, 0);
                }

                public final boolean isPartyInvite() {
                    return getType() == PayloadType.PARTY_INVITE;
                }

                public boolean hasPartyInvite() {
                    return !_pointerFieldIsNull(0);
                }

                public DataHolder.DataHolderReader getPartyInvite() {
                    assert getType() == PayloadType.PARTY_INVITE : "Must check which() before get()ing a union member.";
                    return _getPointerField(DataHolder.FACTORY, 0, null, 0);
                }

                public final boolean isPartyInviteResponse() {
                    return getType() == PayloadType.PARTY_INVITE_RESPONSE;
                }

                public boolean hasPartyInviteResponse() {
                    return !_pointerFieldIsNull(0);
                }

                public Counter.CounterReader getPartyInviteResponse() {
                    assert getType() == PayloadType.PARTY_INVITE_RESPONSE : "Must check which() before get()ing a union member.";
                    return _getPointerField(Counter.factory, 0, null, 0);
                }

                public final boolean isPartyLeave() {
                    return getType() == PayloadType.PARTY_LEAVE;
                }

                public boolean hasPartyLeave() {
                    return !_pointerFieldIsNull(0);
                }

                public Route.RouteReader getPartyLeave() {
                    assert getType() == PayloadType.PARTY_LEAVE : "Must check which() before get()ing a union member.";
                    return _getPointerField(Route.factory, 0, null, 0);
                }

                public final boolean isPartySettings() {
                    return getType() == PayloadType.PARTY_SETTINGS;
                }

                public boolean hasPartySettings() {
                    return !_pointerFieldIsNull(0);
                }

                public ModeHolder.ModeHolderReader getPartySettings() {
                    assert getType() == PayloadType.PARTY_SETTINGS : "Must check which() before get()ing a union member.";
                    return _getPointerField(ModeHolder.factory, 0, null, 0);
                }

                public final boolean isP2pJoinRequest() {
                    return getType() == PayloadType.P2P_JOIN_REQUEST;
                }

                public boolean hasP2pJoinRequest() {
                    return !_pointerFieldIsNull(0);
                }

                public DataMessage.DataMessageReader getP2pJoinRequest() {
                    assert getType() == PayloadType.P2P_JOIN_REQUEST : "Must check which() before get()ing a union member.";
                    return _getPointerField(DataMessage.factory, 0, null, 0);
                }

                public final boolean isP2pJoinAccepted() {
                    return getType() == PayloadType.P2P_JOIN_ACCEPTED;
                }

                public boolean hasP2pJoinAccepted() {
                    return !_pointerFieldIsNull(0);
                }

                public AuxMessage.AuxMessageReader getP2pJoinAccepted() {
                    assert getType() == PayloadType.P2P_JOIN_ACCEPTED : "Must check which() before get()ing a union member.";
                    return _getPointerField(AuxMessage.factory, 0, null, 0);
                }

                public final boolean isPing() {
                    return getType() == PayloadType.PING;
                }

                public boolean hasPing() {
                    return !_pointerFieldIsNull(0);
                }

                public Counter2.CounterReader getPing() {
                    assert getType() == PayloadType.PING : "Must check which() before get()ing a union member.";
                    return _getPointerField(Counter2.FACTORY, 0, null, 0);
                }

                public final boolean isPong() {
                    return getType() == PayloadType.PONG;
                }

                public boolean hasPong() {
                    return !_pointerFieldIsNull(0);
                }

                public Index.IndexReader getPong() {
                    assert getType() == PayloadType.PONG : "Must check which() before get()ing a union member.";
                    return _getPointerField(Index.FACTORY, 0, null, 0);
                }
            }
        }

        /**
         * This factory is used when an Envelope is the message root or sits behind a pointer.
         */
        public static final class EnvelopeFactory extends StructFactory<EnvelopeBuilder, EnvelopeReader> {
            @Override
            public final EnvelopeReader constructReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                return new EnvelopeReader(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
            }

            @Override
            public final EnvelopeBuilder constructBuilder(SegmentBuilder segmentBuilder, int dataOffset, int referenceOffset, int dataSize, short referenceCount) {
                return new EnvelopeBuilder(segmentBuilder, dataOffset, referenceOffset, dataSize, referenceCount);
            }

            @Override
            public final StructSize structSize() {
                return Envelope.STRUCT_SIZE;
            }

            @Override
            public final EnvelopeReader asReader(EnvelopeBuilder envelopeBuilder) {
                return envelopeBuilder.toReader();
            }
        }

        /**
         * This builder writes into a message segment in place. Builders of its Payload alias the
         * same memory.
         */
        public static final class EnvelopeBuilder extends StructBuilder {
            EnvelopeBuilder(SegmentBuilder segmentBuilder, int dataOffset, int referenceOffset, int dataSize, short referenceCount) {
                super(segmentBuilder, dataOffset, referenceOffset, dataSize, referenceCount);
            }

            /**
             * The Integer.MAX_VALUE nesting limit means a reader over locally built data is never
             * cut off by depth. Readers over received messages carry a real limit.
             */
            public final EnvelopeReader toReader() {
                return new EnvelopeReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Unlike initPayload(), this keeps the current tag and member as they are.
             */
            public final Payload.PayloadBuilder getPayload() {
                return new Payload.PayloadBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * This resets the union to tag 0 (HANDSHAKE) with an empty pointer. The caller then
             * fills in one member.
             */
            public final Payload.PayloadBuilder initPayload() {
                // The tag is reset first so the union never shows the old member's type over a
                // cleared slot.
                _setShortField(0, (short) 0);
                // This drops the previous member's pointer so has*() returns false until a new
                // member is set. In Cap'n Proto the old object's bytes stay in the segment as
                // unreachable space.
                _clearPointerField(0);
                return new Payload.PayloadBuilder(segment, data, pointers, dataSize, pointerCount);
            }
        }

        public static final class EnvelopeReader extends StructReader {
            EnvelopeReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                super(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
            }

            public Payload.PayloadReader getPayload() {
                // The nesting limit passes through unchanged because the group adds no pointer
                // hop.
                return new Payload.PayloadReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }
        }
    }

    public static class Handshake {
        /**
         * The layout has no data words and one pointer, the text field, so any scalar field added
         * later needs a new size.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final HandshakeFactory FACTORY = new HandshakeFactory();
        /**
         * This factory builds lists of Handshake structs from the single-struct factory.
         */
        public static final StructList.Factory<HandshakeBuilder, HandshakeReader> LIST_FACTORY = new StructList.Factory(Handshake.FACTORY);

        public static final class HandshakeFactory extends StructFactory<HandshakeBuilder, HandshakeReader> {
            @Override
            public final HandshakeReader constructReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                return new HandshakeReader(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
            }

            @Override
            public final HandshakeBuilder constructBuilder(SegmentBuilder segmentBuilder, int dataOffset, int referenceOffset, int dataSize, short referenceCount) {
                return new HandshakeBuilder(segmentBuilder, dataOffset, referenceOffset, dataSize, referenceCount);
            }

            @Override
            public final StructSize structSize() {
                return Handshake.STRUCT_SIZE;
            }

            @Override
            public final HandshakeReader asReader(HandshakeBuilder handshakeBuilder) {
                return handshakeBuilder.toReader();
            }
        }

        /**
         * Every accessor here works on pointer slot 0.
         */
        public static final class HandshakeBuilder extends StructBuilder {
            HandshakeBuilder(SegmentBuilder segmentBuilder, int dataOffset, int referenceOffset, int dataSize, short referenceCount) {
                super(segmentBuilder, dataOffset, referenceOffset, dataSize, referenceCount);
            }

            public final HandshakeReader toReader() {
                return new HandshakeReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Use this to tell an unset text apart from an empty one, since getText() cannot show
             * the difference.
             */
            public final boolean hasText() {
                return !_pointerFieldIsNull(0);
            }

            public final Text.Builder getText() {
                // A null pointer with no default gives an empty text rather than null.
                return _getPointerField(Text.factory, 0, null, 0, 0);
            }

            /**
             * Setting replaces whatever pointer 0 held before.
             */
            public final void setText(Text.Reader value) {
                _setPointerField(Text.factory, 0, value);
            }

            /**
             * The String is wrapped as a Text.Reader so it follows the same path as the overload
             * above.
             */
            public final void setText(String value) {
                _setPointerField(Text.factory, 0, new Text.Reader(value));
            }

            /**
             * This allocates a text of size bytes in the message and points slot 0 at it. Any
             * earlier text becomes unreachable.
             */
            public final Text.Builder initText(int size) {
                return _initPointerField(Text.factory, 0, size);
            }
        }

        public static final class HandshakeReader extends StructReader {
            HandshakeReader(SegmentReader segmentReader, int dataOffset, int referenceOffset, int dataSize, short referenceCount, int nestingLimit) {
                super(segmentReader, dataOffset, referenceOffset, dataSize, referenceCount, nestingLimit);
            }

            /**
             * This is true only when the sender wrote the field. An empty string that was set
             * still counts as present.
             */
            public boolean hasText() {
                return !_pointerFieldIsNull(0);
            }

            public Text.Reader getText() {
                // With no default, an absent field reads as an empty text, so call hasText() to
                // detect absence.
                return _getPointerField(Text.factory, 0, null, 0, 0);
            }
        }
    }

}
