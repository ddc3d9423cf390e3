package net.selvotro.feather;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;
import org.capnproto.TextList;

/**
 * Cap'n Proto struct bindings. Each message type pairs a Factory, a Builder that writes into a
 * message segment and a Reader that views one. Fields are addressed by offsets within the struct's
 * data and pointer sections, not by Java fields.
 */
public final class FeatherMessages {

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

    public static class Counter {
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
         * Same layout as Counter: one data word with the value as int 0 and no pointers.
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


}
