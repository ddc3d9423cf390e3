/*
 * Defines the wire layouts for a family of messages on the Cap'n Proto Java runtime. Each nested
 * struct class pairs a Factory, a Builder that writes into a SegmentBuilder and a Reader that
 * reads from a SegmentReader, and locates its fields by fixed data offsets and pointer slots.
 * Envelope is the top-level type, and its Body group is a union whose 16-bit discriminant at data
 * offset 0 picks one of fifteen message kinds; fourteen of them keep a struct in the shared
 * pointer slot 0. Readers call which() or an is method before the matching get, and writers call
 * init or set, which store the discriminant before filling the pointer. Builders turn into readers
 * through toReader, and the static factory and listFactory fields let the runtime build either
 * view, alone or as list elements.
 */
package net.selvotro.feather;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.GeneratedClassSupport;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;
import org.capnproto.TextList;
import org.capnproto.Void;

/**
 * Outer holder with no fields or methods of its own. All state sits in the nested readers and
 * builders, which declare no fields and keep only the segment, offsets and sizes they inherit from
 * StructReader or StructBuilder, so a view can be created or dropped without touching the message
 * bytes.
 */
public final class FeatherMessages {
    /**
     * Top-level message. Its whole content is the Body group, so the data word and pointer slot
     * sized below are exactly the ones Body reads and writes. Reading goes getBody, then which(),
     * then the matching getter.
     */
    static public class Envelope {
        /**
         * Links the runtime to this type: the runtime passes a segment and offsets and gets back a
         * typed view. The constructors of EnvelopeBuilder and EnvelopeReader are package-private,
         * so code outside the package reaches them only through this factory. Every struct class
         * below repeats this same factory shape.
         */
        public static final class EnvelopeFactory
                extends StructFactory<EnvelopeBuilder, EnvelopeReader> {
            /**
             * The nestingLimit received here goes through unchanged, so pointer-depth accounting
             * done by the runtime on the way down carries on into this struct's own pointers.
             */
            @Override
            public final EnvelopeReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new EnvelopeReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            /**
             * Builders take no nesting limit; only the reader side tracks pointer depth.
             */
            @Override
                public final EnvelopeBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new EnvelopeBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            /**
             * The runtime reads this when it allocates an Envelope, for example as a message root
             * or as a list element, to know how many data words and pointer slots to reserve.
             */
            @Override
                public final StructSize structSize()
                {
                    return Envelope.structSize;
                }
            /**
             * Lets generic runtime code turn a builder into a reader without knowing the concrete
             * type; it simply defers to toReader.
             */
            @Override
                public final EnvelopeReader asReader(EnvelopeBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (1, 1) means one 64-bit data word, whose first 16 bits Body uses as its discriminant,
         * and one pointer slot holding whichever union member is active. It must equal
         * Body.structSize because the group lives inside these same sections.
         */
        public static final StructSize structSize = new StructSize((short)1,(short) 1);
        public static final EnvelopeFactory factory = new EnvelopeFactory();
        /**
         * Used when Envelopes form a list; each element takes the size above, so a list of 4
         * Envelopes uses 4 × 2 words plus one tag word.
         */
        public static final StructList.Factory<EnvelopeBuilder, EnvelopeReader>
            listFactory = new StructList.Factory<>(Envelope.factory);

        /**
         * Write view over an Envelope already allocated in a segment. It has no setters of its
         * own; all edits go through the Body group.
         */
        public static final class EnvelopeBuilder extends StructBuilder {
            EnvelopeBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final EnvelopeReader toReader() {
                // A reader made from a builder gets Integer.MAX_VALUE as its nesting limit, so
                // reading back data just written is not cut short by depth checks.
                return new EnvelopeReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * Returns a view over the same segment, data and pointer offsets instead of a separate
             * struct: Body is a group, so no pointer is followed and nothing is allocated. The
             * union member currently set is kept as is.
             */
            public final Envelope.Body.BodyBuilder getBody() {
                return new Body.BodyBuilder(segment, data,pointers, dataSize,pointerCount);
            }
            /**
             * Unlike getBody, this resets the group, putting it back into the state of a freshly
             * allocated Envelope before handing it out.
             */
            public final Envelope.Body.BodyBuilder initBody() {
                // Discriminant 0 is AUTHENTICATION_SUCCESS, the void member, so which() reports
                // that member until another set or init call.
                _setShortField(0, (short)0);
                // Drops any struct an earlier member left in pointer slot 0, so every has check on
                // the reset body returns false.
                _clearPointerField(0);
                return new Body.BodyBuilder(segment, data,pointers, dataSize,pointerCount);
            }
        }

        /**
         * Read view over an Envelope in a received or converted message. It carries the nesting
         * limit so that pointer reads below it stay bounded.
         */
        public static final class EnvelopeReader extends StructReader {
            EnvelopeReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            /**
             * Shares this reader's offsets and nesting limit. As with the builder version, no
             * pointer is dereferenced, so the call uses up no nesting depth.
             */
            public  Envelope.Body.BodyReader getBody() {
                return new Body.BodyReader(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
        }

        /**
         * Union group holding the message payload. The member is chosen by the 16-bit discriminant
         * at data offset 0; fourteen members store a struct in pointer slot 0 and
         * AUTHENTICATION_SUCCESS stores nothing. Because the slot is shared, setting or
         * initializing a pointer member replaces the previous member's pointer.
         */
        public static class Body {

            /**
             * Same factory shape as the other structs. Envelope.getBody builds its Body views
             * directly with the constructors rather than through this factory.
             */
            public static final class BodyFactory
                    extends StructFactory<BodyBuilder, BodyReader> {
                @Override
                public final BodyReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new BodyReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

                @Override
                public final BodyBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new BodyBuilder(segment, data,pointers, dataSize,pointerCount);
                }

                @Override
                public final StructSize structSize()
                {
                    return Body.structSize;
                }
                @Override
                public final BodyReader asReader(BodyBuilder builder) {
                    return builder.toReader();
                }
            }
            /**
             * Same (1, 1) size as Envelope, since a group has no storage of its own and describes
             * its parent's sections.
             */
            public static final StructSize structSize = new StructSize((short)1,(short) 1);
            public static final BodyFactory factory = new BodyFactory();
            /**
             * List factory over Body's factory, matching the pattern every struct here follows.
             */
            public static final StructList.Factory<BodyBuilder, BodyReader>
                    listFactory = new StructList.Factory<>(Body.factory);

            /**
             * Discriminant values 0 to 14 map to these constants in declaration order, as the
             * switch in which() spells out. _NOT_IN_SCHEMA stands for any other stored value, for
             * example 15 or -1.
             */
            public enum MessageType {
                AUTHENTICATION_SUCCESS,
                SOFT_ERROR,
                EMOTE_UPDATE,
                OPTION_REFRESH_PROMPT,
                BULK_OPTION_RESPONSE,
                COSMETIC_SET,
                COSMETIC_OWNED,
                PARTY_INFO,
                PARTY_INVITE,
                PARTY_INVITE_DENIED,
                PARTY_LEAVE,
                P2P_JOIN_REQUEST,
                P2P_JOIN_ACCEPTED,
                PING,
                PONG,
                _NOT_IN_SCHEMA
            }

            /**
             * Write view of the union. Each member has an is method and a get method guarded by an
             * assert, and struct members also have set and init; the void member has set only. All
             * of them read or write the same discriminant and pointer slot 0.
             */
            public static final class BodyBuilder extends StructBuilder {
                BodyBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
                {
                    super(segment, data,pointers, dataSize,pointerCount);
                }
                /**
                 * Reads the signed 16-bit discriminant at data offset 0 and maps it through
                 * literal case values; for example, a stored 8 gives PARTY_INVITE. The set and
                 * init methods write the same literals, so a new member needs a new case here, in
                 * BodyReader.which() and in its own setters.
                 */
                public Envelope.Body.MessageType which()
                {
                    switch(this._getShortField(0)) {
                        case 0:
                            return MessageType.AUTHENTICATION_SUCCESS;
                        case 1:
                            return MessageType.SOFT_ERROR;
                        case 2:
                            return MessageType.EMOTE_UPDATE;
                        case 3:
                            return MessageType.OPTION_REFRESH_PROMPT;
                        case 4:
                            return MessageType.BULK_OPTION_RESPONSE;
                        case 5:
                            return MessageType.COSMETIC_SET;
                        case 6:
                            return MessageType.COSMETIC_OWNED;
                        case 7:
                            return MessageType.PARTY_INFO;
                        case 8:
                            return MessageType.PARTY_INVITE;
                        case 9:
                            return MessageType.PARTY_INVITE_DENIED;
                        case 10:
                            return MessageType.PARTY_LEAVE;
                        case 11:
                            return MessageType.P2P_JOIN_REQUEST;
                        case 12:
                            return MessageType.P2P_JOIN_ACCEPTED;
                        case 13:
                            return MessageType.PING;
                        case 14:
                            return MessageType.PONG;
                        default:
                            return MessageType._NOT_IN_SCHEMA;
                    }
                }
                /**
                 * Converts to a reader over the same union with the unlimited nesting limit, so
                 * which() on the reader agrees with this builder.
                 */
                public final BodyReader toReader() {
                    return new BodyReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
                }
                public final boolean isAuthenticationSuccess() {return which() == MessageType.AUTHENTICATION_SUCCESS;}
                /**
                 * Returns the shared Void.VOID constant, since this member has nothing to read.
                 * The assert runs only when JVM assertions are enabled; without them the call
                 * returns even when another member is active.
                 */
                public final Void getAuthenticationSuccess() {assert which() == MessageType.AUTHENTICATION_SUCCESS : "Must check which() before get()ing a union member."; return Void.VOID;}
                /**
                 * Writes discriminant 0 only. The argument is ignored and pointer slot 0 is left
                 * as it was.
                 */
                public final void setAuthenticationSuccess(Void value) {this._setShortField(0, (short)0);}

                public final boolean isSoftError() {return which() == MessageType.SOFT_ERROR;}
                /**
                 * Follows pointer slot 0 as a StringValue. Precondition: which() is SOFT_ERROR.
                 * The assert is the only check and runs only with assertions enabled, so callers
                 * test isSoftError first.
                 */
                public final StringValue.StringValueBuilder getSoftError() {assert which() == MessageType.SOFT_ERROR : "Must check which() before get()ing a union member.";
                    return this._getPointerField(StringValue.factory, 0,null,0);
                }
                /**
                 * Stores discriminant 1, then writes the given StringValue into slot 0, replacing
                 * any earlier member's pointer.
                 */
                public final void setSoftError(StringValue.StringValueReader value) {this._setShortField(0, (short)1);
                    this._setPointerField(StringValue.factory, 0, value);}
                /**
                 * Sets discriminant 1 and allocates a new StringValue in slot 0, sized by
                 * StringValue.structSize (no data, one pointer). The caller fills the text in
                 * through the returned builder.
                 */
                public final StringValue.StringValueBuilder initSoftError() {
                    this._setShortField(0, (short)1);
                    return this._initPointerField(StringValue.factory, 0, 0);
                }

                /**
                 * Discriminant 2. The payload is a BlobText, which pairs a byte blob with a text
                 * string in two pointer slots of its own.
                 */
                public final boolean isEmoteUpdate() {return which() == MessageType.EMOTE_UPDATE;}
                public final BlobText.BlobTextBuilder getEmoteUpdate() {assert which() == MessageType.EMOTE_UPDATE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(BlobText.factory, 0,null,0);
                }
                public final void setEmoteUpdate(BlobText.BlobTextReader value) {this._setShortField(0, (short)2);
                    this._setPointerField(BlobText.factory, 0, value);}
                /**
                 * Allocates the BlobText in slot 0. Its two inner pointers start empty until
                 * setData or initData and setText or initText are called on the returned builder.
                 */
                public final BlobText.BlobTextBuilder initEmoteUpdate() {
                    this._setShortField(0, (short)2);
                    return this._initPointerField(BlobText.factory, 0, 0);
                }

                /**
                 * Discriminant 3, with a Blob payload: a struct holding one Data pointer.
                 */
                public final boolean isOptionRefreshPrompt() {return which() == MessageType.OPTION_REFRESH_PROMPT;}
                public final Blob.BlobBuilder getOptionRefreshPrompt() {assert which() == MessageType.OPTION_REFRESH_PROMPT : "Must check which() before get()ing a union member.";
                    return this._getPointerField(Blob.factory, 0,null,0);
                }
                public final void setOptionRefreshPrompt(Blob.BlobReader value) {this._setShortField(0, (short) 3);
                    this._setPointerField(Blob.factory, 0, value);}
                public final Blob.BlobBuilder initOptionRefreshPrompt() {
                    this._setShortField(0, (short) 3);
                    return this._initPointerField(Blob.factory, 0, 0);
                }

                /**
                 * Discriminant 4. BulkOptions wraps a list of OptionEntry structs, so building one
                 * means initBulkOptionResponse, then initEntries(n), then filling each entry.
                 */
                public final boolean isBulkOptionResponse() {return which() == MessageType.BULK_OPTION_RESPONSE;}
                public final BulkOptions.BulkOptionsBuilder getBulkOptionResponse() {assert which() == MessageType.BULK_OPTION_RESPONSE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(BulkOptions.factory, 0,null,0);
                }
                public final void setBulkOptionResponse(BulkOptions.BulkOptionsReader value) {this._setShortField(0, (short) 4);
                    this._setPointerField(BulkOptions.factory, 0, value);}
                public final BulkOptions.BulkOptionsBuilder initBulkOptionResponse() {
                    this._setShortField(0, (short) 4);
                    return this._initPointerField(BulkOptions.factory, 0, 0);
                }

                /**
                 * Discriminant 5. The payload is a CosmeticCollection, whose single pointer is a
                 * list of CosmeticItem.
                 */
                public final boolean isCosmeticSet() {return which() == MessageType.COSMETIC_SET;}
                public final CosmeticCollection.CosmeticCollectionBuilder getCosmeticSet() {assert which() == MessageType.COSMETIC_SET : "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticCollection.factory, 0,null,0);
                }
                public final void setCosmeticSet(CosmeticCollection.CosmeticCollectionReader value) {this._setShortField(0, (short) 5);
                    this._setPointerField(CosmeticCollection.factory, 0, value);}
                public final CosmeticCollection.CosmeticCollectionBuilder initCosmeticSet() {
                    this._setShortField(0, (short) 5);
                    return this._initPointerField(CosmeticCollection.factory, 0, 0);
                }

                /**
                 * Discriminant 6. The payload, CosmeticOwnership, holds one TextList.
                 */
                public final boolean isCosmeticOwned() {return which() == MessageType.COSMETIC_OWNED;}
                public final CosmeticOwnership.CosmeticOwnershipBuilder getCosmeticOwned() {assert which() == MessageType.COSMETIC_OWNED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticOwnership.factory, 0,null,0);
                }
                public final void setCosmeticOwned(CosmeticOwnership.CosmeticOwnershipReader value) {this._setShortField(0, (short) 6);
                    this._setPointerField(CosmeticOwnership.factory, 0, value);}
                public final CosmeticOwnership.CosmeticOwnershipBuilder initCosmeticOwned() {
                    this._setShortField(0, (short) 6);
                    return this._initPointerField(CosmeticOwnership.factory, 0, 0);
                }

                /**
                 * Discriminant 7. PartyInfo uses both a data word (visibility) and two pointers
                 * (name and members), all inside the struct that slot 0 points to.
                 */
                public final boolean isPartyInfo() {return which() == MessageType.PARTY_INFO;}
                public final PartyInfo.PartyInfoBuilder getPartyInfo() {assert which() == MessageType.PARTY_INFO : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInfo.factory, 0,null,0);
                }
                public final void setPartyInfo(PartyInfo.PartyInfoReader value) {this._setShortField(0, (short) 7);
                    this._setPointerField(PartyInfo.factory, 0, value);}
                public final PartyInfo.PartyInfoBuilder initPartyInfo() {
                    this._setShortField(0, (short) 7);
                    return this._initPointerField(PartyInfo.factory, 0, 0);
                }

                /**
                 * Discriminant 8. PartyInvite carries a 32-bit duration in its data section and a
                 * Data blob in its pointer section.
                 */
                public final boolean isPartyInvite() {return which() == MessageType.PARTY_INVITE;}
                public final PartyInvite.PartyInviteBuilder getPartyInvite() {assert which() == MessageType.PARTY_INVITE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInvite.factory, 0,null,0);
                }
                public final void setPartyInvite(PartyInvite.PartyInviteReader value) {this._setShortField(0, (short) 8);
                    this._setPointerField(PartyInvite.factory, 0, value);}
                public final PartyInvite.PartyInviteBuilder initPartyInvite() {
                    this._setShortField(0, (short) 8);
                    return this._initPointerField(PartyInvite.factory, 0, 0);
                }

                /**
                 * Discriminant 9. The payload's only field is a Data pointer.
                 */
                public final boolean isPartyInviteDenied() {return which() == MessageType.PARTY_INVITE_DENIED;}
                public final PartyInviteDenied.PartyInviteDeniedBuilder getPartyInviteDenied() {assert which() == MessageType.PARTY_INVITE_DENIED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInviteDenied.factory, 0,null,0);
                }
                public final void setPartyInviteDenied(PartyInviteDenied.PartyInviteDeniedReader value) {this._setShortField(0, (short) 9);
                    this._setPointerField(PartyInviteDenied.factory, 0, value);}
                public final PartyInviteDenied.PartyInviteDeniedBuilder initPartyInviteDenied() {
                    this._setShortField(0, (short) 9);
                    return this._initPointerField(PartyInviteDenied.factory, 0, 0);
                }

                /**
                 * Discriminant 10. PartyLeave has no fields (size 0, 0), so the discriminant is
                 * what a reader acts on; the struct in slot 0 has nothing to read.
                 */
                public final boolean isPartyLeave() {return which() == MessageType.PARTY_LEAVE;}
                public final PartyLeave.PartyLeaveBuilder getPartyLeave() {assert which() == MessageType.PARTY_LEAVE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyLeave.factory, 0,null,0);
                }
                public final void setPartyLeave(PartyLeave.PartyLeaveReader value) {this._setShortField(0, (short) 10);
                    this._setPointerField(PartyLeave.factory, 0, value);}
                public final PartyLeave.PartyLeaveBuilder initPartyLeave() {
                    this._setShortField(0, (short) 10);
                    return this._initPointerField(PartyLeave.factory, 0, 0);
                }

                /**
                 * Discriminant 11. P2pJoinRequest holds a Data blob and a peer struct in its two
                 * pointers.
                 */
                public final boolean isP2pJoinRequest() {return which() == MessageType.P2P_JOIN_REQUEST;}
                public final P2pJoinRequest.P2pJoinRequestBuilder getP2pJoinRequest() {assert which() == MessageType.P2P_JOIN_REQUEST : "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinRequest.factory, 0,null,0);
                }
                public final void setP2pJoinRequest(P2pJoinRequest.P2pJoinRequestReader value) {this._setShortField(0, (short) 11);
                    this._setPointerField(P2pJoinRequest.factory, 0, value);}
                public final P2pJoinRequest.P2pJoinRequestBuilder initP2pJoinRequest() {
                    this._setShortField(0, (short) 11);
                    return this._initPointerField(P2pJoinRequest.factory, 0, 0);
                }

                /**
                 * Discriminant 12. The payload has the same two-pointer layout as P2pJoinRequest.
                 */
                public final boolean isP2pJoinAccepted() {return which() == MessageType.P2P_JOIN_ACCEPTED;}
                public final P2pJoinAccepted.P2pJoinAcceptedBuilder getP2pJoinAccepted() {assert which() == MessageType.P2P_JOIN_ACCEPTED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinAccepted.factory, 0,null,0);
                }
                public final void setP2pJoinAccepted(P2pJoinAccepted.P2pJoinAcceptedReader value) {this._setShortField(0, (short) 12);
                    this._setPointerField(P2pJoinAccepted.factory, 0, value);}
                public final P2pJoinAccepted.P2pJoinAcceptedBuilder initP2pJoinAccepted() {
                    this._setShortField(0, (short) 12);
                    return this._initPointerField(P2pJoinAccepted.factory, 0, 0);
                }

