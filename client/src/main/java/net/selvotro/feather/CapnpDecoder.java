/*
 * A Netty decoder stage that turns each inbound Cap'n Proto MessageReader into a reader over its
 * root, read with ClientMessage's factory, and passes that on.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.capnproto.MessageReader;

public class CapnpDecoder extends MessageToMessageDecoder<MessageReader> {

    protected void decodeMessage(ChannelHandlerContext ctx, MessageReader msg, List<Object> out) {
        ClientNetwork.ClientMessage.ClientMessageReader wrapper = msg.getRoot(ClientNetwork.ClientMessage.FACTORY);
        out.add(wrapper);
    }

    /**
     * Netty calls this for each inbound message, so the output list gets exactly one root reader
     * per message.
     */
    protected void decode(ChannelHandlerContext context, MessageReader o, List<Object> list) throws Exception {
        decodeMessage(context, o, list);
    }
}
