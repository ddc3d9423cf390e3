/*
 * Defines typed Cap'n Proto views for the messages the client receives. Each struct holder pairs a
 * StructSize with a stateless Factory, which the library calls to wrap raw segment offsets in
 * either a Builder for writing or a Reader for reading. A ClientMessage's body is a tagged union:
 * a 16-bit tag at short index 0 picks one of fifteen members, and the fourteen members that carry
 * data all use pointer slot 0 for their nested struct. Builders and readers hold only the segment,
 * offsets and sizes they wrap, so a reader from asReader is a live view over the builder's buffer.
 * Callers must check which() before any union getter, because the getters only assert the tag.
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
 * Namespace for every message layout below; it holds no fields of its own and is never
 * instantiated here, so all access goes through its static nested types.
 */
public final class ClientNetwork {
    /**
     * Top-level message struct whose whole content is the body group: getBody wraps this struct's
     * own offsets instead of following a pointer, so the body's tag and member pointer sit
     * directly in this struct's data and pointer sections.
     */
    public static class ClientMessage {
        /**
         * The first argument counts 64-bit data words and the second counts pointers. The library
         * uses them when it allocates the struct and when it bounds-checks reads, so they must
         * cover the body's 16-bit tag at short index 0 and its pointer slot 0.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 1);
        /**
         * One shared, stateless instance serves every ClientMessage; the library calls it whenever
         * this struct is a message root or the target of a pointer.
         */
        public static final ClientMessage.Factory FACTORY = new ClientMessage.Factory();
        /**
         * Wraps FACTORY so that a list of ClientMessage structs can be built or read, with every
         * element laid out using the same STRUCT_SIZE.
         */
        public static final StructList.Factory<ClientMessageBuilder,ClientMessageReader> LIST_FACTORY =
                new StructList.Factory<ClientMessageBuilder, ClientMessageReader>(FACTORY);

