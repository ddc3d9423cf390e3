/*
 * Turns each incoming Cap'n Proto message into its envelope root reader, the object that the
 * authentication and packet handlers cast their input to.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.capnproto.MessageReader;

public class RedstonePacketDecoder extends MessageToMessageDecoder<MessageReader> {

    @Override
    protected void decode(ChannelHandlerContext ctx, MessageReader msg, List<Object> out) {
        FeatherMessages.Envelope.EnvelopeReader rootReader = msg.getRoot(FeatherMessages.Envelope.factory);

        out.add(rootReader);
    }

}
