/*
 * Keeps a copy, in static fields, of the bound vertex array object and of the buffer object bound
 * to each tracked target, so readers can skip querying GL. The onExternal methods receive the
 * arguments of bind and delete calls made elsewhere, and they update the copy only while
 * FGlStateShadow.useShadow() is true. The getters return the copy only while
 * FGlStateShadow.useShadowForRead() is true and query GL otherwise. The element binding belongs to
 * the bound VAO, so a map from VAO name to element buffer is reloaded whenever the VAO changes.
 * validate compares the copy with live GL state and adopts the live value wherever
 * GlStateShadowValidator.reportLongMismatch returns true.
 */
package net.selvotro.feather;

import static org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL15.GL_ELEMENT_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL21.GL_PIXEL_PACK_BUFFER;
import static org.lwjgl.opengl.GL31.GL_COPY_READ_BUFFER;
import static org.lwjgl.opengl.GL31.GL_COPY_WRITE_BUFFER;
import static org.lwjgl.opengl.GL31.GL_UNIFORM_BUFFER;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import net.selvotro.feather.renderer.opengl.shadow.FGlStateShadow;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;

public final class GlBufferShadow {

    /**
     * Name of the bound VAO as last reported; 0 is the default vertex array.
     */
    private static int boundVao;

    // The element buffer is the only per-VAO buffer binding.
    private static final Int2IntOpenHashMap vaoElementBuffers = new Int2IntOpenHashMap();

    // VAOs whose element buffer could not be observed after an external delete.
    private static final IntOpenHashSet deferredVaos = new IntOpenHashSet();

    /**
     * Global bindings per target. elementArrayBuffer mirrors the entry for boundVao in
     * vaoElementBuffers.
     */
    private static int pixelPackBuffer;
    private static int arrayBuffer;
    private static int elementArrayBuffer;
    private static int uniformBuffer;
    private static int copyReadBuffer;
    private static int copyWriteBuffer;
    private static int drawIndirectBuffer;
    private static int shaderStorageBuffer;

    /**
     * Counts calls to onExternalDeleteBuffers, not buffer names: deleting three buffers in one
     * call adds 1.
     */
    private static int deletionCount;

    private GlBufferShadow() {
    }

    static void validate(final String site) {
        // The VAO is checked before trackedTargets, whose first entry is the element target. A
        // corrected element buffer is therefore recorded against the corrected boundVao.
        final int actualVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        if (GlStateShadowValidator.reportLongMismatch(site, "vertexArray", boundVao, actualVao)) {
            boundVao = actualVao;
        }
        for (final int target : trackedTargets) {
            checkBuffer(site, target);
        }
        final GLCapabilities capabilities = GL.getCapabilities();
        // Querying the draw-indirect or shader-storage binding on a context that lacks them raises
        // a GL error. Those two targets are therefore checked only when the GL version or the
        // extension is present.
        if (capabilities.OpenGL40 || capabilities.GL_ARB_draw_indirect) {
            checkBuffer(site, GL40.GL_DRAW_INDIRECT_BUFFER);
        }
        if (capabilities.OpenGL43 || capabilities.GL_ARB_shader_storage_buffer_object) {
            checkBuffer(site, GL43.GL_SHADER_STORAGE_BUFFER);
        }
    }

    private static void checkBuffer(final String site, final int target) {
        // GlEnums.bufferTargetToGl supplies the enum queried for the target's binding. On a
        // reported mismatch, the live name goes through onExternalBindBuffer, which also updates
        // the VAO map for the element target.
        final int actual = GL11.glGetInteger(GlEnums.bufferTargetToGl(target));
        final String field = "buffer[0x" + Integer.toHexString(target) + "]";
        if (GlStateShadowValidator.reportLongMismatch(site, field, getShadowBufferBinding(target), actual)) {
            onExternalBindBuffer(target, actual);
        }
    }

    private static final int[] trackedTargets = {
        GL_ELEMENT_ARRAY_BUFFER,
        GL_PIXEL_PACK_BUFFER,
        GL_ARRAY_BUFFER,
        GL_UNIFORM_BUFFER,
        GL_COPY_READ_BUFFER,
        GL_COPY_WRITE_BUFFER
    };

    public static int getBufferDeletions() {
        return deletionCount;
    }

    public static int getShadowVao() {
        return FGlStateShadow.useShadowForRead() ? boundVao : GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
    }

    public static int getShadowBufferBinding(final int target) {
        if (!FGlStateShadow.useShadowForRead()) {
            return GL11.glGetInteger(GlEnums.bufferTargetToGl(target));
        }
        return switch (target) {
            case GL_ELEMENT_ARRAY_BUFFER -> elementArrayBuffer;
            case GL_PIXEL_PACK_BUFFER -> pixelPackBuffer;
            case GL_ARRAY_BUFFER -> arrayBuffer;
            case GL_UNIFORM_BUFFER -> uniformBuffer;
            case GL_COPY_READ_BUFFER -> copyReadBuffer;
            case GL_COPY_WRITE_BUFFER -> copyWriteBuffer;
            case GL40.GL_DRAW_INDIRECT_BUFFER -> drawIndirectBuffer;
            case GL43.GL_SHADER_STORAGE_BUFFER -> shaderStorageBuffer;
            // Targets without a field are always read from GL, even while shadow reads are on.
            default -> GL11.glGetInteger(GlEnums.bufferTargetToGl(target));
        };
    }

