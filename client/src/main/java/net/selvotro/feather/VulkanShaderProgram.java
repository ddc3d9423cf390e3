package net.selvotro.feather;

import static org.lwjgl.vulkan.VK10.VK_NULL_HANDLE;
import static org.lwjgl.vulkan.VK10.vkCreateShaderModule;
import static org.lwjgl.vulkan.VK10.vkDestroyShaderModule;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkShaderModuleCreateInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A linked Vulkan "shader program": one {@code VkShaderModule} per stage, built from the per-stage SPIR-V
 * binaries the {@link ShaderCompiler} produced, plus the reflected resource bindings.
 *
 * <p>GLSL → SPIR-V is done by the {@code ShaderCompiler}; this type only turns SPIR-V into the GPU
 * modules and stores the layout.
 */
public final class VulkanShaderProgram extends TextureSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(VulkanShaderProgram.class);

    /** Which SPIR-V reflector to use. Set false after SPIRV-Cross fails to load to stop retrying and warning. */
    private static boolean useSpirvCross = true;

    private final VkDevice device;
    /**
     * Indexed like stages. An entry becomes VK_NULL_HANDLE once its module is destroyed.
     */
    private final long[] shaderModules;
    private final ShaderStage[] stages;

    /** Combined image-sampler name → binding. */
    private final Map<String, Integer> samplerBindings;
    /** Uniform-buffer name → binding. */
    private final Map<String, Integer> uniformBufferBindings;
    /** Vertex-input name → location. */
    private final Map<String, Integer> vertexInputLocations;

    private final Switchable resourceCleaner;

    private VulkanShaderProgram(
            final VkDevice device,
            final ShaderProgramDesc desc,
            final long[] shaderModules,
            final ShaderStage[] stages,
            final Map<String, Integer> samplerBindings,
            final Map<String, Integer> uniformBufferBindings,
            final Map<String, Integer> vertexInputLocations
    ) {
        super(desc);
        this.device = device;
        this.shaderModules = shaderModules;
        this.stages = stages;
        this.samplerBindings = samplerBindings;
        this.uniformBufferBindings = uniformBufferBindings;
        this.vertexInputLocations = vertexInputLocations;
        // The action uses only the constructor's parameters, never this. Nulling each handle after
        // destroying it makes a second run harmless.
        this.resourceCleaner = ProfileService.createDefault().submit(() -> {
            for (int i = 0; i < shaderModules.length; i++) {
                if (shaderModules[i] != VK_NULL_HANDLE) {
                    vkDestroyShaderModule(device, shaderModules[i], null);
                    shaderModules[i] = VK_NULL_HANDLE;
                }
            }
        }, "Vulkan shader " + desc.getName());
    }

    /**
     * Compiles and reflects a GLSL {@link ShaderProgramDesc} into a Vulkan program.
     */
    @Deprecated
    public static VulkanShaderProgram create(
            final VkDevice device, final ShaderCompiler compiler, final ShaderProgramDesc desc
    ) {
        final List<ShaderSource> stages = desc.getStages();
        // A new long array is all VK_NULL_HANDLE, so the failure path can tell which stages got a
        // module.
        final long[] modules = new long[stages.size()];
        final ShaderStage[] stageList = new ShaderStage[stages.size()];
        final Map<String, Integer> samplerBindings = new LinkedHashMap<>();
        final Map<String, Integer> uniformBindings = new LinkedHashMap<>();
        final Map<String, Integer> vertexInputLocations = new LinkedHashMap<>();

        boolean success = false;
        try {
            for (int i = 0; i < stages.size(); i++) {
                final ShaderSource stage = stages.get(i);
                stageList[i] = stage.getStage();

                // The compiled SPIR-V is closed right after the module is created. Vulkan does not
                // keep pCode after vkCreateShaderModule.
                try (final ShaderCompiler.CompiledShader compiled = compiler.compile(
                        stage.getSource(), stage.getStage(), stage.getName(), desc.getDefines())) {
                    // Vertex inputs are only reflected for the vertex stage.
                    reflectSpirv(compiled.getSpirv(), samplerBindings, uniformBindings,
                            stage.getStage() == ShaderStage.VERTEX ? vertexInputLocations : null);
                    // Reflection runs first, so if it throws, this stage has no module to leak.
                    modules[i] = createShaderModule(device, compiled.getSpirv());
                }
            }
            // From here, all modules exist and the new program owns them.
            success = true;

            LOGGER.info("Reflected '{}': samplers={}, ubos={}, vertexInputs={}",
                    desc.getName(), samplerBindings, uniformBindings, vertexInputLocations);

            return new VulkanShaderProgram(device, desc, modules, stageList,
                    samplerBindings, uniformBindings, vertexInputLocations);
        } finally {
            // Destroys only the stages created before the failure; null entries are skipped.
            if (!success) {
                // Avoid leaking partially-created modules on failure.
                for (final long module : modules) {
                    if (module != VK_NULL_HANDLE) {
                        vkDestroyShaderModule(device, module, null);
                    }
                }
            }
        }
    }

    /** The module handle of the stage at the given index (order matches {@link #getStage(int)}). */
    public long getShaderModule(final int stageIndex) {
        return shaderModules[stageIndex];
    }

    public ShaderStage getStage(final int stageIndex) {
        return stages[stageIndex];
    }

    public int getStageCount() {
        return shaderModules.length;
    }

    /** Combined-image-sampler binding for the named sampler, or -1 if absent. */
    @Override
    public int getWidth(final String name) {
        final Integer b = samplerBindings.get(name);
        return b == null ? -1 : b;
    }

    /** Uniform-buffer binding for the named UBO, or -1 if absent. */
    @Override
    public int getHeight(final String name) {
        final Integer b = uniformBufferBindings.get(name);
        return b == null ? -1 : b;
    }

    public Map<String, Integer> getSamplerBindings() { return samplerBindings; }

    public Map<String, Integer> getUniformBufferBindings() { return uniformBufferBindings; }

    public Map<String, Integer> getVertexInputLocations() { return vertexInputLocations; }

    @Override
    public void close() {
        this.resourceCleaner.toggle();
    }

    @Override
    public boolean isLoaded() {
        // Loaded as long as the cleaner registered at construction is active.
        return this.resourceCleaner.isActive();
    }

    private static long createShaderModule(final VkDevice device, final ByteBuffer spirv) {
        try (final MemoryStack stack = MemoryStack.stackPush()) {
            // calloc zeroes the struct. pCode also sets codeSize from the buffer's remaining
            // bytes, so position and limit must frame exactly the SPIR-V.
            final VkShaderModuleCreateInfo ci = VkShaderModuleCreateInfo.calloc(stack)
                    .sType$Default()
                    .pCode(spirv);
            final LongBuffer pShaderModule = stack.mallocLong(1);
            // The handle is read only after checkResult has seen the result code.
            VulkanRhiDevice.checkResult(device,
                    vkCreateShaderModule(device, ci, null, pShaderModule), "vkCreateShaderModule");
            // The stack frame is released when the try block exits, so the handle is copied out
            // first.
            return pShaderModule.get(0);
        }
    }

    /**
     * Reflects the SPIR-V resource bindings into the sampler / UBO / vertex-input maps, preferring the
     * SPIRV-Cross reflector ({@link SpirvReflector}) and falling back to the pure-Java {@link SpirvReflector2} if
     * SPIRV-Cross is unavailable (a {@link LinkageError}). The chosen reflector
     * is remembered so we don't retry SPIRV-Cross (and re-log) for every remaining shader.
     */
    private static void reflectSpirv(
            final ByteBuffer spirv,
            final Map<String, Integer> samplerBindings,
            final Map<String, Integer> uniformBindings,
            final Map<String, Integer> vertexInputLocations
    ) {
        // The flag is static and never reset, so after one LinkageError every later shader uses
        // the Java reflector.
        if (useSpirvCross) {
            try {
                SpirvReflector.reflectSpirv(spirv, samplerBindings, uniformBindings, vertexInputLocations);
                return;
            } catch (final LinkageError e) {
                LOGGER.info("SPIRV-Cross unavailable ({}), reflecting SPIR-V in Java", e.toString());
                useSpirvCross = false;
            }
        }
        SpirvReflector2.reflect(spirv, samplerBindings, uniformBindings, vertexInputLocations);
    }
}
