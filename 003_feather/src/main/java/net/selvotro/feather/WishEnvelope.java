package net.selvotro.feather;

import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;

/**
 * Holds the Envelope message type. An Envelope carries exactly one Payload, chosen by a tag in its
 * own data section.
 */
public final class WishEnvelope {
  public static class Envelope {
    /**
     * Envelope is one 64-bit data word plus one pointer. The union tag uses the first 16 bits of
     * the word, and the chosen member struct sits behind pointer 0.
     */
    public static final StructSize STRUCT_SIZE = new StructSize((short)1, (short)1);
    public static final EnvelopeFactory FACTORY = new EnvelopeFactory();
    /**
     * Serves Envelope lists. It is built from the single FACTORY, so list elements use the same
     * struct size.
     */
    public static final StructList.Factory<EnvelopeBuilder,EnvelopeReader> LIST_FACTORY = new StructList.Factory<EnvelopeBuilder,EnvelopeReader>(FACTORY);

    // Union of message kinds; the active member's tag is stored in data short 0.
    public static class Payload {
      /**
       * The declaration order is the wire encoding. Each member's ordinal is written as the tag,
       * and getType maps the same numbers back. Inserting or reordering entries would make old
       * messages decode as the wrong member, so new kinds go at the end, before _NOT_IN_SCHEMA.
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
         * Returned for any tag outside 0..16, such as a tag from a newer peer or a negative short.
         * No setter writes its ordinal (17).
         */
        _NOT_IN_SCHEMA;

      }

      /**
       * Same size as Envelope, because a Payload is a view over the Envelope's own data word and
       * pointer, not a separate struct.
       */
      public static final StructSize STRUCT_SIZE = new StructSize((short)1, (short)1);
      public static final PayloadFactory FACTORY = new PayloadFactory();
      public static final StructList.Factory<PayloadBuilder,PayloadReader> LIST_FACTORY = new StructList.Factory<PayloadBuilder,PayloadReader>(FACTORY);
      /**
       * Lets the library create Payload readers and builders at given offsets and learn their size
       * when allocating or checking bounds.
       */
      public static final class PayloadFactory
        extends StructFactory<PayloadBuilder, PayloadReader> {
        @Override
        public final PayloadReader constructReader(
          SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
          int nestingLimit) {
          return new PayloadReader(segment,data,pointers,dataSize,pointerCount, nestingLimit);
        }

        @Override
        public final PayloadBuilder constructBuilder(
          SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
          return new PayloadBuilder(segment,data,pointers,dataSize,pointerCount);
        }

        @Override
        public final StructSize structSize() {
          return STRUCT_SIZE;
        }
        @Override
        public final PayloadReader asReader(PayloadBuilder builder) {
          return builder.toReader();
        }
      }

      /**
       * Writes into the enclosing Envelope's sections. Changes made here are visible through the
       * Envelope, and other builders over the same offsets see them too.
       */
      public static final class PayloadBuilder extends StructBuilder {
        PayloadBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
          super(segment,data,pointers,dataSize,pointerCount);
        }

        public PayloadType getType() {
          // Reads the raw tag. A zero-filled struct has tag 0, so an untouched payload reports
          // HANDSHAKE even before anything is set.
          switch (this._getShortField(0)) {
            case 0: return PayloadType.HANDSHAKE;
            case 1: return PayloadType.METRICS;
            case 2: return PayloadType.TRACKING_UPDATE;
            case 3: return PayloadType.BULK_OPTION_REQUEST;
            case 4: return PayloadType.COSMETIC_REQUEST;
            case 5: return PayloadType.COSMETIC_SET;
            case 6: return PayloadType.EMOTE_EXECUTE;
            case 7: return PayloadType.PARTY_CREATE;
            case 8: return PayloadType.PARTY_SET_OWNER;
            case 9: return PayloadType.PARTY_INVITE;
            case 10: return PayloadType.PARTY_INVITE_RESPONSE;
            case 11: return PayloadType.PARTY_LEAVE;
            case 12: return PayloadType.PARTY_SETTINGS;
            case 13: return PayloadType.P2P_JOIN_REQUEST;
            case 14: return PayloadType.P2P_JOIN_ACCEPTED;
            case 15: return PayloadType.PING;
            case 16: return PayloadType.PONG;
            default: return PayloadType._NOT_IN_SCHEMA;
          }
        }

