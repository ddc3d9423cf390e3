/*
 * Wraps an opaque byte buffer as a class_8710 payload whose type is built from an id path string.
 * typeFor caches one type object per string in a concurrent map, so create and streamCodec reuse
 * one instance per id. The codec's encoder copies the stored bytes out through write. Its decoder
 * copies every readable incoming byte into a fresh heap buffer, so no payload keeps the incoming
 * buffer.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class RawPayload implements class_8710 {
    private final class_8710.class_9154<? extends class_8710> type;
    private final ByteBuf buffer;
    private static final Map<String, class_8710.class_9154<RawPayload>> typeCache = new ConcurrentHashMap<>();

    public static RawPayload create(String fallbackId, ByteBuf buffer) {
        return new RawPayload(typeFor(fallbackId), buffer);
    }

    public static class_8710.class_9154<RawPayload> typeFor(String fallbackId) {
        // computeIfAbsent builds the type once per id, even under concurrent calls.
        return typeCache.computeIfAbsent(fallbackId, (id) -> {
            return new class_8710.class_9154(Identifiers.fromPath(id));
        });
    }

    public static class_9139<ByteBuf, RawPayload> streamCodec(String fallbackId) {
        return class_8710.method_56484((payload, out) -> {
            payload.write(out);
        }, (in) -> {
            ByteBuf buf = Unpooled.buffer();
            // This drains in, consuming all of its readable bytes.
            buf.writeBytes(in);
            return create(fallbackId, buf);
        });
    }

    public void write(ByteBuf out) {
        // Writing a copy leaves this buffer's reader index untouched, so the same payload can be
        // written more than once.
        out.writeBytes(this.buffer.copy());
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return this.type;
    }

    public RawPayload(final class_8710.class_9154<? extends class_8710> type, final ByteBuf buffer) {
        this.type = type;
        this.buffer = buffer;
    }

    public class_8710.class_9154<? extends class_8710> type() {
        return this.type;
    }

    public ByteBuf buffer() {
        return this.buffer;
    }

    /**
     * Equality combines type equality with ByteBuf.equals, which compares readable bytes, so
     * payloads with the same type and content are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RawPayload)) {
            return false;
        } else {
            RawPayload other = (RawPayload) o;
            Object this$type = this.type();
            Object other$type = other.type();
            if (this$type == null) {
                if (other$type != null) {
                    return false;
                }
            } else if (!this$type.equals(other$type)) {
                return false;
            }

            Object this$buffer = this.buffer();
            Object other$buffer = other.buffer();
            if (this$buffer == null) {
                if (other$buffer != null) {
                    return false;
                }
            } else if (!this$buffer.equals(other$buffer)) {
                return false;
            }

            return true;
        }
    }

    public int hashCode() {
        // Combines the field hashes as 59 * (59 + h(type)) + h(buffer), using 43 for a null field.
        int PRIME = 59;
        int result = 1;
        Object $type = this.type();
        result = result * 59 + ($type == null ? 43 : $type.hashCode());
        Object $buffer = this.buffer();
        result = result * 59 + ($buffer == null ? 43 : $buffer.hashCode());
        return result;
    }

    public String toString() {
        return "RawPayload(type=" + this.type() + ", buffer=" + this.buffer() + ")";
    }
}
