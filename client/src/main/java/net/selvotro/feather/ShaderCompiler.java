/*
 * Compiles GLSL source to SPIR-V for Vulkan using LWJGL's shaderc bindings. The constructor
 * creates one native compiler and one base options handle, and every compile shares them. A call
 * with defines clones the base options and releases the clone afterwards. precompileAll compiles a
 * program's stages on a separate compiler and stores the bytes in sourceCache, and a later compile
 * with the same key takes that entry instead of calling shaderc. Results are returned as
 * CompiledShader objects that own an off-heap copy of the SPIR-V; close() releases the native
 * handles.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.feather.rhi.environment.RhiEnvironment;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.shaderc.Shaderc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShaderCompiler implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger("VkShaderCompiler");

    /**
     * A value of 0 from shaderc means initialization failed, which the constructor turns into an
     * IllegalStateException.
     */
    private final long compilerHandle;

    private final long optionsHandle;

    /**
     * Holds precompiled SPIR-V keyed by cacheKey. compile removes an entry when it uses it, so
     * each entry serves a single call.
     */
    private final Map<String, byte[]> sourceCache = new ConcurrentHashMap<>();

    /**
     * Set by close(); compile checks it before doing any work.
     */
    private boolean closed;

    public ShaderCompiler() {
        long compiler = Shaderc.shaderc_compiler_initialize();
        if (compiler == 0L) {
            throw new IllegalStateException("shaderc_compiler_initialize returned NULL");
        }

        long options = Shaderc.shaderc_compile_options_initialize();
        if (options == 0L) {
            // The compiler is released before throwing, because a failed constructor leaves no
            // object whose close() could release it.
            Shaderc.shaderc_compiler_release(compiler);
            throw new IllegalStateException("shaderc_compile_options_initialize returned NULL");
        }

        // Profiling mode turns optimization off; otherwise the performance level is used.
        boolean debugInfo = RhiEnvironment.service.isProfiling();

        Shaderc.shaderc_compile_options_set_source_language(
                options, Shaderc.shaderc_source_language_glsl);
        Shaderc.shaderc_compile_options_set_target_env(
                options,
                Shaderc.shaderc_target_env_vulkan,
                Shaderc.shaderc_env_version_vulkan_1_2);
        Shaderc.shaderc_compile_options_set_target_spirv(
                options, Shaderc.shaderc_spirv_version_1_5);
        Shaderc.shaderc_compile_options_set_optimization_level(
                options,
                debugInfo
                        ? Shaderc.shaderc_optimization_level_zero
                        : Shaderc.shaderc_optimization_level_performance);

        Shaderc.shaderc_compile_options_set_generate_debug_info(options);

        // Warnings fail the compile, and uniforms get automatic locations and bindings, with
        // auto-bound uniform buffers numbered from 9.
        Shaderc.shaderc_compile_options_set_warnings_as_errors(options);
        Shaderc.shaderc_compile_options_set_auto_map_locations(options, true);
        Shaderc.shaderc_compile_options_set_auto_bind_uniforms(options, true);
        Shaderc.shaderc_compile_options_set_binding_base(
                options, Shaderc.shaderc_uniform_kind_buffer, 9);

        this.compilerHandle = compiler;
        this.optionsHandle = options;
    }

    public CompiledShader compile(
            String source,
            ShaderStage stage,
            String sourceName,
            @Nullable Map<String, String> defines) {
        checkNotClosed();

        // A cached entry is handed out as a new off-heap copy, so the returned shader can be freed
        // without touching the cache; remove also drops the heap array from the map.
        String cacheKey = cacheKey(source, stage, sourceName, defines);
        byte[] ready = this.sourceCache.remove(cacheKey);
        if (ready !=null){
            ByteBuffer copy = MemoryUtil.memAlloc(ready.length);
            copy.put(ready);
            copy.flip();

            return new CompiledShader(copy, sourceName, stage);
        }

        // Null or empty defines reuse the shared options. Otherwise a clone carries the macros,
        // and the outer finally releases it.
        long opts =
                defines == null || defines.isEmpty()
                        ? this.optionsHandle
                        : buildDefineOptions(defines);

        try {
            long result =
                    Shaderc.shaderc_compile_into_spv(
                            this.compilerHandle,
                            source,
                            toShadercStage(stage),
                            sourceName,
                            "main",
                            opts);

            // A null result handle is reported as a failure with no diagnostic text from shaderc.
            if (result == 0L) {
                throw new ShaderCompileException(
                        sourceName, stage, "shaderc_compile_into_spv returned NULL");
            }

            try {
                // A non-success status throws with shaderc's message, and the inner finally still
                // releases the result.
                int status = Shaderc.shaderc_result_get_compilation_status(result);
                if (status != Shaderc.shaderc_compilation_status_success) {
                    throw new ShaderCompileException(
                            sourceName, stage, "status=" + status + ": " + Shaderc.shaderc_result_get_error_message(result));
                }

                // A successful compile can still report warnings; their text comes from the same
                // error-message accessor.
                long warnings = Shaderc.shaderc_result_get_num_warnings(result);
                if (warnings > 0L) {
                    LOGGER.warn(
                            "Shader '{}' compiled with {} warning(s): {}",
                            sourceName,
                            warnings,
                            Shaderc.shaderc_result_get_error_message(result));
                }

                // shaderc_result_get_bytes returns a buffer that lives as long as the result
                // handle, so it is copied into our own off-heap allocation before the result
                // is released in the finally block below.
                ByteBuffer src = Shaderc.shaderc_result_get_bytes(result);
                ByteBuffer copy = MemoryUtil.memAlloc(src.remaining());
                copy.put(src);
                copy.flip();

                // The caller owns this buffer and has to close the CompiledShader to free it.
                return new CompiledShader(copy, sourceName, stage);
            } finally {
                Shaderc.shaderc_result_release(result);
            }
        } finally {
            if (opts != this.optionsHandle) {
                Shaderc.shaderc_compile_options_release(opts);
            }
        }
    }

    public void precompileAll(ShaderProgramDesc desc) {
        // A separate compiler is created and closed here, so this instance's handles stay unused.
        // Each stage is compiled with the program's shared defines.
        try (ShaderCompiler worker = new ShaderCompiler()) {
            for (ShaderSource source : desc.getStages()) {
                try (CompiledShader spirv =
                                worker.compile(
                                        source.getSource(),
                                        source.getStage(),
                                        source.getName(),
                                        desc.getDefines())) {
                    // The bytes are copied to a heap array through a duplicate, leaving the
                    // buffer's position untouched, before try-with-resources frees the native
                    // memory.
                    byte[] bytes = new byte[spirv.getSpirv().remaining()];
                    spirv.getSpirv().duplicate().get(bytes);
                    this.sourceCache.put(
                            cacheKey(
                                    source.getSource(),
                                    source.getStage(),
                                    source.getName(),
                                    desc.getDefines()),
                            bytes);
                }
            }
        }
    }

    /**
     * Builds the key from stage, name, defines and the full source. For example, stage VERTEX,
     * name a.vsh and null defines give VERTEX|a.vsh|{}| followed by the source. Defines are
     * written through the map's toString, so two maps with the same pairs in a different iteration
     * order produce different keys.
     */
    private static String cacheKey(
            String source,
            ShaderStage stage,
            String sourceName,
            @Nullable Map<String, String> defines) {
        return stage + "|" + sourceName + "|" + (defines == null ? "{}" : defines) + "|" + source;
    }

    private long buildDefineOptions(Map<String, String> defines) {
        // The base options are cloned so the shared handle never carries per-call macros. A null
        // macro value is passed as an empty string.
        long opts = Shaderc.shaderc_compile_options_clone(this.optionsHandle);
        for (Map.Entry<String, String> e : defines.entrySet()) {
            Shaderc.shaderc_compile_options_add_macro_definition(
                    opts, e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return opts;
    }

    private static int toShadercStage(ShaderStage stage) {
        // Only the vertex, fragment and compute stages are mapped; any other stage throws
        // IllegalArgumentException.
        return switch (stage) {
            case VERTEX -> Shaderc.shaderc_vertex_shader;
            case FRAGMENT -> Shaderc.shaderc_fragment_shader;
            case COMPUTE -> Shaderc.shaderc_compute_shader;
            default -> throw new IllegalArgumentException("Unhandled stage: " + stage);
        };
    }

    private void checkNotClosed() {
        if (this.closed) {
            throw new IllegalStateException("VkShaderCompiler is closed");
        }
    }

    @Override
    public void close() {
        // Repeat calls return early, so the native handles are released only once, options before
        // compiler.
        if (this.closed) {
            return;
        }

        Shaderc.shaderc_compile_options_release(this.optionsHandle);
        Shaderc.shaderc_compiler_release(this.compilerHandle);
        this.closed = true;
    }

    /**
     * A compiled SPIR-V blob held in a natively allocated copy of the shaderc result.
     */
    public static final class CompiledShader implements AutoCloseable {

        private final ByteBuffer spirv;

        private final String sourceName;

        private final ShaderStage stage;

        private boolean closed;

        CompiledShader(ByteBuffer spirv, String sourceName, ShaderStage stage) {
            this.spirv = spirv;
            this.sourceName = sourceName;
            this.stage = stage;
        }

        public ByteBuffer getSpirv() {
            return this.spirv;
        }

        public String getSourceName() {
            return this.sourceName;
        }

        public ShaderStage getStage() {
            return this.stage;
        }

        @Override
        public void close() {
            // Repeat calls return early, so the off-heap buffer is freed only once; getSpirv's
            // buffer must not be read after that.
            if (this.closed) {
                return;
            }
            MemoryUtil.memFree(this.spirv);
            this.closed = true;
        }
    }

    /**
     * Messages read like Shader 'a.vsh' (FRAGMENT): followed by the given detail.
     */
    public static final class ShaderCompileException extends RuntimeException {

        public ShaderCompileException(String sourceName, ShaderStage stage, String message) {
            super("Shader '" + sourceName + "' (" + stage + "): " + message);
        }
    }
}
