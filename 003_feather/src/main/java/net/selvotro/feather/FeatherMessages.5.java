package net.selvotro.feather;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;
import org.capnproto.TextList;

public final class FeatherMessages {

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
        public static final StructList.Factory<DataHolderBuilder, DataHolderReader> LIST_FACTORY = new StructList.Factory<DataHolderBuilder, DataHolderReader>(FeatherMessages.DataHolder.FACTORY);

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
        public static final StructList.Factory<EmptyHolderBuilder, EmptyHolderReader> LIST_FACTORY = new StructList.Factory<EmptyHolderBuilder, EmptyHolderReader>(FeatherMessages.EmptyHolder.FACTORY);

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
        public static final StructList.Factory<DataListHolderBuilder, DataListHolderReader> LIST_FACTORY = new StructList.Factory<DataListHolderBuilder, DataListHolderReader>(FeatherMessages.BulkOptionMessages.FACTORY);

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
        public static final StructList.Factory<DataListSeqBuilder, DataListSeqReader> LIST_FACTORY = new StructList.Factory<DataListSeqBuilder, DataListSeqReader>(FeatherMessages.CosmeticRequestMessages.FACTORY);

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
        public static final StructList.Factory<TextListSeqBuilder, TextListSeqReader> LIST_FACTORY = new StructList.Factory<TextListSeqBuilder, TextListSeqReader>(FeatherMessages.CosmeticSetMessages.FACTORY);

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
        public static final StructList.Factory<TextHolderBuilder, TextHolderReader> LIST_FACTORY = new StructList.Factory<TextHolderBuilder, TextHolderReader>(FeatherMessages.EmoteMessages.FACTORY);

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
        public static final StructList.Factory<ListUpdateBatchBuilder, ListUpdateBatchReader> LIST_FACTORY = new StructList.Factory<ListUpdateBatchBuilder, ListUpdateBatchReader>(FeatherMessages.ListUpdateBatch.FACTORY);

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
            public final FeatherMessages.ListUpdateBatch.ListChange.ListChangeBuilder changeBuilder() {
                return new FeatherMessages.ListUpdateBatch.ListChange.ListChangeBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            // Resets the union tag and its pointer before handing out the group builder
            public final FeatherMessages.ListUpdateBatch.ListChange.ListChangeBuilder clearChange() {
                // Tag 0 is LIST_UPDATE, so after clearing, the change reads as a list update with
                // a null pointer rather than as REMOVE_ALL.
                _setShortField(0, (short) 0);
                _clearPointerField(0);
                return new FeatherMessages.ListUpdateBatch.ListChange.ListChangeBuilder(segment, data, pointers, dataSize, pointerCount);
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
            public FeatherMessages.ListUpdateBatch.ListChange.ListChangeReader getChange() {
                return new FeatherMessages.ListUpdateBatch.ListChange.ListChangeReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }
        }

        public static class ListUpdateEntries {

            /**
             * No data words and two pointers: entries in slot 0 and names in slot 1.
             */
            public static final org.capnproto.StructSize STRUCT_SIZE = new org.capnproto.StructSize((short) 0, (short) 2);
            public static final ListUpdateEntriesFactory FACTORY = new ListUpdateEntriesFactory();
            public static final StructList.Factory<ListUpdateEntriesBuilder, ListUpdateEntriesReader> LIST_FACTORY = new StructList.Factory<ListUpdateEntriesBuilder, ListUpdateEntriesReader>(FeatherMessages.ListUpdateBatch.ListUpdateEntries.FACTORY);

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
            public static final StructList.Factory<ListChangeBuilder, ListChangeReader> LIST_FACTORY = new StructList.Factory<ListChangeBuilder, ListChangeReader>(FeatherMessages.ListUpdateBatch.ListChange.FACTORY);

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

                public FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind which() {
                    // Reads the 16-bit tag at short offset 0 of the data section. A freshly
                    // allocated, zeroed struct has tag 0 and so reports LIST_UPDATE until another
                    // member is set.
                    switch (_getShortField(0)) {
                        case 0:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                        case 1:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.REMOVE_ALL;
                        default:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind._NOT_IN_SCHEMA;
                    }
                }

                public final ListChangeReader toReader() {
                    return new ListChangeReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
                }

                public final boolean isListUpdate() {
                    return which() == FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                }

                public final FeatherMessages.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesBuilder getListUpdate() {
                    // The check is an assert, which only runs when assertions are enabled. Without
                    // them this reads pointer 0 whatever the tag says, so call which() or
                    // isListUpdate() first.
                    assert which() == FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE : "Must check which() before get()ing a union member.";
                    return _getPointerField(ListUpdateEntries.FACTORY, 0, null, 0);
                }

                public final void setListUpdate(FeatherMessages.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesReader value) {
                    // The tag is written from the enum ordinal, so LIST_UPDATE and REMOVE_ALL must
                    // keep positions 0 and 1 to match the cases in which(). Reordering the enum
                    // changes what goes on the wire without any error.
                    _setShortField(0, (short) ListChangeKind.LIST_UPDATE.ordinal());
                    // Tag and pointer are written in one call so which() and the payload agree
                    // afterwards.
                    _setPointerField(ListUpdateEntries.FACTORY, 0, value);
                }

                public final FeatherMessages.ListUpdateBatch.ListUpdateEntries.ListUpdateEntriesBuilder initListUpdate() {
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

                public FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind which() {
                    // Same decoding as the builder. A tag outside 0 and 1 falls into default and
                    // comes back as _NOT_IN_SCHEMA instead of throwing, so callers need a branch
                    // for that value.
                    switch (_getShortField(0)) {
                        case 0:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.LIST_UPDATE;
                        case 1:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind.REMOVE_ALL;
                        default:
                            return FeatherMessages.ListUpdateBatch.ListChange.ListChangeKind._NOT_IN_SCHEMA;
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
}
