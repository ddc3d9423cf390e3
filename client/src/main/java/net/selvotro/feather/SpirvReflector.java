/*
 * Parses a SPIR-V blob with SPIRV-Cross through LWJGL's spvc bindings and records, by name, the
 * binding numbers of sampled images and uniform buffers and, on request, the locations of stage
 * inputs. reflectSpirv creates a context, parses the blob, and builds a reflection-only compiler
 * and its resource set. It then hands those handles to collectBindings and collectVertexInputs,
 * which write into maps owned by the caller. All native objects belong to the one context, which
 * is destroyed in a finally block. checkResult turns any non-success result into a
 * RuntimeException that carries the context's last error text.
 */
package net.selvotro.feather;

import static org.lwjgl.util.spvc.Spvc.*;

import java.nio.ByteBuffer;
import java.util.Map;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.spvc.SpvcReflectedResource;

/**
 * SPIR-V shader reflection using SPIRV-Cross.
 */
final class SpirvReflector {

    /**
     * Not instantiable; the class is used only through its static methods.
     */
    private SpirvReflector() {
    }

    /**
     * Reflect a SPIR-V binary blob to extract binding/location metadata.
     *
     * @param spirv        raw SPIR-V shader bytecode
     * @param samplers     output map: sampler variable/type name → sampled image binding number
     * @param ubos         output map: uniform block variable/type name → buffer binding number
     * @param vertexInputs output map: vertex input variable name → attribute location, or null to skip
     */
    static void reflectSpirv(
        ByteBuffer spirv,
        Map<String, Integer> samplers,
        Map<String, Integer> ubos,
        Map<String, Integer> vertexInputs
    ) {
        // The stack frame holds the out-pointers for the native handles and is popped when this
        // try block ends.
        try (var stack = MemoryStack.stackPush()) {
            var ctxOut = stack.mallocPointer(1);
            // ctx is passed as 0 here because no context exists yet whose error string could be
            // read.
            checkResult(spvc_context_create(ctxOut), 0, "spvc_context_create");
            long ctx = ctxOut.get(0);

            try {
                var parsedOut = stack.mallocPointer(1);
                // The word count is the remaining bytes divided by 4, since SPIR-V is a stream of
                // 32-bit words; a 1026-byte buffer is parsed as 256 words and the 2 trailing bytes
                // are ignored. asIntBuffer starts at the buffer's current position and uses its
                // byte order, which must match the module's.
                checkResult(
                    spvc_context_parse_spirv(ctx, spirv.asIntBuffer(), spirv.remaining() / 4, parsedOut),
                    ctx, "spvc_context_parse_spirv"
                );
                long parsedIr = parsedOut.get(0);

                var compilerOut = stack.mallocPointer(1);
                // SPVC_BACKEND_NONE creates a compiler used only for reflection, and
                // TAKE_OWNERSHIP hands parsedIr to it, so parsedIr must not be used again.
                checkResult(
                    spvc_context_create_compiler(ctx, SPVC_BACKEND_NONE, parsedIr, SPVC_CAPTURE_MODE_TAKE_OWNERSHIP, compilerOut),
                    ctx, "spvc_context_create_compiler"
                );
                long compiler = compilerOut.get(0);

                var resourcesOut = stack.mallocPointer(1);
                checkResult(
                    spvc_compiler_create_shader_resources(compiler, resourcesOut),
                    ctx, "spvc_compiler_create_shader_resources"
                );
                long resources = resourcesOut.get(0);

                // Extract sampled images (binding number from decoration)
                collectBindings(compiler, resources, SPVC_RESOURCE_TYPE_SAMPLED_IMAGE, samplers, ctx);

                // Extract uniform buffers
                collectBindings(compiler, resources, SPVC_RESOURCE_TYPE_UNIFORM_BUFFER, ubos, ctx);

                // Extract vertex inputs (location decoration)
                if (vertexInputs != null) {
                    collectVertexInputs(compiler, resources, vertexInputs, ctx);
                }
            } finally {
                // Destroying the context frees the compiler and resource lists allocated from it,
                // so none of those handles may be used after this call. The maps hold only Java
                // strings and ints.
                spvc_context_destroy(ctx);
            }
        }
    }

    /**
     * Records each resource of the given type under both its variable name and its type name with
     * the same Binding number. For example, a block whose instance is globals and whose type is
     * Globals lands in out twice. An existing key, including one written by an earlier resource,
     * is overwritten.
     */
    private static void collectBindings(long compiler, long resources, int type, Map<String, Integer> out, long ctx) {
        try (var stack = MemoryStack.stackPush()) {
            var listOut = stack.mallocPointer(1);
            var countOut = stack.mallocPointer(1);
            checkResult(
                spvc_resources_get_resource_list_for_type(resources, type, listOut, countOut),
                ctx, "spvc_resources_get_resource_list_for_type"
            );
            long count = countOut.get(0);
            // An empty list returns early, before the native pointer is wrapped.
            if (count == 0) {
                return;
            }

            // Views the native array in place; count is narrowed to int for the buffer wrapper.
            var list = new SpvcReflectedResource.Buffer(listOut.get(0), (int) count);
            for (int i = 0; i < count; i++) {
                var r = list.get(i);
                // 33 = SPIR-V Binding decoration
                int binding = spvc_compiler_get_decoration(compiler, r.id(), 33);

                // Try both variable name and type name
                String varName = spvc_compiler_get_name(compiler, r.id());
                String typeName = spvc_compiler_get_name(compiler, r.base_type_id());

                if (varName != null && !varName.isEmpty()) {
                    out.put(varName, binding);
                }
                if (typeName != null && !typeName.isEmpty()) {
                    out.put(typeName, binding);
                }
                // Fallback: use the reflected resource name if both are empty
                if ((varName == null || varName.isEmpty()) && (typeName == null || typeName.isEmpty())) {
                    String name = r.nameString();
                    out.put(name, binding);
                }
            }
        }
    }

    /**
     * Collect vertex input locations (stage inputs with Location decoration).
     */
    private static void collectVertexInputs(long compiler, long resources, Map<String, Integer> out, long ctx) {
        try (var stack = MemoryStack.stackPush()) {
            var listOut = stack.mallocPointer(1);
            var countOut = stack.mallocPointer(1);
            checkResult(
                spvc_resources_get_resource_list_for_type(resources, SPVC_RESOURCE_TYPE_STAGE_INPUT, listOut, countOut),
                ctx, "spvc_resources_get_resource_list_for_type(STAGE_INPUT)"
            );
            long count = countOut.get(0);
            if (count == 0) {
                return;
            }

            var list = new SpvcReflectedResource.Buffer(listOut.get(0), (int) count);
            for (int i = 0; i < count; i++) {
                var r = list.get(i);
                // 30 = SPIR-V Location decoration
                int location = spvc_compiler_get_decoration(compiler, r.id(), 30);
                String varName = spvc_compiler_get_name(compiler, r.id());
                // Unlike collectBindings, there is no type-name or fallback entry, so an input
                // without a variable name is left out of the map.
                if (varName != null && !varName.isEmpty()) {
                    out.put(varName, location);
                }
            }
        }
    }

    private static void checkResult(int result, long ctx, String op) {
        if (result != SPVC_SUCCESS) {
            // The error string is read only when a context exists. For a failed
            // spvc_context_create the message carries just the operation and the numeric result.
            String err = ctx != 0 ? spvc_context_get_last_error_string(ctx) : null;
            throw new RuntimeException(op + " failed: result=" + result + (err != null ? ", error=" + err : ""));
        }
    }
}
