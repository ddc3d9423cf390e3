/*
 * Turns a shader location into a ShaderProgram. The text comes from the ShaderContentLoader, GLSL
 * directives are hidden as comments, a C preprocessor expands macros, conditionals and includes,
 * the directives are restored, and an ANTLR GLSL parser collects uniforms, uniform blocks, inputs
 * and outputs into a ShaderInterface. Includes are read through the inner IncludeFileSystem, which
 * loads each file from the same loader and hides its directives the same way. Results are cached
 * by location plus custom defines until invalidate or invalidateAll removes them, so later content
 * changes in the loader are not seen before then.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_155;
import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.anarres.cpp.Preprocessor;
import org.anarres.cpp.Source;
import org.anarres.cpp.StringLexerSource;
import org.anarres.cpp.Token;
import org.anarres.cpp.VirtualFile;
import org.anarres.cpp.VirtualFileSystem;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.logging.log4j.Logger;

/**
 * Full GLSL pipeline orchestrator.
 * Uses Preprocessor to handle includes, macros, and conditionals.
 * Extracts directives before processing and restores them after.
 */
public class GlslPreprocessor {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("GLSLPreprocessor");

    /**
     * Because \s also matches newlines, any run of blank or whitespace-only lines collapses to one
     * empty line: "a\n\n  \n\nb" becomes "a\n\nb".
     */
    private static final Pattern blankLinePattern = Pattern.compile("\n\\s*\n");

    /**
     * stripBindings applies these three in order: a layout holding only a binding is removed
     * whole, then a binding after a comma, then a binding followed by a comma, so "layout(std140,
     * binding = 0)" and "layout(binding = 0, std140)" both become "layout(std140)".
     */
    private static final Pattern layoutBindingPattern = Pattern.compile("layout\\s*\\(\\s*binding\\s*=\\s*\\d+\\s*\\)");
    private static final Pattern bindingCommaPattern = Pattern.compile(",\\s*binding\\s*=\\s*\\d+");
    private static final Pattern bindingSeparatorPattern = Pattern.compile("binding\\s*=\\s*\\d+\\s*,\\s*");

    final ShaderContentLoader contentManager;

    /**
     * A miss is compiled outside any lock, so two threads missing the same key may both compile
     * it, and the later put wins.
     */
    private final Map<CacheKey, ShaderProgram> cache = new ConcurrentHashMap<>();

    public GlslPreprocessor(ShaderContentLoader contentManager) {
        this.contentManager = contentManager;
    }

    public ShaderProgram loadShader(class_2960 location) throws IOException, ShaderLayoutException, LexerException {
        return loadShaderWithDefines(location, Map.of());
    }

    /**
     * Load with custom defines.
     */
    public ShaderProgram loadShaderWithDefines(class_2960 location, Map<String, String> customDefines)
            throws IOException, ShaderLayoutException, LexerException {
        // The key holds only the caller's defines; the built-in defines are merged after the
        // lookup and are not part of the key.
        CacheKey cacheKey = new CacheKey(location, customDefines);
        ShaderProgram cached = cache.get(cacheKey);
        if (cached != null) return cached;

        // Custom defines are applied after the built-ins, so a caller value for a name such as
        // MC_VERSION replaces the computed one.
        Map<String, String> allDefines = new java.util.HashMap<>(buildDefines());
        allDefines.putAll(customDefines);

        String content = contentManager.getContent(location);
        ShaderProgram result = compile(content, location, allDefines);
        cache.put(cacheKey, result);
        return result;
    }

    /**
     * Copying the defines makes the key immutable and compares define maps by content, so equal
     * sets from different map instances hit the same entry; Map.copyOf throws on null keys or
     * values.
     */
    record CacheKey(class_2960 location, Map<String, String> defines) {
        CacheKey {
            defines = Map.copyOf(defines);
        }
    }

    private ShaderProgram compile(String content, class_2960 location, Map<String, String> defines)
            throws IOException, ShaderLayoutException, LexerException {

        String preprocessedContent = commentDirectives(content);

        Preprocessor cpp = new Preprocessor();

        // Macros are registered before the input is added, so they are in effect from the first
        // token.
        for (var entry : defines.entrySet()) {
            cpp.addMacro(entry.getKey(), entry.getValue());
        }

        // A fresh file system per compile keeps include resolution and its location memo scoped to
        // this one shader.
        cpp.setFileSystem(new IncludeFileSystem(location));
        cpp.addInput(new ShaderSource(preprocessedContent, location.method_12832(), true));

        StringBuilder output = new StringBuilder();
        Token tok;
        // Token text is concatenated until EOF, which gives the fully expanded source, including
        // the text of included files.
        while ((tok = cpp.token()).getType() != Token.EOF) {
            output.append(tok.getText());
        }

        // Directives are restored before parsing, so the GLSL parser sees the real #version and
        // #extension lines.
        String processedSource = restoreDirectives(output.toString());
        processedSource = blankLinePattern.matcher(processedSource).replaceAll("\n\n");

        ShaderInterface tracker = new ShaderInterface();
        // Parsing runs on the source before binding qualifiers are stripped; only the returned
        // source loses them.
        parseUniforms(processedSource, tracker);

        String compiledSource = shouldStripBindings()
                ? stripBindings(processedSource)
                : processedSource;

        return new ShaderProgram(
                compiledSource,
                tracker.getUniforms(),
                tracker.getUniformBlocks(),
                tracker.getInputs(),
                tracker.getOutputs()
        );
    }

