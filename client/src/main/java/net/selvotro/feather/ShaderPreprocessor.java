package net.selvotro.feather;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_2960;

import org.anarres.cpp.LexerException;
import org.anarres.cpp.Preprocessor;
import org.anarres.cpp.Source;
import org.anarres.cpp.StringLexerSource;
import org.anarres.cpp.Token;
import org.anarres.cpp.VirtualFile;
import org.anarres.cpp.VirtualFileSystem;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;

public class ShaderPreprocessor {
   /**
    * Runs of three or more newlines become exactly two, so at most one blank line survives, e.g.
    * "a\n\n\n\nb" becomes "a\n\nb".
    */
   private static final Pattern newlinePattern = Pattern.compile("\\n{3,}");
   final ShaderSourceCache fileProvider;
   /**
    * Keyed by identifier only; the defines used for the first load are not part of the key, so a
    * later loadShader with other defines gets the cached result until evicted.
    */
   private final Map<class_2960, ShaderProgramInfo> cache = new HashMap();

   public ShaderPreprocessor(ShaderSourceCache fileProvider) {
      this.fileProvider = fileProvider;
   }

   public ShaderProgramInfo getShader(class_2960 fileName) throws IOException, LexerException, ShaderCompileException2 {
      return this.loadShader(fileName, this.getDefines());
   }

   public ShaderProgramInfo loadShader(class_2960 identifier, Map<String, String> defines) throws IOException, LexerException, ShaderCompileException2 {
      ShaderProgramInfo info = this.cache.get(identifier);
      if (info != null) {
         return info;
      } else {
         info = this.preprocess(this.fileProvider.getSource(identifier), identifier, defines);
         // Stored only after preprocessing and parsing succeed, so a failing shader is tried again
         // on the next call.
         this.cache.put(identifier, info);
         return info;
      }
   }

   private ShaderProgramInfo preprocess(String source, class_2960 identifier, Map<String, String> defines) throws IOException, LexerException, ShaderCompileException2 {
      // Directives are hidden before any macro expansion and brought back by restoreDirectives
      // only after all tokens have been collected.
      source = this.normalizeDirectives(source);
      Preprocessor preprocessor = new Preprocessor();

      for (Map.Entry<String, String> define : defines.entrySet()) {
         preprocessor.addMacro(define.getKey(), define.getValue());
      }

      // A fresh IncludeFileSystem per shader anchors relative includes at this identifier and
      // keeps its own path-to-id memo.
      preprocessor.setFileSystem(new IncludeFileSystem(identifier));
      preprocessor.addInput(new ShaderSource(source, identifier.method_12832(), true));
      StringBuilder textDatax = new StringBuilder();

      Token tok;
      // 265 is the end-of-file token type
      while((tok = preprocessor.token()).getType() != 265) {
         textDatax.append(tok.getText());
      }

      // Restoring comes before the newline collapse, so blank runs created by restored lines are
      // collapsed too.
      textDatax = new StringBuilder(this.restoreDirectives(textDatax.toString()));
      String textData = newlinePattern.matcher(textDatax.toString()).replaceAll("\n\n");
      ShaderInfoRegistry registry = new ShaderInfoRegistry();
      this.parse(textData, registry);
      return new ShaderProgramInfo(textData, registry.getUniforms(), registry.getUniformBlocks(), registry.getInputs(), registry.getOutputs());
   }

   // Comments out GLSL directives so the C preprocessor leaves them untouched.
   String normalizeDirectives(String source) {
      StringBuilder result = new StringBuilder();
      // split drops trailing empty strings and every kept line gets a newline, so the output
      // always ends in a newline and an empty source yields "\n". Example: "  #version 330"
      // becomes "//GLSL_DIRECTIVE:   #version 330", with the indent kept after the marker.
      String[] lines = source.split("\n");

      for (String line : lines) {
         String trimmed = line.trim();
         if (!trimmed.startsWith("#version") && !trimmed.startsWith("#extension") && !trimmed.startsWith("#pragma")) {
            result.append(line).append("\n");
         } else {
            result.append("//GLSL_DIRECTIVE: ").append(line).append("\n");
         }
      }

      return result.toString();
   }

   private String restoreDirectives(String source) {
      // '.' does not match a newline, so each marker is removed line by line and leaves the
      // original line, e.g. "//GLSL_DIRECTIVE: #version 330" becomes "#version 330".
      return source.replaceAll("//GLSL_DIRECTIVE: (.+)", "$1");
   }

