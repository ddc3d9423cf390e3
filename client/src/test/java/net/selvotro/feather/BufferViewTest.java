package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * A view of a staging buffer from the headless device, mapped, written, flushed and unmapped as a
 * caller uploading through it does.
 */
class BufferViewTest {

    @Test
    void flushingAWrittenViewKeepsItsBufferMapped() {
        GpuBuffer2 buffer = new GpuDeviceImpl(RenderBackend2.OPENGL)
                .createBuffer("test", BufferDesc.createStagingBuffer(64).build());
        BufferView view = buffer.slice(16, 32);

        ByteBuffer mapped = view.mapRange(EnumSet.of(BufferMapFlags.WRITE, BufferMapFlags.FLUSH_EXPLICIT));
        mapped.put(0, (byte) 7);
        view.flush();

        assertTrue(buffer.isMapped());
        assertTrue(view.isAlive());
        assertEquals(7, mapped.get(0));
    }

    @Test
    void unmappingAViewUnmapsItsBuffer() {
        GpuBuffer2 buffer = new GpuDeviceImpl(RenderBackend2.OPENGL)
                .createBuffer("test", BufferDesc.createStagingBuffer(64).build());
        BufferView view = buffer.slice(16, 32);

        view.mapRange(EnumSet.of(BufferMapFlags.WRITE)).put(0, (byte) 7);
        view.unmap();

        assertFalse(buffer.isMapped());
    }
}
