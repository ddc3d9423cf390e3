// Stand-in for the game class net.minecraft.class_9799 (intermediary name), the byte buffer that buffer builders write
// vertices into: a plain placeholder with only the members the client code uses; no game logic.
// It holds native memory (field_52082, its address) and hands out room from its write offset on (field_52084), growing
// when a reservation does not fit (to twice its capacity, or what is needed, up to its most, field_61053); a result
// (class_9800) names a range of it.
package net.minecraft;

import java.nio.ByteBuffer;
import org.lwjgl.system.MemoryUtil;

public class class_9799 {
    public long field_52082;
    public long field_52084;
    public Object field_52085;
    private long field_52083;
    private final long field_61053 = Integer.MAX_VALUE;
    public class_9799() {}
    public class_9799(int a0) {
        this.field_52083 = a0;
        this.field_52082 = MemoryUtil.nmemAlloc(a0);
    }
    public void close() {
        MemoryUtil.nmemFree(field_52082);
        field_52082 = 0L;
    }
    // Reserves the given bytes at the write offset and returns their address.
    public long method_60808(long a0) {
        method_60810(field_52084 + a0);
        long address = field_52082 + field_52084;
        field_52084 += a0;
        return address;
    }
    private void method_60810(long requiredCapacity) {
        if (requiredCapacity > field_52083) {
            method_60812(Math.min(Math.max(field_52083 * 2, requiredCapacity), field_61053));
        }
    }
    private void method_60812(long newCapacity) {
        field_52082 = MemoryUtil.nmemRealloc(field_52082, newCapacity);
        field_52083 = newCapacity;
    }
    protected boolean method_60814(int a0) { return false; }
    public class class_9800 {
        public long field_52089;
        private int capacity;
        public class_9800() {}
        // A range of the outer buffer: its offset and its bytes.
        public class_9800(Object a0, long a1, int a2, int a3) { this(a1, a2, a3); }
        public class_9800(long a0, int a1, int a2) {
            this.field_52089 = a0;
            this.capacity = a1;
        }
        public void close() {}
        // The range's bytes, where the outer buffer now holds them.
        ByteBuffer bytes() { return MemoryUtil.memByteBuffer(class_9799.this.field_52082 + field_52089, capacity); }
    }
}
