package net.selvotro.feather;

import org.capnproto.Data;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;

/**
 * Cap'n Proto accessors. Each nested type pairs a size, a factory, a builder and a reader over one
 * struct layout, and the offsets used in the accessors must match the schema that produced the
 * bytes.
 */
public final class FeatherMessages {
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
