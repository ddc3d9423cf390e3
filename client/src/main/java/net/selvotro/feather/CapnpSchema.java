/*
 * Defines the party visibility values and the NamedBlob struct type. A NamedBlob has no data words
 * and two pointer slots, text in slot 0 and bytes in slot 1. Its factory lets the Cap'n Proto
 * runtime make readers over received segments and builders over segments being written. Builders
 * and readers share the slot layout fixed by structSize.
 */
package net.selvotro.feather;

import org.capnproto.Data;
import org.capnproto.GeneratedClassSupport;
import org.capnproto.SegmentBuilder;
import org.capnproto.SegmentReader;
import org.capnproto.StructBuilder;
import org.capnproto.StructFactory;
import org.capnproto.StructList;
import org.capnproto.StructReader;
import org.capnproto.StructSize;
import org.capnproto.Text;

public final class CapnpSchema {
    /**
     * Party visibility values carried in party info messages and sent by sendVisibility.
     */
    public enum PartyVisibility {
        EVERYONE,
        PROXIMITY,
        _NOT_IN_SCHEMA
    }

    public static final class SchemaSegments {
        public static final SegmentReader defaultSegmentOne =
            GeneratedClassSupport.decodeRawBytes("");


        public static final SegmentReader defaultSegmentTwo =
            GeneratedClassSupport.decodeRawBytes("");

    }

    public static class NamedBlobStruct {
        public static final NamedBlobFactory factory = new NamedBlobFactory();
        /**
         * Used when this struct appears as a list element.
         */
        public static final StructList.Factory<NamedBlobBuilder, NamedBlobReader> listFactory =
            new StructList.Factory<>(factory);
        /**
         * Zero data words and two pointer slots; the slot indices used by the accessors below must
         * stay within and match these two.
         */
        public static final StructSize structSize =
            new StructSize ((short) 0, (short) 2);
        /**
         * The Cap'n Proto runtime calls these methods to wrap a struct's position in a segment as
         * a reader or a builder.
         */
        public static final class NamedBlobFactory
            extends StructFactory<NamedBlobBuilder, NamedBlobReader> {
            public NamedBlobFactory() {}

            @Override
            public final NamedBlobReader constructReader(
                SegmentReader segment, int data, int pointers,  int dataSize, short pointerCount,
                int nestingLimit) {
                return new NamedBlobReader(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            @Override
            public final NamedBlobBuilder constructBuilder(
                SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
                return new NamedBlobBuilder(segment, data, pointers, dataSize, pointerCount);
            }

            @Override
            public final StructSize structSize() {
                return structSize;
            }

          @Override
          public final NamedBlobReader asReader(NamedBlobBuilder builder) {
            return builder.asReader();
          }
        }

        public static final class NamedBlobBuilder extends StructBuilder {

            NamedBlobBuilder(SegmentBuilder segment, int data, int pointers, int dataSize,
                                        short pointerCount) {
                super(segment, data, pointers, dataSize, pointerCount);
            }

          public final NamedBlobReader asReader() {
            // The reader gets the largest nesting limit, so reading back locally built data is
            // never cut off by depth.
            return new NamedBlobReader(segment, data, pointers, dataSize, pointerCount, Integer.MAX_VALUE);
          }

            public final boolean hasText() {
                // Checks only whether pointer slot 0 is set.
                return !_pointerFieldIsNull(0);
            }

            public final Text.Builder getText() {
                return _getPointerField(Text.factory, 0, null, 0, 0);
            }

            public final void setText(Text.Reader value ) {
                _setPointerField(Text.factory, 0, value);
            }

            /**
             * The String is wrapped in a Text.Reader and copied into the message at slot 0.
             */
            public final void setText(String value ) {
                _setPointerField(Text.factory,
                    0, new org.capnproto.Text.Reader(value));
            }

            /**
             * Allocates a text of the given size in slot 0 and returns it for filling.
             */
            public final Text.Builder initText(int size) {
                return _initPointerField(Text.factory, 0, size);
            }

            public final boolean hasData() {
                return !_pointerFieldIsNull(1);
            }

            public final Data.Builder getData() {
                return _getPointerField(Data.factory, 1, null, 0, 0);
            }

            public final void setData(Data.Reader value ) {
                _setPointerField(Data.factory, 1, value);
            }

            /**
             * Copies the array into the message as the bytes in slot 1.
             */
            public final void setData(byte[] value ) {
                _setPointerField(Data.factory, 1,
                    new Data.Reader(value));
            }

            /**
             * Allocates a byte blob of the given size in slot 1 and returns it for filling.
             */
            public final Data.Builder initData(int size) {
                return _initPointerField(Data.factory, 1, size);
            }
        }

        /**
         * Read-only view used when parsing, with the same slot layout as the builder.
         */
        public static final class NamedBlobReader extends StructReader {

            NamedBlobReader(SegmentReader segment, int data, int pointers,int dataSize,
                                     short pointerCount, int nestingLimit) {
                super(segment, data, pointers, dataSize, pointerCount, nestingLimit);
            }

            public boolean hasText() {
                return !_pointerFieldIsNull(0);
            }

            public Text.Reader getText() {
                return _getPointerField(Text.factory, 0, null, 0, 0);
            }

            public boolean hasData() {
                return !_pointerFieldIsNull(1);
            }

            public Data.Reader getData() {
                return _getPointerField(Data.factory, 1, null, 0, 0);
            }
        }
    }

}