                /**
                 * Discriminant 13. PingMessage holds one 32-bit id.
                 */
                public final boolean isPing() {return which() == MessageType.PING;}
                public final PingMessage.PingMessageBuilder getPing() {assert which() == MessageType.PING : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PingMessage.factory, 0,null,0);
                }
                public final void setPing(PingMessage.PingMessageReader value) {this._setShortField(0, (short) 13);
                    this._setPointerField(PingMessage.factory, 0, value);}
                public final PingMessage.PingMessageBuilder initPing() {
                    this._setShortField(0, (short) 13);
                    return this._initPointerField(PingMessage.factory, 0, 0);
                }

                /**
                 * Discriminant 14, the highest value which() recognizes. PongMessage holds one
                 * 32-bit value.
                 */
                public final boolean isPong() {return which() == MessageType.PONG;}
                public final PongMessage.PongMessageBuilder getPong() {assert which() == MessageType.PONG : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PongMessage.factory, 0,null,0);
                }
                public final void setPong(PongMessage.PongMessageReader value) {this._setShortField(0, (short) 14);
                    this._setPointerField(PongMessage.factory, 0, value);}
                public final PongMessage.PongMessageBuilder initPong() {
                    this._setShortField(0, (short) 14);
                    return this._initPointerField(PongMessage.factory, 0, 0);
                }

            }

            /**
             * Read view of the union with the same members as the builder, without set and init
             * and with a has method for each pointer member.
             */
            public static final class BodyReader extends StructReader {
                BodyReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                }
                /**
                 * Same literal mapping as the builder's which(). The two must stay identical, or a
                 * message built and then read back through toReader would report a different
                 * member.
                 */
                public MessageType which()
                {
                    switch(this._getShortField(0)) {
                        case 0:
                            return MessageType.AUTHENTICATION_SUCCESS;
                        case 1:
                            return MessageType.SOFT_ERROR;
                        case 2:
                            return MessageType.EMOTE_UPDATE;
                        case 3:
                            return MessageType.OPTION_REFRESH_PROMPT;
                        case 4:
                            return MessageType.BULK_OPTION_RESPONSE;
                        case 5:
                            return MessageType.COSMETIC_SET;
                        case 6:
                            return MessageType.COSMETIC_OWNED;
                        case 7:
                            return MessageType.PARTY_INFO;
                        case 8:
                            return MessageType.PARTY_INVITE;
                        case 9:
                            return MessageType.PARTY_INVITE_DENIED;
                        case 10:
                            return MessageType.PARTY_LEAVE;
                        case 11:
                            return MessageType.P2P_JOIN_REQUEST;
                        case 12:
                            return MessageType.P2P_JOIN_ACCEPTED;
                        case 13:
                            return MessageType.PING;
                        case 14:
                            return MessageType.PONG;
                        default:
                            return MessageType._NOT_IN_SCHEMA;
                    }
                }

                public final boolean isAuthenticationSuccess() {return which() == MessageType.AUTHENTICATION_SUCCESS;}
                /**
                 * Nothing to read for the void member; the assert only documents the precondition
                 * and is skipped when assertions are disabled.
                 */
                public final Void getAuthenticationSuccess() {assert which() == MessageType.AUTHENTICATION_SUCCESS : "Must check which() before get()ing a union member."; return Void.VOID;}

                public final boolean isSoftError() {return which() == MessageType.SOFT_ERROR;}
                /**
                 * Checks only whether pointer slot 0 is non-null and ignores the discriminant.
                 * Since fourteen members share that slot, hasSoftError is true for a body holding,
                 * say, a Ping. Use isSoftError to learn the member and this to see whether its
                 * struct is present.
                 */
                public boolean hasSoftError() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Reads slot 0 as a StringValue under this reader's nesting limit. The result has
                 * meaning only when isSoftError() is true.
                 */
                public StringValue.StringValueReader getSoftError() {assert which() == MessageType.SOFT_ERROR : "Must check which() before get()ing a union member.";
                    return this._getPointerField(StringValue.factory, 0,null,0);
                }

                public final boolean isEmoteUpdate() {return which() == MessageType.EMOTE_UPDATE;}
                /**
                 * Same slot-0 test as hasSoftError; it is true whenever any pointer member has
                 * left a struct there.
                 */
                public boolean hasEmoteUpdate() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the BlobText in slot 0. Its data and text fields can then be checked on
                 * their own with hasData and hasText.
                 */
                public BlobText.BlobTextReader getEmoteUpdate() {assert which() == MessageType.EMOTE_UPDATE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(BlobText.factory, 0,null,0);
                }

                public final boolean isOptionRefreshPrompt() {return which() == MessageType.OPTION_REFRESH_PROMPT;}
                /**
                 * Slot-0 presence test, independent of which member is active.
                 */
                public boolean hasOptionRefreshPrompt() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Blob in slot 0; its single field is read with getData on the result.
                 */
                public Blob.BlobReader getOptionRefreshPrompt() {assert which() == MessageType.OPTION_REFRESH_PROMPT : "Must check which() before get()ing a union member.";
                    return this._getPointerField(Blob.factory, 0,null,0);
                }

                public final boolean isBulkOptionResponse() {return which() == MessageType.BULK_OPTION_RESPONSE;}
                /**
                 * Slot-0 presence test; pair it with isBulkOptionResponse.
                 */
                public boolean hasBulkOptionResponse() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns a reader over the BulkOptions struct. The entry list is a further
                 * pointer inside it and is reached through getEntries.
                 */
                public BulkOptions.BulkOptionsReader getBulkOptionResponse() {assert which() == MessageType.BULK_OPTION_RESPONSE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(BulkOptions.factory, 0,null,0);
                }

                public final boolean isCosmeticSet() {return which() == MessageType.COSMETIC_SET;}
                /**
                 * Slot-0 presence test; pair it with isCosmeticSet.
                 */
                public boolean hasCosmeticSet() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the CosmeticCollection; its items list is one more pointer below it and
                 * counts against the same nesting limit.
                 */
                public CosmeticCollection.CosmeticCollectionReader getCosmeticSet() {assert which() == MessageType.COSMETIC_SET : "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticCollection.factory, 0,null,0);
                }

                public final boolean isCosmeticOwned() {return which() == MessageType.COSMETIC_OWNED;}
                /**
                 * Slot-0 presence test; pair it with isCosmeticOwned.
                 */
                public boolean hasCosmeticOwned() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the CosmeticOwnership, whose single field is a text list.
                 */
                public CosmeticOwnership.CosmeticOwnershipReader getCosmeticOwned() {assert which() == MessageType.COSMETIC_OWNED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticOwnership.factory, 0,null,0);
                }

                public final boolean isPartyInfo() {return which() == MessageType.PARTY_INFO;}
                /**
                 * Slot-0 presence test; pair it with isPartyInfo.
                 */
                public boolean hasPartyInfo() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * PartyInfo mixes data and pointers: getVisibility on the result reads its data
                 * word, and getName and getMembers read its pointers.
                 */
                public PartyInfo.PartyInfoReader getPartyInfo() {assert which() == MessageType.PARTY_INFO : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInfo.factory, 0,null,0);
                }

                public final boolean isPartyInvite() {return which() == MessageType.PARTY_INVITE;}
                /**
                 * Slot-0 presence test; pair it with isPartyInvite.
                 */
                public boolean hasPartyInvite() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the PartyInvite; its duration reads as 0 and its data as absent when the
                 * sender set neither.
                 */
                public PartyInvite.PartyInviteReader getPartyInvite() {assert which() == MessageType.PARTY_INVITE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInvite.factory, 0,null,0);
                }

                public final boolean isPartyInviteDenied() {return which() == MessageType.PARTY_INVITE_DENIED;}
                /**
                 * Slot-0 presence test; pair it with isPartyInviteDenied.
                 */
                public boolean hasPartyInviteDenied() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the PartyInviteDenied struct, whose only field is a Data blob.
                 */
                public PartyInviteDenied.PartyInviteDeniedReader getPartyInviteDenied() {assert which() == MessageType.PARTY_INVITE_DENIED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInviteDenied.factory, 0,null,0);
                }

                public final boolean isPartyLeave() {return which() == MessageType.PARTY_LEAVE;}
                /**
                 * Slot-0 presence test; for this member the struct has no fields, so presence is
                 * all it can report.
                 */
                public boolean hasPartyLeave() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * The returned reader has no accessors; which() and isPartyLeave already carry the
                 * information.
                 */
                public PartyLeave.PartyLeaveReader getPartyLeave() {assert which() == MessageType.PARTY_LEAVE : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyLeave.factory, 0,null,0);
                }

                public final boolean isP2pJoinRequest() {return which() == MessageType.P2P_JOIN_REQUEST;}
                /**
                 * Slot-0 presence test; pair it with isP2pJoinRequest.
                 */
                public boolean hasP2pJoinRequest() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the P2pJoinRequest; its Data and peer pointers each have their own has
                 * check on the result.
                 */
                public P2pJoinRequest.P2pJoinRequestReader getP2pJoinRequest() {assert which() == MessageType.P2P_JOIN_REQUEST : "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinRequest.factory, 0,null,0);
                }

                public final boolean isP2pJoinAccepted() {return which() == MessageType.P2P_JOIN_ACCEPTED;}
                /**
                 * Slot-0 presence test; pair it with isP2pJoinAccepted.
                 */
                public boolean hasP2pJoinAccepted() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the P2pJoinAccepted, laid out like the request.
                 */
                public P2pJoinAccepted.P2pJoinAcceptedReader getP2pJoinAccepted() {assert which() == MessageType.P2P_JOIN_ACCEPTED : "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinAccepted.factory, 0,null,0);
                }

                public final boolean isPing() {return which() == MessageType.PING;}
                /**
                 * Slot-0 presence test; pair it with isPing.
                 */
                public boolean hasPing() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Returns the PingMessage, whose id sits in its own data word rather than in this
                 * body's.
                 */
                public PingMessage.PingMessageReader getPing() {assert which() == MessageType.PING : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PingMessage.factory, 0,null,0);
                }

                public final boolean isPong() {return which() == MessageType.PONG;}
                /**
                 * Slot-0 presence test; pair it with isPong.
                 */
                public boolean hasPong() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Last member. A discriminant above 14 reaches none of these getters through the
                 * is checks, since which() reports _NOT_IN_SCHEMA for it.
                 */
                public PongMessage.PongMessageReader getPong() {assert which() == MessageType.PONG : "Must check which() before get()ing a union member.";
                    return this._getPointerField(PongMessage.factory, 0,null,0);
                }

            }
        }
    }

    /**
     * Wraps one Text field in a struct with no data words and one pointer. It is the SOFT_ERROR
     * payload.
     */
    static public class StringValue {
        public static final class StringValueFactory
                extends StructFactory<StringValueBuilder, StringValueReader> {
            @Override
            public final StringValueReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new StringValueReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final StringValueBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new StringValueBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return StringValue.structSize;
                }
            @Override
                public final StringValueReader asReader(StringValueBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (0, 1): no data section, one pointer slot for the text.
         */
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final StringValueFactory factory = new StringValueFactory();
        public static final StructList.Factory<StringValueBuilder, StringValueReader>
            listFactory = new StructList.Factory<>(StringValue.factory);

        public static final class StringValueBuilder extends StructBuilder {
            StringValueBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final StringValueReader toReader() {
                return new StringValueReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * True once setValue or initValue has stored a text in slot 0.
             */
            public final boolean hasValue() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * The null, 0, 0 arguments mean the field has no schema default. The returned
             * Text.Builder edits the bytes already in the segment.
             */
            public final Text.Builder getValue() {
                return this._getPointerField(Text.factory, 0, null, 0, 0);
            }
            /**
             * Stores the given text in slot 0, replacing any text already there.
             */
            public final void setValue( Text.Reader value )
            {
                this._setPointerField(Text.factory, 0, value);
            }
            /**
             * Wraps the Java String in a Text.Reader first, so callers need not build one, then
             * writes it to slot 0 like the other overload.
             */
            public final void setValue(String value)
            {
                this._setPointerField(Text.factory, 0, new Text.Reader(value));
            }
            /**
             * Allocates a text of elementCount bytes in slot 0 and returns a builder to fill it;
             * any earlier text is replaced.
             */
            public final Text.Builder initValue(int elementCount)
            {
                return this._initPointerField(Text.factory, 0, elementCount);
            }
        }

        /**
         * Read side of StringValue; it has the same slot-0 presence test and text getter as the
         * builder, without setters.
         */
        public static final class StringValueReader extends StructReader {
            StringValueReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasValue() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the text in slot 0 under this reader's nesting limit.
             */
            public  Text.Reader getValue() {
                return this._getPointerField(Text.factory, 0, null, 0, 0);
            }
        }
    }

    /**
     * Two-pointer struct: slot 0 is raw Data and slot 1 is Text. It is the EMOTE_UPDATE payload in
     * Body.
     */
    static public class BlobText {
        public static final class BlobTextFactory
                extends StructFactory<BlobTextBuilder, BlobTextReader> {
            @Override
            public final BlobTextReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new BlobTextReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final BlobTextBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new BlobTextBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return BlobText.structSize;
                }
            @Override
                public final BlobTextReader asReader(BlobTextBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (0, 2): no data section; the two pointer slots hold the blob and the text.
         */
        public static final StructSize structSize = new StructSize((short)0,(short) 2);
        public static final BlobTextFactory factory = new BlobTextFactory();
        public static final StructList.Factory<BlobTextBuilder, BlobTextReader>
            listFactory = new StructList.Factory<>(BlobText.factory);

        public static final class BlobTextBuilder extends StructBuilder {
            BlobTextBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final BlobTextReader toReader() {
                return new BlobTextReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * Presence of the blob in slot 0, independent of the text in slot 1.
             */
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns a Data.Builder over the bytes in slot 0 for in-place edits; the length stays
             * as allocated.
             */
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            /**
             * Wraps the array in a Data.Reader before writing it to slot 0.
             */
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            /**
             * Allocates elementCount bytes in slot 0 and returns a builder for them; for example,
             * 16 reserves two 8-byte words.
             */
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
            /**
             * Checks slot 1 on its own, so a BlobText may carry data, text, both or neither.
             */
            public final boolean hasText() {
                return !this._pointerFieldIsNull(1);
            }
            public final Text.Builder getText() {
                return this._getPointerField(Text.factory, 1, null, 0, 0);
            }
            public final void setText( Text.Reader value )
            {
                this._setPointerField(Text.factory, 1, value);
            }
            /**
             * Wraps the String in a Text.Reader and writes it to slot 1, leaving the blob in slot
             * 0 alone.
             */
            public final void setText(String value)
            {
                this._setPointerField(Text.factory, 1, new Text.Reader(value));
            }
            /**
             * Allocates a text of elementCount bytes in slot 1, replacing any earlier text.
             */
            public final Text.Builder initText(int elementCount)
            {
                return this._initPointerField(Text.factory, 1, elementCount);
            }
        }

        /**
         * Read side of BlobText, with presence tests and getters for both slots.
         */
        public static final class BlobTextReader extends StructReader {
            BlobTextReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            public boolean hasText() {
                return !this._pointerFieldIsNull(1);
            }
            public  Text.Reader getText() {
                return this._getPointerField(Text.factory, 1, null, 0, 0);
            }
        }
    }

    /**
     * Single Data field in pointer slot 0; the OPTION_REFRESH_PROMPT payload.
     */
    static public class Blob {
        public static final class BlobFactory
                extends StructFactory<BlobBuilder, BlobReader> {
            @Override
            public final BlobReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new BlobReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final BlobBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new BlobBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return Blob.structSize;
                }
            @Override
                public final BlobReader asReader(BlobBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (0, 1): just the one pointer for the bytes.
         */
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final BlobFactory factory = new BlobFactory();
        public static final StructList.Factory<BlobBuilder, BlobReader>
            listFactory = new StructList.Factory<>(Blob.factory);

        public static final class BlobBuilder extends StructBuilder {
            BlobBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final BlobReader toReader() {
                return new BlobReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            /**
             * Wraps the array in a Data.Reader and stores it in slot 0.
             */
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            /**
             * Allocates elementCount bytes in slot 0, replacing any earlier blob; for example, 10
             * bytes round up to two words.
             */
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
        }

        public static final class BlobReader extends StructReader {
            BlobReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
        }
    }

    /**
     * Holds one pointer to a list of OptionEntry; the BULK_OPTION_RESPONSE payload.
     */
    static public class BulkOptions {
        public static final class BulkOptionsFactory
                extends StructFactory<BulkOptionsBuilder, BulkOptionsReader> {
            @Override
            public final BulkOptionsReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new BulkOptionsReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final BulkOptionsBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new BulkOptionsBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return BulkOptions.structSize;
                }
            @Override
                public final BulkOptionsReader asReader(BulkOptionsBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (0, 1): the list pointer is the only field.
         */
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final BulkOptionsFactory factory = new BulkOptionsFactory();
        public static final StructList.Factory<BulkOptionsBuilder, BulkOptionsReader>
            listFactory = new StructList.Factory<>(BulkOptions.factory);

        public static final class BulkOptionsBuilder extends StructBuilder {
            BulkOptionsBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final BulkOptionsReader toReader() {
                return new BulkOptionsReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * True once initEntries or setEntries has stored a list in slot 0.
             */
            public final boolean hasEntries() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the list already in slot 0 for in-place edits. A list's length is fixed when
             * it is allocated, so a different count needs a new initEntries call.
             */
            public final StructList.Builder<OptionEntry.OptionEntryBuilder> getEntries() {
                return this._getPointerField(OptionEntry.listFactory, 0, null, 0);
            }
            public final void setEntries( StructList.Reader<OptionEntry.OptionEntryReader> value )
            {
                this._setPointerField(OptionEntry.listFactory, 0, value);
            }
            /**
             * Allocates a list of size OptionEntry elements, each laid out per
             * OptionEntry.structSize as one data word and two pointers; size 3 takes 9 words of
             * elements plus one tag word. It replaces any earlier list.
             */
            public final StructList.Builder<OptionEntry.OptionEntryBuilder> initEntries(int size)
            {
                return this._initPointerField(OptionEntry.listFactory, 0, size);
            }
        }

        public static final class BulkOptionsReader extends StructReader {
            BulkOptionsReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final boolean hasEntries() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the entry list; iterate it with size() and get(i), each element read under
             * this reader's nesting limit.
             */
            public final StructList.Reader<OptionEntry.OptionEntryReader> getEntries() {
                return this._getPointerField(OptionEntry.listFactory, 0, null, 0);
            }
        }

        /**
         * One option item: a Data blob in pointer slot 0 and a Source group that uses the first 16
         * bits of the data word as its discriminant and pointer slot 1. RoleHolder is nested here
         * as the struct that the Source's first member points to.
         */
        static public class OptionEntry {
            public static final class OptionEntryFactory
                    extends StructFactory<OptionEntryBuilder, OptionEntryReader> {
                @Override
                public final OptionEntryReader constructReader(
                            SegmentReader segment,
                            int data,
                            int pointers,
                            int dataSize,
                            short pointerCount,
                            int nestingLimit)
                    {
                        return new OptionEntryReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                    }

                @Override
                    public final OptionEntryBuilder constructBuilder(
                            SegmentBuilder segment,
                            int data,
                            int pointers,
                            int dataSize,
                            short pointerCount)
                    {
                        return new OptionEntryBuilder(segment, data,pointers, dataSize,pointerCount);
                    }

                @Override
                    public final StructSize structSize()
                    {
                        return OptionEntry.structSize;
                    }
                @Override
                    public final OptionEntryReader asReader(OptionEntryBuilder builder) {
                        return builder.toReader();
                    }
            }
            /**
             * (1, 2): the data word carries the Source discriminant, slot 0 the entry's Data and
             * slot 1 the Source member.
             */
            public static final StructSize structSize = new StructSize((short)1,(short) 2);
            public static final OptionEntryFactory factory = new OptionEntryFactory();
            public static final StructList.Factory<OptionEntryBuilder, OptionEntryReader>
                listFactory = new StructList.Factory<>(OptionEntry.factory);

            public static final class OptionEntryBuilder extends StructBuilder {
                OptionEntryBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
                {
                    super(segment, data,pointers, dataSize,pointerCount);
                }
                public final OptionEntryReader toReader() {
                    return new OptionEntryReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
                }
                public final boolean hasData() {
                    return !this._pointerFieldIsNull(0);
                }
                /**
                 * Bytes in slot 0; this field is separate from the Source group, which only
                 * touches slot 1 and the data word.
                 */
                public final Data.Builder getData() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }
                public final void setData( Data.Reader value )
                {
                    this._setPointerField(Data.factory, 0, value);
                }
                /**
                 * Wraps the array in a Data.Reader and writes slot 0.
                 */
                public final void setData(byte[] value)
                {
                    this._setPointerField(Data.factory, 0, new Data.Reader(value));
                }
                public final Data.Builder initData(int elementCount)
                {
                    return this._initPointerField(Data.factory, 0, elementCount);
                }
                /**
                 * Group view over this entry's own sections; writes through it change this entry's
                 * discriminant and slot 1.
                 */
                public final Source.SourceBuilder getSource() {
                    return new Source.SourceBuilder(segment, data,pointers, dataSize,pointerCount);
                }
                /**
                 * Resets the group to discriminant 0 and clears slot 1. Slot 0, the entry's Data,
                 * is left untouched because only slot 1 belongs to the group.
                 */
                public final Source.SourceBuilder initSource() {
                    _setShortField(0, (short)0);
                    _clearPointerField(1);
                    return new Source.SourceBuilder(segment, data,pointers, dataSize,pointerCount);
                }
            }

            public static final class OptionEntryReader extends StructReader {
                OptionEntryReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                }
                public boolean hasData() {
                    return !this._pointerFieldIsNull(0);
                }
                public  Data.Reader getData() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }

                /**
                 * Source view over the same offsets and nesting limit; no pointer is followed to
                 * reach it.
                 */
                public  Source.SourceReader getSource() {
                    return new Source.SourceReader(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                }
            }

            /**
             * One data word and no pointers; the role is a 16-bit enum value at offset 0.
             */
            static public class RoleHolder {
                /**
                 * setRole writes ordinal(), so declaration order is the wire encoding: OWNER is 0
                 * through to USER at 7. Inserting or reordering constants changes the values
                 * written.
                 */
                public enum Role {
                    OWNER,
                    DEVELOPER,
                    ADMIN,
                    STAFF,
                    PARTNER,
                    CREATOR,
                    PRO,
                    USER,
                    _NOT_IN_SCHEMA
                }

                public static final class RoleHolderFactory
                        extends StructFactory<RoleHolderBuilder, RoleHolderReader> {
                    @Override
                    public final RoleHolderReader constructReader(
                                SegmentReader segment,
                                int data,
                                int pointers,
                                int dataSize,
                                short pointerCount,
                                int nestingLimit)
                        {
                            return new RoleHolderReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                        }

                    @Override
                        public final RoleHolderBuilder constructBuilder(
                                SegmentBuilder segment,
                                int data,
                                int pointers,
                                int dataSize,
                                short pointerCount)
                        {
                            return new RoleHolderBuilder(segment, data,pointers, dataSize,pointerCount);
                        }

                    @Override
                        public final StructSize structSize()
                        {
                            return RoleHolder.structSize;
                        }
                    @Override
                        public final RoleHolderReader asReader(RoleHolderBuilder builder) {
                            return builder.toReader();
                        }
                }
                /**
                 * (1, 0): only the data word holding the role.
                 */
                public static final StructSize structSize = new StructSize((short)1,(short) 0);
                public static final RoleHolderFactory factory = new RoleHolderFactory();
                public static final StructList.Factory<RoleHolderBuilder, RoleHolderReader>
                    listFactory = new StructList.Factory<>(RoleHolder.factory);

                public static final class RoleHolderBuilder extends StructBuilder {
                    RoleHolderBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
                    {
                        super(segment, data,pointers, dataSize,pointerCount);
                    }
                    /**
                     * Maps the stored short by literal values 0 to 7; any other value, such as 8
                     * or a negative number, becomes _NOT_IN_SCHEMA.
                     */
                    public final Role getRole()
                    {
                        switch(this._getShortField(0)) {
                            case 0:
                                return Role.OWNER;
                            case 1:
                                return Role.DEVELOPER;
                            case 2:
                                return Role.ADMIN;
                            case 3:
                                return Role.STAFF;
                            case 4:
                                return Role.PARTNER;
                            case 5:
                                return Role.CREATOR;
                            case 6:
                                return Role.PRO;
                            case 7:
                                return Role.USER;
                            default:
                                return Role._NOT_IN_SCHEMA;
                        }
                    }
                    /**
                     * Writes the constant's ordinal, so ADMIN stores 2 and reads back as ADMIN.
                     * Passing _NOT_IN_SCHEMA stores 8, which getRole maps back to _NOT_IN_SCHEMA
                     * through its default branch.
                     */
                    public final void setRole(Role value)
                    {
                        this._setShortField(0, (short)value.ordinal());
                    }
                    public final RoleHolderReader toReader() {
                        return new RoleHolderReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
                    }
                }

                public static final class RoleHolderReader extends StructReader {
                    RoleHolderReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                    }
                    /**
                     * Same mapping as the builder's getRole; both must change together with the
                     * Role constants.
                     */
                    public final Role getRole()
                    {
                        switch(this._getShortField(0)) {
                            case 0:
                                return Role.OWNER;
                            case 1:
                                return Role.DEVELOPER;
                            case 2:
                                return Role.ADMIN;
                            case 3:
                                return Role.STAFF;
                            case 4:
                                return Role.PARTNER;
                            case 5:
                                return Role.CREATOR;
                            case 6:
                                return Role.PRO;
                            case 7:
                                return Role.USER;
                            default:
                                return Role._NOT_IN_SCHEMA;
                        }
                    }
                }

            }

            /**
             * Two-member union group inside OptionEntry: kind 0 stores a RoleHolder in pointer
             * slot 1, and kind 1 is void. The discriminant is the short at data offset 0 of the
             * entry.
             */
            static public class Source {
                /**
                 * Order matches the discriminant values 0 and 1; _NOT_IN_SCHEMA covers any other
                 * stored value.
                 */
                public enum Kind {
                    FEATHER,
                    OTHER,
                    _NOT_IN_SCHEMA
                }

                /**
                 * Factory for the Source group, following the same shape as the struct factories.
                 */
                public static final class Sources
                        extends StructFactory<SourceBuilder, SourceReader> {
                    @Override
                    public final SourceReader constructReader(
                                SegmentReader segment,
                                int data,
                                int pointers,
                                int dataSize,
                                short pointerCount,
                                int nestingLimit)
                        {
                            return new SourceReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                        }

                    @Override
                        public final SourceBuilder constructBuilder(
                                SegmentBuilder segment,
                                int data,
                                int pointers,
                                int dataSize,
                                short pointerCount)
                        {
                            return new SourceBuilder(segment, data,pointers, dataSize,pointerCount);
                        }

                    @Override
                        public final StructSize structSize()
                        {
                            return Source.structSize;
                        }
                    @Override
                        public final SourceReader asReader(SourceBuilder builder) {
                            return builder.toReader();
                        }
                }
                /**
                 * (1, 2), the same as OptionEntry, because the group shares its parent's sections.
                 * Source itself uses only the first short of the data word and slot 1.
                 */
                public static final StructSize structSize = new StructSize((short)1,(short) 2);
                public static final Sources factory = new Sources();
                public static final StructList.Factory<SourceBuilder, SourceReader>
                    listFactory = new StructList.Factory<>(Source.factory);

                public static final class SourceBuilder extends StructBuilder {
                    SourceBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
                    {
                        super(segment, data,pointers, dataSize,pointerCount);
                    }
                    /**
                     * Decodes the discriminant: 0 and 1 map to the two kinds and anything else to
                     * _NOT_IN_SCHEMA. A new entry reads as kind 0, since its data word starts at
                     * 0.
                     */
                    public Kind getKind()
                    {
                        switch(this._getShortField(0)) {
                            case 0:
                                return Kind.FEATHER;
                            case 1:
                                return Kind.OTHER;
                            default:
                                return Kind._NOT_IN_SCHEMA;
                        }
                    }
                    public final SourceReader toReader() {
                        return new SourceReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
                    }
                    public final boolean isFeather() {return this.getKind() == Kind.FEATHER;}
                    /**
                     * Follows pointer slot 1 as a RoleHolder; slot 0 belongs to the entry's Data
                     * field. Precondition: getKind() is kind 0, checked only by the assert.
                     */
                    public final RoleHolder.RoleHolderBuilder getFeather() {assert this.getKind() == Kind.FEATHER : "Must check which() before get()ing a union member.";
                        return this._getPointerField(RoleHolder.factory, 1,null,0);
                    }
                    /**
                     * Writes discriminant 0, then stores the given RoleHolder in slot 1.
                     */
                    public final void setFeather(RoleHolder.RoleHolderReader value) {this._setShortField(0, (short)0);
                        this._setPointerField(RoleHolder.factory, 1, value);}
                    /**
                     * Sets kind 0 and allocates a RoleHolder (one data word) in slot 1. Its role
                     * starts at 0, which getRole reads as OWNER until setRole is called.
                     */
                    public final RoleHolder.RoleHolderBuilder initFeather() {
                        this._setShortField(0, (short)0);
                        return this._initPointerField(RoleHolder.factory, 1, 0);
                    }

                    public final boolean isOther() {return this.getKind() == Kind.OTHER;}
                    public final Void getOther() {assert this.getKind() == Kind.OTHER : "Must check which() before get()ing a union member.";
                        return Void.VOID;}
                    /**
                     * Writes discriminant 1 only. The argument is ignored and slot 1 keeps
                     * whatever RoleHolder pointer was there.
                     */
                    public final void setOther(Void value) {this._setShortField(0, (short)1);}

                }

                /**
                 * Read side of the Source group, with the same kind decoding and a presence test
                 * for slot 1.
                 */
                public static final class SourceReader extends StructReader {
                    SourceReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                    }
                    public Kind getKind()
                    {
                        switch(this._getShortField(0)) {
                            case 0:
                                return Kind.FEATHER;
                            case 1:
                                return Kind.OTHER;
                            default:
                                return Kind._NOT_IN_SCHEMA;
                        }
                    }

                    public final boolean isFeather() {return this.getKind() == Kind.FEATHER;}
                    /**
                     * Tests slot 1 alone, whatever the kind, so pair it with isFeather.
                     */
                    public boolean hasFeather() {
                        return !this._pointerFieldIsNull(1);
                    }
                    /**
                     * Reads the RoleHolder in slot 1 under this reader's nesting limit; the result
                     * has meaning only when the kind is 0.
                     */
                    public RoleHolder.RoleHolderReader getFeather() {assert this.getKind() == Kind.FEATHER : "Must check which() before get()ing a union member.";
                        return this._getPointerField(RoleHolder.factory, 1,null,0);
                    }

                    public final boolean isOther() {return this.getKind() == Kind.OTHER;}
                    /**
                     * Nothing to read for the void kind; the assert is skipped when assertions are
                     * disabled.
                     */
                    public final Void getOther() {assert this.getKind() == Kind.OTHER : "Must check which() before get()ing a union member.";
                        return Void.VOID;}

                }
            }
        }
    }

    /**
     * One data word and no pointers. The id is a 32-bit int in the first four bytes of that word;
     * this layout leaves the other four unused.
     */
    static public class PingMessage {
        public static final class PingMessageFactory
                extends StructFactory<PingMessageBuilder, PingMessageReader> {
            @Override
            public final PingMessageReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PingMessageReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PingMessageBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PingMessageBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PingMessage.structSize;
                }
            @Override
                public final PingMessageReader asReader(PingMessageBuilder builder) {
                    return builder.toReader();
                }
        }
        /**
         * (1, 0): one data word, no pointers.
         */
        public static final StructSize structSize = new StructSize((short)1,(short) 0);
        public static final PingMessageFactory factory = new PingMessageFactory();
        public static final StructList.Factory<PingMessageBuilder, PingMessageReader>
            listFactory = new StructList.Factory<>(PingMessage.factory);

        public static final class PingMessageBuilder extends StructBuilder {
            PingMessageBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PingMessageReader toReader() {
                return new PingMessageReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * Reads the int at data offset 0; an unset id reads as 0.
             */
            public final int getId()
            {
                return this._getIntField(0);
            }
            /**
             * Overwrites the int at data offset 0; the rest of the word is left unchanged.
             */
            public final void setId(int value)
            {
                this._setIntField(0, value);
            }
        }

        public static final class PingMessageReader extends StructReader {
            PingMessageReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final int getId()
            {
                return this._getIntField(0);
            }
        }
    }

    /**
     * Same layout as PingMessage with the field named value: one 32-bit int at data offset 0.
     */
    static public class PongMessage {
        public static final class PongMessageFactory
                extends StructFactory<PongMessageBuilder, PongMessageReader> {
            @Override
            public final PongMessageReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PongMessageReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PongMessageBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PongMessageBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PongMessage.structSize;
                }
            @Override
                public final PongMessageReader asReader(PongMessageBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)1,(short) 0);
        public static final PongMessageFactory factory = new PongMessageFactory();
        public static final StructList.Factory<PongMessageBuilder, PongMessageReader>
            listFactory = new StructList.Factory<>(PongMessage.factory);

        public static final class PongMessageBuilder extends StructBuilder {
            PongMessageBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PongMessageReader toReader() {
                return new PongMessageReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * Reads the int at data offset 0; 0 when never set.
             */
            public final int getValue()
            {
                return this._getIntField(0);
            }
            public final void setValue(int value)
            {
                this._setIntField(0, value);
            }
        }

        public static final class PongMessageReader extends StructReader {
            PongMessageReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final int getValue()
            {
                return this._getIntField(0);
            }
        }
    }

    /**
     * One pointer to a list of CosmeticItem; the COSMETIC_SET payload.
     */
    static public class CosmeticCollection {
        public static final class CosmeticCollectionFactory
                extends StructFactory<CosmeticCollectionBuilder, CosmeticCollectionReader> {
            @Override
            public final CosmeticCollectionReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new CosmeticCollectionReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final CosmeticCollectionBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new CosmeticCollectionBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return CosmeticCollection.structSize;
                }
            @Override
                public final CosmeticCollectionReader asReader(CosmeticCollectionBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final CosmeticCollectionFactory factory = new CosmeticCollectionFactory();
        public static final StructList.Factory<CosmeticCollectionBuilder, CosmeticCollectionReader>
            listFactory = new StructList.Factory<>(CosmeticCollection.factory);

        /**
         * List element of CosmeticCollection with two pointers: a Data blob in slot 0 and a
         * TextList in slot 1.
         */
        static public class CosmeticItem {
            public static final class CosmeticItemFactory
                    extends StructFactory<CosmeticItemBuilder, CosmeticItemReader> {
                @Override
                public final CosmeticItemReader constructReader(
                            SegmentReader segment,
                            int data,
                            int pointers,
                            int dataSize,
                            short pointerCount,
                            int nestingLimit)
                    {
                        return new CosmeticItemReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                    }

                @Override
                    public final CosmeticItemBuilder constructBuilder(
                            SegmentBuilder segment,
                            int data,
                            int pointers,
                            int dataSize,
                            short pointerCount)
                    {
                        return new CosmeticItemBuilder(segment, data,pointers, dataSize,pointerCount);
                    }

                @Override
                    public final StructSize structSize()
                    {
                        return CosmeticItem.structSize;
                    }
                @Override
                    public final CosmeticItemReader asReader(CosmeticItemBuilder builder) {
                        return builder.toReader();
                    }
            }
            /**
             * (0, 2): two pointers, no data.
             */
            public static final StructSize structSize = new StructSize((short)0,(short) 2);
            public static final CosmeticItemFactory factory = new CosmeticItemFactory();
            public static final StructList.Factory<CosmeticItemBuilder, CosmeticItemReader>
                listFactory = new StructList.Factory<>(CosmeticItem.factory);

            public static final class CosmeticItemBuilder extends StructBuilder {
                CosmeticItemBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
                {
                    super(segment, data,pointers, dataSize,pointerCount);
                }
                public final CosmeticItemReader toReader() {
                    return new CosmeticItemReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
                }
                public final boolean hasData() {
                    return !this._pointerFieldIsNull(0);
                }
                public final Data.Builder getData() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }
                public final void setData( Data.Reader value )
                {
                    this._setPointerField(Data.factory, 0, value);
                }
                public final void setData(byte[] value)
                {
                    this._setPointerField(Data.factory, 0, new Data.Reader(value));
                }
                /**
                 * Allocates elementCount bytes in slot 0, leaving the names list in slot 1
                 * unchanged.
                 */
                public final Data.Builder initData(int elementCount)
                {
                    return this._initPointerField(Data.factory, 0, elementCount);
                }
                /**
                 * Checks slot 1 only; an item can have names without data and the other way round.
                 */
                public final boolean hasNames() {
                    return !this._pointerFieldIsNull(1);
                }
                public final TextList.Builder getNames() {
                    return this._getPointerField(TextList.factory, 1, null, 0);
                }
                public final void setNames( TextList.Reader value )
                {
                    this._setPointerField(TextList.factory, 1, value);
                }
                /**
                 * Allocates size text pointers in slot 1, each empty until the caller sets it on
                 * the returned TextList.Builder.
                 */
                public final TextList.Builder initNames(int size)
                {
                    return this._initPointerField(TextList.factory, 1, size);
                }
            }

            public static final class CosmeticItemReader extends StructReader {
                CosmeticItemReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
                }
                public boolean hasData() {
                    return !this._pointerFieldIsNull(0);
                }
                public  Data.Reader getData() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }
                public final boolean hasNames() {
                    return !this._pointerFieldIsNull(1);
                }
                public final TextList.Reader getNames() {
                    return this._getPointerField(TextList.factory, 1, null, 0);
                }
            }
        }

        /**
         * Builder for the collection; items are added by allocating the whole list with initItems
         * and then filling each element in place.
         */
        public static final class CosmeticCollectionBuilder extends StructBuilder {
            CosmeticCollectionBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final CosmeticCollectionReader toReader() {
                return new CosmeticCollectionReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasItems() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the existing items list for in-place edits; its length stays as allocated.
             */
            public final StructList.Builder<CosmeticItem.CosmeticItemBuilder> getItems() {
                return this._getPointerField(CosmeticItem.listFactory, 0, null, 0);
            }
            public final void setItems( StructList.Reader<CosmeticItem.CosmeticItemReader> value )
            {
                this._setPointerField(CosmeticItem.listFactory, 0, value);
            }
            /**
             * Allocates size CosmeticItem elements of two pointers each, so size 5 uses 10 words
             * plus a tag word. It replaces any earlier list.
             */
            public final StructList.Builder<CosmeticItem.CosmeticItemBuilder> initItems(int size)
            {
                return this._initPointerField(CosmeticItem.listFactory, 0, size);
            }
        }

        public static final class CosmeticCollectionReader extends StructReader {
            CosmeticCollectionReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final boolean hasItems() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the item list; each element is read under this reader's nesting limit.
             */
            public final StructList.Reader<CosmeticItem.CosmeticItemReader> getItems() {
                return this._getPointerField(CosmeticItem.listFactory, 0, null, 0);
            }
        }
    }

    /**
     * Single TextList in pointer slot 0; the COSMETIC_OWNED payload.
     */
    static public class CosmeticOwnership {
        public static final class CosmeticOwnershipFactory
                extends StructFactory<CosmeticOwnershipBuilder, CosmeticOwnershipReader> {
            @Override
            public final CosmeticOwnershipReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new CosmeticOwnershipReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final CosmeticOwnershipBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new CosmeticOwnershipBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return CosmeticOwnership.structSize;
                }
            @Override
                public final CosmeticOwnershipReader asReader(CosmeticOwnershipBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final CosmeticOwnershipFactory factory = new CosmeticOwnershipFactory();
        public static final StructList.Factory<CosmeticOwnershipBuilder, CosmeticOwnershipReader>
            listFactory = new StructList.Factory<>(CosmeticOwnership.factory);

        public static final class CosmeticOwnershipBuilder extends StructBuilder {
            CosmeticOwnershipBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final CosmeticOwnershipReader toReader() {
                return new CosmeticOwnershipReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasCosmetics() {
                return !this._pointerFieldIsNull(0);
            }
            /**
             * Returns the text list in slot 0 for in-place edits.
             */
            public final TextList.Builder getCosmetics() {
                return this._getPointerField(TextList.factory, 0, null, 0);
            }
            public final void setCosmetics( TextList.Reader value )
            {
                this._setPointerField(TextList.factory, 0, value);
            }
            /**
             * Allocates size empty text slots in pointer 0, replacing any earlier list.
             */
            public final TextList.Builder initCosmetics(int size)
            {
                return this._initPointerField(TextList.factory, 0, size);
            }
        }

        public static final class CosmeticOwnershipReader extends StructReader {
            CosmeticOwnershipReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final boolean hasCosmetics() {
                return !this._pointerFieldIsNull(0);
            }
            public final TextList.Reader getCosmetics() {
                return this._getPointerField(TextList.factory, 0, null, 0);
            }
        }
    }

    /**
     * Single Data field in slot 0; the PARTY_INVITE_DENIED payload.
     */
    static public class PartyInviteDenied {
        public static final class PartyInviteDeniedFactory
                extends StructFactory<PartyInviteDeniedBuilder, PartyInviteDeniedReader> {
            @Override
            public final PartyInviteDeniedReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PartyInviteDeniedReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PartyInviteDeniedBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PartyInviteDeniedBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PartyInviteDenied.structSize;
                }
            @Override
                public final PartyInviteDeniedReader asReader(PartyInviteDeniedBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 1);
        public static final PartyInviteDeniedFactory factory = new PartyInviteDeniedFactory();
        public static final StructList.Factory<PartyInviteDeniedBuilder, PartyInviteDeniedReader>
            listFactory = new StructList.Factory<>(PartyInviteDenied.factory);

        public static final class PartyInviteDeniedBuilder extends StructBuilder {
            PartyInviteDeniedBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PartyInviteDeniedReader toReader() {
                return new PartyInviteDeniedReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            /**
             * Allocates elementCount bytes in slot 0 and returns a builder to fill them.
             */
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
        }

        public static final class PartyInviteDeniedReader extends StructReader {
            PartyInviteDeniedReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
        }
    }

    /**
     * Empty struct of size (0, 0); with no fields, its builder and reader offer only construction
     * and toReader. It is the PARTY_LEAVE payload.
     */
    static public class PartyLeave {
        public static final class PartyLeaveFactory
                extends StructFactory<PartyLeaveBuilder, PartyLeaveReader> {
            @Override
            public final PartyLeaveReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PartyLeaveReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PartyLeaveBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PartyLeaveBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PartyLeave.structSize;
                }
            @Override
                public final PartyLeaveReader asReader(PartyLeaveBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 0);
        public static final PartyLeaveFactory factory = new PartyLeaveFactory();
        public static final StructList.Factory<PartyLeaveBuilder, PartyLeaveReader>
            listFactory = new StructList.Factory<>(PartyLeave.factory);

        public static final class PartyLeaveBuilder extends StructBuilder {
            PartyLeaveBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PartyLeaveReader toReader() {
                return new PartyLeaveReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
        }

        public static final class PartyLeaveReader extends StructReader {
            PartyLeaveReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
        }
    }

    /**
     * Two pointers: a Data blob in slot 0 and a CapnpSchema.NamedBlobStruct in slot 1, reached
     * through getPeer.
     */
    static public class P2pJoinRequest {
        public static final class P2pJoinRequestFactory
                extends StructFactory<P2pJoinRequestBuilder, P2pJoinRequestReader> {
            @Override
            public final P2pJoinRequestReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new P2pJoinRequestReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final P2pJoinRequestBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new P2pJoinRequestBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return P2pJoinRequest.structSize;
                }
            @Override
                public final P2pJoinRequestReader asReader(P2pJoinRequestBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 2);
        public static final P2pJoinRequestFactory factory = new P2pJoinRequestFactory();
        public static final StructList.Factory<P2pJoinRequestBuilder, P2pJoinRequestReader>
            listFactory = new StructList.Factory<>(P2pJoinRequest.factory);

        public static final class P2pJoinRequestBuilder extends StructBuilder {
            P2pJoinRequestBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final P2pJoinRequestReader toReader() {
                return new P2pJoinRequestReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
            /**
             * Returns the struct in slot 1 through the CapnpSchema.NamedBlobStruct factory. The
             * builder side has no hasPeer, so presence is checked on a reader from toReader.
             */
            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder getPeer() {
                return this._getPointerField(CapnpSchema.NamedBlobStruct.factory, 1, null, 0);
            }
            /**
             * Stores the given peer struct in slot 1; slot 0 is unaffected.
             */
            public final void setPeer(CapnpSchema.NamedBlobStruct.NamedBlobReader value) {
                this._setPointerField(CapnpSchema.NamedBlobStruct.factory, 1, value);
            }
            /**
             * Allocates a fresh peer struct in slot 1, replacing any earlier one; slot 0 is
             * unaffected.
             */
            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder initPeer() {
                return this._initPointerField(CapnpSchema.NamedBlobStruct.factory, 1, 0);
            }
        }

        public static final class P2pJoinRequestReader extends StructReader {
            P2pJoinRequestReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            /**
             * Checks slot 1 only, independent of the Data in slot 0.
             */
            public boolean hasPeer() {
                return !this._pointerFieldIsNull(1);
            }
            public  CapnpSchema.NamedBlobStruct.NamedBlobReader getPeer() {
                return this._getPointerField(CapnpSchema.NamedBlobStruct.factory, 1, null, 0);
            }
        }
    }

    /**
     * Same two-pointer layout and accessors as P2pJoinRequest; the P2P_JOIN_ACCEPTED payload.
     */
    static public class P2pJoinAccepted {
        public static final class P2pJoinAcceptedFactory
                extends StructFactory<P2pJoinAcceptedBuilder, P2pJoinAcceptedReader> {
            @Override
            public final P2pJoinAcceptedReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new P2pJoinAcceptedReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final P2pJoinAcceptedBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new P2pJoinAcceptedBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return P2pJoinAccepted.structSize;
                }
            @Override
                public final P2pJoinAcceptedReader asReader(P2pJoinAcceptedBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)0,(short) 2);
        public static final P2pJoinAcceptedFactory factory = new P2pJoinAcceptedFactory();
        public static final StructList.Factory<P2pJoinAcceptedBuilder, P2pJoinAcceptedReader>
            listFactory = new StructList.Factory<>(P2pJoinAccepted.factory);

        public static final class P2pJoinAcceptedBuilder extends StructBuilder {
            P2pJoinAcceptedBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final P2pJoinAcceptedReader toReader() {
                return new P2pJoinAcceptedReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder getPeer() {
                return this._getPointerField(CapnpSchema.NamedBlobStruct.factory, 1, null, 0);
            }
            public final void setPeer(CapnpSchema.NamedBlobStruct.NamedBlobReader value) {
                this._setPointerField(CapnpSchema.NamedBlobStruct.factory, 1, value);
            }
            /**
             * Allocates a fresh peer struct in slot 1, replacing any earlier one.
             */
            public final CapnpSchema.NamedBlobStruct.NamedBlobBuilder initPeer() {
                return this._initPointerField(CapnpSchema.NamedBlobStruct.factory, 1, 0);
            }
        }

        public static final class P2pJoinAcceptedReader extends StructReader {
            P2pJoinAcceptedReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            /**
             * Checks slot 1 only, independent of the Data in slot 0.
             */
            public boolean hasPeer() {
                return !this._pointerFieldIsNull(1);
            }
            public  CapnpSchema.NamedBlobStruct.NamedBlobReader getPeer() {
                return this._getPointerField(CapnpSchema.NamedBlobStruct.factory, 1, null, 0);
            }
        }
    }

    /**
     * One data word and one pointer: the duration is a 32-bit int at data offset 0 and the Data
     * sits in pointer slot 0. Data and pointer sections are indexed separately, which is why both
     * fields use index 0.
     */
    static public class PartyInvite {
        public static final class PartyInviteFactory
                extends StructFactory<PartyInviteBuilder, PartyInviteReader> {
            @Override
            public final PartyInviteReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PartyInviteReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PartyInviteBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PartyInviteBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PartyInvite.structSize;
                }
            @Override
                public final PartyInviteReader asReader(PartyInviteBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)1,(short) 1);
        public static final PartyInviteFactory factory = new PartyInviteFactory();
        public static final StructList.Factory<PartyInviteBuilder, PartyInviteReader>
            listFactory = new StructList.Factory<>(PartyInvite.factory);

        public static final class PartyInviteBuilder extends StructBuilder {
            PartyInviteBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PartyInviteReader toReader() {
                return new PartyInviteReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            /**
             * Reads the int at data offset 0; 0 when never set.
             */
            public final int getDuration()
            {
                return this._getIntField(0);
            }
            public final void setDuration(int value)
            {
                this._setIntField(0, value);
            }
            public final boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setData( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            public final void setData(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            /**
             * Allocates elementCount bytes in pointer slot 0; the duration in the data word is not
             * touched.
             */
            public final Data.Builder initData(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
        }

        public static final class PartyInviteReader extends StructReader {
            PartyInviteReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public final int getDuration()
            {
                return this._getIntField(0);
            }
            public boolean hasData() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getData() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
        }
    }

    /**
     * One data word and two pointers: the name as Data in slot 0, the members as a DataList in
     * slot 1, and the visibility as a 16-bit enum at data offset 0.
     */
    static public class PartyInfo {
        public static final class PartyInfoFactory
                extends StructFactory<PartyInfoBuilder, PartyInfoReader> {
            @Override
            public final PartyInfoReader constructReader(
                        SegmentReader segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount,
                        int nestingLimit)
                {
                    return new PartyInfoReader(segment, data,pointers, dataSize,pointerCount, nestingLimit);
                }

            @Override
                public final PartyInfoBuilder constructBuilder(
                        SegmentBuilder segment,
                        int data,
                        int pointers,
                        int dataSize,
                        short pointerCount)
                {
                    return new PartyInfoBuilder(segment, data,pointers, dataSize,pointerCount);
                }

            @Override
                public final StructSize structSize()
                {
                    return PartyInfo.structSize;
                }
            @Override
                public final PartyInfoReader asReader(PartyInfoBuilder builder) {
                    return builder.toReader();
                }
        }
        public static final StructSize structSize = new StructSize((short)1,(short) 2);
        public static final PartyInfoFactory factory = new PartyInfoFactory();
        public static final StructList.Factory<PartyInfoBuilder, PartyInfoReader>
            listFactory = new StructList.Factory<>(PartyInfo.factory);

        public static final class PartyInfoBuilder extends StructBuilder {
            PartyInfoBuilder(SegmentBuilder segment, int data,int pointers, int dataSize,short pointerCount)
            {
                super(segment, data,pointers, dataSize,pointerCount);
            }
            public final PartyInfoReader toReader() {
                return new PartyInfoReader(segment, data,pointers, dataSize,pointerCount, Integer.MAX_VALUE);
            }
            public final boolean hasName() {
                return !this._pointerFieldIsNull(0);
            }
            public final Data.Builder getName() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final void setName( Data.Reader value )
            {
                this._setPointerField(Data.factory, 0, value);
            }
            public final void setName(byte[] value)
            {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }
            public final Data.Builder initName(int elementCount)
            {
                return this._initPointerField(Data.factory, 0, elementCount);
            }
            public final boolean hasMembers() {
                return !this._pointerFieldIsNull(1);
            }
            /**
             * DataList is a list of byte blobs, one per element, edited in place through the
             * returned builder.
             */
            public final DataList.Builder getMembers() {
                return this._getPointerField(DataList.factory, 1, null, 0);
            }
            public final void setMembers( DataList.Reader value )
            {
                this._setPointerField(DataList.factory, 1, value);
            }
            /**
             * Allocates size blob pointers in slot 1, each empty until set, replacing any earlier
             * list.
             */
            public final DataList.Builder initMembers(int size)
            {
                return this._initPointerField(DataList.factory, 1, size);
            }
            /**
             * Maps 0 to EVERYONE and 1 to PROXIMITY by literal value; any other stored short gives
             * _NOT_IN_SCHEMA. A freshly allocated PartyInfo reads as EVERYONE because its data
             * word starts at 0.
             */
            public final CapnpSchema.PartyVisibility getVisibility()
            {
                switch(this._getShortField(0)) {
                    case 0:
                        return CapnpSchema.PartyVisibility.EVERYONE;
                    case 1:
                        return CapnpSchema.PartyVisibility.PROXIMITY;
                    default:
                        return CapnpSchema.PartyVisibility._NOT_IN_SCHEMA;
                }
            }
            /**
             * Writes ordinal() while getVisibility decodes by literal value, so the constant order
             * in CapnpSchema.PartyVisibility must keep EVERYONE first and PROXIMITY second for a
             * value to read back as itself.
             */
            public final void setVisibility(CapnpSchema.PartyVisibility value)
            {
                this._setShortField(0, (short)value.ordinal());
            }
        }

        public static final class PartyInfoReader extends StructReader {
            PartyInfoReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data,pointers, dataSize,pointerCount,nestingLimit);
            }
            public boolean hasName() {
                return !this._pointerFieldIsNull(0);
            }
            public  Data.Reader getName() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }
            public final boolean hasMembers() {
                return !this._pointerFieldIsNull(1);
            }
            public final DataList.Reader getMembers() {
                return this._getPointerField(DataList.factory, 1, null, 0);
            }
            /**
             * Same decoding as the builder's getVisibility; both must change together.
             */
            public final CapnpSchema.PartyVisibility getVisibility()
            {
                switch(this._getShortField(0)) {
                    case 0:
                        return CapnpSchema.PartyVisibility.EVERYONE;
                    case 1:
                        return CapnpSchema.PartyVisibility.PROXIMITY;
                    default:
                        return CapnpSchema.PartyVisibility._NOT_IN_SCHEMA;
                }
            }
        }
    }

    /**
     * Holds twenty-one SegmentReader constants, rawSchema0 to rawSchema20, each built by
     * GeneratedClassSupport.decodeRawBytes. As static final initializers they run once, in
     * declaration order, when SchemaBytes is first initialized, and are then shared by all users.
     */
    public static final class SchemaBytes {
        public static final SegmentReader rawSchema0 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema1 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema2 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema3 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema4 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema5 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema6 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema7 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema8 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema9 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema10 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema11 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema12 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema13 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema14 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema15 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema16 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema17 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema18 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema19 = GeneratedClassSupport
                .decodeRawBytes("");
        public static final SegmentReader rawSchema20 = GeneratedClassSupport
                .decodeRawBytes("");
    }
}