    private static String stripBindings(String source) {
        source = layoutBindingPattern.matcher(source).replaceAll("");
        source = bindingCommaPattern.matcher(source).replaceAll("");
        source = bindingSeparatorPattern.matcher(source).replaceAll("");
        return source;
    }

    String commentDirectives(String content) {
        StringBuilder result = new StringBuilder();
        String[] lines = content.split("\n");

        for (String line : lines) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#version") || trimmed.startsWith("#extension") || trimmed.startsWith("#pragma")) {
                result.append("//GLSL_DIRECTIVE: ").append(line).append("\n");
            } else {
                result.append(line).append("\n");
            }
        }

        return result.toString();
    }

    private String restoreDirectives(String processedContent) {
        // Only the marker and its one following space are dropped; the captured rest is the
        // original line, leading whitespace included.
        return processedContent.replaceAll("//GLSL_DIRECTIVE: (.+)", "$1");
    }

    private void parseUniforms(String source, ShaderInterface tracker) throws ShaderLayoutException {
        try {
            CharStream input = CharStreams.fromString(source);
            GlslLexer lexer = new GlslLexer(input);
            // The default console listeners are swapped for ShaderErrorListener.INSTANCE on both
            // lexer and parser, and any exception from lexing, parsing or visiting is rethrown as
            // ShaderLayoutException.
            lexer.removeErrorListeners();
            lexer.addErrorListener(ShaderErrorListener.INSTANCE);

            CommonTokenStream tokens = new CommonTokenStream(lexer);
            GlslParser parser = new GlslParser(tokens);
            parser.removeErrorListeners();
            parser.addErrorListener(ShaderErrorListener.INSTANCE);

            ParseTree tree = parser.translationUnit();
            GlslInterfaceVisitor extractor = new GlslInterfaceVisitor(tracker);
            extractor.visit(tree);
        } catch (Exception e) {
            throw new ShaderLayoutException("Failed to parse uniforms", e);
        }
    }

    public void invalidate(class_2960 location) {
        // Drops every cached variant of this location, whatever defines it was compiled with;
        // shaders that include it are keyed by their own location and stay cached.
        cache.keySet().removeIf(key -> key.location().equals(location));
    }

    public void invalidateAll() {
        cache.clear();
    }

    /**
     * Both version macros carry the same getGlslVersion value, and the platform macros are "1" or
     * "0" so shaders can test them with #if.
     */
    private Map<String, String> buildDefines() {
        Map<String, String> defines = new HashMap<>();

        defines.put("MC_VERSION", String.valueOf(getMcVersionCode()));

        String glslVersion = getGlslVersion();
        defines.put("WISH_COMPATIBLE_VERSION", glslVersion);
        defines.put("WISH_GLSL_VERSION", glslVersion);

        defines.put("PLATFORM_WINDOWS", Platform2.isWindows() ? "1" : "0");
        defines.put("PLATFORM_MACOS", Platform2.isMacOS() ? "1" : "0");

        return defines;
    }

    /**
     * Each dotted part contributes its leading digits: "1.20.1" gives 1*10000 + 20*100 + 1 =
     * 12001, and "1.21-pre1" gives major 1, minor 21, patch 0, so 12100. Parts after the third are
     * ignored.
     */
    private int getMcVersionCode() {
        String version = getMinecraftVersion();
        String[] parts = version.split("\\.");

        int major = parseLeadingInt(parts[0]);
        int minor = parts.length > 1 ? parseLeadingInt(parts[1]) : 0;
        int patch = parts.length > 2 ? parseLeadingInt(parts[2]) : 0;

        return major * 10000 + minor * 100 + patch;
    }

    /**
     * Returns 0 when the part does not start with a digit: "4a" gives 4 and "pre" gives 0.
     */
    private static int parseLeadingInt(String part) {
        int idx = 0;
        while (idx < part.length() && Character.isDigit(part.charAt(idx))) idx++;
        return idx > 0 ? Integer.parseInt(part.substring(0, idx)) : 0;
    }

    private String getMinecraftVersion() {
        return class_155.method_16673().comp_4025();
    }

    /**
     * True only when DebugFlags.isOpenGl() holds and either the platform is macOS or WishFlags
     * forces stripping; the same check decides whether the synthesized version include adds the
     * extension line.
     */
    public static boolean shouldStripBindings() {
        return DebugFlags.isOpenGl() && (Platform2.isMacOS() || WishFlags.isForceStripShaderBindings());
    }

    /**
     * A constant, used both as a define value and in the synthesized version include.
     */
    public static String getGlslVersion() {
        String glslVersion = "330";
        return glslVersion;
    }

    /**
     * Resolves include names, relative to the directory of the shader being compiled, into
     * IncludeFile objects; every include reuses baseLocation.method_12836() when building its
     * location.
     */
    class IncludeFileSystem implements VirtualFileSystem {

        final class_2960 baseLocation;

        private final String baseDir;
        final Map<String, class_2960> resolvedLocations = new HashMap<>();
        private final Deque<String> dirStack = new ArrayDeque<>();

        IncludeFileSystem(class_2960 baseLocation) {
            this.baseLocation = baseLocation;
            String basePath = baseLocation.method_12832();
            int lastSlash = basePath.lastIndexOf('/');
            // For "shaders/core/main.fsh" baseDir is "shaders/core", and a path without a slash
            // gives "".
            this.baseDir = lastSlash >= 0 ? basePath.substring(0, lastSlash) : "";
            // dirStack is pushed only here and never popped, so peek always yields baseDir.
            dirStack.push(baseDir);
        }

        @Override
        public VirtualFile getFile(String path) {
            String normalizedPath = normalizePath(path);
            return new IncludeFile(normalizedPath);
        }

        @Override
        public VirtualFile getFile(String dir, String name) {
            // A missing, empty or "." directory falls back to the base directory, so including
            // "lib.glsl" from "shaders/core/main.fsh" resolves to "shaders/core/lib.glsl".
            if (dir == null || dir.isEmpty() || dir.equals(".")) {
                dir = dirStack.peek();
            }
            String fullPath = normalizePath(dir + "/" + name);
            return getFile(fullPath);
        }

        /**
         * Drops empty and "." segments and lets ".." remove the previous segment; a ".." with
         * nothing left to remove is ignored, so "a/../../b" becomes "b" and "/x//./y" becomes
         * "x/y".
         */
        String normalizePath(String path) {
            List<String> parts = new ArrayList<>();
            for (String part : path.split("/")) {
                if (part.equals("..")) {
                    if (!parts.isEmpty()) {
                        parts.remove(parts.size() - 1);
                    }
                } else if (!part.equals(".") && !part.isEmpty()) {
                    parts.add(part);
                }
            }
            return String.join("/", parts);
        }

        class IncludeFile implements VirtualFile {

            private final String path;

            IncludeFile(String path) {
                this.path = path;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public String getName() {
                int lastSlash = path.lastIndexOf('/');
                return lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
            }

            @Override
            public VirtualFile getParentFile() {
                int lastSlash = path.lastIndexOf('/');
                // Returns null for a path with no slash or only a leading one.
                if (lastSlash <= 0) return null;
                String parentPath = path.substring(0, lastSlash);
                return new IncludeFile(parentPath);
            }

            @Override
            public VirtualFile getChildFile(String name) {
                String dir;
                // A path containing a dot anywhere counts as a file, so its children resolve next
                // to it; otherwise the path itself is the directory. "shaders/core/main.fsh" plus
                // "lib.glsl" gives "shaders/core/lib.glsl".
                if (path.contains(".")) {
                    int lastSlash = path.lastIndexOf('/');
                    dir = lastSlash >= 0 ? path.substring(0, lastSlash) : "";
                } else {
                    dir = path;
                }
                String fullPath = normalizePath(dir + "/" + name);
                return getFile(fullPath);
            }

            @Override
            public boolean isFile() {
                // Existence is not checked here; content is only requested from the loader in
                // getSource.
                return true;
            }

            @Override
            public Source getSource() throws IOException {
                // Any path ending in version.glsl is built here instead of loaded: the version
                // line, plus the extension line when bindings are kept, is hidden with
                // commentDirectives like real content and restored after preprocessing.
                if (path.endsWith("version.glsl")) {
                    String version = "#version " + getGlslVersion();
                    if (!shouldStripBindings()) {
                        version += "\n#extension GL_ARB_shading_language_420pack : require";
                    }
                    String hiddenVersion = commentDirectives(version);
                    return new ShaderSource(hiddenVersion, path, true);
                }

                class_2960 resolved;
                // Resolved locations are memoized per path for the life of this file system, which
                // is one compile.
                if (resolvedLocations.containsKey(path)) {
                    resolved = resolvedLocations.get(path);
                } else {
                    resolved = Identifiers.of(baseLocation.method_12836(), path);
                    resolvedLocations.put(path, resolved);
                }

                String content = contentManager.getContent(resolved);
                String processedContent = commentDirectives(content);
                return new ShaderSource(processedContent, path, true);
            }
        }
    }

    /**
     * A string-backed preprocessor source that also records its path and the path's last segment;
     * toString returns the path.
     */
    public class ShaderSource extends StringLexerSource {

        private final String path;
        private final String name;

        public ShaderSource(String content, String path, boolean ppvalid) {
            super(content, ppvalid);
            this.path = path;
            // Extract simple name from path
            int lastSlash = path.lastIndexOf('/');
            this.name = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