   private void parse(String source, ShaderInfoRegistry registry) throws ShaderCompileException2 {
      try {
         CodePointCharStream stream = CharStreams.fromString(source);
         GlslLexer lexer = new GlslLexer(stream);
         // The default listeners are removed so syntax problems go only to ShaderErrorListener,
         // which logs without throwing, and the parse goes on.
         lexer.removeErrorListeners();
         lexer.addErrorListener(ShaderErrorListener.INSTANCE);
         CommonTokenStream tokens = new CommonTokenStream(lexer);
         GlslParser parser = new GlslParser(tokens);
         parser.removeErrorListeners();
         parser.addErrorListener(ShaderErrorListener.INSTANCE);
         GlslParser.TranslationUnitContext tree = parser.translationUnit();
         new ShaderInfoListener(registry).visit(tree);
      } catch (Exception e) {
         throw new ShaderCompileException2("Failed to parse uniforms", e);
      }
   }

   public void evict(class_2960 identifier) {
      this.cache.remove(identifier);
   }

   public void clearCache() {
      this.cache.clear();
   }

   /**
    * Rebuilt on every getShader call; all values are strings, e.g. MC_VERSION "12108" and
    * FEATHER_COMPATIBLE_VERSION "330".
    */
   private Map<String, String> getDefines() {
      Map<String, String> defines = new HashMap();
      defines.put("MC_VERSION", String.valueOf(this.getMinecraftVersion()));
      defines.put("FEATHER_COMPATIBLE_VERSION", getGlslVersion());
      defines.put("PLATFORM_WINDOWS", DesktopHelper.isWindows() ? "1" : "0");
      defines.put("PLATFORM_MACOS", DesktopHelper.isMacOs() ? "1" : "0");
      return defines;
   }

   private int getMinecraftVersion() {
      String[] split = this.getVersionString().split("\\.");
      // Packs the version as major*10000 + minor*100 + patch: "1.21.8" gives 10000 + 2100 + 8 =
      // 12108, and a two-part version gets patch 0; a minor or patch above 99 would spill into the
      // next field.
      return Integer.parseInt(split[0]) * 10000 + Integer.parseInt(split[1]) * 100 + (split.length > 2 ? Integer.parseInt(split[2]) : 0);
   }

   private String getVersionString() {
      return "1.21.8";
   }

   public static String getGlslVersion() {
      return "330";
   }

   /**
    * Resolves include paths for one top-level shader; paths are normalized into '/'-joined form
    * without ".", ".." or empty segments before a file object is created.
    */
   class IncludeFileSystem implements VirtualFileSystem {
      final class_2960 location;
      final Map<String, class_2960> resolvedIds = new HashMap();

      IncludeFileSystem(class_2960 location) {
         this.location = location;
      }

      public VirtualFile getFile(String path) {
         String normalized = this.normalizePath(path);
         return new IncludeFile(normalized);
      }

      public VirtualFile getFile(String dir, String name) {
         // A missing or "." directory means the top-level shader's directory, e.g. "shaders/core"
         // for "shaders/core/blit.glsl"; a path with no '/' gives "".
         if (dir == null || dir.isEmpty() || dir.equals(".")) {
            String currentPath = this.location.method_12832();
            int lastSlash = currentPath.lastIndexOf(47);
            dir = lastSlash >= 0 ? currentPath.substring(0, lastSlash) : "";
         }

         String fullPath;
         // Plain names are joined with one '/'; names starting with "./" or "../" are normalized
         // here, and getFile normalizes the joined path again. Example: dir "shaders/core" with
         // "../include/x.glsl" gives "shaders/include/x.glsl", and dir "" with "a.glsl" gives
         // "/a.glsl", which normalizes to "a.glsl".
         if (!name.startsWith("../") && !name.startsWith("./")) {
            fullPath = dir.endsWith("/") ? dir + name : dir + "/" + name;
         } else {
            fullPath = this.normalizePath(dir + "/" + name);
         }

         return this.getFile(fullPath);
      }

