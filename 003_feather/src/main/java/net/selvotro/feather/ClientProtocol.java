package net.selvotro.feather;

import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;
import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.TextList;

public final class ClientProtocol {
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

    /**
     * Cap'n Proto struct bindings. Each message type pairs a Factory, a Builder that writes into a
     * message segment and a Reader that views one. Fields are addressed by offsets within the struct's
     * data and pointer sections, not by Java fields.
     */

    /**
     * Packet has no fields of its own. Its data and pointer sections hold a PacketEvent union,
     * which is reached through asEventBuilder and asEventReader.
     */
    public static class Packet {
        /**
         * One data word for the event discriminant and one pointer for the member struct. This
         * must stay equal to PacketEvent.SIZE, because the event views reuse the packet's sections
         * unchanged.
         */
        public static final StructSize SIZE = new StructSize((short)1, (short)1);
        public static final PacketFactory FACTORY = new PacketFactory();
        public static final StructList.Factory<PacketBuilder, PacketReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

        /**
         * Profile is stored only in pointers, so every field can be absent. The hasX methods tell
         * an unset field from a set one.
         */
        public static class Profile {
            /**
             * No data section and five pointers: 0 is entry, 1 is name, 2 is tags, 3 is aliases, 4
             * is labels. Renumbering or reusing a slot changes how existing messages are read.
             */
            public static final StructSize SIZE = new StructSize((short)0, (short)5);
            public static final ProfileFactory FACTORY = new ProfileFactory();
            public static final StructList.Factory<ProfileBuilder, ProfileReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

            /**
             * Gives the library a Profile view at given segment offsets, and supplies SIZE when a
             * Profile struct is allocated.
             */
            public static final class ProfileFactory extends StructFactory<ProfileBuilder, ProfileReader> {
                @Override
                public final ProfileReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    return new ProfileReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final ProfileBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    return new ProfileBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return SIZE;
                }

                @Override
                public final ProfileReader asReader(ProfileBuilder builder) {
                    return builder.toReader();
                }
            }

            /**
             * Holds only offsets into the segment; every setter writes straight into the message.
             */
            public static final class ProfileBuilder extends StructBuilder {
                ProfileBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public final ProfileReader toReader() {
                    // A builder's data lives in memory this process wrote, so its reader gets no
                    // nesting limit. Readers over received bytes keep the limit they were given.
                    return new ProfileReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
                }

                public final ProfileEntry.ProfileEntryBuilder getEntry() {
                    return _getPointerField(ProfileEntry.FACTORY, 0, null, 0);
                }

                public final void setEntry(ProfileEntry.ProfileEntryReader reader) {
                    _setPointerField(ProfileEntry.FACTORY, 0, reader);
                }

                /**
                 * Allocates a fresh entry struct in slot 0. An entry stored there before is no
                 * longer reachable from this profile.
                 */
                public final ProfileEntry.ProfileEntryBuilder initEntry() {
                    return _initPointerField(ProfileEntry.FACTORY, 0, 0);
                }

                public final boolean hasName() {
                    return !_pointerFieldIsNull(1);
                }

                public final Text.Builder getName() {
                    return _getPointerField(Text.factory, 1, null, 0, 0);
                }

                public final void setName(Text.Reader reader) {
                    _setPointerField(Text.factory, 1, reader);
                }

                public final void setName(String value) {
                    _setPointerField(Text.factory, 1, new Text.Reader(value));
                }

                /**
                 * The argument is the text length in bytes. The text is allocated zero-filled and
                 * then written through the returned builder.
                 */
                public final Text.Builder initName(int i) {
                    return _initPointerField(Text.factory, 1, i);
                }

                public final boolean hasTags() {
                    return !_pointerFieldIsNull(2);
                }

                public final TextList.Builder getTags() {
                    return (TextList.Builder)_getPointerField(TextList.factory, 2, null, 0);
                }

                public final void setTags(TextList.Reader reader) {
                    _setPointerField(TextList.factory, 2, reader);
                }

                /**
                 * Allocates a list of i text slots, each unset until assigned. initAliases and
                 * initLabels work the same way on slots 3 and 4.
                 */
                public final TextList.Builder initTags(int i) {
                    return (TextList.Builder)_initPointerField(TextList.factory, 2, i);
                }

                public final boolean hasAliases() {
                    return !_pointerFieldIsNull(3);
                }

                public final TextList.Builder getAliases() {
                    return (TextList.Builder)_getPointerField(TextList.factory, 3, null, 0);
                }

                public final void setAliases(TextList.Reader reader) {
                    _setPointerField(TextList.factory, 3, reader);
                }

                public final TextList.Builder initAliases(int i) {
                    return (TextList.Builder)_initPointerField(TextList.factory, 3, i);
                }

                public final boolean hasLabels() {
                    return !_pointerFieldIsNull(4);
                }

                public final TextList.Builder getLabels() {
                    return (TextList.Builder)_getPointerField(TextList.factory, 4, null, 0);
                }

                public final void setLabels(TextList.Reader reader) {
                    _setPointerField(TextList.factory, 4, reader);
                }

                public final TextList.Builder initLabels(int i) {
                    return (TextList.Builder)_initPointerField(TextList.factory, 4, i);
                }
            }

            /**
             * Read-only view over the same layout as ProfileBuilder; pointer getters follow into
             * child structs under the nesting limit.
             */
            public static final class ProfileReader extends StructReader {
                ProfileReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public boolean hasEntry() {
                    return !_pointerFieldIsNull(0);
                }

                public ProfileEntry.ProfileEntryReader getEntry() {
                    return _getPointerField(ProfileEntry.FACTORY, 0, null, 0);
                }

                public boolean hasName() {
                    return !_pointerFieldIsNull(1);
                }

                public Text.Reader getName() {
                    return _getPointerField(Text.factory, 1, null, 0, 0);
                }

                public final boolean hasTags() {
                    return !this._pointerFieldIsNull(2);
                }

                public final TextList.Reader getTags() {
                    return (TextList.Reader)this._getPointerField(TextList.factory, 2, null, 0);
                }

                public final boolean hasAliases() {
                    return !this._pointerFieldIsNull(3);
                }

                public final TextList.Reader getAliases() {
                    return (TextList.Reader)this._getPointerField(TextList.factory, 3, null, 0);
                }

                public final boolean hasLabels() {
                    return !this._pointerFieldIsNull(4);
                }

                public final TextList.Reader getLabels() {
                    return (TextList.Reader)this._getPointerField(TextList.factory, 4, null, 0);
                }
            }

            public static class ProfileEntry {
                /**
                 * One data word and three pointers: 0 is id, 1 is label, 2 is description. The
                 * word holds count as short 0 (bytes 0-1) and total as int 1 (bytes 4-7). Bytes
                 * 2-3 are unused.
                 */
                public static final StructSize SIZE = new StructSize((short)1, (short)3);
                public static final ProfileEntryFactory FACTORY = new ProfileEntryFactory();
                public static final StructList.Factory<ProfileEntryBuilder, ProfileEntryReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

                public static final class ProfileEntryFactory extends StructFactory<ProfileEntryBuilder, ProfileEntryReader> {
                    @Override
                    public final ProfileEntryReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                        return new ProfileEntryReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    @Override
                    public final ProfileEntryBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                        return new ProfileEntryBuilder(segment, data, pointers, dataSize, pointerCount);
                    }

                    public final StructSize structSize() {
                        return SIZE;
                    }

                    @Override
                    public final ProfileEntryReader asReader(ProfileEntryBuilder builder) {
                        return builder.toReader();
                    }
                }

                public static final class ProfileEntryBuilder extends StructBuilder {
                    ProfileEntryBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                        super(segment, data, pointers, dataSize, pointerCount);
                    }

                    public final ProfileEntryReader toReader() {
                        return new ProfileEntryReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
                    }

                    public final boolean hasId() {
                        return !_pointerFieldIsNull(0);
                    }

                    public final Text.Builder getId() {
                        return _getPointerField(Text.factory, 0, null, 0, 0);
                    }

                    public final void setId(Text.Reader reader) {
                        _setPointerField(Text.factory, 0, reader);
                    }

                    public final void setId(String value) {
                        _setPointerField(Text.factory, 0, new Text.Reader(value));
                    }

                    public final Text.Builder initId(int i) {
                        return _initPointerField(Text.factory, 0, i);
                    }

                    /**
                     * Field offsets count in units of the field's own width, so short 0 is bytes
                     * 0-1 of the data section.
                     */
                    public final short getCount() {
                        return _getShortField(0);
                    }