        public final PayloadReader toReader() {
          // A builder reading back its own message uses the largest nesting limit, so it never
          // hits the depth check that guards incoming data.
          return new PayloadReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
        }
        public final boolean isHandshake() { return this.getType() == PayloadType.HANDSHAKE; }
        /**
         * Returns whatever pointer 0 holds, read as a Handshake. Every get method below follows
         * this pattern.
         */
        public final Handshake.HandshakeBuilder getHandshake() {
          // Checked only when assertions are enabled. Without them, calling a getter for a
          // non-active member reinterprets the active member's pointer as the wrong struct type,
          // so callers branch on getType or the is method first.
          assert this.getType() == PayloadType.HANDSHAKE: "Must check which() before get()ing a union member.";
          return  (Handshake.HandshakeBuilder) _getPointerField(Handshake.FACTORY, 0, null, 0);
        }

        public final void setHandshake(Handshake.HandshakeReader value) {
          // Each set writes the tag and then points pointer 0 at the value. Every member shares
          // pointer 0, so the previous member is replaced and cannot be read afterwards.
          this._setShortField(0, (short)PayloadType.HANDSHAKE.ordinal());
          this._setPointerField(Handshake.FACTORY, 0, value);
        }

        /**
         * Each init tags the union and gives pointer 0 a new zeroed struct of the member's size.
         * Anything already in pointer 0 is dropped. Callers fill in the returned builder.
         */
        public final Handshake.HandshakeBuilder initHandshake() {
          this._setShortField(0, (short)PayloadType.HANDSHAKE.ordinal());
          return (Handshake.HandshakeBuilder) _initPointerField(Handshake.FACTORY, 0, 0);
        }

        public final boolean isMetrics() { return this.getType() == PayloadType.METRICS; }
        public final Metrics.MetricsBuilder getMetrics() {
          assert this.getType() == PayloadType.METRICS: "Must check which() before get()ing a union member.";
          return  (Metrics.MetricsBuilder) _getPointerField(Metrics.FACTORY, 0, null, 0);
        }

        public final void setMetrics(Metrics.MetricsReader value) {
          this._setShortField(0, (short)PayloadType.METRICS.ordinal());
          this._setPointerField(Metrics.FACTORY, 0, value);
        }

        public final Metrics.MetricsBuilder initMetrics() {
          this._setShortField(0, (short)PayloadType.METRICS.ordinal());
          return (Metrics.MetricsBuilder) _initPointerField(Metrics.FACTORY, 0, 0);
        }

        public final boolean isTrackingUpdate() { return this.getType() == PayloadType.TRACKING_UPDATE; }
        public final TrackingUpdate.TrackingUpdateBuilder getTrackingUpdate() {
          assert this.getType() == PayloadType.TRACKING_UPDATE: "Must check which() before get()ing a union member.";
          return  (TrackingUpdate.TrackingUpdateBuilder) _getPointerField(TrackingUpdate.FACTORY, 0, null, 0);
        }

        public final void setTrackingUpdate(TrackingUpdate.TrackingUpdateReader value) {
          this._setShortField(0, (short)PayloadType.TRACKING_UPDATE.ordinal());
          this._setPointerField(TrackingUpdate.FACTORY, 0, value);
        }

        public final TrackingUpdate.TrackingUpdateBuilder initTrackingUpdate() {
          this._setShortField(0, (short)PayloadType.TRACKING_UPDATE.ordinal());
          return (TrackingUpdate.TrackingUpdateBuilder) _initPointerField(TrackingUpdate.FACTORY, 0, 0);
        }

        public final boolean isBulkOptionRequest() { return this.getType() == PayloadType.BULK_OPTION_REQUEST; }
        public final BulkOptionRequest.BulkOptionRequestBuilder getBulkOptionRequest() {
          assert this.getType() == PayloadType.BULK_OPTION_REQUEST: "Must check which() before get()ing a union member.";
          return  (BulkOptionRequest.BulkOptionRequestBuilder) _getPointerField(BulkOptionRequest.FACTORY, 0, null, 0);
        }