      /**
       * ".." pops the previous segment and is ignored when nothing is left, so a path cannot climb
       * above its root; "a/./b/../c" becomes "a/c", and a leading '/' is lost.
       */
      private String normalizePath(String path) {
         List<String> parts = new ArrayList();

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

         public String getPath() {
            return this.path;
         }

         public String getName() {
            int lastSlash = this.path.lastIndexOf(47);
            return lastSlash >= 0 ? this.path.substring(lastSlash + 1) : this.path;
         }

         public VirtualFile getParentFile() {
            int lastSlash = this.path.lastIndexOf(47);
            // Paths with no '/' or only a leading one have no parent.
            if (lastSlash <= 0) {
               return null;
            } else {
               String parentPath = this.path.substring(0, lastSlash);
               return new IncludeFile(parentPath);
            }
         }

         public VirtualFile getChildFile(String name) {
            return IncludeFileSystem.this.getFile(this.path, name);
         }

         public boolean isFile() {
            return true;
         }

         public Source getSource() throws IOException {
            String source;
            class_2960 loadId;
            // Any path ending in version.glsl is not read from resources; it is synthesized as a
            // #version line carrying getGlslVersion and hidden like other directives.
            if (this.path.endsWith("version.glsl")) {
               source = "#version " + ShaderPreprocessor.getGlslVersion();
               source = ShaderPreprocessor.this.normalizeDirectives(source);
               return new StringLexerSource(source, true);
            } else {
               // Each path is resolved to an identifier once per file system and remembered in
               // resolvedIds.
               if (IncludeFileSystem.this.resolvedIds.containsKey(this.path)) {
                  loadId = IncludeFileSystem.this.resolvedIds.get(this.path);
               } else {
                  // Paths starting with include/ or shaders/ are used as they are under the
                  // top-level shader's namespace; other paths go through resolveIdentifier
                  // relative to the top-level shader's directory, not the including file's.
                  if (!this.path.startsWith("include/") && !this.path.startsWith("shaders/")) {
                     loadId = ShaderPreprocessor.this.resolveIdentifier(IncludeFileSystem.this.location, this.path);
                  } else {
                     loadId = class_2960.method_60655(IncludeFileSystem.this.location.method_12836(), this.path);
                  }

                  IncludeFileSystem.this.resolvedIds.put(this.path, loadId);
               }

               source = ShaderPreprocessor.this.fileProvider.getSource(loadId);
               // Included text is hidden the same way so its directives also pass through
               // preprocessing.
               source = ShaderPreprocessor.this.normalizeDirectives(source);
               return new StringLexerSource(source, true);
            }
         }
      }
   }

   /**
    * Gives the top-level input a path and a file name, which is the text after the last '/' or the
    * whole path if there is none.
    */
   public class ShaderSource extends StringLexerSource {
      private final String filePath;
      private final String fileName;

      public ShaderSource(String data, String filePath, boolean preprocessing) {
         super(data, preprocessing);
         this.filePath = filePath;
         int lastSlash = filePath.lastIndexOf(47);
         this.fileName = lastSlash >= 0 ? filePath.substring(lastSlash + 1) : filePath;
      }

      public String getPath() {
         return this.filePath;
      }

      public String getName() {
         return this.fileName;
      }

      @Override
      public String toString() {
         return this.filePath;
      }
   }

   // Resolves a path relative to the directory of the given identifier, collapsing "../" segments.
   class_2960 resolveIdentifier(class_2960 location, String resourcePath) {
      String currentPath = location.method_12832();
      int lastSlash = currentPath.lastIndexOf(47);
      // Keeps the directory's trailing '/' so the relative path can be appended directly.
      String currentDir = lastSlash >= 0 ? currentPath.substring(0, lastSlash + 1) : "";
      String resolvedPath = currentDir + resourcePath;

      // Each pass removes one "../" with the segment before it. Example:
      // "shaders/core/../include/a.glsl" has "../" at 13, and the '/' before "core" is at 7, so it
      // becomes "shaders/include/a.glsl".
      while(resolvedPath.contains("../")) {
         int parentIndex = resolvedPath.indexOf("../");
         if (parentIndex > 0) {
            // Searching from parentIndex - 2 skips the '/' directly in front of "../".
            int previousSlash = resolvedPath.lastIndexOf(47, parentIndex - 2);
            if (previousSlash >= 0) {
               resolvedPath = resolvedPath.substring(0, previousSlash + 1) + resolvedPath.substring(parentIndex + 3);
               continue;
            }

            // With no earlier '/', the single leading segment is dropped along with the "../".
            resolvedPath = resolvedPath.substring(parentIndex + 3);
            continue;
         }

         // A "../" at the very start has nothing before it to remove and is simply stripped.
         resolvedPath = resolvedPath.substring(3);
      }

      return class_2960.method_60655(location.method_12836(), resolvedPath);
   }
}