    public static void onExternalBindBuffer(final int target, final int buffer) {
        if (!FGlStateShadow.useShadow()) {
            return;
        }
        switch (target) {
            case GL_ELEMENT_ARRAY_BUFFER -> {
                elementArrayBuffer = buffer;
                // Binding an element buffer also changes what the bound VAO holds. It is therefore
                // recorded for boundVao, including VAO 0, and that VAO leaves deferredVaos.
                recordElementBuffer(boundVao, buffer);
            }
            case GL_PIXEL_PACK_BUFFER -> pixelPackBuffer = buffer;
            case GL_ARRAY_BUFFER -> arrayBuffer = buffer;
            case GL_UNIFORM_BUFFER -> uniformBuffer = buffer;
            case GL_COPY_READ_BUFFER -> copyReadBuffer = buffer;
            case GL_COPY_WRITE_BUFFER -> copyWriteBuffer = buffer;
            case GL40.GL_DRAW_INDIRECT_BUFFER -> drawIndirectBuffer = buffer;
            case GL43.GL_SHADER_STORAGE_BUFFER -> shaderStorageBuffer = buffer;
            default -> {
            }
        }
    }

    public static void onExternalBindVertexArray(final int vao) {
        if (!FGlStateShadow.useShadow()) {
            return;
        }
        restoreVao(vao);
    }

    private static void restoreVao(final int vao) {
        boundVao = vao;
        // Int2IntOpenHashMap returns its default of 0 for a VAO with no entry, so an unseen VAO is
        // taken to have no element buffer.
        elementArrayBuffer = vaoElementBuffers.get(vao);
    }

    public static void onExternalVertexArrayElementBuffer(final int vao, final int buffer) {
        if (!FGlStateShadow.useShadow()) {
            return;
        }
        recordElementBuffer(vao, buffer);
        // This path sets a VAO's element buffer without binding that VAO. The global element
        // binding therefore changes only when that VAO is the bound one.
        if (vao == boundVao) {
            elementArrayBuffer = buffer;
        }
    }

    private static void recordElementBuffer(final int vao, final int buffer) {
        vaoElementBuffers.put(vao, buffer);
        deferredVaos.remove(vao);
    }

    public static void onExternalDeleteBuffers(final int count, final long pointer) {
        if (!FGlStateShadow.useShadow()) {
            return;
        }
        ++deletionCount;

        for (int i = 0; i < count; ++i) {
            // Names are read as consecutive 4-byte ints from native memory at pointer; with count
            // 2 they sit at pointer and at pointer + 4.
            final int buffer = MemoryUtil.memGetInt(pointer + i * 4L);
            if (buffer == 0) {
                continue;
            }
            // Each global binding equal to the deleted name drops to 0. The element binding is
            // handled through the VAO entries below.
            if (pixelPackBuffer == buffer) {
                pixelPackBuffer = 0;
            }
            if (arrayBuffer == buffer) {
                arrayBuffer = 0;
            }
            if (uniformBuffer == buffer) {
                uniformBuffer = 0;
            }
            if (copyReadBuffer == buffer) {
                copyReadBuffer = 0;
            }
            if (copyWriteBuffer == buffer) {
                copyWriteBuffer = 0;
            }
            if (drawIndirectBuffer == buffer) {
                drawIndirectBuffer = 0;
            }
            if (shaderStorageBuffer == buffer) {
                shaderStorageBuffer = 0;
            }
            // Each VAO whose entry equals the deleted name is visited. For the bound VAO, the
            // entry and elementArrayBuffer become 0, or the value queried from GL if that VAO was
            // already deferred; a 0 result drops it from deferredVaos. Any other VAO keeps its
            // entry and is marked deferred, because its live binding is not observed here.
            for (final Int2IntMap.Entry entry : vaoElementBuffers.int2IntEntrySet()) {
                final int vao = entry.getIntKey();
                if (entry.getIntValue() != buffer) {
                    continue;
                }
                if (vao == boundVao) {
                    elementArrayBuffer = deferredVaos.contains(vao) ? GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING) : 0;
                    entry.setValue(elementArrayBuffer);
                    if (elementArrayBuffer == 0) {
                        deferredVaos.remove(vao);
                    }
                } else {
                    deferredVaos.add(vao);
                }
            }
        }
    }

    public static void onExternalDeleteVertexArrays(final int count, final long pointer) {
        if (!FGlStateShadow.useShadow()) {
            return;
        }

        for (int i = 0; i < count; ++i) {
            final int vao = MemoryUtil.memGetInt(pointer + i * 4L);
            // Name 0 is skipped, so VAO 0's recorded element buffer is never removed here.
            if (vao == 0) {
                continue;
            }
            vaoElementBuffers.remove(vao);
            deferredVaos.remove(vao);
            if (boundVao == vao) {
                // When the bound VAO is deleted, the copy falls back to VAO 0 and reloads the
                // element buffer recorded for VAO 0.
                restoreVao(0);
            }
        }
    }
}
