/*
 * Compiles, caches and reloads shader programs for the OpenGL and Vulkan backends. On OpenGL,
 * getProgram builds a program by acquiring a vertex and a fragment shader from a reference-counted
 * cache keyed by location, stage and defines. It then binds attribute locations, links, and stores
 * the result. getBuiltProgram wraps such programs, or Vulkan programs built from preprocessed
 * sources, into TextureSource objects. reloadAll clears content caches, closes built programs,
 * recompiles every cached shader in place, relinks each program and then runs the reload
 * listeners. preprocessAsync runs preprocessing ahead of time on the task scheduler.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ShaderManager implements Marker4 {
    private static final FeatherAssert shaderLog = Assertions.forName("FShaderManager");

    /**
     * Fixed attribute locations used only when OptiFine is detected; a name not listed here
     * resolves to the map's default return value, which for a fastutil map is 0 unless changed.
     */
    public static final Object2IntMap<String> attributeLocations = FunctionUtils.applyConsumer(new Object2IntArrayMap<>(), map -> {
        map.put("Position", 0);
        map.put("Color", 1);
        map.put("UV0", 2);
        map.put("UV2", 4);
        map.put("Normal", 5);
    });

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FShaderManager");

    private final NotificationManager notifications;

    private final TaskScheduler scheduler;
    private final ShaderContentLoader contentManager;
    private final LayoutManager layoutManager;
    /**
     * One entry per compiled stage; the ShaderRef count tracks unreleased acquires, and the entry
     * is removed when it reaches zero.
     */
    private final Map<CacheKey, ShaderRef> shaderCache;
    /**
     * Holds only linked OpenGL programs; the Vulkan path never stores into it.
     */
    private final Map<ShaderProgramKey, ShaderProgram3> programs;
    /**
     * Backend-specific wrappers, closed and dropped by reloadAll and disposeProgram.
     */
    private final Map<ShaderProgramKey, TextureSource> builtPrograms;
    private final List<Runnable> reloadListeners;
    private final GlslPreprocessor preprocessor;

    /**
     * Created on first use by getVulkanCache.
     */
    @Nullable private ShaderCompiler vulkanCache;

    @Inject
    public ShaderManager(ShaderContentLoader contentManager, LayoutManager layoutManager, KeyBindHandler keyBindRegistry, NotificationManager notificationsHandler, TaskScheduler scheduler) {
        this.notifications = notificationsHandler;
        this.scheduler = scheduler;
        this.contentManager = contentManager;
        this.layoutManager = layoutManager;
        this.shaderCache = new Object2ObjectArrayMap<>();
        this.programs = new Object2ObjectArrayMap<>();
        this.builtPrograms = new Object2ObjectArrayMap<>();
        this.reloadListeners = new ArrayList<>();
        this.preprocessor = new GlslPreprocessor(contentManager);

        // Outside dev mode no reload key binding is registered, so reloadAll has no key binding
        // there.
        if (!WishFlags.isDevMode()) return;

        var reloadShaders = KeyCombo.ofKeys(16, 82);
        keyBindRegistry.register(() -> reloadShaders, this::reloadAll);
    }

    /**
     * Loads a program based on the given description.
     *
     * @param programDesc the description of the program to be loaded.
     * @return the loaded shader program.
     * @throws ShaderCompileException if there is an error compiling the shader program.
     */
    public ShaderProgram3 getProgram(ShaderProgramKey programDesc) throws ShaderCompileException, IOException {
        ShaderProgram3 result = programs.get(programDesc);

        // A cached program is returned before the backend check; creating a new one is refused on
        // any backend other than OpenGL.
        if (result != null) return result;

        if (!DebugFlags.isOpenGl()) {
            throw new ShaderCompileException(
                programDesc.getLocation().toString(),
                "Wish shader compilation is GL-only; Vulkan support pending"
            );
        }

        return this.createProgram(programDesc);
    }

    /**
     * Returns the {@link TextureSource} built for the given {@link ShaderProgramKey}, creating it
     * when it is missing or no longer loaded. Instances are closed by {@link #reloadAll()}.
     */
    public TextureSource getBuiltProgram(ShaderProgramKey programDesc) throws ShaderCompileException, IOException {
        var cached = builtPrograms.get(programDesc);
        if (cached != null) {
            // A cached entry is reused only while it reports loaded; otherwise it is logged and
            // rebuilt, and the put below replaces it in the map.
            if (cached.isLoaded()) {
                return cached;
            }

            shaderLog.fail("Cached shader {} was invalid, recreating", programDesc);
        }

        TextureSource built;
        // The OpenGL path goes through getProgram and so also fills programs; the Vulkan path
        // never does, so hasProgram stays false for those keys.
        if (DebugFlags.isOpenGl()) {
            var program = this.getProgram(programDesc);
            built = ShaderProgramBridge.create(program);
        } else {
            built = createVulkanProgram(programDesc);
        }

        this.builtPrograms.put(programDesc, built);
        return built;
    }

    private VulkanShaderProgram createVulkanProgram(ShaderProgramKey programDesc) throws ShaderCompileException, IOException {
        try {
            // The pattern match both checks the backend type and binds device for the call below.
            if (!(DebugFlags.getInstance().getBackend() instanceof VulkanRhiDevice device)) {
                throw new ShaderCompileException(programDesc.getLocation().toString(), "No Vulkan device for Wish's renderer");
            }
            return VulkanShaderProgram.create(
                    device.getDevice(),
                    getVulkanCache(),
                    buildVulkanProgram(programDesc)
            );
        } catch (FeatherException5 | LexerException e) {
            throw new ShaderCompileException(programDesc.getLocation().toString(), e.getMessage());
        }
    }

    private ShaderProgramDesc buildVulkanProgram(ShaderProgramKey programDesc) throws IOException, FeatherException5, LexerException {
        var location = programDesc.getLocation();
        var userDefines = programDesc.getDefines();

        // The same location is preprocessed once per stage; the two passes differ only in
        // F_VERTEX_SHADER, which is set for the vertex pass.
        var vertex = this.preprocessor.loadShaderWithDefines(location, createDefines(true, userDefines));
        var fragment = this.preprocessor.loadShaderWithDefines(location, createDefines(false, userDefines));

        var name = programDesc.toString();
        return ShaderProgramDesc.builder(name)
                .addStage(new ShaderSource(ShaderStage.VERTEX, name + ".vert", vertex.processedSource))
                .addStage(new ShaderSource(ShaderStage.FRAGMENT, name + ".frag", fragment.processedSource))
                .build();
    }

    private static Map<String, String> createDefines(boolean vertex, Map<String, String> userDefines) {
        // Copies the caller's map so it is never modified, and VULKAN overrides any user value.
        // Example: user defines {FOO=1} give {FOO=1, VULKAN=100, F_VERTEX_SHADER=1} for vertex and
        // {FOO=1, VULKAN=100} for fragment. Unlike createShaderDefines, SurfaceDebugMode is not
        // applied here.
        var defines = new HashMap<>(userDefines);
        defines.put("VULKAN", "100");
        if (vertex) {
            defines.put("F_VERTEX_SHADER", "1");
        }
        return defines;
    }

    /**
     * Synchronized on this, the lock preprocess also holds, so concurrent first calls create a
     * single compiler.
     */
    private synchronized ShaderCompiler getVulkanCache() {
        if (vulkanCache == null) {
            vulkanCache = new ShaderCompiler();
        }
        return vulkanCache;
    }

    public void addReloadListener(Runnable listener) {
        // Listeners run at the end of reloadAll, in the order they were added.
        this.reloadListeners.add(listener);
    }

    /** @deprecated use {@link #getProgram} */
    @Deprecated
    public void loadProgram(ShaderProgramKey programDesc) throws ShaderCompileException, IOException {
        this.getProgram(programDesc);
    }

    @Deprecated
    public void releaseProgram(ShaderProgramKey programDesc) {
        // disposeProgram releases one reference to each stage shader, and also removes the program
        // and any built wrapper.
        var program = this.programs.get(programDesc);
        if (program == null) {
            return;
        }
        this.disposeProgram(program);
    }

    public boolean hasProgram(ShaderProgramKey programDesc) {
        return this.programs.containsKey(programDesc);
    }

    /**
     * Reloads the shader content manager, detaches shaders, recompiles and links programs,
     * and runs registered reload listeners.
     */
    public void reloadAll() {
        // Caches are cleared under the same lock preprocess holds, so an asynchronous preprocess
        // cannot run partway through the clearing; the GL work below runs outside the lock.
        synchronized (this) {
            this.contentManager.clearCache();
            this.preprocessor.invalidateAll();
            this.layoutManager.clearCache();
        }

        // Built wrappers are closed and removed first, so the next getBuiltProgram call rebuilds
        // them.
        for (var textureSource : this.builtPrograms.values()) {
            textureSource.close();
        }
        this.builtPrograms.clear();

        // Old shader objects are detached from every program before they are replaced and closed
        // below.
        for (var program : this.programs.values()) {
            this.detachShaders(program);
        }

        for (Map.Entry<CacheKey, ShaderRef> entry : this.shaderCache.entrySet()) {
            var cacheKey = entry.getKey();
            var shaderRef = entry.getValue();
            try {
                var oldShader = shaderRef.shader;
                // compileShader stores a fresh ShaderRef with count 1 under the same key; the put
                // below restores the existing ref, now holding the new shader, so its count
                // survives. Example: a shader used by two programs keeps count 2.
                shaderRef.shader = this.compileShader(cacheKey.location, cacheKey.type, cacheKey.defines);
                this.shaderCache.put(cacheKey, shaderRef);
                // The old shader is closed only after a successful compile; on failure it stays
                // attached to the ref and a toast reports the error.
                oldShader.close();
            } catch (IOException | ShaderCompileException e) {
                this.notifications.enqueue(new Toast("Shader recompilation error", e.getMessage()));
                e.printStackTrace();
            }
        }

        for (var program : this.programs.values()) {
            // Attaches the shaders now in the cache and links again before the program reloads.
            this.relinkProgram(program);
            program.reload();
        }

        for (var listener : this.reloadListeners) {
            listener.run();
        }
    }

    private ShaderProgram3 createProgram(ShaderProgramKey desc) throws IOException, ShaderCompileException {
        shaderLog.notNull(desc, "FShaderProgramDesc");
        shaderLog.notNull(desc.getLocation(), "shader location");
        var location = desc.getLocation();
        var userDefines = desc.getDefines();

        LoggerFactory2.DevConsole.debug("FShaderManager", "Creating program: " + location);

        // A cache hit increments the shader's count; a miss compiles it and caches it with count
        // 1.
        ShaderHandle vertexShader = this.acquireShader(location, GlShader.ShaderType.VERTEX, userDefines);
        ShaderHandle fragmentShader;
        try {
            fragmentShader = this.acquireShader(location, GlShader.ShaderType.FRAGMENT, userDefines);
        } catch (IOException | ShaderCompileException e) {
            // Undoes the vertex acquire, so a failed fragment stage does not leave the vertex
            // count raised.
            this.releaseShader(location, GlShader.ShaderType.VERTEX, userDefines);
            throw e;
        }

        ShaderProgram2 glProgram = GlRhiDevice.current().createShaderProgram(desc.toString());
        glProgram.attachShader(vertexShader.getGlShader());
        glProgram.attachShader(fragmentShader.getGlShader());

        // Locations set with glBindAttribLocation only take effect when the program is linked, so
        // they must be bound before link.
        this.bindVertexFormat(glProgram.getResourceId(), desc.getFormat());

        if (!glProgram.link()) {
            String error = glProgram.getInfoLog();
            // On link failure the program is closed and both stage references are released before
            // throwing.
            glProgram.close();
            this.releaseShader(location, GlShader.ShaderType.VERTEX, userDefines);
            this.releaseShader(location, GlShader.ShaderType.FRAGMENT, userDefines);
            shaderLog.fail("Shader program link failed: {} - {}", location, error);
            throw new ShaderCompileException(location.toString(), "Link failed: " + error);
        }

        LoggerFactory2.DevConsole.debug("FShaderManager", "Program linked successfully: " + location);

        var layout = this.layoutManager.getLayout(desc);

        // Both checks run only in dev mode and happen before the program is cached.
        checkLayout(desc, layout);
        validateVertexFormat(desc, layout);

        var result = new ShaderProgram3(desc, layout, glProgram);
        this.programs.put(desc, result);

        return result;
    }

    private void checkLayout(ShaderProgramKey desc, ShaderProgramLayout initialLayout) {
        if (!WishFlags.isDevMode()) return;

        // Recomputes the layout from source and defines and compares it with the layout the
        // manager returned; any difference throws, and layout errors are wrapped in an unchecked
        // RuntimeException.
        ShaderProgramLayout newLayout;
        try {
            newLayout = this.layoutManager.createLayout(desc.getLocation(), desc.getDefines());
        } catch (FeatherException5 e) {
            throw new RuntimeException(e);
        }

        if (!newLayout.equals(initialLayout)) {
            throw new Check.WishException("FShaderManager",
                "Detected a layout change in {}. \nYou are not allowed to modify shader's layout.\nInitial layout: {}\nNew layout: {}",
                desc, initialLayout, newLayout);
        }
    }

    private void validateVertexFormat(ShaderProgramKey desc, ShaderProgramLayout layout) {
        if (!WishFlags.isDevMode()) return;

        VertexFormat format = desc.getFormat();
        if (format == null) return;

        // Makes two passes: every format attribute must be a shader input, then every shader input
        // without an explicit location must be in the format. Only the first mismatch is reported
        // before returning. Example: format [Position, Color, UV0] against inputs Position and
        // Color reports UV0.
        List<String> formatAttributes = format.getElementAttributeNames();
        Set<ShaderVariableInfo> vertexInputs = layout.getVertexInputs();

        Set<String> shaderInputNames = new HashSet<>();
        for (ShaderVariableInfo input : vertexInputs) {
            shaderInputNames.add(input.name);
        }

        for (String formatAttr : formatAttributes) {
            if (!shaderInputNames.contains(formatAttr)) {
                shaderLog.fail(
                    "Vertex format contains attribute '{}' but shader {} does not declare it as input.\n" +
                    "Format attributes: {}\n" +
                    "Shader inputs: {}",
                    formatAttr, desc.getLocation(), formatAttributes, vertexInputs
                );
                return;
            }
        }

        Set<String> formatAttrSet = new HashSet<>(formatAttributes);
        for (ShaderVariableInfo input : vertexInputs) {
            // Inputs with an explicit location are not checked against the format
            if (input.location >= 0) continue;

            if (!formatAttrSet.contains(input.name)) {
                shaderLog.fail(
                    "Shader {} declares input '{}' but vertex format does not provide it.\n" +
                    "Format attributes: {}\n" +
                    "Shader inputs: " + vertexInputs,
                    desc.getLocation(), input.name, formatAttributes
                );
                return;
            }
        }
    }

    private void disposeProgram(ShaderProgram3 program) {
        // Removes the program from both maps before releasing its stage references and closing it.
        this.programs.remove(program.getDescriptor());
        var built = this.builtPrograms.remove(program.getDescriptor());
        if (built != null) {
            built.close();
        }

        var location = program.getDescriptor().getLocation();
        var userDefines = program.getDescriptor().getDefines();

        this.releaseShader(location, GlShader.ShaderType.VERTEX, userDefines);
        this.releaseShader(location, GlShader.ShaderType.FRAGMENT, userDefines);

        program.close();
    }

    private void detachShaders(ShaderProgram3 program) {
        var location = program.getDescriptor().getLocation();
        var userDefines = program.getDescriptor().getDefines();

        // Uses the same key shape acquireShader used; if either entry is missing, the failure is
        // logged and the program is skipped.
        ShaderRef fragmentShader = this.shaderCache.get(new CacheKey(location, GlShader.ShaderType.FRAGMENT, userDefines));
        ShaderRef vertexShader = this.shaderCache.get(new CacheKey(location, GlShader.ShaderType.VERTEX, userDefines));

        if (fragmentShader == null || vertexShader == null) {
            shaderLog.fail("Shader cache corrupted during unlink for: {}", location);
            return;
        }

        program.getProgram().detachShader(fragmentShader.shader.getGlShader());
        program.getProgram().detachShader(vertexShader.shader.getGlShader());
    }

    private void relinkProgram(ShaderProgram3 program) {
        var location = program.getDescriptor().getLocation();
        var userDefines = program.getDescriptor().getDefines();

        ShaderRef fragmentShader = this.shaderCache.get(new CacheKey(location, GlShader.ShaderType.FRAGMENT, userDefines));
        ShaderRef vertexShader = this.shaderCache.get(new CacheKey(location, GlShader.ShaderType.VERTEX, userDefines));

        if (fragmentShader == null || vertexShader == null) {
            shaderLog.fail("Shader cache corrupted during relink for: {}", location);
            return;
        }

        ShaderProgram2 glProgram = program.getProgram();
        // Attaches the shaders currently in the cache, which after reloadAll are the recompiled
        // ones.
        glProgram.attachShader(fragmentShader.shader.getGlShader());
        glProgram.attachShader(vertexShader.shader.getGlShader());
        glProgram.link();
    }

    private ShaderHandle acquireShader(class_2960 location, GlShader.ShaderType type, Map<String, String> userDefines) throws IOException, ShaderCompileException {
        CacheKey cacheKey = new CacheKey(location, type, userDefines);
        ShaderRef shaderRef = this.shaderCache.get(cacheKey);

        // Each successful acquire must be matched by one releaseShader call, which decrements this
        // count.
        if (shaderRef != null) {
            shaderRef.refCount++;
            return shaderRef.shader;
        }

        return this.compileShader(location, type, userDefines);
    }

    private ShaderHandle compileShader(class_2960 location, GlShader.ShaderType type, Map<String, String> userDefines) throws IOException, ShaderCompileException {
        try {
            ShaderProgram preprocessed = this.preprocessor.loadShaderWithDefines(location, createShaderDefines(type, userDefines));
            String shaderContent = preprocessed.processedSource;

            // Defines are appended to the name, so variants of the same file get distinct names.
            String shaderName = "FShader (" + type.name().toLowerCase() + "): " + location;
            if (!userDefines.isEmpty()) {
                shaderName += " " + userDefines;
            }

            GlShader glShader = GlRhiDevice.current().createShader(shaderName, type);
            if (!glShader.compile(shaderContent)) {
                String error = glShader.getInfoLog();
                // The preprocessed source is appended to the error, so the failing code can be
                // read from the exception.
                error += "\nShader source:\n" + shaderContent;
                glShader.close();
                shaderLog.fail("Shader compilation failed: {} ({}) - {}", location, type, error);
                throw new ShaderCompileException(location.toString(), error);
            }

            LoggerFactory2.DevConsole.debugFormatted("FShaderManager", "Compiled %s shader: %s", type.name().toLowerCase(), location);

            ShaderHandle shader = new ShaderHandle(location, glShader);
            CacheKey cacheKey = new CacheKey(location, type, userDefines);
            // Stores a new ref with count 1, replacing any existing entry for the key; reloadAll
            // puts the previous ref back afterwards.
            this.shaderCache.put(cacheKey, new ShaderRef(shader));

            return shader;
        } catch (FeatherException5 | LexerException e) {
            throw new ShaderCompileException(location.toString(), e.getMessage());
        }
    }

    private static Map<String, String> createShaderDefines(GlShader.ShaderType type, Map<String, String> userDefines) {
        // Copies user defines; only the vertex stage gets F_VERTEX_SHADER=1,
        // SurfaceDebugMode.applyTo is given the map last, and no VULKAN define is set on this
        // path.
        var defines = new HashMap<>(userDefines);
        if (type == GlShader.ShaderType.VERTEX) {
            defines.put("F_VERTEX_SHADER", "1");
        }
        SurfaceDebugMode.applyTo(defines);
        return defines;
    }

    /**
     * Preprocesses a shader program based on the provided program description.
     *
     * @param programDesc The program description containing information about the shader files and defines.
     * @throws IOException If an I/O error occurs while reading the shader files.
     * @throws FeatherException5 If preprocessing the shader files fails.
     * @throws LexerException If a lexer exception occurs while lexing the shader files.
     */
    public synchronized void preprocess(ShaderProgramKey programDesc) throws IOException, FeatherException5, LexerException {
        var location = programDesc.getLocation();
        var userDefines = programDesc.getDefines();

        // Results are not kept here: on OpenGL the calls only run the preprocessor ahead of
        // compilation, while on Vulkan the compiler precompiles the built program.
        layoutManager.validate(programDesc);
        if (DebugFlags.isOpenGl()) {
            preprocessor.loadShaderWithDefines(location, createShaderDefines(GlShader.ShaderType.VERTEX, userDefines));
            preprocessor.loadShaderWithDefines(location, createShaderDefines(GlShader.ShaderType.FRAGMENT, userDefines));
        } else {
            getVulkanCache().precompileAll(buildVulkanProgram(programDesc));
        }
    }

    /**
     * Preprocesses all the given program descriptions asynchronously.
     *
     * @param programs the array of program descriptions to process.
     */
    public void preprocessAsync(ShaderProgramKey... programs) {
        this.scheduler.execute(() -> this.preprocessAll(programs));
    }

    private void preprocessAll(ShaderProgramKey[] programs) {
        for (var program : programs) {
            // Stops once the render device is not initialized; each program is
            // preprocessed while holding the device class lock.
            synchronized (DebugFlags.class) {
                if (!DebugFlags.isInitialized()) {
                    // Returning ends the whole remaining batch, not just this program.
                    return;
                }

                try {
                    this.preprocess(program);
                } catch (Exception exception) {
                    ShaderManager.logger.error("Couldn't preprocess {}", program, exception);
                }
            }
        }
    }

    private void releaseShader(class_2960 location, GlShader.ShaderType type, Map<String, String> userDefines) {
        CacheKey cacheKey = new CacheKey(location, type, userDefines);

        ShaderRef shaderRef = this.shaderCache.get(cacheKey);

        if (shaderRef == null) {
            // Releasing a key that was never acquired, or was already fully released, throws.
            throw new Check.WishException("FShaderManager", "Trying to release unloaded shader?");
        }

        // Example: count 2 becomes 1 and the shader stays cached; count 1 becomes 0 and the shader
        // is closed and removed.
        if (--shaderRef.refCount != 0) return;

        shaderRef.shader.close();
        this.shaderCache.remove(cacheKey);
    }

    private void bindVertexFormat(int programId, @Nullable VertexFormat newFormat) {
        if (newFormat == null) return;

        // Attribute locations are only bound on OpenGL
        if (!DebugFlags.isOpenGl()) return;

        List<String> elementNames = newFormat.getElementAttributeNames();

        // With OptiFine detected, the fixed attributeLocations table is used; otherwise each
        // attribute gets its index in the format. Example: for [Position, Color, UV0, UV2, Normal]
        // the default path binds UV2 to 3 and Normal to 4, and the OptiFine path binds them to 4
        // and 5.
        if (OptiFineMod.isOptifineDetected()) {
            this.bindAttributes(programId, elementNames);
            return;
        }

        for (int ind = 0; ind < elementNames.size(); ind++) {
            GlStateManager._glBindAttribLocation(programId, ind, elementNames.get(ind));
        }
    }

    private void bindAttributes(int programId, List<String> elementNames) {
        for (String elementName : elementNames) {
            GlStateManager._glBindAttribLocation(programId, attributeLocations.getInt(elementName), elementName);
        }
    }

    static class ShaderRef {
        protected ShaderHandle shader;
        protected int refCount;

        public ShaderRef(ShaderHandle shader) {
            this.shader = shader;
            // Starts at 1 for the acquire that compiled the shader.
            this.refCount = 1;
        }
    }

    /**
     * Returns a snapshot of all loaded shader programs.
     */
    public Map<ShaderProgramKey, ShaderProgram3> getPrograms() {
        // Map.copyOf returns an unmodifiable copy, so later program changes do not show in it.
        return Map.copyOf(this.programs);
    }

    /**
     * Returns a snapshot of all cached shader compilation units with their reference counts.
     */
    public List<CacheEntry> getCacheEntries() {
        List<CacheEntry> result = new ArrayList<>();
        for (var entry : this.shaderCache.entrySet()) {
            var key = entry.getKey();
            var ref = entry.getValue();
            result.add(new CacheEntry(
                ref.shader.getProgramId(),
                key.location(),
                key.type(),
                Map.copyOf(key.defines()),
                ref.refCount
            ));
        }
        return result;
    }

    /** Snapshot of a shader compilation unit cache entry. */
    public record CacheEntry(int programId, class_2960 location, GlShader.ShaderType type, Map<String, String> defines, int refCount) {
    }

    /**
     * The CacheKey class represents a key used to identify a compiled shader in the shader cache.
     * It contains the location of the shader, the shader type, and any user-defined defines.
     * The defines map is copied into an immutable map.
     *
     * @param location The location of the shader.
     * @param type    The shader type.
     * @param defines  The defines of the shader.
     */
    record CacheKey(class_2960 location, GlShader.ShaderType type, Map<String, String> defines) {
        /**
         * Record equality compares defines by content, so keys built from separate but equal maps
         * match. Copying keeps a stored key from changing if the caller's map is later modified,
         * and Map.copyOf throws NullPointerException on null keys or values.
         */
        CacheKey(class_2960 location, GlShader.ShaderType type, Map<String, String> defines) {
            this.location = location;
            this.type = type;
            this.defines = Map.copyOf(defines);
        }
    }
}