                    public final void setCount(short value) {
                        _setShortField(0, value);
                    }

                    /**
                     * Int index 1 covers bytes 4-7, so total does not overlap count.
                     */
                    public final int getTotal() {
                        return _getIntField(1);
                    }

                    public final void setTotal(int value) {
                        _setIntField(1, value);
                    }

                    public final boolean hasLabel() {
                        return !_pointerFieldIsNull(1);
                    }

                    public final Text.Builder getLabel() {
                        return _getPointerField(Text.factory, 1, null, 0, 0);
                    }

                    public final void setLabel(Text.Reader reader) {
                        _setPointerField(Text.factory, 1, reader);
                    }

                    public final void setLabel(String value) {
                        _setPointerField(Text.factory, 1, new Text.Reader(value));
                    }

                    public final Text.Builder initLabel(int i) {
                        return _initPointerField(Text.factory, 1, i);
                    }

                    public final boolean hasDescription() {
                        return !_pointerFieldIsNull(2);
                    }

                    public final Text.Builder getDescription() {
                        return _getPointerField(Text.factory, 2, null, 0, 0);
                    }

                    public final void setDescription(Text.Reader reader) {
                        _setPointerField(Text.factory, 2, reader);
                    }

                    public final void setDescription(String value) {
                        _setPointerField(Text.factory, 2, new Text.Reader(value));
                    }

                    public final Text.Builder initDescription(int i) {
                        return _initPointerField(Text.factory, 2, i);
                    }
                }

                public static final class ProfileEntryReader extends StructReader {
                    ProfileEntryReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                        super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    public boolean hasId() {
                        return !_pointerFieldIsNull(0);
                    }

                    public Text.Reader getId() {
                        return _getPointerField(Text.factory, 0, null, 0, 0);
                    }

                    public final short getCount() {
                        return _getShortField(0);
                    }

                    public final int getTotal() {
                        return _getIntField(1);
                    }

                    public boolean hasLabel() {
                        return !this._pointerFieldIsNull(1);
                    }

                    public Text.Reader getLabel() {
                        return (Text.Reader)this._getPointerField(Text.factory, 1, null, 0, 0);
                    }

                    public boolean hasDescription() {
                        return !this._pointerFieldIsNull(2);
                    }

