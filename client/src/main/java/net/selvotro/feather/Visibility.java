/*
 * Cap'n Proto schema bindings for a struct with two pointer fields, a text and a byte blob, plus
 * an enum of audiences. The factory lets the Cap'n Proto runtime build readers over received
 * segments and builders over a message being written. The list factory does the same for lists of
 * this struct.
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

public final class Visibility {
  public static class Message2 {
    /**
     * Zero data words and two pointers: pointer 0 holds the text and pointer 1 the data.
     */
    public static final StructSize structSize = new StructSize((short)0, (short)2);
    public static final MessageFactory factory = new MessageFactory();
    public static final StructList.Factory<MessageBuilder2, MessageReader2> listFactory =
      new StructList.Factory<MessageBuilder2, MessageReader2>(factory);
    public static final class MessageFactory
      extends StructFactory<MessageBuilder2, MessageReader2> {
      @Override
      public final MessageReader2 constructReader(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
        return new MessageReader2(segment, data, pointers, dataSize, pointerCount, nestingLimit);
      }

      @Override
      public final MessageBuilder2 constructBuilder(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        return new MessageBuilder2(segment, data, pointers, dataSize, pointerCount);
      }

      @Override
      public final StructSize structSize() {
        return structSize;
      }

      @Override
      public final MessageReader2 asReader(MessageBuilder2 builder) {
        // Lets the runtime view a builder as a reader through asReader2.
        return builder.asReader2();
      }
    }
    public static final class MessageBuilder2 extends StructBuilder {
      MessageBuilder2(SegmentBuilder segment, int data, int pointers, int dataSize, short pointerCount) {
        super(segment, data, pointers, dataSize, pointerCount);
      }
      public final MessageReader2 asReader2() {
        // A reader made from a builder gets Integer.MAX_VALUE as its nesting limit, so reads
        // through it are not depth-bounded.
        return new MessageReader2(segment, data, pointers, dataSize, pointerCount,
          Integer.MAX_VALUE);
      }

      public final boolean hasText() {
        // has methods check only whether the pointer is set; the get methods pass a null default
        // and size 0.
        return !_pointerFieldIsNull(0);
      }
      public final Text.Builder getText() {
        return _getPointerField(Text.factory, 0, null, 0, 0);
      }
      public final void setText(Text.Reader value) {
        _setPointerField(Text.factory, 0, value);
      }
      public final void setText(String value) {
        // This overload wraps the String in a Text.Reader and sets it the same way as the
        // Text.Reader overload.
        _setPointerField(Text.factory, 0, new Text.Reader(value));
      }
      /**
       * Allocates a new text of the given size in pointer 0, in place of whatever that pointer
       * held; initData does the same for pointer 1.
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
      public final void setData(Data.Reader value) {
        _setPointerField(Data.factory, 1, value);
      }
      public final void setData(byte[] value) {
        _setPointerField(Data.factory, 1, new Data.Reader(value));
      }
      public final Data.Builder initData(int size) {
        return _initPointerField(Data.factory, 1, size);
      }

    }

    public static final class MessageReader2 extends StructReader {
      MessageReader2(SegmentReader segment, int data, int pointers, int dataSize, short pointerCount, int nestingLimit) {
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

  public static final class Defaults {
    public static final SegmentReader emptyText =
      GeneratedClassSupport.decodeRawBytes("");
    public static final SegmentReader emptyData =
      GeneratedClassSupport.decodeRawBytes("");
  }

  public enum Audience {
    EVERYONE,
    PROXIMITY,
    /**
     * _NOT_IN_SCHEMA is the Cap'n Proto Java slot for enum values read from a message that this
     * schema does not list.
     */
    _NOT_IN_SCHEMA
  }
}