        public final void setBulkOptionRequest(BulkOptionRequest.BulkOptionRequestReader value) {
          this._setShortField(0, (short)PayloadType.BULK_OPTION_REQUEST.ordinal());
          this._setPointerField(BulkOptionRequest.FACTORY, 0, value);
        }

        public final BulkOptionRequest.BulkOptionRequestBuilder initBulkOptionRequest() {
          this._setShortField(0, (short)PayloadType.BULK_OPTION_REQUEST.ordinal());
          return (BulkOptionRequest.BulkOptionRequestBuilder) _initPointerField(BulkOptionRequest.FACTORY, 0, 0);
        }

        public final boolean isCosmeticRequest() { return this.getType() == PayloadType.COSMETIC_REQUEST; }
        public final CosmeticRequest.CosmeticRequestBuilder getCosmeticRequest() {
          assert this.getType() == PayloadType.COSMETIC_REQUEST: "Must check which() before get()ing a union member.";
          return  (CosmeticRequest.CosmeticRequestBuilder) _getPointerField(CosmeticRequest.FACTORY, 0, null, 0);
        }

        public final void setCosmeticRequest(CosmeticRequest.CosmeticRequestReader value) {
          this._setShortField(0, (short)PayloadType.COSMETIC_REQUEST.ordinal());
          this._setPointerField(CosmeticRequest.FACTORY, 0, value);
        }

        public final CosmeticRequest.CosmeticRequestBuilder initCosmeticRequest() {
          this._setShortField(0, (short)PayloadType.COSMETIC_REQUEST.ordinal());
          return (CosmeticRequest.CosmeticRequestBuilder) _initPointerField(CosmeticRequest.FACTORY, 0, 0);
        }

        public final boolean isCosmeticSet() { return this.getType() == PayloadType.COSMETIC_SET; }
        public final CosmeticSet.CosmeticSetBuilder getCosmeticSet() {
          assert this.getType() == PayloadType.COSMETIC_SET: "Must check which() before get()ing a union member.";
          return  (CosmeticSet.CosmeticSetBuilder) _getPointerField(CosmeticSet.FACTORY, 0, null, 0);
        }

        public final void setCosmeticSet(CosmeticSet.CosmeticSetReader value) {
          this._setShortField(0, (short)PayloadType.COSMETIC_SET.ordinal());
          this._setPointerField(CosmeticSet.FACTORY, 0, value);
        }

        public final CosmeticSet.CosmeticSetBuilder initCosmeticSet() {
          this._setShortField(0, (short)PayloadType.COSMETIC_SET.ordinal());
          return (CosmeticSet.CosmeticSetBuilder) _initPointerField(CosmeticSet.FACTORY, 0, 0);
        }

        public final boolean isEmoteExecute() { return this.getType() == PayloadType.EMOTE_EXECUTE; }
        public final EmoteExecute.EmoteExecuteBuilder getEmoteExecute() {
          assert this.getType() == PayloadType.EMOTE_EXECUTE: "Must check which() before get()ing a union member.";
          return  (EmoteExecute.EmoteExecuteBuilder) _getPointerField(EmoteExecute.FACTORY, 0, null, 0);
        }

        public final void setEmoteExecute(EmoteExecute.EmoteExecuteReader value) {
          this._setShortField(0, (short)PayloadType.EMOTE_EXECUTE.ordinal());
          this._setPointerField(EmoteExecute.FACTORY, 0, value);
        }

        public final EmoteExecute.EmoteExecuteBuilder initEmoteExecute() {
          this._setShortField(0, (short)PayloadType.EMOTE_EXECUTE.ordinal());
          return (EmoteExecute.EmoteExecuteBuilder) _initPointerField(EmoteExecute.FACTORY, 0, 0);
        }

        public final boolean isPartyCreate() { return this.getType() == PayloadType.PARTY_CREATE; }
        public final PartyCreate.PartyCreateBuilder getPartyCreate() {
          assert this.getType() == PayloadType.PARTY_CREATE: "Must check which() before get()ing a union member.";
          return  (PartyCreate.PartyCreateBuilder) _getPointerField(PartyCreate.FACTORY, 0, null, 0);
        }

