package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 为编码后的ByteBuf加上varint长度头作为前缀
 * <p>It can (and should) be shared between channels.</p>
 */
@ChannelHandler.Sharable
public class FrameEncoder extends MessageToByteEncoder<ByteBuf> {
    /**
     * 单例实例，用于在编解码过程中共享使用
     */
    public static final FrameEncoder INSTANCE;

    static {
        // 初始化单例实例
        INSTANCE = new FrameEncoder();
    }

    /**
     * 私有构造函数，防止外部实例化
     */
    private FrameEncoder() {
    }

    /**
     * 编码帧方法，将给定的ByteBuf对象编码为一帧，并写入输出ByteBuf
     *
     * @param context 通道处理器上下文，用于获取当前通道等上下文信息
     * @param in      输入的ByteBuf对象，待编码的帧内容
     * @param out     输出的ByteBuf对象，编码后的帧内容将写入此缓冲区
     */
    protected void encodeFrame(ChannelHandlerContext context, ByteBuf in, ByteBuf out) {
        // 读取输入ByteBuf中的可读字节数，即帧的长度
        int bodySize = in.readableBytes();
        // 计算长度可变整数的字节大小
        int headerSize = VarIntCodec.varIntSize(bodySize);
        // 确保输出ByteBuf有足够的容量来写入长度可变整数和帧数据
        out.ensureWritable(headerSize + bodySize);
        // 将长度可变整数写入输出ByteBuf
        VarIntCodec.writeVarInt(out, bodySize);
        // 将输入ByteBuf中的帧数据写入输出ByteBuf
        out.writeBytes(in, in.readerIndex(), bodySize);
    }

    /**
     * 将消息编码到ByteBuf中
     *
     * @param context 指定ChannelHandler的上下文，用于处理消息编码
     * @param msg     要编码的消息
     * @param out     输出的ByteBuf，用于存放编码后的消息
     * @throws Exception 如果编码过程中发生异常，则抛出
     */
    @Override
    protected void encode(final ChannelHandlerContext context, final ByteBuf msg, final ByteBuf out)
        throws Exception {
        // 调用encodeFrame方法进行编码
        this.encodeFrame(context, msg, out);
    }
}