        /**
         * Connects the library to the typed views: the library finds the segment and computes data
         * and pointer offsets, then calls one of these methods to obtain a typed object over those
         * bytes.
         */
        public static final class Factory extends StructFactory<ClientMessageBuilder, ClientMessageReader> {
            /**
             * The nesting limit is passed through unchanged, so the depth budget the library
             * counts down on each pointer it follows carries on into this view and its children.
             */
            public final ClientMessageReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new ClientMessageReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * Builders take no nesting limit, because they wrap memory this process is writing
             * rather than bytes received from elsewhere.
             */
            public final ClientMessageBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new ClientMessageBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * The library reads this when it allocates or copies a ClientMessage, so it must
             * return this type's own STRUCT_SIZE and not another type's.
             */
            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            /**
             * Delegates to the builder so that the reader covers exactly the same offsets and
             * sizes.
             */
            public final ClientMessageReader asReader(ClientMessageBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Write access to a ClientMessage. It exposes only the body group, because the body uses
         * the struct's entire data and pointer sections.
         */
        public static final class ClientMessageBuilder extends StructBuilder {
            ClientMessageBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Integer.MAX_VALUE turns off the depth budget, since the data was produced locally.
             * The result shares the builder's buffer, so later writes through the builder show up
             * through this reader too.
             */
            public final ClientMessageReader asReader() {
                return new ClientMessageReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * No allocation happens here, because the body is a view over this struct's own
             * sections. The tag that which() reads is whatever already sits at short index 0; on a
             * freshly allocated struct that value is zero, which decodes as
             * AUTHENTICATION_SUCCESS.
             */
            public final ClientMessageBody.ClientMessageBodyBuilder getBody() {
                return new ClientMessageBody.ClientMessageBodyBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Resets the body in place before returning it, so no member written earlier can leak
             * into the new one.
             */
            public final ClientMessageBody.ClientMessageBodyBuilder initBody() {
                
                // Writing tag 0 selects AUTHENTICATION_SUCCESS, the one member that needs no
                // pointer, so the body is consistent before any other member is set.
                this._setShortField(0, (short)0);
                // Clears pointer slot 0 so that no earlier member's struct stays referenced;
                // afterwards every has method on a reader of this body returns false.
                this._clearPointerField(0);
                return new ClientMessageBody.ClientMessageBodyBuilder(segment, data, pointers, dataSize, pointerCount);
            }
        }

        /**
         * Read access to a received ClientMessage. Its only accessor is the body view, which
         * inherits this struct's nesting limit.
         */
        public static final class ClientMessageReader extends StructReader  {
            ClientMessageReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            
            /**
             * The body shares this struct's offsets instead of sitting behind a pointer, so its
             * view is built directly and the nesting limit is not reduced.
             */
            public ClientMessageBody.ClientMessageBodyReader getBody() {
                return new ClientMessageBody.ClientMessageBodyReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }
        }



        /**
         * Tagged union layout: short index 0 holds the member number and pointer slot 0 holds the
         * member's struct. Only one member is valid at a time, so each setter or init method
         * overwrites the tag that the other members depend on.
         */
        public static class ClientMessageBody {
            /**
             * Same size as ClientMessage, because this group occupies exactly the enclosing
             * struct's one data word and one pointer.
             */
            public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 1);
            public static final ClientMessageBody.Factory FACTORY = new ClientMessageBody.Factory();
            public static final StructList.Factory<ClientMessageBodyBuilder,ClientMessageBodyReader> LIST_FACTORY =
                    new StructList.Factory<ClientMessageBodyBuilder, ClientMessageBodyReader>(FACTORY);

            /**
             * Lets the body be used as a standalone struct or as a list element.
             * ClientMessage.getBody does not use this factory; it builds the view directly.
             */
            public static final class Factory extends StructFactory<ClientMessageBodyBuilder, ClientMessageBodyReader> {
                public final ClientMessageBodyReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    return new ClientMessageBodyReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public final ClientMessageBodyBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    return new ClientMessageBodyBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return STRUCT_SIZE;
                }

                public final ClientMessageBodyReader asReader(ClientMessageBodyBuilder builder) {
                    return builder.asReader();
                }
            }

            /**
             * Writes the body union. Each member has an is method, a get method, a set method that
             * takes a reader, and, when the member has a struct, an init method.
             */
            public static final class ClientMessageBodyBuilder extends StructBuilder {
                ClientMessageBodyBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                /**
                 * Gives a read view over the same body offsets, with no nesting limit, for
                 * checking what has been written so far.
                 */
                public final ClientMessageBodyReader asReader() {
                    return new ClientMessageBodyReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                /**
                 * Maps the raw tag to MessageType by number. Each case number equals the ordinal
                 * that the setters write, so the enum's order is part of the wire format and
                 * reordering it would misread every stored tag. An unknown value, such as 15 or a
                 * negative short, yields _NOT_IN_SCHEMA instead of throwing.
                 */
                public MessageType which() {
                    switch (this._getShortField(0))
                    {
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
                 * True only when the tag at short index 0 is 0. That is also the state of a
                 * freshly allocated or reset body.
                 */
                public final boolean isAuthenticationSuccess() {
                    return this.which() == MessageType.AUTHENTICATION_SUCCESS;
                }
                
                /**
                 * This member carries no data. The assert runs only when assertions are enabled
                 * with -ea; otherwise Void.VOID is returned whatever the tag says.
                 */
                public final Void getAuthenticationSuccess() {
                    assert this.which() == MessageType.AUTHENTICATION_SUCCESS: "Must check which() before get()ing a union member.";
                    return Void.VOID;
                }

                /**
                 * Only the tag changes. Pointer slot 0 keeps any struct set by an earlier member,
                 * and the has methods of a reader will still report that struct as present.
                 */
                public final void setAuthenticationSuccess( Void value) {
                    this._setShortField(0, (short)MessageType.AUTHENTICATION_SUCCESS.ordinal());
                    
                }

                

                /**
                 * Matches tag 1. Check this before calling getSoftError, which only asserts the
                 * tag.
                 */
                public final boolean isSoftError() {
                    return this.which() == MessageType.SOFT_ERROR;
                }

                /**
                 * Interprets pointer slot 0 as a SoftError without checking the tag when
                 * assertions are off. If the slot is null, the library allocates a zeroed
                 * SoftError there instead of returning null.
                 */
                public final SoftError.SoftErrorBuilder getSoftError() {
                    assert this.which() == MessageType.SOFT_ERROR: "Must check which() before get()ing a union member.";
                    return this._getPointerField(SoftError.FACTORY, 0, null, 0);
                }

                /**
                 * Sets tag 1 before writing the pointer, so after this call which() reports
                 * SOFT_ERROR and slot 0 refers to the struct that value describes.
                 */
                public final void setSoftError(SoftError.SoftErrorReader value) {
                    this._setShortField(0, (short)MessageType.SOFT_ERROR.ordinal());
                    this._setPointerField(SoftError.FACTORY, 0, value);
                }

                /**
                 * Sets tag 1, then allocates a fresh zeroed SoftError in slot 0 and returns it for
                 * filling; whatever the slot referred to before is no longer reachable from this
                 * body.
                 */
                public final SoftError.SoftErrorBuilder initSoftError() {
                    
                    this._setShortField(0, (short)MessageType.SOFT_ERROR.ordinal());
                    return this._initPointerField(SoftError.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 2, the ordinal of EMOTE_UPDATE, which is also the number
                 * setEmoteUpdate and initEmoteUpdate write.
                 */
                public final boolean isEmoteUpdate() {
                    return this.which() == MessageType.EMOTE_UPDATE;
                }

                /**
                 * Valid only after isEmoteUpdate returns true. With assertions off, a wrong tag
                 * still returns slot 0 viewed as an EmoteUpdate with two pointers.
                 */
                public final EmoteUpdate.EmoteUpdateBuilder getEmoteUpdate() {
                    assert this.which() == MessageType.EMOTE_UPDATE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(EmoteUpdate.FACTORY, 0, null, 0);
                }

                /**
                 * The tag is written first and the pointer second, so both stay consistent on
                 * success; value must be a reader over an EmoteUpdate.
                 */
                public final void setEmoteUpdate(EmoteUpdate.EmoteUpdateReader value) {
                    this._setShortField(0, (short)MessageType.EMOTE_UPDATE.ordinal());
                    this._setPointerField(EmoteUpdate.FACTORY, 0, value);
                }

                /**
                 * Use this to build the member in place. Its two pointer fields, payload and
                 * label, start null until they are set.
                 */
                public final EmoteUpdate.EmoteUpdateBuilder initEmoteUpdate() {
                    
                    this._setShortField(0, (short)MessageType.EMOTE_UPDATE.ordinal());
                    return this._initPointerField(EmoteUpdate.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 3. Like every is method, it re-reads the tag through which() on each
                 * call rather than caching it.
                 */
                public final boolean isOptionRefreshPrompt() {
                    return this.which() == MessageType.OPTION_REFRESH_PROMPT;
                }

                /**
                 * The returned builder shares this message's segment; writes through it go
                 * straight into the message.
                 */
                public final OptionRefreshPrompt.OptionRefreshPromptBuilder getOptionRefreshPrompt() {
                    assert this.which() == MessageType.OPTION_REFRESH_PROMPT: "Must check which() before get()ing a union member.";
                    return this._getPointerField(OptionRefreshPrompt.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 3 and sets slot 0 from the given reader, which replaces any earlier
                 * member's struct in that slot.
                 */
                public final void setOptionRefreshPrompt(OptionRefreshPrompt.OptionRefreshPromptReader value) {
                    this._setShortField(0, (short)MessageType.OPTION_REFRESH_PROMPT.ordinal());
                    this._setPointerField(OptionRefreshPrompt.FACTORY, 0, value);
                }

                /**
                 * Allocates a zeroed OptionRefreshPrompt, so its payload reads as absent until
                 * set.
                 */
                public final OptionRefreshPrompt.OptionRefreshPromptBuilder initOptionRefreshPrompt() {
                    
                    this._setShortField(0, (short)MessageType.OPTION_REFRESH_PROMPT.ordinal());
                    return this._initPointerField(OptionRefreshPrompt.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 4. A body whose tag came from a newer peer fails every is method,
                 * because which() returns _NOT_IN_SCHEMA.
                 */
                public final boolean isBulkOptionResponse() {
                    return this.which() == MessageType.BULK_OPTION_RESPONSE;
                }

                /**
                 * Slot 0 is read with BulkOptionResponse's one-pointer layout, where the options
                 * list lives; call isBulkOptionResponse first.
                 */
                public final BulkOptionResponse.BulkOptionResponseBuilder getBulkOptionResponse() {
                    assert this.which() == MessageType.BULK_OPTION_RESPONSE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(BulkOptionResponse.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 4 and sets pointer slot 0 from value.
                 */
                public final void setBulkOptionResponse(BulkOptionResponse.BulkOptionResponseReader value) {
                    this._setShortField(0, (short)MessageType.BULK_OPTION_RESPONSE.ordinal());
                    this._setPointerField(BulkOptionResponse.FACTORY, 0, value);
                }

                /**
                 * Returns an empty response. Call initOptions on it with the element count before
                 * filling in any option.
                 */
                public final BulkOptionResponse.BulkOptionResponseBuilder initBulkOptionResponse() {
                    
                    this._setShortField(0, (short)MessageType.BULK_OPTION_RESPONSE.ordinal());
                    return this._initPointerField(BulkOptionResponse.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 5.
                 */
                public final boolean isCosmeticSet() {
                    return this.which() == MessageType.COSMETIC_SET;
                }

                /**
                 * Requires tag 5. The returned builder's entries list stays null until initEntries
                 * or setEntries is called on it.
                 */
                public final CosmeticSet.CosmeticSetBuilder getCosmeticSet() {
                    assert this.which() == MessageType.COSMETIC_SET: "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticSet.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 5 and points slot 0 at a struct matching value.
                 */
                public final void setCosmeticSet(CosmeticSet.CosmeticSetReader value) {
                    this._setShortField(0, (short)MessageType.COSMETIC_SET.ordinal());
                    this._setPointerField(CosmeticSet.FACTORY, 0, value);
                }

                /**
                 * Writes tag 5, then allocates a zeroed CosmeticSet in slot 0.
                 */
                public final CosmeticSet.CosmeticSetBuilder initCosmeticSet() {
                    
                    this._setShortField(0, (short)MessageType.COSMETIC_SET.ordinal());
                    return this._initPointerField(CosmeticSet.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 6.
                 */
                public final boolean isCosmeticOwned() {
                    return this.which() == MessageType.COSMETIC_OWNED;
                }

                /**
                 * Requires tag 6. If slot 0 is null, a zeroed CosmeticOwned with a null ids list
                 * is allocated there.
                 */
                public final CosmeticOwned.CosmeticOwnedBuilder getCosmeticOwned() {
                    assert this.which() == MessageType.COSMETIC_OWNED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticOwned.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 6 and sets slot 0 from value.
                 */
                public final void setCosmeticOwned(CosmeticOwned.CosmeticOwnedReader value) {
                    this._setShortField(0, (short)MessageType.COSMETIC_OWNED.ordinal());
                    this._setPointerField(CosmeticOwned.FACTORY, 0, value);
                }

                /**
                 * Writes tag 6 and returns a fresh CosmeticOwned whose ids list must be created
                 * with initIds.
                 */
                public final CosmeticOwned.CosmeticOwnedBuilder initCosmeticOwned() {
                    
                    this._setShortField(0, (short)MessageType.COSMETIC_OWNED.ordinal());
                    return this._initPointerField(CosmeticOwned.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 7.
                 */
                public final boolean isPartyInfo() {
                    return this.which() == MessageType.PARTY_INFO;
                }

                /**
                 * Requires tag 7. PartyInfo has one data word as well as two pointers, so the
                 * audience field is also reachable through the returned builder.
                 */
                public final PartyInfo.PartyInfoBuilder getPartyInfo() {
                    assert this.which() == MessageType.PARTY_INFO: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInfo.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 7 and sets slot 0 from value.
                 */
                public final void setPartyInfo(PartyInfo.PartyInfoReader value) {
                    this._setShortField(0, (short)MessageType.PARTY_INFO.ordinal());
                    this._setPointerField(PartyInfo.FACTORY, 0, value);
                }

                /**
                 * Writes tag 7 and allocates a zeroed PartyInfo, whose audience therefore reads as
                 * tag 0, EVERYONE.
                 */
                public final PartyInfo.PartyInfoBuilder initPartyInfo() {
                    
                    this._setShortField(0, (short)MessageType.PARTY_INFO.ordinal());
                    return this._initPointerField(PartyInfo.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 8.
                 */
                public final boolean isPartyInvite() {
                    return this.which() == MessageType.PARTY_INVITE;
                }

                /**
                 * Requires tag 8. The returned builder exposes partySize in its data word and
                 * payload in its pointer.
                 */
                public final PartyInvite.PartyInviteBuilder getPartyInvite() {
                    assert this.which() == MessageType.PARTY_INVITE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInvite.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 8 and sets slot 0 from value.
                 */
                public final void setPartyInvite(PartyInvite.PartyInviteReader value) {
                    this._setShortField(0, (short)MessageType.PARTY_INVITE.ordinal());
                    this._setPointerField(PartyInvite.FACTORY, 0, value);
                }

                /**
                 * Writes tag 8 and allocates a zeroed PartyInvite, whose partySize starts at 0.
                 */
                public final PartyInvite.PartyInviteBuilder initPartyInvite() {
                    
                    this._setShortField(0, (short)MessageType.PARTY_INVITE.ordinal());
                    return this._initPointerField(PartyInvite.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 9.
                 */
                public final boolean isPartyInviteDenied() {
                    return this.which() == MessageType.PARTY_INVITE_DENIED;
                }

                /**
                 * Requires tag 9.
                 */
                public final PartyInviteDenied.PartyInviteDeniedBuilder getPartyInviteDenied() {
                    assert this.which() == MessageType.PARTY_INVITE_DENIED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInviteDenied.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 9 and sets slot 0 from value.
                 */
                public final void setPartyInviteDenied(PartyInviteDenied.PartyInviteDeniedReader value) {
                    this._setShortField(0, (short)MessageType.PARTY_INVITE_DENIED.ordinal());
                    this._setPointerField(PartyInviteDenied.FACTORY, 0, value);
                }

                /**
                 * Writes tag 9 and allocates a PartyInviteDenied with a null payload.
                 */
                public final PartyInviteDenied.PartyInviteDeniedBuilder initPartyInviteDenied() {
                    
                    this._setShortField(0, (short)MessageType.PARTY_INVITE_DENIED.ordinal());
                    return this._initPointerField(PartyInviteDenied.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 10.
                 */
                public final boolean isPartyLeave() {
                    return this.which() == MessageType.PARTY_LEAVE;
                }

                /**
                 * Requires tag 10. PartyLeave has no fields, so the returned builder only marks
                 * the member as present in slot 0.
                 */
                public final PartyLeave.PartyLeaveBuilder getPartyLeave() {
                    assert this.which() == MessageType.PARTY_LEAVE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyLeave.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 10 and sets slot 0 from value; with no fields, only the presence of
                 * the pointer carries meaning.
                 */
                public final void setPartyLeave(PartyLeave.PartyLeaveReader value) {
                    this._setShortField(0, (short)MessageType.PARTY_LEAVE.ordinal());
                    this._setPointerField(PartyLeave.FACTORY, 0, value);
                }

                /**
                 * Writes tag 10 and allocates an empty PartyLeave. Its size is zero words, so slot
                 * 0 is non-null but the struct holds no content.
                 */
                public final PartyLeave.PartyLeaveBuilder initPartyLeave() {
                    
                    this._setShortField(0, (short)MessageType.PARTY_LEAVE.ordinal());
                    return this._initPointerField(PartyLeave.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 11.
                 */
                public final boolean isP2pJoinRequest() {
                    return this.which() == MessageType.P2P_JOIN_REQUEST;
                }

                /**
                 * Requires tag 11. The returned builder has two pointers: payload in slot 0 and
                 * message in slot 1.
                 */
                public final P2pJoinRequest.P2pJoinRequestBuilder getP2pJoinRequest() {
                    assert this.which() == MessageType.P2P_JOIN_REQUEST: "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinRequest.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 11 and sets slot 0 from value.
                 */
                public final void setP2pJoinRequest(P2pJoinRequest.P2pJoinRequestReader value) {
                    this._setShortField(0, (short)MessageType.P2P_JOIN_REQUEST.ordinal());
                    this._setPointerField(P2pJoinRequest.FACTORY, 0, value);
                }

                /**
                 * Writes tag 11 and allocates a P2pJoinRequest with both pointers null.
                 */
                public final P2pJoinRequest.P2pJoinRequestBuilder initP2pJoinRequest() {
                    
                    this._setShortField(0, (short)MessageType.P2P_JOIN_REQUEST.ordinal());
                    return this._initPointerField(P2pJoinRequest.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 12.
                 */
                public final boolean isP2pJoinAccepted() {
                    return this.which() == MessageType.P2P_JOIN_ACCEPTED;
                }

                /**
                 * Requires tag 12. The layout is the same as P2pJoinRequest, so only the tag tells
                 * the two members apart.
                 */
                public final P2pJoinAccepted.P2pJoinAcceptedBuilder getP2pJoinAccepted() {
                    assert this.which() == MessageType.P2P_JOIN_ACCEPTED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinAccepted.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 12 and sets slot 0 from value.
                 */
                public final void setP2pJoinAccepted(P2pJoinAccepted.P2pJoinAcceptedReader value) {
                    this._setShortField(0, (short)MessageType.P2P_JOIN_ACCEPTED.ordinal());
                    this._setPointerField(P2pJoinAccepted.FACTORY, 0, value);
                }

                /**
                 * Writes tag 12 and allocates a P2pJoinAccepted with both pointers null.
                 */
                public final P2pJoinAccepted.P2pJoinAcceptedBuilder initP2pJoinAccepted() {
                    
                    this._setShortField(0, (short)MessageType.P2P_JOIN_ACCEPTED.ordinal());
                    return this._initPointerField(P2pJoinAccepted.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 13.
                 */
                public final boolean isPing() {
                    return this.which() == MessageType.PING;
                }

                /**
                 * Requires tag 13. The sequence field of the returned builder reads 0 until it is
                 * set.
                 */
                public final Ping.PingBuilder getPing() {
                    assert this.which() == MessageType.PING: "Must check which() before get()ing a union member.";
                    return this._getPointerField(Ping.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 13 and sets slot 0 from value.
                 */
                public final void setPing(Ping.PingReader value) {
                    this._setShortField(0, (short)MessageType.PING.ordinal());
                    this._setPointerField(Ping.FACTORY, 0, value);
                }

                /**
                 * Writes tag 13 and allocates a one-word Ping whose sequence starts at 0.
                 */
                public final Ping.PingBuilder initPing() {
                    
                    this._setShortField(0, (short)MessageType.PING.ordinal());
                    return this._initPointerField(Ping.FACTORY, 0, 0);
                }

                

                /**
                 * Matches tag 14, the highest value which() accepts.
                 */
                public final boolean isPong() {
                    return this.which() == MessageType.PONG;
                }

                /**
                 * Requires tag 14.
                 */
                public final Pong.PongBuilder getPong() {
                    assert this.which() == MessageType.PONG: "Must check which() before get()ing a union member.";
                    return this._getPointerField(Pong.FACTORY, 0, null, 0);
                }

                /**
                 * Writes tag 14 and sets slot 0 from value.
                 */
                public final void setPong(Pong.PongReader value) {
                    this._setShortField(0, (short)MessageType.PONG.ordinal());
                    this._setPointerField(Pong.FACTORY, 0, value);
                }

                /**
                 * Writes tag 14 and allocates a one-word Pong whose sequence starts at 0.
                 */
                public final Pong.PongBuilder initPong() {
                    
                    this._setShortField(0, (short)MessageType.PONG.ordinal());
                    return this._initPointerField(Pong.FACTORY, 0, 0);
                }

                

                
            }

            /**
             * Reads a received body union. Dispatch on which() and then call the matching get
             * method; has methods report only whether the shared pointer slot is set.
             */
            public static final class ClientMessageBodyReader extends StructReader  {
                ClientMessageBodyReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }
                /**
                 * Uses the same number-to-member mapping as the builder's which(). If the data
                 * section is too short to hold the tag, the library reads 0, so such a body
                 * decodes as AUTHENTICATION_SUCCESS.
                 */
                public MessageType which() {
                    switch (this._getShortField(0))
                    {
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
                 * True when the tag is 0, which includes bodies whose tag was never written.
                 */
                public final boolean isAuthenticationSuccess() {
                    return this.which() == MessageType.AUTHENTICATION_SUCCESS;
                }
                
                /**
                 * No payload exists. The assert guards the tag only under -ea, and Void.VOID is
                 * returned either way.
                 */
                public final Void getAuthenticationSuccess() {
                    assert this.which() == MessageType.AUTHENTICATION_SUCCESS: "Must check which() before get()ing a union member.";
                    return Void.VOID;
                }

                

                /**
                 * Matches tag 1.
                 */
                public final boolean isSoftError() {
                    return this.which() == MessageType.SOFT_ERROR;
                }

                /**
                 * Tests pointer slot 0 only, and every pointer member of the union shares that
                 * slot, so this returns true whenever any member's struct is present, for example
                 * after setPing. Pair it with isSoftError to know the slot really holds a
                 * SoftError.
                 */
                public boolean hasSoftError() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 1. If slot 0 is null, the library returns an empty struct view, so
                 * getMessage on it yields empty text instead of throwing.
                 */
                public SoftError.SoftErrorReader getSoftError() {
                    assert this.which() == MessageType.SOFT_ERROR: "Must check which() before get()ing a union member.";
                    return this._getPointerField(SoftError.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 2.
                 */
                public final boolean isEmoteUpdate() {
                    return this.which() == MessageType.EMOTE_UPDATE;
                }

                /**
                 * Checks shared slot 0, so it cannot tell an EmoteUpdate from any other member's
                 * struct.
                 */
                public boolean hasEmoteUpdate() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 2. The view's payload and label come from pointers 0 and 1 of the
                 * struct that slot 0 refers to.
                 */
                public EmoteUpdate.EmoteUpdateReader getEmoteUpdate() {
                    assert this.which() == MessageType.EMOTE_UPDATE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(EmoteUpdate.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 3.
                 */
                public final boolean isOptionRefreshPrompt() {
                    return this.which() == MessageType.OPTION_REFRESH_PROMPT;
                }

                /**
                 * Checks shared slot 0 only; the tag is not consulted.
                 */
                public boolean hasOptionRefreshPrompt() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 3. A null slot gives an empty view whose hasPayload returns false.
                 */
                public OptionRefreshPrompt.OptionRefreshPromptReader getOptionRefreshPrompt() {
                    assert this.which() == MessageType.OPTION_REFRESH_PROMPT: "Must check which() before get()ing a union member.";
                    return this._getPointerField(OptionRefreshPrompt.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 4.
                 */
                public final boolean isBulkOptionResponse() {
                    return this.which() == MessageType.BULK_OPTION_RESPONSE;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasBulkOptionResponse() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 4. Following the pointer spends one level of this reader's nesting
                 * limit.
                 */
                public BulkOptionResponse.BulkOptionResponseReader getBulkOptionResponse() {
                    assert this.which() == MessageType.BULK_OPTION_RESPONSE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(BulkOptionResponse.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 5.
                 */
                public final boolean isCosmeticSet() {
                    return this.which() == MessageType.COSMETIC_SET;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasCosmeticSet() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 5.
                 */
                public CosmeticSet.CosmeticSetReader getCosmeticSet() {
                    assert this.which() == MessageType.COSMETIC_SET: "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticSet.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 6.
                 */
                public final boolean isCosmeticOwned() {
                    return this.which() == MessageType.COSMETIC_OWNED;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasCosmeticOwned() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 6.
                 */
                public CosmeticOwned.CosmeticOwnedReader getCosmeticOwned() {
                    assert this.which() == MessageType.COSMETIC_OWNED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(CosmeticOwned.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 7.
                 */
                public final boolean isPartyInfo() {
                    return this.which() == MessageType.PARTY_INFO;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasPartyInfo() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 7. On a null slot, the empty view reports its audience as EVERYONE,
                 * because tag 0 is what missing data reads as.
                 */
                public PartyInfo.PartyInfoReader getPartyInfo() {
                    assert this.which() == MessageType.PARTY_INFO: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInfo.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 8.
                 */
                public final boolean isPartyInvite() {
                    return this.which() == MessageType.PARTY_INVITE;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasPartyInvite() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 8. A null slot reads partySize as 0.
                 */
                public PartyInvite.PartyInviteReader getPartyInvite() {
                    assert this.which() == MessageType.PARTY_INVITE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInvite.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 9.
                 */
                public final boolean isPartyInviteDenied() {
                    return this.which() == MessageType.PARTY_INVITE_DENIED;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasPartyInviteDenied() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 9.
                 */
                public PartyInviteDenied.PartyInviteDeniedReader getPartyInviteDenied() {
                    assert this.which() == MessageType.PARTY_INVITE_DENIED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyInviteDenied.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 10.
                 */
                public final boolean isPartyLeave() {
                    return this.which() == MessageType.PARTY_LEAVE;
                }

                /**
                 * For this member, a non-null slot 0 together with tag 10 is the whole content,
                 * since PartyLeave has no fields.
                 */
                public boolean hasPartyLeave() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 10.
                 */
                public PartyLeave.PartyLeaveReader getPartyLeave() {
                    assert this.which() == MessageType.PARTY_LEAVE: "Must check which() before get()ing a union member.";
                    return this._getPointerField(PartyLeave.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 11.
                 */
                public final boolean isP2pJoinRequest() {
                    return this.which() == MessageType.P2P_JOIN_REQUEST;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasP2pJoinRequest() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 11.
                 */
                public P2pJoinRequest.P2pJoinRequestReader getP2pJoinRequest() {
                    assert this.which() == MessageType.P2P_JOIN_REQUEST: "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinRequest.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 12.
                 */
                public final boolean isP2pJoinAccepted() {
                    return this.which() == MessageType.P2P_JOIN_ACCEPTED;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasP2pJoinAccepted() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 12.
                 */
                public P2pJoinAccepted.P2pJoinAcceptedReader getP2pJoinAccepted() {
                    assert this.which() == MessageType.P2P_JOIN_ACCEPTED: "Must check which() before get()ing a union member.";
                    return this._getPointerField(P2pJoinAccepted.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 13.
                 */
                public final boolean isPing() {
                    return this.which() == MessageType.PING;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasPing() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 13. If slot 0 is null, getSequence on the empty view returns 0.
                 */
                public Ping.PingReader getPing() {
                    assert this.which() == MessageType.PING: "Must check which() before get()ing a union member.";
                    return this._getPointerField(Ping.FACTORY, 0, null, 0);
                }

                

                /**
                 * Matches tag 14.
                 */
                public final boolean isPong() {
                    return this.which() == MessageType.PONG;
                }

                /**
                 * Checks shared slot 0 only.
                 */
                public boolean hasPong() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Requires tag 14.
                 */
                public Pong.PongReader getPong() {
                    assert this.which() == MessageType.PONG: "Must check which() before get()ing a union member.";
                    return this._getPointerField(Pong.FACTORY, 0, null, 0);
                }

                
            }

            /**
             * The ordinal of each constant is the tag value stored on the wire, from 0 for
             * AUTHENTICATION_SUCCESS to 14 for PONG. New members therefore have to be added before
             * _NOT_IN_SCHEMA, and which() needs a matching case.
             */
            public enum MessageType
            {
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
                /**
                 * Returned by which() for any tag outside 0 to 14. Its ordinal, 15, is never
                 * written by the setters in this union.
                 */
                _NOT_IN_SCHEMA,
            }

        }

    }



    /**
     * Error notice with one field, a text message in pointer slot 0, and no data section.
     */
    public static class SoftError {
        /**
         * Zero data words and one pointer; the whole struct is a single pointer to the message
         * text.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final SoftError.Factory FACTORY = new SoftError.Factory();
        public static final StructList.Factory<SoftErrorBuilder,SoftErrorReader> LIST_FACTORY =
                new StructList.Factory<SoftErrorBuilder, SoftErrorReader>(FACTORY);

        /**
         * Lets the library create SoftError views when it follows pointer slot 0 of a body tagged
         * SOFT_ERROR.
         */
        public static final class Factory extends StructFactory<SoftErrorBuilder, SoftErrorReader> {
            public final SoftErrorReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new SoftErrorReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final SoftErrorBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new SoftErrorBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final SoftErrorReader asReader(SoftErrorBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the message text. The two setMessage overloads and initMessage all replace
         * whatever slot 0 referred to.
         */
        public static final class SoftErrorBuilder extends StructBuilder {
            SoftErrorBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final SoftErrorReader asReader() {
                return new SoftErrorReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * False until one of the setters or initMessage has run.
             */
            public final boolean hasMessage() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * The two trailing zeros are the default buffer's offset and size; with a null default
             * buffer, there is no default text to copy in when the slot is empty.
             */
            public final Text.Builder getMessage() {
                return this._getPointerField(Text.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from an existing Text reader.
             */
            public final void setMessage(Text.Reader value) {
                this._setPointerField(Text.factory, 0, value);
            }

            /**
             * Wraps the string in a Text.Reader so both overloads share one write path; the
             * library stores the text as UTF-8 with a trailing NUL.
             */
            public final void setMessage(String value) {
                this._setPointerField(Text.factory, 0, new Text.Reader(value));
            }

            /**
             * Allocates room for size bytes of text, with the NUL terminator added by the library,
             * and returns a builder for filling in those bytes.
             */
            public final Text.Builder initMessage(int size) {
                return this._initPointerField(Text.factory, 0, size);
            }

        }

        /**
         * Reads the message text of a received SoftError.
         */
        public static final class SoftErrorReader extends StructReader  {
            SoftErrorReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * Distinguishes a missing message from an empty one, since getMessage returns empty
             * text in both cases.
             */
            public boolean hasMessage() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields an empty Text.Reader instead of null, so callers can use the
             * result without a null check.
             */
            public Text.Reader getMessage() {
                return this._getPointerField(Text.factory, 0, null, 0, 0);
            }

        }

    }


    /**
     * Pairs a binary payload in pointer slot 0 with a text label in pointer slot 1; it has no data
     * section.
     */
    public static class EmoteUpdate {
        /**
         * Zero data words and two pointers, payload first and label second. The slot indexes used
         * by the accessors below must stay within this count.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 2);
        public static final EmoteUpdate.Factory FACTORY = new EmoteUpdate.Factory();
        public static final StructList.Factory<EmoteUpdateBuilder,EmoteUpdateReader> LIST_FACTORY =
                new StructList.Factory<EmoteUpdateBuilder, EmoteUpdateReader>(FACTORY);

        /**
         * Lets the library create EmoteUpdate views for pointer slot 0 of a body tagged
         * EMOTE_UPDATE.
         */
        public static final class Factory extends StructFactory<EmoteUpdateBuilder, EmoteUpdateReader> {
            public final EmoteUpdateReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new EmoteUpdateReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final EmoteUpdateBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new EmoteUpdateBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final EmoteUpdateReader asReader(EmoteUpdateBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes payload and label independently; setting one never touches the other's slot.
         */
        public static final class EmoteUpdateBuilder extends StructBuilder {
            EmoteUpdateBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final EmoteUpdateReader asReader() {
                return new EmoteUpdateReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Reports whether slot 0 is non-null; a zero-length payload set explicitly still
             * counts as present.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Returns a builder over the existing bytes, so the length is fixed by whoever set or
             * initialized the payload.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the byte array in a Data.Reader so that both overloads store the payload
             * through the same call.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates exactly size bytes, for example 16 for a 16-byte payload, and returns them
             * zeroed for filling in.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

            /**
             * Checks slot 1, which is separate from the payload slot.
             */
            public final boolean hasLabel() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * Uses slot 1 with no default text.
             */
            public final Text.Builder getLabel() {
                return this._getPointerField(Text.factory, 1, null, 0, 0);
            }

            /**
             * Sets slot 1 from a Text reader.
             */
            public final void setLabel(Text.Reader value) {
                this._setPointerField(Text.factory, 1, value);
            }

            /**
             * Stores the label through a Text.Reader wrapper, encoded as UTF-8 with a trailing
             * NUL.
             */
            public final void setLabel(String value) {
                this._setPointerField(Text.factory, 1, new Text.Reader(value));
            }

            /**
             * Reserves size content bytes in slot 1, with the terminator added by the library.
             */
            public final Text.Builder initLabel(int size) {
                return this._initPointerField(Text.factory, 1, size);
            }

        }

        /**
         * Read side of EmoteUpdate; each getter follows its own pointer, and each pointer followed
         * spends one level of the nesting limit.
         */
        public static final class EmoteUpdateReader extends StructReader  {
            EmoteUpdateReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot gives an empty Data.Reader, zero bytes long.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * True when slot 1 is non-null.
             */
            public boolean hasLabel() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * A null slot gives empty text.
             */
            public Text.Reader getLabel() {
                return this._getPointerField(Text.factory, 1, null, 0, 0);
            }

        }

    }


    /**
     * Carries one binary payload in pointer slot 0 and nothing else.
     */
    public static class OptionRefreshPrompt {
        /**
         * Zero data words and one pointer.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final OptionRefreshPrompt.Factory FACTORY = new OptionRefreshPrompt.Factory();
        public static final StructList.Factory<OptionRefreshPromptBuilder,OptionRefreshPromptReader> LIST_FACTORY =
                new StructList.Factory<OptionRefreshPromptBuilder, OptionRefreshPromptReader>(FACTORY);

        /**
         * Lets the library create OptionRefreshPrompt views for a body tagged
         * OPTION_REFRESH_PROMPT.
         */
        public static final class Factory extends StructFactory<OptionRefreshPromptBuilder, OptionRefreshPromptReader> {
            public final OptionRefreshPromptReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new OptionRefreshPromptReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final OptionRefreshPromptBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new OptionRefreshPromptBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final OptionRefreshPromptReader asReader(OptionRefreshPromptBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the single payload field.
         */
        public static final class OptionRefreshPromptBuilder extends StructBuilder {
            OptionRefreshPromptBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final OptionRefreshPromptReader asReader() {
                return new OptionRefreshPromptReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Returns a builder over the payload bytes already stored, whose length is fixed.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Convenience overload that wraps the raw array before storing it.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed bytes; size 0 gives a present but empty payload, unlike a null
             * slot.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

        }

        /**
         * Reads the payload of a received prompt.
         */
        public static final class OptionRefreshPromptReader extends StructReader  {
            OptionRefreshPromptReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes rather than null.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

        }

    }


    /**
     * Holds a list of BulkOption entries in pointer slot 0; each entry pairs a binary key with a
     * value union.
     */
    public static class BulkOptionResponse {
        /**
         * Zero data words and one pointer, the list.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final BulkOptionResponse.Factory FACTORY = new BulkOptionResponse.Factory();
        public static final StructList.Factory<BulkOptionResponseBuilder,BulkOptionResponseReader> LIST_FACTORY =
                new StructList.Factory<BulkOptionResponseBuilder, BulkOptionResponseReader>(FACTORY);

        /**
         * Lets the library create BulkOptionResponse views for a body tagged BULK_OPTION_RESPONSE.
         */
        public static final class Factory extends StructFactory<BulkOptionResponseBuilder, BulkOptionResponseReader> {
            public final BulkOptionResponseReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new BulkOptionResponseReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final BulkOptionResponseBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new BulkOptionResponseBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final BulkOptionResponseReader asReader(BulkOptionResponseBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the options list. initOptions fixes the element count up front, and elements are
         * then filled through the returned list.
         */
        public static final class BulkOptionResponseBuilder extends StructBuilder {
            BulkOptionResponseBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final BulkOptionResponseReader asReader() {
                return new BulkOptionResponseReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null; an explicitly initialized list of size 0 also counts.
             */
            public final boolean hasOptions() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Reads slot 0 through BulkOption.LIST_FACTORY, so each element is seen with
             * BulkOption's layout of one data word and two pointers.
             */
            public final StructList.Builder<BulkOption.BulkOptionBuilder> getOptions() {
                return this._getPointerField(BulkOption.LIST_FACTORY, 0, null, 0);
            }

            /**
             * Sets slot 0 from an existing list reader of BulkOption elements.
             */
            public final void setOptions(StructList.Reader<BulkOption.BulkOptionReader> value) {
                this._setPointerField(BulkOption.LIST_FACTORY, 0, value);
            }

            /**
             * Allocates size zeroed elements. Each element takes one data word plus two pointers,
             * three words in all, so initOptions(3) takes nine words plus the one tag word the
             * library writes before a list of structs, ten words or 80 bytes.
             */
            public final StructList.Builder<BulkOption.BulkOptionBuilder> initOptions(int size) {
                return this._initPointerField(BulkOption.LIST_FACTORY, 0, size);
            }

        }

        /**
         * Reads the options list of a received response.
         */
        public static final class BulkOptionResponseReader extends StructReader  {
            BulkOptionResponseReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasOptions() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Returns the list view; a null slot yields a list with zero elements.
             */
            public final StructList.Reader<BulkOption.BulkOptionReader> getOptions() {
                return this._getPointerField(BulkOption.LIST_FACTORY, 0, null, 0);
            }

        }


        /**
         * One option entry: a binary key in pointer slot 0, and a value union whose tag sits at
         * short index 0 of this struct's data and whose member struct sits in pointer slot 1.
         */
        public static class BulkOption {
            /**
             * One data word for the value's tag and two pointers, the key and the value's member
             * struct.
             */
            public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 2);
            public static final BulkOption.Factory FACTORY = new BulkOption.Factory();
            public static final StructList.Factory<BulkOptionBuilder,BulkOptionReader> LIST_FACTORY =
                new StructList.Factory<BulkOptionBuilder, BulkOptionReader>(FACTORY);

            /**
             * Used through LIST_FACTORY when the library walks the options list element by
             * element.
             */
            public static final class Factory extends StructFactory<BulkOptionBuilder, BulkOptionReader> {
                public final BulkOptionReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    return new BulkOptionReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public final BulkOptionBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    return new BulkOptionBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return STRUCT_SIZE;
                }

                public final BulkOptionReader asReader(BulkOptionBuilder builder) {
                    return builder.asReader();
                }
            }

            /**
             * Writes one option. The value is a group over this same struct, so getValue and
             * initValue create no pointer of their own.
             */
            public static final class BulkOptionBuilder extends StructBuilder {
                BulkOptionBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                /**
                 * Gives an unlimited-depth read view over the same offsets.
                 */
                public final BulkOptionReader asReader() {
                    return new BulkOptionReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                /**
                 * True when the key in slot 0 is non-null.
                 */
                public final boolean hasKey() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Returns the stored key bytes for editing in place; their length was fixed when
                 * the key was set or initialized.
                 */
                public final Data.Builder getKey() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }

                /**
                 * Sets the key in slot 0 from a Data reader.
                 */
                public final void setKey(Data.Reader value) {
                    this._setPointerField(Data.factory, 0, value);
                }

                /**
                 * Wraps the array and stores it as the key.
                 */
                public final void setKey(byte[] value) {
                    this._setPointerField(Data.factory, 0, new Data.Reader(value));
                }

                /**
                 * Allocates a key of size zeroed bytes.
                 */
                public final Data.Builder initKey(int size) {
                    return this._initPointerField(Data.factory, 0, size);
                }

                /**
                 * Views this element's own sections as the value union, without any allocation.
                 * The value keeps whatever tag and slot 1 currently hold.
                 */
                public final BulkOptionValue.BulkOptionValueBuilder getValue() {
                    return new BulkOptionValue.BulkOptionValueBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                /**
                 * Resets the value union in place before returning it.
                 */
                public final BulkOptionValue.BulkOptionValueBuilder initValue() {
                    
                    // Tag 0 selects WISH, the member whose struct goes in slot 1.
                    this._setShortField(0, (short)0);
                    // Clears slot 1 so that no earlier Role struct stays attached to the reset
                    // value.
                    this._clearPointerField(1);
                    return new BulkOptionValue.BulkOptionValueBuilder(segment, data, pointers, dataSize, pointerCount);
                }

            }

            /**
             * Reads one received option; key and value come from the same element.
             */
            public static final class BulkOptionReader extends StructReader  {
                BulkOptionReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                /**
                 * True when the key in slot 0 is non-null.
                 */
                public boolean hasKey() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * A null key yields zero bytes.
                 */
                public Data.Reader getKey() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }


                /**
                 * The value group shares this element's offsets, so it inherits the same nesting
                 * limit without spending a level.
                 */
                public BulkOptionValue.BulkOptionValueReader getValue() {
                    return new BulkOptionValue.BulkOptionValueReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

            }    
            
            

            /**
             * A one-word struct holding a single 16-bit role code at short index 0. It is reached
             * as the WISH member of the value union.
             */
            public static class Role
            {
                /**
                 * One data word and no pointers; the role code uses the first two bytes of that
                 * word.
                 */
                public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 0);
                public static final Role.Factory FACTORY = new Role.Factory();
                public static final StructList.Factory<RoleBuilder,RoleReader> LIST_FACTORY =
                        new StructList.Factory<RoleBuilder, RoleReader>(FACTORY);

                /**
                 * Lets the library create Role views when it follows slot 1 of an option whose
                 * value tag is WISH.
                 */
                public static final class Factory extends StructFactory<RoleBuilder, RoleReader> {
                    public final RoleReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        return new RoleReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    public final RoleBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                    {
                        return new RoleBuilder(segment, data, pointers, dataSize, pointerCount);
                    }

                    public final StructSize structSize() {
                        return STRUCT_SIZE;
                    }

                    public final RoleReader asReader(RoleBuilder builder) {
                        return builder.asReader();
                    }
                }

                /**
                 * Reads and writes the role code as a RoleType.
                 */
                public static final class RoleBuilder extends StructBuilder {
                    RoleBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                    {
                        super(segment, data, pointers, dataSize, pointerCount);
                    }

                    /**
                     * Gives an unlimited-depth read view over the same offsets.
                     */
                    public final RoleReader asReader() {
                        return new RoleReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                    }

                    /**
                     * Maps codes 0 to 7 onto RoleType in declaration order; for example, a stored
                     * 6 returns PRO. Any other code returns _NOT_IN_SCHEMA.
                     */
                    public final RoleType getRole() {
                        switch (this._getShortField(0))
                        {
                            case 0:
                                return RoleType.OWNER;
                            case 1:
                                return RoleType.DEVELOPER;
                            case 2:
                                return RoleType.ADMIN;
                            case 3:
                                return RoleType.STAFF;
                            case 4:
                                return RoleType.PARTNER;
                            case 5:
                                return RoleType.CREATOR;
                            case 6:
                                return RoleType.PRO;
                            case 7:
                                return RoleType.USER;
                            default:
                                return RoleType._NOT_IN_SCHEMA;
                        }
                    }

                    /**
                     * Stores the ordinal, so setRole(RoleType.ADMIN) writes 2 and getRole later
                     * maps 2 back to ADMIN.
                     */
                    public final void setRole(RoleType value) {
                        this._setShortField(0, (short)value.ordinal());
                    }
                    
                }

                /**
                 * Read side of Role, with the same code mapping as the builder.
                 */
                public static final class RoleReader extends StructReader  {
                    RoleReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    /**
                     * Returns USER for a stored 7 and _NOT_IN_SCHEMA for 8 or more. A data section
                     * too short to hold the code reads 0, which is OWNER.
                     */
                    public final RoleType getRole() {
                        switch (this._getShortField(0))
                        {
                            case 0:
                                return RoleType.OWNER;
                            case 1:
                                return RoleType.DEVELOPER;
                            case 2:
                                return RoleType.ADMIN;
                            case 3:
                                return RoleType.STAFF;
                            case 4:
                                return RoleType.PARTNER;
                            case 5:
                                return RoleType.CREATOR;
                            case 6:
                                return RoleType.PRO;
                            case 7:
                                return RoleType.USER;
                            default:
                                return RoleType._NOT_IN_SCHEMA;
                        }
                    }

                    
                }

                /**
                 * Declaration order is the stored code, so inserting a constant in the middle
                 * would shift the meaning of every code after it.
                 */
                public enum RoleType
                {
                    OWNER,
                    DEVELOPER,
                    ADMIN,
                    STAFF,
                    PARTNER,
                    CREATOR,
                    PRO,
                    USER,
                    /**
                     * Reported by getRole for codes it does not know.
                     */
                    _NOT_IN_SCHEMA,
                }

            }

            /**
             * The option's value union, laid out over BulkOption's own sections: the tag is at
             * short index 0, and the WISH struct is in pointer slot 1.
             */
            public static class BulkOptionValue
            {
                /**
                 * Same size as BulkOption, because this group spans that struct's data word and
                 * both of its pointers.
                 */
                public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 2);
                public static final BulkOptionValue.Factory FACTORY = new BulkOptionValue.Factory();
                public static final StructList.Factory<BulkOptionValueBuilder,BulkOptionValueReader> LIST_FACTORY =
                        new StructList.Factory<BulkOptionValueBuilder, BulkOptionValueReader>(FACTORY);

                /**
                 * Allows the value to be handled as a standalone struct. BulkOption.getValue
                 * constructs its view directly instead.
                 */
                public static final class Factory extends StructFactory<BulkOptionValueBuilder, BulkOptionValueReader> {
                    public final BulkOptionValueReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        return new BulkOptionValueReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    public final BulkOptionValueBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                    {
                        return new BulkOptionValueBuilder(segment, data, pointers, dataSize, pointerCount);
                    }

                    public final StructSize structSize() {
                        return STRUCT_SIZE;
                    }

                    public final BulkOptionValueReader asReader(BulkOptionValueBuilder builder) {
                        return builder.asReader();
                    }
                }

                /**
                 * Writes the value union; setting either member overwrites the tag the other
                 * member relies on.
                 */
                public static final class BulkOptionValueBuilder extends StructBuilder {
                    BulkOptionValueBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                    {
                        super(segment, data, pointers, dataSize, pointerCount);
                    }

                    /**
                     * Tag 0 is WISH and tag 1 is OTHER; any other value is _NOT_IN_SCHEMA.
                     */
                    public OptionValueType which() {
                        switch (this._getShortField(0))
                        {
                            case 0:
                                return OptionValueType.WISH;
                            case 1:
                                return OptionValueType.OTHER;
                            default:
                                return OptionValueType._NOT_IN_SCHEMA;
                        }
                    }

                    /**
                     * Gives an unlimited-depth read view over the same offsets.
                     */
                    public final BulkOptionValueReader asReader() {
                        return new BulkOptionValueReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                    }

                    /**
                     * True for tag 0, which is also the tag of a freshly allocated element.
                     */
                    public final boolean isWish() {
                        return this.which() == OptionValueType.WISH;
                    }

                    /**
                     * Reads slot 1 as a Role. If the slot is null, the library allocates a zeroed
                     * Role there, whose code reads as OWNER.
                     */
                    public final Role.RoleBuilder getWish() {
                        assert this.which() == OptionValueType.WISH: "Must check which() before get()ing a union member.";
                        return this._getPointerField(Role.FACTORY, 1, null, 0);
                    }

                    /**
                     * Writes tag 0 and then sets slot 1 from value.
                     */
                    public final void setWish(Role.RoleReader value) {
                        this._setShortField(0, (short)OptionValueType.WISH.ordinal());
                        this._setPointerField(Role.FACTORY, 1, value);
                    }

                    /**
                     * Writes tag 0 and allocates a zeroed one-word Role in slot 1.
                     */
                    public final Role.RoleBuilder initWish() {
                        
                        this._setShortField(0, (short)OptionValueType.WISH.ordinal());
                        return this._initPointerField(Role.FACTORY, 1, 0);
                    }

                    

                    /**
                     * True for tag 1.
                     */
                    public final boolean isOther() {
                        return this.which() == OptionValueType.OTHER;
                    }

                    
                    /**
                     * OTHER carries no data; with assertions off, Void.VOID is returned whatever
                     * the tag.
                     */
                    public final Void getOther() {
                        assert this.which() == OptionValueType.OTHER: "Must check which() before get()ing a union member.";
                        return Void.VOID;
                    }

                    /**
                     * Only the tag changes. Slot 1 keeps any Role set earlier, so hasWish on a
                     * reader can still return true.
                     */
                    public final void setOther( Void value) {
                        this._setShortField(0, (short)OptionValueType.OTHER.ordinal());
                        
                    }

                }

                /**
                 * Reads the value union of a received option.
                 */
                public static final class BulkOptionValueReader  extends StructReader  {
                    BulkOptionValueReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                    {
                        super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                    }

                    /**
                     * Same mapping as the builder: tag 0 is WISH and tag 1 is OTHER.
                     */
                    public OptionValueType which() {
                        switch (this._getShortField(0))
                        {
                            case 0:
                                return OptionValueType.WISH;
                            case 1:
                                return OptionValueType.OTHER;
                            default:
                                return OptionValueType._NOT_IN_SCHEMA;
                        }
                    }

                    /**
                     * True for tag 0, which includes an element whose tag was never written.
                     */
                    public final boolean isWish() {
                        return this.which() == OptionValueType.WISH;
                    }

                    /**
                     * Checks slot 1 without looking at the tag, so it can be true even when
                     * isOther is.
                     */
                    public boolean hasWish() {
                        return !this._pointerFieldIsNull(1);
                    }

                    /**
                     * Requires tag 0. A null slot gives an empty Role view whose getRole returns
                     * OWNER.
                     */
                    public Role.RoleReader getWish() {
                        assert this.which() == OptionValueType.WISH: "Must check which() before get()ing a union member.";
                        return this._getPointerField(Role.FACTORY, 1, null, 0);
                    }

                    

                    /**
                     * True for tag 1.
                     */
                    public final boolean isOther() {
                        return this.which() == OptionValueType.OTHER;
                    }

                    
                    /**
                     * Only the assert, enabled under -ea, checks the tag here.
                     */
                    public final Void getOther() {
                        assert this.which() == OptionValueType.OTHER: "Must check which() before get()ing a union member.";
                        return Void.VOID;
                    }

                }

                /**
                 * Ordinals are the stored tags: WISH is 0 and OTHER is 1.
                 */
                public enum OptionValueType
                {
                    WISH,
                    OTHER,
                    _NOT_IN_SCHEMA,
                }

            }

        }

    }


    
    /**
     * A one-word struct carrying a 32-bit sequence number at int index 0, which is the first four
     * bytes of the data word.
     */
    public static class Ping {
        /**
         * One data word and no pointers; the upper four bytes of the word are not used by any
         * accessor.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 0);
        public static final Ping.Factory FACTORY = new Ping.Factory();
        public static final StructList.Factory<PingBuilder,PingReader> LIST_FACTORY =
                new StructList.Factory<PingBuilder, PingReader>(FACTORY);

        /**
         * Lets the library create Ping views for a body tagged PING.
         */
        public static final class Factory extends StructFactory<PingBuilder, PingReader> {
            public final PingReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PingReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PingBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PingBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PingReader asReader(PingBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Reads and writes the sequence number in place.
         */
        public static final class PingBuilder extends StructBuilder {
            PingBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PingReader asReader() {
                return new PingReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Reads back the signed 32-bit value, which is 0 on a freshly allocated Ping.
             */
            public final int getSequence() {
                return this._getIntField(0);
            }

            /**
             * Stores any int without a range check; negative numbers such as -1 round-trip
             * unchanged.
             */
            public final void setSequence(int value) {
                this._setIntField(0, value);
            }

        }

        /**
         * Reads the sequence number of a received Ping.
         */
        public static final class PingReader extends StructReader  {
            PingReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * Returns 0 when the data section is too short to hold the field, as with an empty
             * struct from a null pointer.
             */
            public final int getSequence() {
                return this._getIntField(0);
            }

        }

    }


    /**
     * Same layout as Ping: one data word holding a 32-bit sequence number at int index 0.
     */
    public static class Pong {
        /**
         * One data word and no pointers.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 0);
        public static final Pong.Factory FACTORY = new Pong.Factory();
        public static final StructList.Factory<PongBuilder,PongReader> LIST_FACTORY =
                new StructList.Factory<PongBuilder, PongReader>(FACTORY);

        /**
         * Lets the library create Pong views for a body tagged PONG.
         */
        public static final class Factory extends StructFactory<PongBuilder, PongReader> {
            public final PongReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PongReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PongBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PongBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PongReader asReader(PongBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Reads and writes the sequence number in place.
         */
        public static final class PongBuilder extends StructBuilder {
            PongBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PongReader asReader() {
                return new PongReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Reads the signed 32-bit field at int index 0.
             */
            public final int getSequence() {
                return this._getIntField(0);
            }

            /**
             * Stores the value with no range check.
             */
            public final void setSequence(int value) {
                this._setIntField(0, value);
            }

        }

        /**
         * Reads the sequence number of a received Pong.
         */
        public static final class PongReader extends StructReader  {
            PongReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * Returns 0 for a struct too short to hold the field.
             */
            public final int getSequence() {
                return this._getIntField(0);
            }

        }

    }

    /**
     * Holds a list of CosmeticSetEntry elements in pointer slot 0.
     */
    public static class CosmeticSet {
        /**
         * Zero data words and one pointer, the entries list.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final CosmeticSet.Factory FACTORY = new CosmeticSet.Factory();
        public static final StructList.Factory<CosmeticSetBuilder,CosmeticSetReader> LIST_FACTORY =
                new StructList.Factory<CosmeticSetBuilder, CosmeticSetReader>(FACTORY);

        /**
         * Lets the library create CosmeticSet views for a body tagged COSMETIC_SET.
         */
        public static final class Factory extends StructFactory<CosmeticSetBuilder, CosmeticSetReader> {
            public final CosmeticSetReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new CosmeticSetReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final CosmeticSetBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new CosmeticSetBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final CosmeticSetReader asReader(CosmeticSetBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the entries list; its length is fixed when initEntries is called.
         */
        public static final class CosmeticSetBuilder extends StructBuilder {
            CosmeticSetBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final CosmeticSetReader asReader() {
                return new CosmeticSetReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasEntries() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Reads slot 0 with CosmeticSetEntry's two-pointer element layout.
             */
            public final StructList.Builder<CosmeticSetEntry.CosmeticSetEntryBuilder> getEntries() {
                return this._getPointerField(CosmeticSetEntry.LIST_FACTORY, 0, null, 0);
            }

            /**
             * Sets slot 0 from an existing entry list reader.
             */
            public final void setEntries(StructList.Reader<CosmeticSetEntry.CosmeticSetEntryReader> value) {
                this._setPointerField(CosmeticSetEntry.LIST_FACTORY, 0, value);
            }

            /**
             * Allocates size zeroed entries of two pointers each, so initEntries(4) takes eight
             * words plus the list's tag word, nine words in all; every payload and names field
             * starts null.
             */
            public final StructList.Builder<CosmeticSetEntry.CosmeticSetEntryBuilder> initEntries(int size) {
                return this._initPointerField(CosmeticSetEntry.LIST_FACTORY, 0, size);
            }

        }

        /**
         * Reads the entries of a received CosmeticSet.
         */
        public static final class CosmeticSetReader extends StructReader  {
            CosmeticSetReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasEntries() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields a list with zero elements.
             */
            public final StructList.Reader<CosmeticSetEntry.CosmeticSetEntryReader> getEntries() {
                return this._getPointerField(CosmeticSetEntry.LIST_FACTORY, 0, null, 0);
            }

        }

        /**
         * One list element: a binary payload in pointer slot 0 and a list of text names in pointer
         * slot 1.
         */
        public static class CosmeticSetEntry
        {
            /**
             * Zero data words and two pointers.
             */
            public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 2);
            public static final CosmeticSetEntry.Factory FACTORY = new CosmeticSetEntry.Factory();
            public static final StructList.Factory<CosmeticSetEntryBuilder,CosmeticSetEntryReader> LIST_FACTORY =
                    new StructList.Factory<CosmeticSetEntryBuilder, CosmeticSetEntryReader>(FACTORY);

            /**
             * Used through LIST_FACTORY when the library walks the entries list.
             */
            public static final class Factory extends StructFactory<CosmeticSetEntryBuilder, CosmeticSetEntryReader> {
                public final CosmeticSetEntryReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    return new CosmeticSetEntryReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                public final CosmeticSetEntryBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    return new CosmeticSetEntryBuilder(segment, data, pointers, dataSize, pointerCount);
                }

                public final StructSize structSize() {
                    return STRUCT_SIZE;
                }

                public final CosmeticSetEntryReader asReader(CosmeticSetEntryBuilder builder) {
                    return builder.asReader();
                }
            }

            /**
             * Writes one entry's payload and names independently.
             */
            public static final class CosmeticSetEntryBuilder extends StructBuilder {
                CosmeticSetEntryBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
                {
                    super(segment, data, pointers, dataSize, pointerCount);
                }

                /**
                 * Gives an unlimited-depth read view over the same offsets.
                 */
                public final CosmeticSetEntryReader asReader() {
                    return new CosmeticSetEntryReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                /**
                 * True when slot 0 is non-null.
                 */
                public final boolean hasPayload() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * Edits the stored payload bytes in place.
                 */
                public final Data.Builder getPayload() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }

                /**
                 * Sets slot 0 from a Data reader.
                 */
                public final void setPayload(Data.Reader value) {
                    this._setPointerField(Data.factory, 0, value);
                }

                /**
                 * Wraps the array and stores it as the payload.
                 */
                public final void setPayload(byte[] value) {
                    this._setPointerField(Data.factory, 0, new Data.Reader(value));
                }

                /**
                 * Allocates size zeroed payload bytes.
                 */
                public final Data.Builder initPayload(int size) {
                    return this._initPointerField(Data.factory, 0, size);
                }

                /**
                 * True when the names list in slot 1 is non-null.
                 */
                public final boolean hasNames() {
                    return !this._pointerFieldIsNull(1);
                }

                /**
                 * Returns a builder over the existing names list, whose length is fixed.
                 */
                public final TextList.Builder getNames() {
                    return this._getPointerField(TextList.factory, 1, null, 0);
                }

                /**
                 * Sets slot 1 from an existing TextList reader.
                 */
                public final void setNames(TextList.Reader value) {
                    this._setPointerField(TextList.factory, 1, value);
                }

                /**
                 * Allocates a list of size text pointers, all null, so each name must then be set
                 * by index.
                 */
                public final TextList.Builder initNames(int size) {
                    return this._initPointerField(TextList.factory, 1, size);
                }

            }

            /**
             * Reads one received entry.
             */
            public static final class CosmeticSetEntryReader extends StructReader  {
                CosmeticSetEntryReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
                {
                    super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
                }

                /**
                 * True when slot 0 is non-null.
                 */
                public boolean hasPayload() {
                    return !this._pointerFieldIsNull(0);
                }

                /**
                 * A null slot yields zero bytes.
                 */
                public Data.Reader getPayload() {
                    return this._getPointerField(Data.factory, 0, null, 0, 0);
                }

                /**
                 * True when slot 1 is non-null.
                 */
                public final boolean hasNames() {
                    return !this._pointerFieldIsNull(1);
                }

                /**
                 * A null slot yields an empty names list.
                 */
                public final TextList.Reader getNames() {
                    return this._getPointerField(TextList.factory, 1, null, 0);
                }

            }

        }

    }

    /**
     * Holds a list of text ids in pointer slot 0.
     */
    public static class CosmeticOwned {
        /**
         * Zero data words and one pointer.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final CosmeticOwned.Factory FACTORY = new CosmeticOwned.Factory();
        public static final StructList.Factory<CosmeticOwnedBuilder,CosmeticOwnedReader> LIST_FACTORY =
                new StructList.Factory<CosmeticOwnedBuilder, CosmeticOwnedReader>(FACTORY);

        /**
         * Lets the library create CosmeticOwned views for a body tagged COSMETIC_OWNED.
         */
        public static final class Factory extends StructFactory<CosmeticOwnedBuilder, CosmeticOwnedReader> {
            public final CosmeticOwnedReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new CosmeticOwnedReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final CosmeticOwnedBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new CosmeticOwnedBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final CosmeticOwnedReader asReader(CosmeticOwnedBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the ids list.
         */
        public static final class CosmeticOwnedBuilder extends StructBuilder {
            CosmeticOwnedBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final CosmeticOwnedReader asReader() {
                return new CosmeticOwnedReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null, even for an initialized list of zero ids.
             */
            public final boolean hasIds() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Returns a builder over the existing ids list.
             */
            public final TextList.Builder getIds() {
                return this._getPointerField(TextList.factory, 0, null, 0);
            }

            /**
             * Sets slot 0 from an existing TextList reader.
             */
            public final void setIds(TextList.Reader value) {
                this._setPointerField(TextList.factory, 0, value);
            }

            /**
             * Allocates size null text pointers; initIds(2) gives two slots to fill by index.
             */
            public final TextList.Builder initIds(int size) {
                return this._initPointerField(TextList.factory, 0, size);
            }

        }

        /**
         * Reads the ids of a received CosmeticOwned.
         */
        public static final class CosmeticOwnedReader extends StructReader  {
            CosmeticOwnedReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasIds() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields an empty list.
             */
            public final TextList.Reader getIds() {
                return this._getPointerField(TextList.factory, 0, null, 0);
            }

        }

    }



    /**
     * Holds a binary payload in pointer slot 0, a list of binary extras in pointer slot 1, and a
     * 16-bit audience code at short index 0.
     */
    public static class PartyInfo {
        /**
         * One data word for the audience code and two pointers.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 2);
        public static final PartyInfo.Factory FACTORY = new PartyInfo.Factory();
        public static final StructList.Factory<PartyInfoBuilder, PartyInfoReader> LIST_FACTORY =
                new StructList.Factory<PartyInfoBuilder, PartyInfoReader>(FACTORY);

        /**
         * Lets the library create PartyInfo views for a body tagged PARTY_INFO.
         */
        public static final class Factory extends StructFactory<PartyInfoBuilder, PartyInfoReader> {
            public final PartyInfoReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PartyInfoReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PartyInfoBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PartyInfoBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PartyInfoReader asReader(PartyInfoBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the payload, the extras and the audience; each has its own slot, so the writes
         * are independent.
         */
        public static final class PartyInfoBuilder extends StructBuilder {
            PartyInfoBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PartyInfoReader asReader() {
                return new PartyInfoReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Edits the stored payload bytes in place.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the array and stores it as the payload.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed payload bytes.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

            /**
             * True when the extras list in slot 1 is non-null.
             */
            public final boolean hasExtras() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * Returns a builder over the existing extras list.
             */
            public final DataList.Builder getExtras() {
                return this._getPointerField(DataList.factory, 1, null, 0);
            }

            /**
             * Sets slot 1 from an existing DataList reader.
             */
            public final void setExtras(DataList.Reader value) {
                this._setPointerField(DataList.factory, 1, value);
            }

            /**
             * Allocates size null blob pointers in slot 1; each element is then set by index.
             */
            public final DataList.Builder initExtras(int size) {
                return this._initPointerField(DataList.factory, 1, size);
            }

            /**
             * Code 0 maps to EVERYONE and code 1 to PROXIMITY; anything else returns
             * _NOT_IN_SCHEMA.
             */
            public final Visibility.Audience getAudience() {
                switch (this._getShortField(0))
                {
                    case 0:
                        return Visibility.Audience.EVERYONE;
                    case 1:
                        return Visibility.Audience.PROXIMITY;
                    default:
                        return Visibility.Audience._NOT_IN_SCHEMA;
                }
            }

            /**
             * Writes the constant's ordinal, so the value reads back unchanged only if EVERYONE
             * and PROXIMITY have ordinals 0 and 1, matching getAudience.
             */
            public final void setAudience(Visibility.Audience value) {
                this._setShortField(0, (short)value.ordinal());
            }
        }

        /**
         * Reads a received PartyInfo.
         */
        public static final class PartyInfoReader extends StructReader  {
            PartyInfoReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * True when slot 1 is non-null.
             */
            public final boolean hasExtras() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * A null slot yields a list with zero elements.
             */
            public final DataList.Reader getExtras() {
                return this._getPointerField(DataList.factory, 1, null, 0);
            }

            /**
             * Same mapping as the builder. A data section too short to hold the code reads 0,
             * which is EVERYONE.
             */
            public final Visibility.Audience getAudience() {
                switch (this._getShortField(0))
                {
                    case 0:
                        return Visibility.Audience.EVERYONE;
                    case 1:
                        return Visibility.Audience.PROXIMITY;
                    default:
                        return Visibility.Audience._NOT_IN_SCHEMA;
                }
            }

        }
    }

    /**
     * Holds a 32-bit party size at int index 0 of its data word and a binary payload in pointer
     * slot 0.
     */
    public static class PartyInvite {
        /**
         * One data word and one pointer.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 1, (short) 1);
        public static final PartyInvite.Factory FACTORY = new PartyInvite.Factory();
        public static final StructList.Factory<PartyInviteBuilder, PartyInviteReader> LIST_FACTORY =
                new StructList.Factory<PartyInviteBuilder, PartyInviteReader>(FACTORY);

        /**
         * Lets the library create PartyInvite views for a body tagged PARTY_INVITE.
         */
        public static final class Factory extends StructFactory<PartyInviteBuilder, PartyInviteReader> {
            public final PartyInviteReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PartyInviteReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PartyInviteBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PartyInviteBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PartyInviteReader asReader(PartyInviteBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the party size and the payload.
         */
        public static final class PartyInviteBuilder extends StructBuilder {
            PartyInviteBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PartyInviteReader asReader() {
                return new PartyInviteReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * Reads the signed 32-bit value in the first four bytes of the data word.
             */
            public final int getPartySize() {
                return this._getIntField(0);
            }

            /**
             * Stores the value with no range check, so zero or negative sizes are accepted as
             * given.
             */
            public final void setPartySize(int value) {
                this._setIntField(0, value);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Edits the stored payload bytes in place.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the array and stores it as the payload.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed payload bytes.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

        }

        /**
         * Reads a received PartyInvite.
         */
        public static final class PartyInviteReader extends StructReader  {
            PartyInviteReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * Returns 0 when the struct has no data word, for example when it came from a null
             * pointer.
             */
            public final int getPartySize() {
                return this._getIntField(0);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

        }
    }


    /**
     * Holds a single binary payload in pointer slot 0.
     */
    public static class PartyInviteDenied
    {
        /**
         * Zero data words and one pointer.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 1);
        public static final PartyInviteDenied.Factory FACTORY = new PartyInviteDenied.Factory();
        public static final StructList.Factory<PartyInviteDeniedBuilder, PartyInviteDeniedReader> LIST_FACTORY =
                new StructList.Factory<PartyInviteDeniedBuilder, PartyInviteDeniedReader>(FACTORY);

        /**
         * Lets the library create PartyInviteDenied views for a body tagged PARTY_INVITE_DENIED.
         */
        public static final class Factory extends StructFactory<PartyInviteDeniedBuilder, PartyInviteDeniedReader> {
            public final PartyInviteDeniedReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PartyInviteDeniedReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PartyInviteDeniedBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PartyInviteDeniedBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PartyInviteDeniedReader asReader(PartyInviteDeniedBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the payload.
         */
        public static final class PartyInviteDeniedBuilder extends StructBuilder {
            PartyInviteDeniedBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PartyInviteDeniedReader asReader() {
                return new PartyInviteDeniedReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Edits the stored payload bytes in place.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the array and stores it as the payload.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed payload bytes.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

        }

        /**
         * Reads a received PartyInviteDenied.
         */
        public static final class PartyInviteDeniedReader extends StructReader  {
            PartyInviteDeniedReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

        }
    }

    /**
     * A struct with no fields; for this member, the body's tag and its non-null pointer carry all
     * the meaning.
     */
    public static class PartyLeave {
        /**
         * Zero data words and zero pointers.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 0);
        public static final PartyLeave.Factory FACTORY = new PartyLeave.Factory();
        public static final StructList.Factory<PartyLeaveBuilder, PartyLeaveReader> LIST_FACTORY =
                new StructList.Factory<PartyLeaveBuilder, PartyLeaveReader>(FACTORY);

        /**
         * Lets the library create PartyLeave views for a body tagged PARTY_LEAVE.
         */
        public static final class Factory extends StructFactory<PartyLeaveBuilder, PartyLeaveReader> {
            public final PartyLeaveReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new PartyLeaveReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final PartyLeaveBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new PartyLeaveBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final PartyLeaveReader asReader(PartyLeaveBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Has nothing to write besides the reader conversion.
         */
        public static final class PartyLeaveBuilder extends StructBuilder {
            PartyLeaveBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final PartyLeaveReader asReader() {
                return new PartyLeaveReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }


        }

        /**
         * Has no accessors, since the struct has no fields.
         */
        public static final class PartyLeaveReader extends StructReader  {
            PartyLeaveReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }


        }
    }

 
    
    /**
     * Holds a binary payload in pointer slot 0 and a Visibility.Message2 struct in pointer slot 1.
     */
    public static class P2pJoinRequest {
        /**
         * Zero data words and two pointers.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 2);
        public static final P2pJoinRequest.Factory FACTORY = new P2pJoinRequest.Factory();
        public static final StructList.Factory<P2pJoinRequestBuilder,P2pJoinRequestReader> LIST_FACTORY =
                new StructList.Factory<P2pJoinRequestBuilder, P2pJoinRequestReader>(FACTORY);

        /**
         * Lets the library create P2pJoinRequest views for a body tagged P2P_JOIN_REQUEST.
         */
        public static final class Factory extends StructFactory<P2pJoinRequestBuilder, P2pJoinRequestReader> {
            public final P2pJoinRequestReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new P2pJoinRequestReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final P2pJoinRequestBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new P2pJoinRequestBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final P2pJoinRequestReader asReader(P2pJoinRequestBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the payload and the nested Visibility.Message2 struct.
         */
        public static final class P2pJoinRequestBuilder extends StructBuilder {
            P2pJoinRequestBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final P2pJoinRequestReader asReader() {
                return new P2pJoinRequestReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Edits the stored payload bytes in place.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the array and stores it as the payload.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed payload bytes.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

            /**
             * Reads slot 1 through Visibility.Message2.factory. Unlike the payload, this builder
             * has no has method for the slot; use asReader().hasMessage() to test it.
             */
            public final Visibility.Message2.MessageBuilder2 getMessage() {
                return this._getPointerField(Visibility.Message2.factory, 1, null, 0);
            }

            /**
             * Sets slot 1 from a Visibility.Message2 reader.
             */
            public final void setMessage(Visibility.Message2.MessageReader2 value) {
                this._setPointerField(Visibility.Message2.factory, 1, value);
            }

            /**
             * Allocates a fresh Visibility.Message2 struct in slot 1 and returns it for filling.
             */
            public final Visibility.Message2.MessageBuilder2 initMessage() {
                return this._initPointerField(Visibility.Message2.factory, 1, 0);
            }

        }

        /**
         * Reads a received P2pJoinRequest.
         */
        public static final class P2pJoinRequestReader extends StructReader  {
            P2pJoinRequestReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * True when slot 1 is non-null.
             */
            public boolean hasMessage() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * Reads slot 1 through Visibility.Message2.factory, spending one level of the nesting
             * limit.
             */
            public Visibility.Message2.MessageReader2 getMessage() {
                return this._getPointerField(Visibility.Message2.factory, 1, null, 0);
            }

        }

    }


    
    /**
     * Same layout as P2pJoinRequest: a binary payload in pointer slot 0 and a Visibility.Message2
     * struct in pointer slot 1.
     */
    public static class P2pJoinAccepted {
        /**
         * Zero data words and two pointers.
         */
        public static final StructSize STRUCT_SIZE = new StructSize((short) 0, (short) 2);
        public static final P2pJoinAccepted.Factory FACTORY = new P2pJoinAccepted.Factory();
        public static final StructList.Factory<P2pJoinAcceptedBuilder,P2pJoinAcceptedReader> LIST_FACTORY =
                new StructList.Factory<P2pJoinAcceptedBuilder, P2pJoinAcceptedReader>(FACTORY);

        /**
         * Lets the library create P2pJoinAccepted views for a body tagged P2P_JOIN_ACCEPTED.
         */
        public static final class Factory extends StructFactory<P2pJoinAcceptedBuilder, P2pJoinAcceptedReader> {
            public final P2pJoinAcceptedReader constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                return new P2pJoinAcceptedReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public final P2pJoinAcceptedBuilder constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                return new P2pJoinAcceptedBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            public final StructSize structSize() {
                return STRUCT_SIZE;
            }

            public final P2pJoinAcceptedReader asReader(P2pJoinAcceptedBuilder builder) {
                return builder.asReader();
            }
        }

        /**
         * Writes the payload and the nested Visibility.Message2 struct.
         */
        public static final class P2pJoinAcceptedBuilder extends StructBuilder {
            P2pJoinAcceptedBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount)
            {
                super(segment, data, pointers, dataSize, pointerCount);
            }

            /**
             * Gives an unlimited-depth read view over the same offsets.
             */
            public final P2pJoinAcceptedReader asReader() {
                return new P2pJoinAcceptedReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
            }

            /**
             * True when slot 0 is non-null.
             */
            public final boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * Edits the stored payload bytes in place.
             */
            public final Data.Builder getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * Sets slot 0 from a Data reader.
             */
            public final void setPayload(Data.Reader value) {
                this._setPointerField(Data.factory, 0, value);
            }

            /**
             * Wraps the array and stores it as the payload.
             */
            public final void setPayload(byte[] value) {
                this._setPointerField(Data.factory, 0, new Data.Reader(value));
            }

            /**
             * Allocates size zeroed payload bytes.
             */
            public final Data.Builder initPayload(int size) {
                return this._initPointerField(Data.factory, 0, size);
            }

            /**
             * Reads slot 1 through Visibility.Message2.factory; this builder has no has method for
             * that slot.
             */
            public final Visibility.Message2.MessageBuilder2 getMessage() {
                return this._getPointerField(Visibility.Message2.factory, 1, null, 0);
            }

            /**
             * Sets slot 1 from a Visibility.Message2 reader.
             */
            public final void setMessage(Visibility.Message2.MessageReader2 value) {
                this._setPointerField(Visibility.Message2.factory, 1, value);
            }

            /**
             * Allocates a fresh Visibility.Message2 struct in slot 1.
             */
            public final Visibility.Message2.MessageBuilder2 initMessage() {
                return this._initPointerField(Visibility.Message2.factory, 1, 0);
            }

        }

        /**
         * Reads a received P2pJoinAccepted.
         */
        public static final class P2pJoinAcceptedReader extends StructReader  {
            P2pJoinAcceptedReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit)
            {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            /**
             * True when slot 0 is non-null.
             */
            public boolean hasPayload() {
                return !this._pointerFieldIsNull(0);
            }

            /**
             * A null slot yields zero bytes.
             */
            public Data.Reader getPayload() {
                return this._getPointerField(Data.factory, 0, null, 0, 0);
            }

            /**
             * True when slot 1 is non-null.
             */
            public boolean hasMessage() {
                return !this._pointerFieldIsNull(1);
            }

            /**
             * Reads slot 1 as a Visibility.Message2, spending one level of the nesting limit.
             */
            public Visibility.Message2.MessageReader2 getMessage() {
                return this._getPointerField(Visibility.Message2.factory, 1, null, 0);
            }

        }

    }


    /**
     * Holds twenty-one SegmentReader constants created by GeneratedClassSupport.decodeRawBytes.
     */
    public static final class SchemaBlobs
    {

        /**
         * The fields are static final, so each decodeRawBytes call runs once, when SchemaBlobs is
         * first initialized. An exception thrown by any of them surfaces as
         * ExceptionInInitializerError on that first access.
         */
        public static final SegmentReader SEGMENT_0 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_1 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_2 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_3 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_4 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_5 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_6 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_7 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_8 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_9 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_10 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_11 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_12 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_13 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_14 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_15 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_16 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_17 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_18 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_19 = GeneratedClassSupport.decodeRawBytes("");
        public static final SegmentReader SEGMENT_20 = GeneratedClassSupport.decodeRawBytes("");
    }
}