        public final void setPartyCreate(PartyCreate.PartyCreateReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_CREATE.ordinal());
          this._setPointerField(PartyCreate.FACTORY, 0, value);
        }

        public final PartyCreate.PartyCreateBuilder initPartyCreate() {
          this._setShortField(0, (short)PayloadType.PARTY_CREATE.ordinal());
          return (PartyCreate.PartyCreateBuilder) _initPointerField(PartyCreate.FACTORY, 0, 0);
        }

        public final boolean isPartySetOwner() { return this.getType() == PayloadType.PARTY_SET_OWNER; }
        public final PartySetOwner.PartySetOwnerBuilder getPartySetOwner() {
          assert this.getType() == PayloadType.PARTY_SET_OWNER: "Must check which() before get()ing a union member.";
          return  (PartySetOwner.PartySetOwnerBuilder) _getPointerField(PartySetOwner.FACTORY, 0, null, 0);
        }

        public final void setPartySetOwner(PartySetOwner.PartySetOwnerReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_SET_OWNER.ordinal());
          this._setPointerField(PartySetOwner.FACTORY, 0, value);
        }

        public final PartySetOwner.PartySetOwnerBuilder initPartySetOwner() {
          this._setShortField(0, (short)PayloadType.PARTY_SET_OWNER.ordinal());
          return (PartySetOwner.PartySetOwnerBuilder) _initPointerField(PartySetOwner.FACTORY, 0, 0);
        }

        public final boolean isPartyInvite() { return this.getType() == PayloadType.PARTY_INVITE; }
        public final PartyInvite.PartyInviteBuilder getPartyInvite() {
          assert this.getType() == PayloadType.PARTY_INVITE: "Must check which() before get()ing a union member.";
          return  (PartyInvite.PartyInviteBuilder) _getPointerField(PartyInvite.FACTORY, 0, null, 0);
        }

        public final void setPartyInvite(PartyInvite.PartyInviteReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_INVITE.ordinal());
          this._setPointerField(PartyInvite.FACTORY, 0, value);
        }

        public final PartyInvite.PartyInviteBuilder initPartyInvite() {
          this._setShortField(0, (short)PayloadType.PARTY_INVITE.ordinal());
          return (PartyInvite.PartyInviteBuilder) _initPointerField(PartyInvite.FACTORY, 0, 0);
        }

        public final boolean isPartyInviteResponse() { return this.getType() == PayloadType.PARTY_INVITE_RESPONSE; }
        public final PartyInviteResponse.PartyInviteResponseBuilder getPartyInviteResponse() {
          assert this.getType() == PayloadType.PARTY_INVITE_RESPONSE: "Must check which() before get()ing a union member.";
          return  (PartyInviteResponse.PartyInviteResponseBuilder) _getPointerField(PartyInviteResponse.FACTORY, 0, null, 0);
        }

        public final void setPartyInviteResponse(PartyInviteResponse.PartyInviteResponseReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_INVITE_RESPONSE.ordinal());
          this._setPointerField(PartyInviteResponse.FACTORY, 0, value);
        }

        public final PartyInviteResponse.PartyInviteResponseBuilder initPartyInviteResponse() {
          this._setShortField(0, (short)PayloadType.PARTY_INVITE_RESPONSE.ordinal());
          return (PartyInviteResponse.PartyInviteResponseBuilder) _initPointerField(PartyInviteResponse.FACTORY, 0, 0);
        }

        public final boolean isPartyLeave() { return this.getType() == PayloadType.PARTY_LEAVE; }
        public final PartyLeave.PartyLeaveBuilder getPartyLeave() {
          assert this.getType() == PayloadType.PARTY_LEAVE: "Must check which() before get()ing a union member.";
          return  (PartyLeave.PartyLeaveBuilder) _getPointerField(PartyLeave.FACTORY, 0, null, 0);
        }

        public final void setPartyLeave(PartyLeave.PartyLeaveReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_LEAVE.ordinal());
          this._setPointerField(PartyLeave.FACTORY, 0, value);
        }

        public final PartyLeave.PartyLeaveBuilder initPartyLeave() {
          this._setShortField(0, (short)PayloadType.PARTY_LEAVE.ordinal());
          return (PartyLeave.PartyLeaveBuilder) _initPointerField(PartyLeave.FACTORY, 0, 0);
        }

        public final boolean isPartySettings() { return this.getType() == PayloadType.PARTY_SETTINGS; }
        public final PartySettings.PartySettingsBuilder getPartySettings() {
          assert this.getType() == PayloadType.PARTY_SETTINGS: "Must check which() before get()ing a union member.";
          return  (PartySettings.PartySettingsBuilder) _getPointerField(PartySettings.FACTORY, 0, null, 0);
        }

        public final void setPartySettings(PartySettings.PartySettingsReader value) {
          this._setShortField(0, (short)PayloadType.PARTY_SETTINGS.ordinal());
          this._setPointerField(PartySettings.FACTORY, 0, value);
        }

        public final PartySettings.PartySettingsBuilder initPartySettings() {
          this._setShortField(0, (short)PayloadType.PARTY_SETTINGS.ordinal());
          return (PartySettings.PartySettingsBuilder) _initPointerField(PartySettings.FACTORY, 0, 0);
        }

        public final boolean isP2pJoinRequest() { return this.getType() == PayloadType.P2P_JOIN_REQUEST; }
        public final P2pJoinRequest.P2pJoinRequestBuilder getP2pJoinRequest() {
          assert this.getType() == PayloadType.P2P_JOIN_REQUEST: "Must check which() before get()ing a union member.";
          return  (P2pJoinRequest.P2pJoinRequestBuilder) _getPointerField(P2pJoinRequest.FACTORY, 0, null, 0);
        }

        public final void setP2pJoinRequest(P2pJoinRequest.P2pJoinRequestReader value) {
          this._setShortField(0, (short)PayloadType.P2P_JOIN_REQUEST.ordinal());
          this._setPointerField(P2pJoinRequest.FACTORY, 0, value);
        }

        public final P2pJoinRequest.P2pJoinRequestBuilder initP2pJoinRequest() {
          this._setShortField(0, (short)PayloadType.P2P_JOIN_REQUEST.ordinal());
          return (P2pJoinRequest.P2pJoinRequestBuilder) _initPointerField(P2pJoinRequest.FACTORY, 0, 0);
        }

        public final boolean isP2pJoinAccepted() { return this.getType() == PayloadType.P2P_JOIN_ACCEPTED; }
        public final P2pJoinAccepted.P2pJoinAcceptedBuilder getP2pJoinAccepted() {
          assert this.getType() == PayloadType.P2P_JOIN_ACCEPTED: "Must check which() before get()ing a union member.";
          return  (P2pJoinAccepted.P2pJoinAcceptedBuilder) _getPointerField(P2pJoinAccepted.FACTORY, 0, null, 0);
        }

        public final void setP2pJoinAccepted(P2pJoinAccepted.P2pJoinAcceptedReader value) {
          this._setShortField(0, (short)PayloadType.P2P_JOIN_ACCEPTED.ordinal());
          this._setPointerField(P2pJoinAccepted.FACTORY, 0, value);
        }

        public final P2pJoinAccepted.P2pJoinAcceptedBuilder initP2pJoinAccepted() {
          this._setShortField(0, (short)PayloadType.P2P_JOIN_ACCEPTED.ordinal());
          return (P2pJoinAccepted.P2pJoinAcceptedBuilder) _initPointerField(P2pJoinAccepted.FACTORY, 0, 0);
        }

        public final boolean isPing() { return this.getType() == PayloadType.PING; }
        public final Ping.PingBuilder getPing() {
          assert this.getType() == PayloadType.PING: "Must check which() before get()ing a union member.";
          return  (Ping.PingBuilder) _getPointerField(Ping.FACTORY, 0, null, 0);
        }

        public final void setPing(Ping.PingReader value) {
          this._setShortField(0, (short)PayloadType.PING.ordinal());
          this._setPointerField(Ping.FACTORY, 0, value);
        }

        public final Ping.PingBuilder initPing() {
          this._setShortField(0, (short)PayloadType.PING.ordinal());
          return (Ping.PingBuilder) _initPointerField(Ping.FACTORY, 0, 0);
        }

        public final boolean isPong() { return this.getType() == PayloadType.PONG; }
        /**
         * PONG's struct type is TextUtil, not a Pong-named type. Its get, set and init methods use
         * TextUtil's factory and cast to TextUtilBuilder.
         */
        public final TextUtil.TextUtilBuilder getPong() {
          assert this.getType() == PayloadType.PONG: "Must check which() before get()ing a union member.";
          return  (TextUtil.TextUtilBuilder) _getPointerField(TextUtil.FACTORY, 0, null, 0);
        }

        public final void setPong(TextUtil.TextUtilReader value) {
          this._setShortField(0, (short)PayloadType.PONG.ordinal());
          this._setPointerField(TextUtil.FACTORY, 0, value);
        }

        public final TextUtil.TextUtilBuilder initPong() {
          this._setShortField(0, (short)PayloadType.PONG.ordinal());
          return (TextUtil.TextUtilBuilder) _initPointerField(TextUtil.FACTORY, 0, 0);
        }

      }

    }

    /**
     * The Envelope counterpart of PayloadFactory. It is used when an Envelope is a message root, a
     * list element or a pointer field.
     */
    public static final class EnvelopeFactory
      extends StructFactory<EnvelopeBuilder, EnvelopeReader> {
      @Override
      public final EnvelopeReader constructReader(
        SegmentReader segment, int data, int pointers, int dataSize, short pointerCount,
        int nestingLimit) {
        return new EnvelopeReader(segment,data,pointers,dataSize,pointerCount, nestingLimit);
      }

      @Override
      public final EnvelopeBuilder constructBuilder(
        SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        return new EnvelopeBuilder(segment,data,pointers,dataSize,pointerCount);
      }

      @Override
      public final StructSize structSize() {
        return STRUCT_SIZE;
      }
      @Override
      public final EnvelopeReader asReader(EnvelopeBuilder builder) {
        return builder.toReader();
      }
    }

    /**
     * Edits an Envelope in place. The payload accessors below return views over the same segment
     * and offsets.
     */
    public static final class EnvelopeBuilder extends StructBuilder {
      EnvelopeBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        super(segment,data,pointers,dataSize,pointerCount);
      }


      public final EnvelopeReader toReader() {
        return new EnvelopeReader(segment, data, pointers, dataSize, pointerCount, java.lang.Integer.MAX_VALUE);
      }

      /**
       * Creates a fresh view each call without touching the tag or the pointer, so the current
       * member is kept.
       */
      public final Payload.PayloadBuilder getPayload() {
        return new Payload.PayloadBuilder(segment,data,pointers, dataSize, pointerCount);
      }

      /**
       * Resets the union to its empty state before handing out the view. Afterwards getType
       * reports HANDSHAKE with nothing in pointer 0 until a set or init method is called.
       */
      public final Payload.PayloadBuilder initPayload() {
        // Tag 0 is HANDSHAKE's ordinal. This step alone would leave the old member's pointer under
        // a handshake tag.
        this._setShortField(0, (short)0);
        // Drops the previous member, so a later getter cannot read the old struct as a new type.
        this._clearPointerField(0);
        return new Payload.PayloadBuilder(segment,data,pointers, dataSize, pointerCount);
      }

    }

    /**
     * Read-only view of an Envelope. The nestingLimit from the factory is passed on to the payload
     * view, so nested reads stay bounded.
     */
    public static final class EnvelopeReader extends StructReader {
      EnvelopeReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
        super(segment,data,pointers,dataSize,pointerCount, nestingLimit);
      }

      /**
       * The payload view gets the same segment, offsets and remaining nesting limit. It reads the
       * tag and pointer from this Envelope's sections.
       */
      public Payload.PayloadReader getPayload() {
        return new Payload.PayloadReader(segment,data,pointers, dataSize, pointerCount, nestingLimit);
      }

    }

  }

}
