/*
 * Builds and owns one linked OpenGL program from a ShaderProgramDesc. create compiles each stage
 * with the description's defines injected after the #version line, links the program and deletes
 * the stage objects. It then gives each active sampler uniform that has a location its own texture
 * unit, and gives every uniform block a binding point equal to its index. The resulting name maps
 * answer getWidth and getHeight, and a Switchable from the default ProfileService holds the
 * program's deletion; close toggles that handle, and getProgramId checks it first.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.lwjgl.opengl.GL31C;
import org.lwjgl.system.MemoryStack;

public class ShaderProgram4 extends TextureSource {
    private final int programId;
    private final Switchable resource;
    private final Map<String, Integer> samplerBindings;
    private final Map<String, Integer> uniformBlockBindings;

    protected ShaderProgram4(
        ShaderProgramDesc desc,
        int programId,
        Switchable resourceReference,
        Map<String, Integer> samplerBindings,
        Map<String, Integer> uniformBufferBindings
    ) {
        super(desc);
        this.programId = programId;
        this.resource = resourceReference;
        this.samplerBindings = samplerBindings;
        this.uniformBlockBindings = uniformBufferBindings;
    }

    @Deprecated
    public static ShaderProgram4 create(ShaderProgramDesc desc) {
        List<ShaderSource> stages = desc.getStages();
        int programId = GL31C.glCreateProgram();
        IntList shaderIds = new IntArrayList(stages.size());
        boolean linked = false;
        // Any failure, including a stage rejected by getGlStage or a failed compile or link, lands
        // in the catch, which detaches and deletes the shaders compiled so far, deletes the
        // program and rethrows.
        try {
            for (ShaderSource src : stages) {
                // A shader that fails to compile is deleted inside compileShader and never added
                // to shaderIds, so the catch below does not touch it.
                int shader = compileShader(src, desc.getDefines(), desc.getName());
                shaderIds.add(shader);
                GL31C.glAttachShader(programId, shader);
            }

            GL31C.glLinkProgram(programId);
            if (GL31C.glGetProgrami(programId, GL31C.GL_LINK_STATUS) == 0) {
                String log = GL31C.glGetProgramInfoLog(programId);
                throw new ShaderLinkException(desc.getName(), log);
            }
        } catch (Throwable e) {
            for (int id : shaderIds) {
                GL31C.glDetachShader(programId, id);
                GL31C.glDeleteShader(id);
            }

            if (!linked) {
                GL31C.glDeleteProgram(programId);
            }

            throw e;
        }

        linked = true;
        // Once the program is linked it no longer needs the stage objects, so they are detached
        // and deleted here.
        for (int id : shaderIds) {
            GL31C.glDetachShader(programId, id);
            GL31C.glDeleteShader(id);
        }

        if (!linked) {
            GL31C.glDeleteProgram(programId);
        }

        Map<String, Integer> samplers = bindSamplers(programId);
        Map<String, Integer> ubos = bindUniformBlocks(programId);

        Switchable ref = ProfileService.createDefault().submit(() -> GL31C.glDeleteProgram(programId),
            String.format("FGlRhiShaderProgram{%s}", desc.getName()));
        return new ShaderProgram4(desc, programId, ref, samplers, ubos);
    }

    public int getProgramId() {
        // Throws once the handle reports inactive, instead of returning a stale id.
        if (resource.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed shader program: " + this);
        }

        return programId;
    }

    @Override
    public int getWidth(String name) {
        // Returns the texture unit chosen for the named sampler in bindSamplers, or -1 if that
        // name was not bound there.
        Integer b = samplerBindings.get(name);
        return b == null ? -1 : b;
    }

    @Override
    public int getHeight(String name) {
        // Returns the binding point given to the named uniform block in bindUniformBlocks, or -1
        // if the name is absent.
        Integer b = uniformBlockBindings.get(name);
        return b == null ? -1 : b;
    }

    @Override
    public void close() {
        resource.toggle();
    }

    @Override
    public boolean isLoaded() {
        return resource.isActive();
    }

    private static int compileShader(ShaderSource src, Map<String, String> defines, String programName) {
        int glType = getGlStage(src.getStage());
        int shaderId = GL31C.glCreateShader(glType);
        String source = injectDefines(src.getSource(), defines);
        GL31C.glShaderSource(shaderId, source);
        GL31C.glCompileShader(shaderId);
        if (GL31C.glGetShaderi(shaderId, GL31C.GL_COMPILE_STATUS) == 0) {
            String log = GL31C.glGetShaderInfoLog(shaderId);
            GL31C.glDeleteShader(shaderId);
            throw new ShaderCompileException(programName, src.getName(), src.getStage(), log);
        }

        return shaderId;
    }

    private static int getGlStage(ShaderStage stage) {
        return switch (stage) {
            case VERTEX -> GL31C.GL_VERTEX_SHADER;
            case FRAGMENT -> GL31C.GL_FRAGMENT_SHADER;
            default -> throw new UnsupportedOperationException("GL backend does not support stage " + stage);
        };
    }

    /**
     * Example: for a source starting with the line #version 150 and defines FOO mapped to empty
     * and N mapped to 4, the output keeps the version line, adds #define FOO and #define N 4 on
     * their own lines, then appends the rest of the source.
     */
    private static String injectDefines(String source, Map<String, String> defines) {
        // Nothing to inject: return the source unchanged
        if (defines.isEmpty()) {
            return source;
        }

        // Place after #version line
        int versionEnd = findVersionLineEnd(source);
        // The capacity reserves 32 characters per define only as a size hint; longer entries just
        // make the builder grow.
        StringBuilder sb = new StringBuilder(source.length() + defines.size() * 32);
        sb.append(source, 0, versionEnd);

        // Inject defines
        for (Map.Entry<String, String> e : defines.entrySet()) {
            sb.append("#define ").append(e.getKey());
            if (!e.getValue().isEmpty()) {
                sb.append(' ').append(e.getValue());
            }

            sb.append('\n');
        }

        // Add rest of the source
        sb.append(source, versionEnd, source.length());
        return sb.toString();
    }

    private static int findVersionLineEnd(String source) {
        // Returns the index just past the newline of the first #version line. With no #version it
        // returns 0, so defines go first; if that line has no newline it returns the source
        // length.
        int v = source.indexOf("#version");
        if (v < 0) {
            return 0;
        }

        int nl = source.indexOf('\n', v);
        return nl < 0 ? source.length() : nl + 1;
    }

    private static Map<String, Integer> bindSamplers(int programId) {
        Map<String, Integer> out = new LinkedHashMap<>();
        int count = GL31C.glGetProgrami(programId, GL31C.GL_ACTIVE_UNIFORMS);
        if (count == 0) {
            return out;
        }

        // The current program is read first and passed back to setLineWidth in the finally block,
        // so the state set on the next line is restored even if a GL query throws.
        int prev = GL31C.glGetInteger(GL31C.GL_CURRENT_PROGRAM);
        RhiGlStateManager.instance.setLineWidth(programId);

        // Units are assigned in active-uniform order, skipping non-samplers and names without a
        // location; e.g. uniforms ProjMat, Sampler0 and Sampler1 put Sampler0 on unit 0 and
        // Sampler1 on unit 1.
        int nextUnit = 0;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer size = stack.mallocInt(1);
            IntBuffer type = stack.mallocInt(1);
            for (int i = 0; i < count; i++) {
                String name = GL31C.glGetActiveUniform(programId, i, size, type);
                if (!isSamplerType(type.get(0))) {
                    continue;
                }

                int location = GL31C.glGetUniformLocation(programId, name);
                if (location < 0) {
                    continue;
                }

                GL31C.glUniform1i(location, nextUnit);
                out.put(name, nextUnit);
                nextUnit++;
            }
        } finally {
            RhiGlStateManager.instance.setLineWidth(prev);
        }

        return out;
    }

    private static Map<String, Integer> bindUniformBlocks(int programId) {
        Map<String, Integer> out = new LinkedHashMap<>();
        int count = GL31C.glGetProgrami(programId, GL31C.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int i = 0; i < count; i++) {
            String name = GL31C.glGetActiveUniformBlockName(programId, i);
            // Each block's binding point is its own index, so block 0 binds to 0 and block 1 binds
            // to 1.
            GL31C.glUniformBlockBinding(programId, i, i);
            out.put(name, i);
        }

        return out;
    }

    public static boolean isSamplerType(int glType) {
        return switch (glType) {
            case GL31C.GL_SAMPLER_1D,
                 GL31C.GL_SAMPLER_2D,
                 GL31C.GL_SAMPLER_3D,
                 GL31C.GL_SAMPLER_CUBE,
                 GL31C.GL_SAMPLER_1D_SHADOW,
                 GL31C.GL_SAMPLER_2D_SHADOW,
                 GL31C.GL_SAMPLER_2D_RECT,
                 36289,
                 36293 -> true;
            default -> false;
        };
    }

    /**
     * The message carries the program name, the stage name and kind, and the GL info log.
     */
    public static final class ShaderCompileException extends RuntimeException {
        public ShaderCompileException(String programName, String stageName, ShaderStage stage, String log) {
            super(String.format("Shader '%s' stage '%s' (%s) failed to compile:\n%s",
                programName,
                stageName,
                stage,
                log));
        }
    }

    public static final class ShaderLinkException extends RuntimeException {
        public ShaderLinkException(String programName, String log) {
            super(String.format("Shader program '%s' failed to link:\n%s", programName, log));
        }
    }
}
