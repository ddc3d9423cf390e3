/*
 * Compiles GLSL shaders and links them into GL programs keyed by ShaderProgramKey, and caches
 * both. getProgram returns a cached program or builds one: acquireShader reuses a compiled shader
 * or compiles it from preprocessed source, and the program is then attached, given attribute
 * locations, linked and checked against its layout. Compiled shaders are reference-counted by
 * location, so programs that share a vertex or fragment source share one GL shader, and
 * destroyProgram releases one reference for each. In development mode a keybind calls reload,
 * which recompiles every shader in place and relinks every program while keeping the program
 * handles.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.selvotro.feather.Diagnostics.FeatherException;
import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL43;

@Singleton
public class ShaderManager implements LocalService {
    /**
     * Fixed attribute slots used only when OptifineCompat.isOptifinePresent() is true; no name
     * maps to slot 3, and a name missing from the map gets fastutil's default return value, 0.
     */
    public static final Object2IntMap<String> ATTRIBUTE_LOCATIONS = ObjectUtils.tap(new Object2IntArrayMap<>(), map -> {
        map.put("Position", 0);
        map.put("Color", 1);
        map.put("UV0", 2);
        map.put("UV2", 4);
        map.put("Normal", 5);
    });

    private final NotificationSink errorReporter;
    private final ShaderSourceCache sourceLoader;
    private final ShaderLayoutManager layoutResolver;

    /**
     * A map of all currently compiled shaders.
     * This map is used for shader re-use.
     */
    private final Map<class_2960, CompiledShaderEntry> compiledShaders;

    /**
     * A map of all programs created, every shader program is listed in this map.
     */
    private final Map<ShaderProgramKey, ShaderProgram> programs;
    /**
     * Built on the same source loader, so reload clears both caches before recompiling.
     */
    private final ShaderPreprocessor preprocessor;

    @Inject
    public ShaderManager(ShaderSourceCache sourceLoader, ShaderLayoutManager layoutResolver, KeybindHandler keybind, NotificationSink errorReporter) {
        this.errorReporter = errorReporter;
        this.sourceLoader = sourceLoader;
        this.layoutResolver = layoutResolver;

        // Array maps look keys up linearly, which suits the small number of shaders and programs
        // held here.
        this.compiledShaders = new Object2ObjectArrayMap<>();
        this.programs = new Object2ObjectArrayMap<>();
        this.preprocessor = new ShaderPreprocessor(sourceLoader);

        // The reload keybind is only registered in development mode; the key codes are passed
        // through as given.
        if (!Feather.isDevelopmentMode()) {
            return;
        }

        var shaderReloadKeybind = KeyCombination.ofKeys(16, 82);
        keybind.addKeybind(() -> shaderReloadKeybind, this::reload);
    }

    /**
     * A hit returns the cached program without touching any reference count; a miss builds, links
     * and caches a new one.
     */
    public ShaderProgram getProgram(ShaderProgramKey shaderProgramKey) {
        final var program = programs.get(shaderProgramKey);
        if (program != null) {
            return program;
        }

        return createProgram(shaderProgramKey);
    }

    /**
     * Makes sure the given shader is available in memory.
     *
     * @param shaderProgramKey The shader to ensure existence of
     */
    @Deprecated
    public void ensureProgram(ShaderProgramKey shaderProgramKey) {
        getProgram(shaderProgramKey);
    }

    /**
     * Releases the given shader from memory.
     *
     * @param shaderProgramKey The shader to release from memory
     */
    @Deprecated
    public void releaseProgram(ShaderProgramKey shaderProgramKey) {
        // An unknown key is ignored; otherwise the program is removed and one reference to each of
        // its two shaders is dropped.
        ShaderProgram sp = programs.get(shaderProgramKey);
        if (sp == null)
            return;
        destroyProgram(sp);
    }

    /**
     * Checks if the specified program exists in memory.
     *
     * @return `true` if the given program exists in memory
     */
    public boolean hasProgram(ShaderProgramKey shaderProgramKey) {
        return programs.containsKey(shaderProgramKey);
    }

    /**
     * Reloads all currently loaded shaders: clears the source caches, recompiles every shader
     * and relinks every program.
     */
    public void reload() {
        // The caches are cleared first so that the recompiles read fresh source instead of cached
        // text.
        sourceLoader.clearCache();
        preprocessor.clearCache();

        // Every program drops its shaders before any shader object is replaced, so no program
        // still holds a handle that is about to be deleted.
        for(ShaderProgram p : programs.values()) {
            detachShaders(p);
        }

        for(CompiledShaderEntry s : compiledShaders.values()) {
            try {
                // compileShader rethrows these without declaring them
                if (false) {
                    throw (IOException) null;
                }
                if (false) {
                    throw (ShaderCompileException) null;
                }
                final var old = s.shader;
                // compileShader registers a new entry with refCount 1 under this location, so the
                // next put restores the original entry and keeps its count; only then is the old
                // GL shader deleted.
                s.shader = compileShader(old.getLocation());
                compiledShaders.put(old.getLocation(), s);
                GL20.glDeleteShader(old.getGlId());
            } catch (IOException | ShaderCompileException e) {
                // On failure the entry keeps its old shader, which the loop below reattaches, and
                // the program goes on using the previous code.
                errorReporter.show(new Notification("Shader recompilation error", e.getMessage()));
                e.printStackTrace();
            }
        }

        // Reattaching also relinks, and locations can change after a relink, so each program
        // queries its uniforms and blocks again.
        for(ShaderProgram p : programs.values()) {
            attachShaders(p);
            p.refreshUniforms();
        }
    }

    /**
     * Each shader is acquired once, which either raises its count or compiles it with count 1.
     * Attribute locations are bound before linking because GL applies them at the next link. After
     * linking, the layout is looked up and, in development mode, checked.
     */
    private ShaderProgram createProgram(ShaderProgramKey shaderProgramKey) {
        final var vertex = acquireShader(shaderProgramKey.getVertexShader());
        final var fragment = acquireShader(shaderProgramKey.getFragmentShader());

        final var glProgram = GL20.glCreateProgram();
        GL20.glAttachShader(glProgram, vertex.getGlId());
        GL20.glAttachShader(glProgram, fragment.getGlId());

        bindAttributes(glProgram, shaderProgramKey.getVertexFormat());

        GL20.glLinkProgram(glProgram);

        final var layout = layoutResolver.getLayout(shaderProgramKey);
        checkLayout(shaderProgramKey, layout);

        final var program = new ShaderProgram(shaderProgramKey, layout, glProgram);
        // In debug mode the program gets a label made from its vertex and fragment locations.
        if (Feather.isDebugEnabled()) {
            DebugMarkers.setObjectLabel(GL43.GL_PROGRAM, glProgram, "FShaderProgram: " + shaderProgramKey.getVertexShader() + " " + shaderProgramKey.getFragmentShader());
        }
        programs.put(shaderProgramKey, program);
        return program;
    }

    /**
     * A validation method only active in development mode.
     * It checks that the shader layout has not changed since the program was created.
     *
     * @param shaderProgramKey The shader to check
     * @param oldLayout The layout loaded at creation
     */
    private void checkLayout(ShaderProgramKey shaderProgramKey, ShaderProgramLayout oldLayout) {
        // Only in development mode: rebuilds the layout from current source and throws
        // FeatherException when it no longer equals the one the program was created with.
        if (!Feather.isDevelopmentMode())
            return;

        ShaderProgramLayout newLayout;
        try {
            // createLayout rethrows this without declaring it
            if (false) {
                throw (ShaderCompileException2) null;
            }
            newLayout = layoutResolver.createLayout(shaderProgramKey.getFragmentShader(), shaderProgramKey.getVertexShader());
        } catch (ShaderCompileException2 e) {
            // Wrapped unchecked so that createProgram and its callers declare nothing.
            throw new RuntimeException(e);
        }

        if (!newLayout.equals(oldLayout))
            throw new FeatherException("FShaderManager", "Detected a layout change in {}. " +
                    "\nYou are not allowed to modify shader's layout." +
                    "\nInitial layout: {}" +
                    "\nNew layout: {}",
                    shaderProgramKey, oldLayout, newLayout);
    }

    /**
     * The map entry is removed first. Each shader then drops one reference and is deleted only
     * when its count reaches zero, so a shader shared by two programs survives the first removal.
     */
    private void destroyProgram(ShaderProgram shaderProgram) {
        programs.remove(shaderProgram.getKey());
        releaseShader(shaderProgram.getVertexLocation());
        releaseShader(shaderProgram.getFragmentLocation());
        GL20.glDeleteProgram(shaderProgram.getGlProgram());
    }


    /**
     * A live program holds references on both shaders, so both entries exist here; a missing one
     * would make the lookups return null.
     */
    private void detachShaders(ShaderProgram shaderProgram) {
        final var f = compiledShaders.get(shaderProgram.getFragmentLocation());
        final var v = compiledShaders.get(shaderProgram.getVertexLocation());
        GL20.glDetachShader(shaderProgram.getGlProgram(), f.shader.getGlId());
        GL20.glDetachShader(shaderProgram.getGlProgram(), v.shader.getGlId());
    }

    private void attachShaders(ShaderProgram shaderProgram) {
        final var f = compiledShaders.get(shaderProgram.getFragmentLocation());
        final var v = compiledShaders.get(shaderProgram.getVertexLocation());
        GL20.glAttachShader(shaderProgram.getGlProgram(), f.shader.getGlId());
        GL20.glAttachShader(shaderProgram.getGlProgram(), v.shader.getGlId());
        // Relinking is needed because attaching alone does not make the new shader code take
        // effect.
        GL20.glLinkProgram(shaderProgram.getGlProgram());
    }

    /**
     * Example: two programs share one vertex shader, so its entry reaches refCount 2; destroying
     * one program leaves 1 and the GL shader stays alive.
     */
    private CompiledShader acquireShader(class_2960 location) {
        final var c = compiledShaders.get(location);
        if (c != null) {
            c.refCount++;
            return c.shader;
        }

        return compileShader(location);
    }

    /**
     * The shader type comes from the file suffix, and the source comes from the preprocessor. A
     * failed compile reads the info log, deletes the handle and throws with the log and the full
     * source. Preprocessor and lexer errors are rethrown as ShaderCompileException. The outer
     * catch rethrows anything unchanged through sneakyThrow, so checked exceptions leave
     * undeclared.
     */
    private CompiledShader compileShader(class_2960 location) {
        try {
            final var shaderType = ShaderType2.deduceType(location);

            try {
                var src = preprocessor.getShader(location).source;
                final var handle = GL20.glCreateShader(shaderType.glType);

                GL20.glShaderSource(handle, src);
                GL20.glCompileShader(handle);

                if (GL20.glGetShaderi(handle, GL20.GL_COMPILE_STATUS) == 0) {
                    var logSize = GL20.glGetShaderi(handle, GL20.GL_INFO_LOG_LENGTH);
                    String log = GL20.glGetShaderInfoLog(handle, logSize);
                    GL20.glDeleteShader(handle);
                    throw new ShaderCompileException(location.toString(), log + "\nShader source:\n" + src);
                }

                if (Feather.isDebugEnabled()) {
                    DebugMarkers.setObjectLabel(GL43.GL_SHADER, handle, "FShader: " + location);
                }

                var shader = new CompiledShader(location, handle);
                // Registers with refCount 1; acquireShader relies on this when it compiles on a
                // cache miss.
                compiledShaders.put(location, new CompiledShaderEntry(shader));

                return shader;
            } catch (ShaderCompileException2 | LexerException e) {
                throw new ShaderCompileException(location.toString(), e.getMessage());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Releasing a location with no entry throws. At zero references the GL shader is deleted and
     * the entry removed, so a later acquire compiles it again.
     */
    private void releaseShader(class_2960 location) {
        CompiledShaderEntry shader = compiledShaders.get(location);
        if (shader == null) {
            throw new FeatherException("FShaderManager", "Trying to release unloaded shader?");
        }

        shader.refCount--;
        if (shader.refCount != 0)
            return;

        GL20.glDeleteShader(shader.shader.getGlId());
        compiledShaders.remove(location);
    }

    /**
     * Without OptifineCompat each attribute gets its index in the format's name list, for example
     * Position, Color, UV0 become 0, 1, 2; with it, the fixed table is used.
     */
    private void bindAttributes(int glProgram, @NotNull VertexFormat format) {
        final var attribNames = format.getElementAttributeNames();

        if (OptifineCompat.isOptifinePresent()) {
            bindAttributeList(glProgram, attribNames);
            return;
        }

        for (int i = 0; i < attribNames.size(); i++) {
            GlStateManager._glBindAttribLocation(glProgram, i, attribNames.get(i));
        }
    }

    private void bindAttributeList(int glProgram, List<String> attribNames) {
        for (var attrib : attribNames) {
            GlStateManager._glBindAttribLocation(glProgram, ATTRIBUTE_LOCATIONS.getInt(attrib), attrib);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Mutable so that reload can swap in a recompiled shader while keeping the reference count.
     */
    static class CompiledShaderEntry {
        protected int refCount;
        protected CompiledShader shader;

        public CompiledShaderEntry(CompiledShader shader) {
            this.shader = shader;
            this.refCount = 1;
        }
    }

    enum ShaderType2 {
        VERTEX(GL20.GL_VERTEX_SHADER),
        FRAGMENT(GL20.GL_FRAGMENT_SHADER),
        ;

        final int glType;

        ShaderType2(int glType) {
            this.glType = glType;
        }

        /**
         * Locations whose method_12832 path ends in .fsh are fragment shaders and .vsh are vertex
         * shaders; anything else throws IllegalArgumentException.
         */
        public static ShaderType2 deduceType(class_2960 location) {
            if (location.method_12832().endsWith(".fsh"))
                return FRAGMENT;

            if (location.method_12832().endsWith(".vsh"))
                return VERTEX;

            throw new IllegalArgumentException("Unknown shader type: " + location);
        }
    }
}
