// Stand-in for the game class net.minecraft.class_8824 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.nio.charset.StandardCharsets;

public class class_8824 {
    // The text's registry packet codec: the text as network NBT, as the game writes a plain text, a string tag (its id
    // 8, then its length and UTF-8 bytes) of the text's string.
    public static class_9139<class_9129, class_2561> field_49666 = class_9139.method_56438((text, buffer) -> {
        byte[] bytes = text.getString().getBytes(StandardCharsets.UTF_8);
        buffer.writeByte(8);
        buffer.writeShort(bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        if (buffer.readByte() != 8) throw new io.netty.handler.codec.DecoderException("only a string tag's text is held here");
        return class_2561.method_43470(buffer.readCharSequence(buffer.readUnsignedShort(), StandardCharsets.UTF_8).toString());
    });
}