                    public Text.Reader getDescription() {
                        return (Text.Reader)this._getPointerField(Text.factory, 2, null, 0, 0);
                    }
                }
            }
        }

        public static class Label {
            /**
             * One data word holding flags at short 0 (bytes 0-1), and one pointer for the name.
             */
            public static final StructSize SIZE = new StructSize((short)1, (short)1);
            public static final LabelFactory FACTORY = new LabelFactory();
            public static final StructList.Factory<LabelBuilder, LabelReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

            public static final class LabelFactory extends StructFactory<LabelBuilder, LabelReader> {
                @Override
                public final LabelReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    return new LabelReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final LabelBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    return new LabelBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return SIZE;
                }

                @Override
                public final LabelReader asReader(LabelBuilder builder) {
                    return builder.toReader();
                }
            }

            public static final class LabelBuilder extends StructBuilder {
                LabelBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public final LabelReader toReader() {
                    return new LabelReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
                }

                public final boolean hasName() {
                    return !_pointerFieldIsNull(0);
                }

                public final Text.Builder getName() {
                    return _getPointerField(Text.factory, 0, null, 0, 0);
                }

                public final void setName(Text.Reader reader) {
                    _setPointerField(Text.factory, 0, reader);
                }

                public final void setName(String value) {
                    _setPointerField(Text.factory, 0, new Text.Reader(value));
                }

                public final Text.Builder initName(int i) {
                    return _initPointerField(Text.factory, 0, i);
                }

                public final short getFlags() {
                    return _getShortField(0);
                }

                public final void setFlags(short value) {
                    _setShortField(0, value);
                }
            }

            public static final class LabelReader extends StructReader {
                LabelReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public boolean hasName() {
                    return !_pointerFieldIsNull(0);
                }

                public Text.Reader getName() {
                    return _getPointerField(Text.factory, 0, null, 0, 0);
                }

                public final short getFlags() {
                    return _getShortField(0);
                }
            }
        }

        /**
         * A tagged union. Short 0 of the data section selects the member, and pointer 0 holds the
         * struct of whichever member is set. startMetrics and serverJoin share that one pointer,
         * so only one of them can hold data at a time.
         */
        public static class PacketEvent {
            /**
             * Must match Packet.SIZE, because a Packet's own sections are viewed as this union.
             */
            public static final StructSize SIZE = new StructSize((short)1, (short)1);
            public static final PacketEventFactory FACTORY = new PacketEventFactory();
            public static final StructList.Factory<PacketEventBuilder, PacketEventReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

            public static final class PacketEventFactory extends StructFactory<PacketEventBuilder, PacketEventReader> {
                @Override
                public final PacketEventReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    return new PacketEventReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final PacketEventBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    return new PacketEventBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return SIZE;
                }

                @Override
                public final PacketEventReader asReader(PacketEventBuilder builder) {
                    return builder.toReader();
                }
            }

            /**
             * The constant order is the wire encoding. Setters write ordinal() as the
             * discriminant, so START_METRICS is 0, SERVER_JOIN is 1 and SERVER_QUIT is 2.
             * Reordering constants, or inserting one before the end, changes what stored messages
             * mean.
             */
            public static enum EventKind {
                START_METRICS,
                SERVER_JOIN,
                SERVER_QUIT,
                /**
                 * Returned for any discriminant outside 0 to 2, such as one written by a schema
                 * with more members. No setter ever writes it.
                 */
                _NOT_IN_SCHEMA;
            }

            public static final class PacketEventBuilder extends StructBuilder {
                PacketEventBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                // The union discriminant is the first short of the data section.
                public EventKind getKind() {
                    switch (_getShortField(0)) {
                        case 0:
                            return EventKind.START_METRICS;
                        case 1:
                            return EventKind.SERVER_JOIN;
                        case 2:
                            return EventKind.SERVER_QUIT;
                    }
                    // Unknown discriminants map here instead of throwing, so any switch over the
                    // kind needs a branch for this value.
                    return EventKind._NOT_IN_SCHEMA;
                }

                public final PacketEventReader toReader() {
                    return new PacketEventReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
                }

                public final boolean isStartMetrics() {
                    return (this.getKind() == EventKind.START_METRICS);
                }

                public final Profile.ProfileBuilder getStartMetrics() {
                    // The assertion runs only when assertions are enabled. Without them, pointer 0
                    // is read as a Profile whatever the discriminant says, so test isStartMetrics
                    // first.
                    assert this.getKind() == EventKind.START_METRICS : "Must check which() before get()ing a union member.";
                    return _getPointerField(Profile.FACTORY, 0, null, 0);
                }

                public final void setStartMetrics(Profile.ProfileReader reader) {
                    // Both the discriminant and the pointer are written, so the kind always
                    // matches the struct in the shared pointer.
                    this._setShortField(0, (short)EventKind.START_METRICS.ordinal());
                    this._setPointerField(Profile.FACTORY, 0, reader);
                }

                /**
                 * This also switches the union to START_METRICS. A Label stored by serverJoin is
                 * no longer reachable from this event.
                 */
                public final Profile.ProfileBuilder initStartMetrics() {
                    this._setShortField(0, (short)EventKind.START_METRICS.ordinal());
                    return _initPointerField(Profile.FACTORY, 0, 0);
                }

                public final boolean isServerJoin() {
                    return getKind() == EventKind.SERVER_JOIN;
                }

                public final Label.LabelBuilder getServerJoin() {
                    // Same rule as getStartMetrics: check isServerJoin first, or pointer 0 is read
                    // as a Label regardless of the stored kind.
                    assert getKind() == EventKind.SERVER_JOIN : "Must check which() before get()ing a union member.";
                    return _getPointerField(Label.FACTORY, 0, null, 0);
                }

                public final void setServerJoin(Label.LabelReader reader) {
                    _setShortField(0, (short) EventKind.SERVER_JOIN.ordinal());
                    _setPointerField(Label.FACTORY, 0, reader);
                }

                /**
                 * Switches the union to SERVER_JOIN. A Profile previously held in the shared
                 * pointer is no longer reachable.
                 */
                public final Label.LabelBuilder initServerJoin() {
                    _setShortField(0, (short) EventKind.SERVER_JOIN.ordinal());
                    return _initPointerField(Label.FACTORY, 0, 0);
                }

                public final boolean isServerQuit() {
                    return (this.getKind() == EventKind.SERVER_QUIT);
                }

                /**
                 * The Void member carries no struct. The returned VOID is only a marker.
                 */
                public final org.capnproto.Void getServerQuit() {
                    assert this.getKind() == EventKind.SERVER_QUIT : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }

                /**
                 * Only the discriminant records this member, and the value argument is not read.
                 */
                public final void setServerQuit(org.capnproto.Void value) {
                    this._setShortField(0, (short)EventKind.SERVER_QUIT.ordinal());
                }
            }

            public static final class PacketEventReader extends StructReader {
                PacketEventReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                /**
                 * Same mapping as the builder: the discriminant is short 0, and unknown values
                 * come back as _NOT_IN_SCHEMA.
                 */
                public EventKind getKind() {
                    switch (_getShortField(0)) {
                        case 0:
                            return EventKind.START_METRICS;
                        case 1:
                            return EventKind.SERVER_JOIN;
                        case 2:
                            return EventKind.SERVER_QUIT;
                    }
                    return EventKind._NOT_IN_SCHEMA;
                }

                public final boolean isStartMetrics() {
                    return (this.getKind() == EventKind.START_METRICS);
                }

                /**
                 * Tests pointer 0 without looking at the discriminant, so it is also true when
                 * serverJoin holds a Label. Pair it with isStartMetrics.
                 */
                public boolean hasStartMetrics() {
                    return !this._pointerFieldIsNull(0);
                }

                public Packet.Profile.ProfileReader getStartMetrics() {
                    assert this.getKind() == EventKind.START_METRICS : "Must check which() before get()ing a union member.";
                    return (Packet.Profile.ProfileReader)this._getPointerField(Packet.Profile.FACTORY, 0, null, 0);
                }

                public final boolean isServerJoin() {
                    return getKind() == EventKind.SERVER_JOIN;
                }

                /**
                 * Uses the same shared pointer as hasStartMetrics, so it is true whenever either
                 * member has a struct.
                 */
                public boolean hasServerJoin() {
                    return !_pointerFieldIsNull(0);
                }

                public Label.LabelReader getServerJoin() {
                    assert getKind() == EventKind.SERVER_JOIN : "Must check which() before get()ing a union member.";
                    return _getPointerField(Label.FACTORY, 0, null, 0);
                }

                public final boolean isServerQuit() {
                    return (this.getKind() == EventKind.SERVER_QUIT);
                }

                public final org.capnproto.Void getServerQuit() {
                    assert this.getKind() == EventKind.SERVER_QUIT : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }
            }
        }

        /**
         * Lets lists and pointer fields create Packet views and allocate Packet structs of SIZE.
         */
        public static final class PacketFactory extends StructFactory<PacketBuilder, PacketReader> {
            @Override
            public final PacketReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new PacketReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final PacketBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new PacketBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return SIZE;
            }

            @Override
            public final PacketReader asReader(PacketBuilder builder) {
                return builder.toReader();
            }
        }

        public static final class PacketBuilder extends StructBuilder {
            PacketBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final PacketReader toReader() {
                // Unlimited nesting for the same reason as the other toReader methods: the data
                // was built locally.
                return new PacketReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Returns a view over the same memory, not a copy, so writes through it change this
             * packet.
             */
            public final PacketEvent.PacketEventBuilder asEventBuilder() {
                return new PacketEvent.PacketEventBuilder(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount);
            }

            /**
             * Resets the union to discriminant 0, which reads back as START_METRICS, and clears
             * the shared pointer. Afterwards isStartMetrics is true with no profile attached.
             */
            public final PacketEvent.PacketEventBuilder clearEvent() {
                this._setShortField(0, (short)0);
                this._clearPointerField(0);
                return new PacketEvent.PacketEventBuilder(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount);
            }
        }

        public static final class PacketReader extends StructReader {
            PacketReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public Packet.PacketEvent.PacketEventReader asEventReader() {
                // Passes on this reader's remaining nesting limit, so following pointers through
                // the event view still counts against the message's depth budget.
                return new Packet.PacketEvent.PacketEventReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, this.nestingLimit);
            }
        }
    }

    public static class Counter2 {
        /**
         * One data word with the value as int 0 (bytes 0-3), and no pointers.
         */
        public static final StructSize SIZE = new StructSize((short)1, (short)0);
        public static final CounterFactory FACTORY = new CounterFactory();
        public static final StructList.Factory<CounterBuilder, CounterReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

        public static final class CounterFactory extends StructFactory<CounterBuilder, CounterReader> {
            @Override
            public final CounterReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new CounterReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final CounterBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new CounterBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return SIZE;
            }

            @Override
            public final CounterReader asReader(CounterBuilder builder) {
                return builder.toReader();
            }
        }

        public static final class CounterBuilder extends StructBuilder {
            CounterBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final CounterReader toReader() {
                return new CounterReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Reads bytes 0-3 of the data word; bytes 4-7 are unused.
             */
            public final int getValue() {
                return _getIntField(0);
            }

            public final void setValue(int value) {
                _setIntField(0, value);
            }
        }

        public static final class CounterReader extends StructReader {
            CounterReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final int getValue() {
                return _getIntField(0);
            }
        }
    }

    public static class Index {
        /**
         * Same layout as Counter2: one data word with the value as int 0 and no pointers.
         */
        public static final StructSize SIZE = new StructSize((short)1, (short)0);
        public static final IndexFactory FACTORY = new IndexFactory();
        public static final StructList.Factory<IndexBuilder, IndexReader> LIST_FACTORY = new StructList.Factory<>(FACTORY);

        public static final class IndexFactory extends StructFactory<IndexBuilder, IndexReader> {
            @Override
            public final IndexReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new IndexReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final IndexBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new IndexBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return SIZE;
            }

            @Override
            public final IndexReader asReader(IndexBuilder builder) {
                return builder.toReader();
            }
        }

        public static final class IndexBuilder extends StructBuilder {
            IndexBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final IndexReader toReader() {
                return new IndexReader(this.segment, this.data, this.pointers, this.dataSize, this.pointerCount, Integer.MAX_VALUE);
            }

            public final int getValue() {
                return _getIntField(0);
            }

            public final void setValue(int value) {
                _setIntField(0, value);
            }
        }

        public static final class IndexReader extends StructReader {
            IndexReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final int getValue() {
                return _getIntField(0);
            }
        }
    }



    public static class DataHolder {

        /**
         * Zero data words and one pointer: the data field lives in pointer slot 0, so a message
         * with the field unset carries only a null pointer there.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 1);
        public static final DataHolderFactory FACTORY = new DataHolderFactory();
        /**
         * Factory for lists of DataHolder; every element is laid out with STRUCT_SIZE, one pointer
         * and no data.
         */
        public static final StructList.Factory<DataHolderBuilder, DataHolderReader> LIST_FACTORY = new StructList.Factory<DataHolderBuilder, DataHolderReader>(ClientProtocol.DataHolder.FACTORY);

        static public final class DataHolderFactory extends org.capnproto.StructFactory<DataHolderBuilder, DataHolderReader> {

            @Override
            public final DataHolderReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new DataHolderReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final DataHolderBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new DataHolderBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return DataHolder.STRUCT_SIZE;
            }

            @Override
            public final DataHolderReader asReader(DataHolderBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class DataHolderBuilder extends StructBuilder {

            DataHolderBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final DataHolderReader toReader() {
                // The builder's own data is read back without a depth bound, so the reader is
                // given Integer.MAX_VALUE instead of a nesting limit.
                return new DataHolderReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasData() {
                // Tells an unset field apart from a set one; the getter alone does not, since it
                // takes no default bytes.
                return !_pointerFieldIsNull(0);
            }

            public final Data.Builder getData() {
                return _getPointerField(org.capnproto.Data.factory, 0, null, 0, 0);
            }

            public final void setData(Data.Reader value) {
                _setPointerField(org.capnproto.Data.factory, 0, value);
            }

            public final void setData(byte[] value) {
                // The array is wrapped in a Data.Reader and written into slot 0, replacing any
                // earlier value there.
                _setPointerField(org.capnproto.Data.factory, 0, new org.capnproto.Data.Reader(value));
            }

            public final Data.Builder initData(int size) {
                // Allocates a new byte block of the given size in slot 0 and returns it for
                // filling; an earlier value is no longer referenced by this field.
                return _initPointerField(org.capnproto.Data.factory, 0, size);
            }
        }

        static public final class DataHolderReader extends StructReader {

            DataHolderReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public Data.Reader getData() {
                return _getPointerField(org.capnproto.Data.factory, 0, null, 0, 0);
            }
        }
    }

    public static class EmptyHolder {

        /**
         * No data words and no pointers. The struct has no fields, so its whole encoding is the
         * pointer that refers to it.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 0);
        public static final EmptyHolderFactory FACTORY = new EmptyHolderFactory();
        public static final StructList.Factory<EmptyHolderBuilder, EmptyHolderReader> LIST_FACTORY = new StructList.Factory<EmptyHolderBuilder, EmptyHolderReader>(ClientProtocol.EmptyHolder.FACTORY);

        static public final class EmptyHolderFactory extends org.capnproto.StructFactory<EmptyHolderBuilder, EmptyHolderReader> {

            @Override
            public final EmptyHolderReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new EmptyHolderReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final EmptyHolderBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new EmptyHolderBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return EmptyHolder.STRUCT_SIZE;
            }

            @Override
            public final EmptyHolderReader asReader(EmptyHolderBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class EmptyHolderBuilder extends StructBuilder {

            EmptyHolderBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final EmptyHolderReader toReader() {
                return new EmptyHolderReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }
        }

        static public final class EmptyHolderReader extends StructReader {

            EmptyHolderReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }
        }
    }

    public static class BulkOptionMessages {

        /**
         * Same layout as CosmeticRequestMessages, one DataList in pointer slot 0, so the encoded
         * bytes alone do not tell which of the two types was written.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 1);
        public static final DataListHolderFactory FACTORY = new DataListHolderFactory();
        public static final StructList.Factory<DataListHolderBuilder, DataListHolderReader> LIST_FACTORY = new StructList.Factory<DataListHolderBuilder, DataListHolderReader>(ClientProtocol.BulkOptionMessages.FACTORY);

        static public final class DataListHolderFactory extends org.capnproto.StructFactory<DataListHolderBuilder, DataListHolderReader> {

            @Override
            public final DataListHolderReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new DataListHolderReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final DataListHolderBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new DataListHolderBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return BulkOptionMessages.STRUCT_SIZE;
            }

            @Override
            public final DataListHolderReader asReader(DataListHolderBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class DataListHolderBuilder extends StructBuilder {

            DataListHolderBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final DataListHolderReader toReader() {
                return new DataListHolderReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final DataList.Builder getItems() {
                return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
            }

            public final void setItems(DataList.Reader value) {
                _setPointerField(org.capnproto.DataList.factory, 0, value);
            }

            public final DataList.Builder initItems(int size) {
                // Allocates a list of size elements in slot 0; each element starts unset and has
                // to be set on its own.
                return _initPointerField(org.capnproto.DataList.factory, 0, size);
            }
        }

        static public final class DataListHolderReader extends StructReader {

            DataListHolderReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final DataList.Reader getItems() {
                return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
            }
        }
    }

    public static class CosmeticRequestMessages {

        /**
         * Same one-pointer DataList layout as BulkOptionMessages; the two are distinguished only
         * by which factory the reader uses.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 1);
        public static final DataListSeqFactory FACTORY = new DataListSeqFactory();
        public static final StructList.Factory<DataListSeqBuilder, DataListSeqReader> LIST_FACTORY = new StructList.Factory<DataListSeqBuilder, DataListSeqReader>(ClientProtocol.CosmeticRequestMessages.FACTORY);

        static public final class DataListSeqFactory extends org.capnproto.StructFactory<DataListSeqBuilder, DataListSeqReader> {

            @Override
            public final DataListSeqReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new DataListSeqReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final DataListSeqBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new DataListSeqBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return CosmeticRequestMessages.STRUCT_SIZE;
            }

            @Override
            public final DataListSeqReader asReader(DataListSeqBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class DataListSeqBuilder extends StructBuilder {

            DataListSeqBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final DataListSeqReader toReader() {
                return new DataListSeqReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final DataList.Builder getItems() {
                return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
            }

            public final void setItems(DataList.Reader value) {
                _setPointerField(org.capnproto.DataList.factory, 0, value);
            }

            public final DataList.Builder initItems(int size) {
                return _initPointerField(org.capnproto.DataList.factory, 0, size);
            }
        }

        static public final class DataListSeqReader extends StructReader {

            DataListSeqReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final DataList.Reader getItems() {
                return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
            }
        }
    }

    public static class CosmeticSetMessages {

        /**
         * One pointer in slot 0 to a list of Text values.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 1);
        public static final TextListSeqFactory FACTORY = new TextListSeqFactory();
        public static final StructList.Factory<TextListSeqBuilder, TextListSeqReader> LIST_FACTORY = new StructList.Factory<TextListSeqBuilder, TextListSeqReader>(ClientProtocol.CosmeticSetMessages.FACTORY);

        static public final class TextListSeqFactory extends org.capnproto.StructFactory<TextListSeqBuilder, TextListSeqReader> {

            @Override
            public final TextListSeqReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new TextListSeqReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final TextListSeqBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new TextListSeqBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return CosmeticSetMessages.STRUCT_SIZE;
            }

            @Override
            public final TextListSeqReader asReader(TextListSeqBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class TextListSeqBuilder extends StructBuilder {

            TextListSeqBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final TextListSeqReader toReader() {
                return new TextListSeqReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final TextList.Builder getItems() {
                return _getPointerField(org.capnproto.TextList.factory, 0, null, 0);
            }

            public final void setItems(TextList.Reader value) {
                _setPointerField(org.capnproto.TextList.factory, 0, value);
            }

            public final TextList.Builder initItems(int size) {
                // Allocates a list of size Text elements in slot 0; each element starts unset
                // until written.
                return _initPointerField(org.capnproto.TextList.factory, 0, size);
            }
        }

        static public final class TextListSeqReader extends StructReader {

            TextListSeqReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final boolean hasItems() {
                return !_pointerFieldIsNull(0);
            }

            public final TextList.Reader getItems() {
                return _getPointerField(org.capnproto.TextList.factory, 0, null, 0);
            }
        }
    }

    public static class EmoteMessages {

        /**
         * One pointer in slot 0 to a single Text value.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 1);
        public static final TextHolderFactory FACTORY = new TextHolderFactory();
        public static final StructList.Factory<TextHolderBuilder, TextHolderReader> LIST_FACTORY = new StructList.Factory<TextHolderBuilder, TextHolderReader>(ClientProtocol.EmoteMessages.FACTORY);

        static public final class TextHolderFactory extends org.capnproto.StructFactory<TextHolderBuilder, TextHolderReader> {

            @Override
            public final TextHolderReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new TextHolderReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final TextHolderBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new TextHolderBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return EmoteMessages.STRUCT_SIZE;
            }

            @Override
            public final TextHolderReader asReader(TextHolderBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class TextHolderBuilder extends StructBuilder {

            TextHolderBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final TextHolderReader toReader() {
                return new TextHolderReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasText() {
                return !_pointerFieldIsNull(0);
            }

            public final Text.Builder getText() {
                return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0);
            }

            public final void setText(Text.Reader value) {
                _setPointerField(org.capnproto.Text.factory, 0, value);
            }

            public final void setText(String value) {
                // The string is stored as Cap'n Proto Text, which is UTF-8 followed by a NUL
                // terminator.
                _setPointerField(org.capnproto.Text.factory, 0, new org.capnproto.Text.Reader(value));
            }

            public final Text.Builder initText(int size) {
                return _initPointerField(org.capnproto.Text.factory, 0, size);
            }
        }

        static public final class TextHolderReader extends StructReader {

            TextHolderReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasText() {
                return !_pointerFieldIsNull(0);
            }

            public Text.Reader getText() {
                return _getPointerField(org.capnproto.Text.factory, 0, null, 0, 0);
            }
        }
    }

    public static class ListUpdateBatch {

        /**
         * One data word holds the 16-bit union tag of ListChange at short offset 0. The single
         * pointer holds the ListUpdateEntries payload when the tag is LIST_UPDATE.
         */
        public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 1, (short) 1);
        public static final ListUpdateBatchFactory FACTORY = new ListUpdateBatchFactory();
        public static final StructList.Factory<ListUpdateBatchBuilder, ListUpdateBatchReader> LIST_FACTORY = new StructList.Factory<ListUpdateBatchBuilder, ListUpdateBatchReader>(ClientProtocol.ListUpdateBatch.FACTORY);

        static public final class ListUpdateBatchFactory extends org.capnproto.StructFactory<ListUpdateBatchBuilder, ListUpdateBatchReader> {

            @Override
            public final ListUpdateBatchReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                return new ListUpdateBatchReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final ListUpdateBatchBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new ListUpdateBatchBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final org.capnproto.StructSize structSize() {
                return ListUpdateBatch.STRUCT_SIZE;
            }

            @Override
            public final ListUpdateBatchReader asReader(ListUpdateBatchBuilder builder) {
                return builder.toReader();
            }
        }

        static public final class ListUpdateBatchBuilder extends StructBuilder {

            ListUpdateBatchBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final ListUpdateBatchReader toReader() {
                // Locally built data, so no depth bound is applied to the reader.
                return new ListUpdateBatchReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * The group builder shares this struct's segment, data and pointer offsets. Writing
             * through it changes the tag in short 0 and pointer 0 of this very struct, and nothing
             * new is allocated.
             */
            public final ClientProtocol.ListUpdateBatch.ListChange.ListChangeBuilder changeBuilder() {
                return new ClientProtocol.ListUpdateBatch.ListChange.ListChangeBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            // Resets the union tag and its pointer before handing out the group builder
            public final ClientProtocol.ListUpdateBatch.ListChange.ListChangeBuilder clearChange() {
                // Tag 0 is LIST_UPDATE, so after clearing, the change reads as a list update with
                // a null pointer rather than as REMOVE_ALL.
                _setShortField(0, (short) 0);
                _clearPointerField(0);
                return new ClientProtocol.ListUpdateBatch.ListChange.ListChangeBuilder(segment, data, pointers, dataSize, pointerCount);
            }
        }

        static public final class ListUpdateBatchReader extends StructReader {

            ListUpdateBatchReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * The group reader is a view over this struct's own sections and keeps the same
             * nesting limit, because a group is not a separate object and uses no extra depth.
             */
            public ClientProtocol.ListUpdateBatch.ListChange.ListChangeReader getChange() {
                return new ClientProtocol.ListUpdateBatch.ListChange.ListChangeReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }
        }

        public static class ListUpdateEntries {

            /**
             * No data words and two pointers: entries in slot 0 and names in slot 1.
             */
            public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 2);
            public static final ListUpdateEntriesFactory FACTORY = new ListUpdateEntriesFactory();
            public static final StructList.Factory<ListUpdateEntriesBuilder, ListUpdateEntriesReader> LIST_FACTORY = new StructList.Factory<ListUpdateEntriesBuilder, ListUpdateEntriesReader>(ClientProtocol.ListUpdateBatch.ListUpdateEntries.FACTORY);

            static public final class ListUpdateEntriesFactory extends org.capnproto.StructFactory<ListUpdateEntriesBuilder, ListUpdateEntriesReader> {

                @Override
                public final ListUpdateEntriesReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    return new ListUpdateEntriesReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final ListUpdateEntriesBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    return new ListUpdateEntriesBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                @Override
                public final org.capnproto.StructSize structSize() {
                    return ListUpdateEntries.STRUCT_SIZE;
                }

                @Override
                public final ListUpdateEntriesReader asReader(ListUpdateEntriesBuilder builder) {
                    return builder.toReader();
                }
            }

            static public final class ListUpdateEntriesBuilder extends StructBuilder {

                ListUpdateEntriesBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public final ListUpdateEntriesReader toReader() {
                    return new ListUpdateEntriesReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                public final boolean hasEntries() {
                    return !_pointerFieldIsNull(0);
                }

                public final DataList.Builder getEntries() {
                    return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
                }

                public final void setEntries(DataList.Reader value) {
                    _setPointerField(org.capnproto.DataList.factory, 0, value);
                }

                /**
                 * Allocates the entries list in slot 0; names in slot 1 is left untouched.
                 */
                public final DataList.Builder initEntries(int size) {
                    return _initPointerField(org.capnproto.DataList.factory, 0, size);
                }

                /**
                 * Names sit in their own pointer, separate from entries; nothing in this builder
                 * checks that the two lists have the same length.
                 */
                public final boolean hasNames() {
                    return !_pointerFieldIsNull(1);
                }

                public final DataList.Builder getNames() {
                    return _getPointerField(org.capnproto.DataList.factory, 1, null, 0);
                }

                public final void setNames(DataList.Reader value) {
                    _setPointerField(org.capnproto.DataList.factory, 1, value);
                }

                /**
                 * Allocates the names list in slot 1; entries in slot 0 is left untouched.
                 */
                public final DataList.Builder initNames(int size) {
                    return _initPointerField(org.capnproto.DataList.factory, 1, size);
                }
            }

            static public final class ListUpdateEntriesReader extends StructReader {

                ListUpdateEntriesReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public final boolean hasEntries() {
                    return !_pointerFieldIsNull(0);
                }

                public final DataList.Reader getEntries() {
                    return _getPointerField(org.capnproto.DataList.factory, 0, null, 0);
                }

                public final boolean hasNames() {
                    return !_pointerFieldIsNull(1);
                }

                public final DataList.Reader getNames() {
                    return _getPointerField(org.capnproto.DataList.factory, 1, null, 0);
                }
            }
        }

        public static class ListChange {

            /**
             * Same size as ListUpdateBatch because ListChange is a group laid out inside that
             * struct. The parent's changeBuilder, clearChange and getChange build it over the
             * parent's own sections rather than through this factory.
             */
            public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 1, (short) 1);
            public static final ListChangeFactory FACTORY = new ListChangeFactory();
            public static final StructList.Factory<ListChangeBuilder, ListChangeReader> LIST_FACTORY = new StructList.Factory<ListChangeBuilder, ListChangeReader>(ClientProtocol.ListUpdateBatch.ListChange.FACTORY);

            static public final class ListChangeFactory extends org.capnproto.StructFactory<ListChangeBuilder, ListChangeReader> {

                @Override
                public final ListChangeReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    return new ListChangeReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final ListChangeBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    return new ListChangeBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                @Override
                public final org.capnproto.StructSize structSize() {
                    return ListChange.STRUCT_SIZE;
                }

                @Override
                public final ListChangeReader asReader(ListChangeBuilder builder) {
                    return builder.toReader();
                }
            }

            static public final class ListChangeBuilder extends StructBuilder {

                ListChangeBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind which() {
                    // Reads the 16-bit tag at short offset 0 of the data section. A freshly
                    // allocated, zeroed struct has tag 0 and so reports LIST_UPDATE until another
                    // member is set.
                    switch (_getShortField(0)) {
                        case 0:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                        case 1:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.REMOVE_ALL;
                        default:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind._NOT_IN_SCHEMA;
                    }
                }

                public final ListChangeReader toReader() {
                    return new ListChangeReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                public final boolean isListUpdate() {
                    return which() == ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                }

                public final ClientProtocol.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesBuilder getListUpdate() {
                    // The check is an assert, which only runs when assertions are enabled. Without
                    // them this reads pointer 0 whatever the tag says, so call which() or
                    // isListUpdate() first.
                    assert which() == ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE : "Must check which() before get()ing a union member.";
                    return _getPointerField(ListUpdateEntries.FACTORY, 0, null, 0);
                }

                public final void setListUpdate(ClientProtocol.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesReader value) {
                    // The tag is written from the enum ordinal, so LIST_UPDATE and REMOVE_ALL must
                    // keep positions 0 and 1 to match the cases in which(). Reordering the enum
                    // changes what goes on the wire without any error.
                    _setShortField(0, (short) ListChangeKind.LIST_UPDATE.ordinal());
                    // Tag and pointer are written in one call so which() and the payload agree
                    // afterwards.
                    _setPointerField(ListUpdateEntries.FACTORY, 0, value);
                }

                public final ClientProtocol.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesBuilder initListUpdate() {
                    // Setting the tag first overwrites an earlier REMOVE_ALL. The returned builder
                    // points at a newly allocated ListUpdateEntries struct whose two list pointers
                    // start unset.
                    _setShortField(0, (short) ListChangeKind.LIST_UPDATE.ordinal());
                    return _initPointerField(ListUpdateEntries.FACTORY, 0, 0);
                }

                public final boolean isRemoveAll() {
                    return which() == ListChangeKind.REMOVE_ALL;
                }

                public final org.capnproto.Void getRemoveAll() {
                    // Returns the shared VOID constant; only the assert ties this getter to the
                    // tag.
                    assert which() == ListChangeKind.REMOVE_ALL : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }

                /**
                 * Only the tag is written; REMOVE_ALL carries no payload, so the value argument is
                 * not used.
                 */
                public final void setRemoveAll(org.capnproto.Void value) {
                    _setShortField(0, (short) ListChangeKind.REMOVE_ALL.ordinal());
                }
            }

            static public final class ListChangeReader extends StructReader {

                ListChangeReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind which() {
                    // Same decoding as the builder. A tag outside 0 and 1 falls into default and
                    // comes back as _NOT_IN_SCHEMA instead of throwing, so callers need a branch
                    // for that value.
                    switch (_getShortField(0)) {
                        case 0:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                        case 1:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind.REMOVE_ALL;
                        default:
                            return ClientProtocol.ListUpdateBatch.ListChange.ListChangeKind._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isListUpdate() {
                    return which() == ListChangeKind.LIST_UPDATE;
                }

                public boolean hasListUpdate() {
                    // Looks at pointer 0 alone and ignores the tag, so it can return true while
                    // which() reports REMOVE_ALL. Use isListUpdate() to learn which member is set.
                    return !_pointerFieldIsNull(0);
                }

                public ListUpdateEntries.ListUpdateEntriesReader getListUpdate() {
                    // As in the builder, the tag check is only an assert; with assertions off,
                    // pointer 0 is read regardless of which member is set.
                    assert which() == ListChangeKind.LIST_UPDATE : "Must check which() before get()ing a union member.";
                    return _getPointerField(ListUpdateEntries.FACTORY, 0, null, 0);
                }

                public final boolean isRemoveAll() {
                    return which() == ListChangeKind.REMOVE_ALL;
                }

                public final org.capnproto.Void getRemoveAll() {
                    assert which() == ListChangeKind.REMOVE_ALL : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }
            }

            /**
             * Declaration order is the wire tag: LIST_UPDATE is 0 and REMOVE_ALL is 1.
             * _NOT_IN_SCHEMA stands for any other tag value and is never written, so it must stay
             * last.
             */
            public enum ListChangeKind {

                LIST_UPDATE,
                REMOVE_ALL,
                _NOT_IN_SCHEMA
            }
        }
    }
    /**
     * Cap'n Proto accessors. Each nested type pairs a size, a factory, a builder and a reader over one
     * struct layout, and the offsets used in the accessors must match the schema that produced the
     * bytes.
     */
    public static class DataBlob {
        /**
         * No data section and one pointer, slot 0, for the byte blob.
         */
        public static final StructSize size = new StructSize((short) 0, (short) 1);

        public static final DataBlobFactory factory = new DataBlobFactory();

        /**
         * Lets lists of DataBlob build and read their elements through this factory.
         */
        public static final StructList.Factory<DataBlobBuilder, DataBlobReader> listFactory =
                new StructList.Factory(DataBlob.factory);

        public static final class DataBlobFactory
                extends StructFactory<DataBlobBuilder, DataBlobReader> {
            @Override
            public final DataBlobReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new DataBlobReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final DataBlobBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new DataBlobBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                // The factory hands this size to the library when allocating a DataBlob, so it
                // must agree with the pointer slots used below.
                return DataBlob.size;
            }

            @Override
            public final DataBlobReader asReader(DataBlobBuilder builder) {
                // Delegates to the builder so list and struct code can turn any builder into a
                // reader over the same bytes.
                return builder.asReader();
            }
        }

        public static final class DataBlobBuilder extends StructBuilder {
            DataBlobBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final DataBlobReader asReader() {
                // A reader made from a builder gets Integer.MAX_VALUE as its nesting limit, so
                // depth checks never cut off reads of data this builder wrote.
                return new DataBlobReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasData() {
                // True once pointer 0 has been set or initialised. Readers use the matching check
                // to tell an unset field from a set one.
                return !_pointerFieldIsNull(0);
            }

            public final Data.Builder getData() {
                return ((Data.Builder) _getPointerField(Data.factory, 0,
                        null, 0, 0));
            }

            public final void setData(byte[] value) {
                _setPointerField(Data.factory, 0,
                        new Data.Reader(value));
            }

            public final Data.Builder initData(int elementCount) {
                // Allocates elementCount zero bytes in pointer 0 and returns them for writing in
                // place.
                return ((Data.Builder) _initPointerField(Data.factory, 0, elementCount));
            }

            public final void setData(Data.Reader reader) {
                _setPointerField(Data.factory, 0, reader);
            }
        }

        /**
         * Read-only view over bytes in a received or built message; reads never change the
         * message.
         */
        public static final class DataBlobReader extends StructReader {
            DataBlobReader(
                    SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public Data.Reader getData() {
                return ((Data.Reader) _getPointerField(Data.factory, 0,
                        null, 0, 0));
            }
        }
    }

    public static class Counter {
        /**
         * One data word and no pointers. count takes bits 0–31 and flag bit 32, which leaves 31
         * bits of the 64 unused.
         */
        public static final StructSize size = new StructSize((short) 1, (short) 0);

        public static final CounterFactory factory = new CounterFactory();

        public static final StructList.Factory<CounterBuilder, CounterReader> listFactory =
                new StructList.Factory(Counter.factory);

        public static final class CounterFactory
                extends StructFactory<CounterBuilder, CounterReader> {
            @Override
            public final CounterReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new CounterReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final CounterBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new CounterBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return Counter.size;
            }

            @Override
            public final CounterReader asReader(CounterBuilder builder) {
                return builder.asReader();
            }
        }

        public static final class CounterBuilder extends StructBuilder {
            CounterBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final CounterReader asReader() {
                return new CounterReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final int getCount() {
                // _getIntField counts in 4-byte units, so slot 0 is bytes 0–3 of the data word.
                return _getIntField(0);
            }

            public final void setCount(int value) {
                _setIntField(0, value);
            }

            public final boolean getFlag() {
                // _getBooleanField counts in bits: bit 32 is bit 0 of byte 4, directly after
                // count.
                return _getBooleanField(32);
            }

            public final void setFlag(boolean value) {
                _setBooleanField(32, value);
            }
        }

        public static final class CounterReader extends StructReader {
            CounterReader(
                    SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final int getCount() {
                // If a message's data section is shorter than this offset, the read yields 0, and
                // flag likewise reads false.
                return _getIntField(0);
            }

            public final boolean getFlag() {
                return _getBooleanField(32);
            }
        }
    }

    public static class Route {
        /**
         * One data word for the RouteTarget discriminant and one pointer for its target bytes.
         */
        public static final StructSize size = new StructSize((short) 1, (short) 1);

        public static final RouteFactory factory = new RouteFactory();

        public static final StructList.Factory<RouteBuilder, RouteReader> listFactory =
                new StructList.Factory(Route.factory);

        public static final class RouteFactory
                extends StructFactory<RouteBuilder, RouteReader> {
            @Override
            public final RouteReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new RouteReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final RouteBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new RouteBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return Route.size;
            }

            @Override
            public final RouteReader asReader(RouteBuilder builder) {
                return builder.asReader();
            }
        }

        public static final class RouteBuilder extends StructBuilder {
            RouteBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final RouteReader asReader() {
                return new RouteReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final RouteTarget.RouteTargetBuilder getTarget() {
                // Gives a view over this struct's own sections without changing anything. The
                // discriminant and pointer are left as they are.
                return new RouteTarget.RouteTargetBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final RouteTarget.RouteTargetBuilder initTarget() {
                // Resets the union to ME (discriminant 0) and drops pointer 0. A fresh target
                // group therefore never carries bytes left from an earlier TARGET.
                _setShortField(0, (short) 0);
                _clearPointerField(0);
                return new RouteTarget.RouteTargetBuilder(segment, data, pointers, dataSize, pointerCount);
            }
        }

        public static final class RouteReader extends StructReader {
            RouteReader(
                    SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public RouteTarget.RouteTargetReader getTarget() {
                return new RouteTarget.RouteTargetReader(segment, data, pointers, dataSize, pointerCount,
                        nestingLimit);
            }
        }

        /**
         * A union group inside Route. It shares Route's data word and pointer and is never
         * allocated on its own; its size matches Route.size for that reason.
         */
        public static class RouteTarget {
            public static final StructSize size = new StructSize((short) 1, (short) 1);

            public static final RouteTargetFactory factory = new RouteTargetFactory();

            public static final StructList.Factory<RouteTargetBuilder, RouteTargetReader> listFactory =
                    new StructList.Factory(RouteTarget.factory);

            public static final class RouteTargetFactory
                    extends StructFactory<RouteTargetBuilder, RouteTargetReader> {
                @Override
                public final RouteTargetReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit) {
                    return new RouteTargetReader(
                            segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final RouteTargetBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount) {
                    return new RouteTargetBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return RouteTarget.size;
                }

                @Override
                public final RouteTargetReader asReader(RouteTargetBuilder builder) {
                    return builder.asReader();
                }
            }

            public static final class RouteTargetBuilder extends StructBuilder {
                RouteTargetBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public RouteTargetKind which() {
                    // The discriminant is short slot 0 of the shared data word. Any value other
                    // than 0 or 1 maps to _NOT_IN_SCHEMA instead of throwing.
                    switch (_getShortField(0)) {
                        case 0:
                            return RouteTargetKind.ME;

                        case 1:
                            return RouteTargetKind.TARGET;

                        default:
                            return RouteTargetKind._NOT_IN_SCHEMA;
                    }
                }

                public final RouteTargetReader asReader() {
                    return new RouteTargetReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                public final boolean isMe() {
                    return which() == RouteTargetKind.ME;
                }

                public final org.capnproto.Void getMe() {
                    // The assert runs only with assertions enabled; otherwise VOID is returned
                    // whatever which() says.
                    assert (which() == RouteTargetKind.ME) : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }

                public final void setMe(org.capnproto.Void value) {
                    _setShortField(0, (short) RouteTargetKind.ME.ordinal());
                }

                public final boolean isTarget() {
                    return which() == RouteTargetKind.TARGET;
                }

                public final boolean hasTarget() {
                    // Under ME this returns false even if pointer 0 happens to be set. Presence
                    // counts only for the active member.
                    if (which() != RouteTargetKind.TARGET)
                        return false;

                    return !_pointerFieldIsNull(0);
                }

                /**
                 * Reads pointer 0 whatever which() reports, so call isTarget() first.
                 */
                public final Data.Builder getTarget() {
                    return ((Data.Builder) _getPointerField(Data.factory, 0,
                            null, 0, 0));
                }

                public final void setTarget(Data.Reader value) {
                    // The discriminant is written before the pointer, so once this returns,
                    // which() reports TARGET and pointer 0 holds these bytes.
                    _setShortField(0, (short) RouteTargetKind.TARGET.ordinal());
                    _setPointerField(Data.factory, 0, value);
                }

                public final void setTarget(byte[] value) {
                    _setShortField(0, (short) RouteTargetKind.TARGET.ordinal());
                    _setPointerField(Data.factory, 0,
                            new Data.Reader(value));
                }

                /**
                 * Only allocates pointer 0, as that many zero bytes, and leaves the discriminant
                 * as it is. which() reports TARGET only if the discriminant was already set that
                 * way.
                 */
                public final Data.Builder initTarget(int elementCount) {
                    return ((Data.Builder) _initPointerField(Data.factory, 0, elementCount));
                }
            }

            public static final class RouteTargetReader extends StructReader {
                RouteTargetReader(
                        SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                        int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public RouteTargetKind which() {
                    switch (_getShortField(0)) {
                        case 0:
                            return RouteTargetKind.ME;

                        case 1:
                            return RouteTargetKind.TARGET;

                        default:
                            return RouteTargetKind._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isMe() {
                    return which() == RouteTargetKind.ME;
                }

                public final org.capnproto.Void getMe() {
                    assert (which() == RouteTargetKind.ME) : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }

                public final boolean isTarget() {
                    return which() == RouteTargetKind.TARGET;
                }

                public boolean hasTarget() {
                    if (which() != RouteTargetKind.TARGET)
                        return false;

                    return !_pointerFieldIsNull(0);
                }

                /**
                 * Reads pointer 0 whatever which() reports, so check isTarget() first.
                 */
                public Data.Reader getTarget() {
                    return ((Data.Reader) _getPointerField(Data.factory, 0,
                            null, 0, 0));
                }
            }

            /**
             * Constant order is the wire format. setMe and setTarget store ordinal(), and which()
             * decodes 0 as ME and 1 as TARGET. _NOT_IN_SCHEMA must stay last; no setter here
             * writes it.
             */
            public enum RouteTargetKind {
                ME,
                TARGET,
                _NOT_IN_SCHEMA
            }
        }
    }

    public static class ModeHolder {
        /**
         * One data word holding both ModeUnion shorts; there are no pointers.
         */
        public static final StructSize size = new StructSize((short) 1, (short) 0);

        public static final ModeHolderFactory factory = new ModeHolderFactory();

        public static final StructList.Factory<ModeHolderBuilder, ModeHolderReader> listFactory =
                new StructList.Factory(ModeHolder.factory);

        public static final class ModeHolderFactory
                extends StructFactory<ModeHolderBuilder, ModeHolderReader> {
            @Override
            public final ModeHolderReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new ModeHolderReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final ModeHolderBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new ModeHolderBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return ModeHolder.size;
            }

            @Override
            public final ModeHolderReader asReader(ModeHolderBuilder builder) {
                return builder.asReader();
            }
        }

        public static final class ModeHolderBuilder extends StructBuilder {
            ModeHolderBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final ModeHolderReader asReader() {
                return new ModeHolderReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final ModeUnion.ModeUnionBuilder getMode() {
                // Returns a view over this same struct, not a separate object. ModeUnion has no
                // storage of its own, so writes through it change this holder's data word.
                return new ModeUnion.ModeUnionBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final ModeUnion.ModeUnionBuilder initMode() {
                // Zeroing both slots resets the group to its default: discriminant 0 (SPEECH_MODE)
                // with visibility 0 (EVERYONE).
                _setShortField(0, (short) 0);
                _setShortField(1, (short) 0);
                return new ModeUnion.ModeUnionBuilder(segment, data, pointers, dataSize, pointerCount);
            }
        }

        public static final class ModeHolderReader extends StructReader {
            ModeHolderReader(
                    SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public ModeUnion.ModeUnionReader getMode() {
                return new ModeUnion.ModeUnionReader(segment, data, pointers, dataSize, pointerCount,
                        nestingLimit);
            }

        }

        /**
         * A union group inside ModeHolder. It is always built over the holder's own sections,
         * which is why its size equals ModeHolder.size.
         */
        public static class ModeUnion {
            public static final StructSize size = new StructSize((short) 1, (short) 0);

            public static final ModeUnionFactory factory = new ModeUnionFactory();

            public static final StructList.Factory<ModeUnionBuilder, ModeUnionReader> listFactory =
                    new StructList.Factory(ModeUnion.factory);

            public static final class ModeUnionFactory
                    extends StructFactory<ModeUnionBuilder, ModeUnionReader> {
                @Override
                public final ModeUnionReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit) {
                    return new ModeUnionReader(
                            segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                @Override
                public final ModeUnionBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount) {
                    return new ModeUnionBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return ModeUnion.size;
                }

                @Override
                public final ModeUnionReader asReader(ModeUnionBuilder builder) {
                    return builder.asReader();
                }
            }

            public static final class ModeUnionBuilder extends StructBuilder {
                ModeUnionBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount) {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                public ModeKind which() {
                    // The discriminant sits in short slot 1 (bytes 2–3 of the single data word)
                    // because slot 0 (bytes 0–1) holds the speech mode value. Swapping these
                    // offsets would misread every stored message.
                    switch (_getShortField(1)) {
                        case 0:
                            return ModeKind.SPEECH_MODE;

                        case 1:
                            return ModeKind.PLACEHOLDER;

                        default:
                            return ModeKind._NOT_IN_SCHEMA;
                    }
                }

                public final ModeUnionReader asReader() {
                    return new ModeUnionReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                public final boolean isSpeechMode() {
                    return which() == ModeKind.SPEECH_MODE;
                }

                public final CapnpSchema.PartyVisibility getSpeechMode() {
                    assert (which() == ModeKind.SPEECH_MODE) : "Must check which() before get()ing a union member.";
                    // Slot 0 is decoded as the visibility: 0 is EVERYONE, 1 is PROXIMITY, anything
                    // else is _NOT_IN_SCHEMA. An all-zero data word therefore reads as speech mode
                    // with EVERYONE.
                    switch (_getShortField(0)) {
                        case 0:
                            return CapnpSchema.PartyVisibility.EVERYONE;

                        case 1:
                            return CapnpSchema.PartyVisibility.PROXIMITY;

                        default:
                            return CapnpSchema.PartyVisibility._NOT_IN_SCHEMA;
                    }
                }

                public final void setSpeechMode(CapnpSchema.PartyVisibility value) {
                    // Writes the discriminant, then the value, into the same data word. Both
                    // writes are needed; writing only slot 0 would leave which() reporting
                    // whatever member was there before.
                    _setShortField(1, (short) ModeKind.SPEECH_MODE.ordinal());
                    // The enum ordinal is stored directly as the wire value, so PartyVisibility
                    // must keep EVERYONE at ordinal 0 and PROXIMITY at 1 to match what
                    // getSpeechMode decodes.
                    _setShortField(0, (short) value.ordinal());
                }

                public final boolean isPlaceholder() {
                    return which() == ModeKind.PLACEHOLDER;
                }

                public final org.capnproto.Void getPlaceholder() {
                    assert (which() == ModeKind.PLACEHOLDER) : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }

                public final void setPlaceholder(org.capnproto.Void value) {
                    // Only slot 1 changes here; slot 0 keeps any visibility written earlier. It is
                    // ignored while which() is PLACEHOLDER, but becomes visible again if
                    // SPEECH_MODE is set back.
                    _setShortField(1, (short) ModeKind.PLACEHOLDER.ordinal());
                }
            }

            public static final class ModeUnionReader extends StructReader {
                ModeUnionReader(
                        SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                        int nestingLimit) {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public ModeKind which() {
                    switch (_getShortField(1)) {
                        case 0:
                            return ModeKind.SPEECH_MODE;

                        case 1:
                            return ModeKind.PLACEHOLDER;

                        default:
                            return ModeKind._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isSpeechMode() {
                    return which() == ModeKind.SPEECH_MODE;
                }

                public final CapnpSchema.PartyVisibility getSpeechMode() {
                    assert (which() == ModeKind.SPEECH_MODE) : "Must check which() before get()ing a union member.";
                    switch (_getShortField(0)) {
                        case 0:
                            return CapnpSchema.PartyVisibility.EVERYONE;

                        case 1:
                            return CapnpSchema.PartyVisibility.PROXIMITY;

                        default:
                            return CapnpSchema.PartyVisibility._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isPlaceholder() {
                    return which() == ModeKind.PLACEHOLDER;
                }

                public final org.capnproto.Void getPlaceholder() {
                    assert (which() == ModeKind.PLACEHOLDER) : "Must check which() before get()ing a union member.";
                    return org.capnproto.Void.VOID;
                }
            }

            /**
             * Constant order is the wire format. setSpeechMode and setPlaceholder store ordinal(),
             * and which() decodes 0 and 1 back to these names. _NOT_IN_SCHEMA must stay last; it
             * only reports an unknown discriminant.
             */
            public enum ModeKind {
                SPEECH_MODE,
                PLACEHOLDER,
                _NOT_IN_SCHEMA
            }
        }
    }

    public static class DataMessage {
        /**
         * No data section and two pointers: slot 0 for the raw bytes, slot 1 for the details
         * struct.
         */
        public static final StructSize size = new StructSize((short) 0, (short) 2);

        public static final DataMessageFactory factory = new DataMessageFactory();

        public static final StructList.Factory<DataMessageBuilder, DataMessageReader> listFactory =
                new StructList.Factory(DataMessage.factory);

        public static final class DataMessageFactory
                extends StructFactory<DataMessageBuilder, DataMessageReader> {
            @Override
            public final DataMessageReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new DataMessageReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final DataMessageBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new DataMessageBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return DataMessage.size;
            }

            @Override
            public final DataMessageReader asReader(DataMessageBuilder builder) {
                return builder.asReader();
            }
        }

        public static final class DataMessageBuilder extends StructBuilder {
            DataMessageBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final DataMessageReader asReader() {
                return new DataMessageReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public final Data.Builder getData() {
                return ((Data.Builder) _getPointerField(Data.factory, 0,
                        null, 0, 0));
            }

            public final void setData(Data.Reader reader) {
                _setPointerField(Data.factory, 0, reader);
            }

            public final void setData(byte[] value) {
                _setPointerField(Data.factory, 0,
                        new Data.Reader(value));
            }

            public final Data.Builder initData(int elementCount) {
                return ((Data.Builder) _initPointerField(Data.factory, 0, elementCount));
            }

            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder getDetails() {
                // With no default given, the library fills an unset slot 1 with an empty struct on
                // first get.
                return ((CapnpSchema.NamedBlobStruct.NamedBlobBuilder) _getPointerField(
                        CapnpSchema.NamedBlobStruct.factory, 1, null, 0));
            }

            public final void setDetails(CapnpSchema.NamedBlobStruct.NamedBlobReader value) {
                _setPointerField(CapnpSchema.NamedBlobStruct.factory, 1, value);
            }

            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder initDetails() {
                // Allocates a new NamedBlobStruct in slot 1 in place of any earlier one and
                // returns it for filling.
                return ((CapnpSchema.NamedBlobStruct.NamedBlobBuilder) _initPointerField(
                        CapnpSchema.NamedBlobStruct.factory, 1, 0));
            }
        }

        public static final class DataMessageReader extends StructReader {
            DataMessageReader(
                    SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public Data.Reader getData() {
                return ((Data.Reader) _getPointerField(Data.factory, 0,
                        null, 0, 0));
            }

            /**
             * Use this to tell an absent details struct from one whose fields all hold defaults.
             */
            public boolean hasDetails() {
                return !_pointerFieldIsNull(1);
            }

            public CapnpSchema.NamedBlobStruct.NamedBlobReader getDetails() {
                // An unset slot 1 yields a struct whose fields all read as defaults, so check
                // hasDetails() when absence matters.
                return ((CapnpSchema.NamedBlobStruct.NamedBlobReader) _getPointerField(
                        CapnpSchema.NamedBlobStruct.factory, 1, null, 0));
            }

        }
    }

    public static class AuxMessage {
        /**
         * Same layout as DataMessage: pointer 0 for bytes, pointer 1 for a NamedBlobStruct.
         */
        public static final StructSize size = new StructSize((short) 0, (short) 2);

        public static final AuxMessageFactory factory = new AuxMessageFactory();

        public static final StructList.Factory<AuxMessageBuilder, AuxMessageReader> listFactory =
                new StructList.Factory(AuxMessage.factory);

        public static final class AuxMessageFactory
                extends StructFactory<AuxMessageBuilder, AuxMessageReader> {
            @Override
            public final AuxMessageReader constructReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                return new AuxMessageReader(
                        segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final AuxMessageBuilder constructBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                return new AuxMessageBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return AuxMessage.size;
            }

            @Override
            public final AuxMessageReader asReader(AuxMessageBuilder builder) {
                return builder.asReader();
            }
        }

        public static final class AuxMessageBuilder extends StructBuilder {
            AuxMessageBuilder(
                    SegmentBuilder segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            public final AuxMessageReader asReader() {
                return new AuxMessageReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            public final boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public final Data.Builder getData() {
                return ((Data.Builder) _getPointerField(Data.factory, 0,
                        null, 0, 0));
            }

            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder getDetails() {
                return ((CapnpSchema.NamedBlobStruct.NamedBlobBuilder) _getPointerField(
                        CapnpSchema.NamedBlobStruct.factory, 1, null, 0));
            }

            public final void setData(Data.Reader reader) {
                _setPointerField(Data.factory, 0, reader);
            }

            public final void setData(byte[] value) {
                _setPointerField(Data.factory, 0,
                        new Data.Reader(value));
            }

            public final Data.Builder initData(int elementCount) {
                return ((Data.Builder) _initPointerField(Data.factory, 0, elementCount));
            }

            public final void setDetails(CapnpSchema.NamedBlobStruct.NamedBlobReader value) {
                _setPointerField(CapnpSchema.NamedBlobStruct.factory, 1, value);
            }

            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder initDetails() {
                return ((CapnpSchema.NamedBlobStruct.NamedBlobBuilder) _initPointerField(
                        CapnpSchema.NamedBlobStruct.factory, 1, 0));
            }
        }

        public static final class AuxMessageReader extends StructReader {
            AuxMessageReader(
                    SegmentReader segment,
                    int data,
                    int pointers,
                    int dataSize,
                    short pointerCount,
                    int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasData() {
                return !_pointerFieldIsNull(0);
            }

            public Data.Reader getData() {
                return ((Data.Reader) _getPointerField(Data.factory,
                        0, null, 0, 0));
            }

            public boolean hasDetails() {
                return !_pointerFieldIsNull(1);
            }

            public CapnpSchema.NamedBlobStruct.NamedBlobReader getDetails() {
                return ((CapnpSchema.NamedBlobStruct.NamedBlobReader)
                        _getPointerField(CapnpSchema.NamedBlobStruct.factory, 1, null, 0));
            }
        }
    }
}
