/*
 * Batches 2D GUI geometry (rectangles, rounded shapes, text, icons, textures) into one shared
 * vertex buffer and draws it with a single small shader program through LWJGL OpenGL. init
 * compiles the shader and builds a 1024×1024 texture atlas of rasterized glyphs and vector icons.
 * setup2D saves the caller's GL state and installs a pixel-space projection. Draw methods append
 * triangles through checkFlush and addVertex, and restore3D flushes and puts the saved state back.
 * checkFlush tracks the current shader mode and texture and flushes whenever either changes or the
 * buffer would overflow, so draw calls belong between setup2D and restore3D.
 */
package wish.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import wish.client.optimization.WishTextCache;

/**
 * Every draw call changes shared fields and issues GL calls, so all use must happen on the thread
 * where the GL context is current.
 */
public class WishRenderEngine {
    /**
     * Assigned in the static block further down, after the headless property is set.
     */
    private static final WishRenderEngine INSTANCE;
    
    /**
     * Size is counted in floats at 4 bytes each, so size 16 allocates 64 bytes; native byte order
     * is needed because LWJGL passes the buffer's memory directly to OpenGL.
     */
    private static FloatBuffer createDirectFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
    
    private static IntBuffer createDirectIntBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
    
    private static ByteBuffer createDirectByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    /**
     * Set only when init's try block completes. If initShaders throws, it stays false and the next
     * setup2D call tries again.
     */
    private boolean initialized = false;
    private int shaderProgram = 0;
    private int vao = 0;
    private int vbo = 0;

    /**
     * Uniform locations looked up after linking; -1 means not found, and OpenGL ignores glUniform
     * calls made with location -1.
     */
    private int uProjLoc = -1;
    private int uUseTexLoc = -1;
    private int uTexLoc = -1;

    // Saved state to restore on exit
    private int prevProgram = 0;
    /**
     * Filled by setup2D from GL queries and read back by restore3D, so they describe the caller's
     * state at the moment 2D mode was entered.
     */
    private int prevVao = 0;
    private int prevVbo = 0;
    private int prevTexture = 0;
    private int prevActiveTexture = 0;
    private boolean prevBlend = false;
    private boolean prevDepth = false;
    private boolean prevCull = false;
    private boolean prevScissor = false;
    private boolean prevStencil = false;
    private int prevDrawFbo = 0;
    private int prevReadFbo = 0;
    /**
     * glGetIntegerv with GL_VIEWPORT writes four ints (x, y, width, height); only those first four
     * slots are read.
     */
    private final java.nio.IntBuffer prevViewport = createDirectIntBuffer(16);

    

    // Batching buffer
    private static final int MAX_VERTICES = 16384;
    /**
     * 16384 vertices × 8 floats = 131072 floats (512 KiB), the same size as the VBO allocated in
     * initShaders, so a full batch uploads in one glBufferSubData call.
     */
    private final FloatBuffer vertexBuffer = createDirectFloatBuffer(MAX_VERTICES * 8);
    /**
     * Vertices written since the last flush; always a multiple of 3 because every draw path emits
     * whole triangles.
     */
    private int currentVertexCount = 0;
    /**
     * Texture last bound by checkFlush for modes 1 and 2. Solid mode leaves it untouched, so going
     * back to the same texture after solid shapes needs no rebind.
     */
    private int currentBoundTexture = 0;
    /**
     * Mirrors the uUseTex uniform and must match the value last sent with glUniform1i; setup2D
     * resets both to 0 together.
     */
    private int currentTexMode = 0; // 0: Solid, 1: Font Atlas, 2: User Texture

    // User state
    private boolean isTexturedMode = false;
    /**
     * Limits the glGetError check after drawing, and its log line, to the first flush of the
     * process.
     */
    private boolean loggedFirstDraw = false;

    // Font Atlas resources
    private int iconTextureId = 0;
    /**
     * Normalized atlas coordinates of one 64-pixel icon cell; u0,v0 is the cell's top-left corner
     * in the BufferedImage.
     */
    public static class IconRect {
        public float u0, v0, u1, v1;
    }
    /**
     * Keys are the icon names exactly as listed in initFontAtlas; drawIcon lowercases its argument
     * before lookup, so the keys must stay lowercase.
     */
    private final Map<String, IconRect> iconAtlas = new HashMap<>();
    /**
     * Reused for both projection uploads in setup2D: cleared, filled with 16 floats and flipped
     * each time.
     */
    private final FloatBuffer projMatrixBuffer = createDirectFloatBuffer(16);

    /**
     * GL_ACTIVE_TEXTURE is passed to glGetInteger in setup2D to record which texture unit the
     * caller had selected.
     */
    private static final int GL_TEXTURE0 = 0x84C0;
    private static final int GL_ACTIVE_TEXTURE = 0x84E0;
    
    private int fontTextureId = 0;
    private static final int ATLAS_SIZE = 1024;
    
    /**
     * One atlas entry. The u/v values bound the glyph's cell from the ascent line to the descent
     * line, width is the font advance in pixels, and height is ascent plus descent, so a quad
     * drawn at width×height reproduces the rasterized pixels 1:1.
     */
    public static class Glyph {
        public float u0, v0, u1, v1;
        public int width, height;
    }
    /**
     * Indexed directly by char value, so every char has a slot. Characters that were never
     * rasterized stay null and are drawn as '?'. glyphsTitle holds the same characters at the
     * larger title size.
     */
    private final Glyph[] glyphs = new Glyph[65536];
    private final Glyph[] glyphsTitle = new Glyph[65536];

    /** Force the font atlas to reload. */
    public void reloadFontAtlas() {
        // Deletes the current texture, then generates a new one into fontTextureId; glyph entries
        // and the icon map are overwritten in place.
        if (fontTextureId > 0) {
            // Zeroing the id before the rebuild means text and icons are skipped, rather than
            // sampling the deleted texture, if the rebuild fails before a new texture id is
            // generated.
            GL11.glDeleteTextures(fontTextureId);
            fontTextureId = 0;
        }
        // Uploads a texture, so it must run with the GL context current.
        initFontAtlas();
    }
    /** Call this to trigger lazy atlas init (no-op if already done). */
    private void ensureFontAtlas() {
        // A zero id means no atlas has been uploaded yet, so this retries on every call until a
        // texture id is obtained.
        if (fontTextureId == 0) initFontAtlas();
    }

    public static WishRenderEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to reach the engine.
     */
    private WishRenderEngine() {}

    public void init() {
        // Makes init idempotent: once initialized is true, further calls return at once.
        if (initialized) return;
        // Catches Throwable, including errors such as missing GL entry points, so a failed init is
        // logged instead of reaching the caller's render loop.
        try {
            initShaders();
            initFontAtlas();
            // Shader compile and link failures are only logged, so reaching this line does not
            // prove the program is usable; the printed ids and locations help check that.
            initialized = true;
            System.out.println("[WishRenderEngine] Initialized successfully. program=" + shaderProgram
                    + " vao=" + vao + " vbo=" + vbo
                    + " uProj=" + uProjLoc + " uUseTex=" + uUseTexLoc);
        } catch (Throwable t) {
            System.err.println("[WishRenderEngine] Init error: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Builds the program, VAO and VBO. The shader pair comes from the GL_VERSION string: "1." or
     * "2." selects GLSL 120 with attribute/varying and gl_FragColor, and anything else, including
     * a null string, selects GLSL 150 with in/out. Both pairs take the same inputs and uniforms,
     * so the rest of the engine works the same with either. uUseTex 0 uses the vertex color, 1
     * uses the texture alpha as a mask tinted by the vertex color, and 2 multiplies the texel by
     * the vertex color.
     */
    private void initShaders() {
        // Detect GL version
        String ver = org.lwjgl.opengl.GL11.glGetString(org.lwjgl.opengl.GL11.GL_VERSION);
        // A version string starting "2.1" takes the legacy branch; one starting "3.3" or "4.6"
        // gets the GLSL 150 shaders and a VAO.
        boolean isLegacy = ver != null && (ver.startsWith("1.") || ver.startsWith("2."));
        
        String vStr, fStr;
        if (isLegacy) {
            vStr = "#version 120\n" +
                   "uniform mat4 uProj;\n" +
                   "attribute vec2 aPos;\n" +
                   "attribute vec4 aColor;\n" +
                   "attribute vec2 aTexCoord;\n" +
                   "varying vec4 vColor;\n" +
                   "varying vec2 vTexCoord;\n" +
                   "void main() {\n" +
                   "    gl_Position = uProj * vec4(aPos, 0.0, 1.0);\n" +
                   "    vColor = aColor;\n" +
                   "    vTexCoord = aTexCoord;\n" +
                   "}\n";
            // Ramp numbers for mode 1: texture alpha 0.10 maps to 0, 0.85 and above map to 1, and
            // 0.475 maps to 0.5. Texels below 0.05 are discarded in this GLSL 120 variant.
            fStr = "#version 120\n" +
                   "uniform sampler2D uTex;\n" +
                   "uniform int uUseTex;\n" +
                   "varying vec4 vColor;\n" +
                   "varying vec2 vTexCoord;\n" +
                   "void main() {\n" +
                   "    if (uUseTex == 1) {\n" +
                   "        vec4 tex = texture2D(uTex, vTexCoord);\n" +
                   // Alpha mask with a soft ramp for anti-aliased text.
                   "        if (tex.a < 0.05) discard;\n" +
                   "        float a = clamp((tex.a - 0.10) / 0.75, 0.0, 1.0);\n" +
                   "        gl_FragColor = vec4(vColor.rgb, vColor.a * a);\n" +
                   "    } else if (uUseTex == 2) {\n" +
                   "        vec4 tex = texture2D(uTex, vTexCoord);\n" +
                   "        gl_FragColor = tex * vColor;\n" +
                   "    } else {\n" +
                   "        gl_FragColor = vColor;\n" +
                   "    }\n" +
                   "}\n";
        } else {
            vStr = "#version 150\n" +
                   "uniform mat4 uProj;\n" +
                   "in vec2 aPos;\n" +
                   "in vec4 aColor;\n" +
                   "in vec2 aTexCoord;\n" +
                   "out vec4 vColor;\n" +
                   "out vec2 vTexCoord;\n" +
                   "void main() {\n" +
                   "    gl_Position = uProj * vec4(aPos, 0.0, 1.0);\n" +
                   "    vColor = aColor;\n" +
                   "    vTexCoord = aTexCoord;\n" +
                   "}\n";
            // Uses the same ramp as the GLSL 120 variant but has no discard; texels with alpha
            // below 0.10 still produce fully transparent fragments.
            fStr = "#version 150\n" +
                   "uniform sampler2D uTex;\n" +
                   "uniform int uUseTex;\n" +
                   "in vec4 vColor;\n" +
                   "in vec2 vTexCoord;\n" +
                   "out vec4 fragColor;\n" +
                   "void main() {\n" +
                   "    if (uUseTex == 1) {\n" +
                   "        vec4 tex = texture(uTex, vTexCoord);\n" +
                   "        float a = clamp((tex.a - 0.10) / 0.75, 0.0, 1.0);\n" +
                   "        fragColor = vec4(vColor.rgb, vColor.a * a);\n" +
                   "    } else if (uUseTex == 2) {\n" +
                   "        vec4 tex = texture(uTex, vTexCoord);\n" +
                   "        fragColor = tex * vColor;\n" +
                   "    } else {\n" +
                   "        fragColor = vColor;\n" +
                   "    }\n" +
                   "}\n";
        }

        // compileShader returns the id even when compilation fails, so linking still runs and
        // reports its own error.
        int vShader = compileShader(GL20.GL_VERTEX_SHADER, vStr);
        int fShader = compileShader(GL20.GL_FRAGMENT_SHADER, fStr);

        shaderProgram = GL20.glCreateProgram();
        GL20.glAttachShader(shaderProgram, vShader);
        GL20.glAttachShader(shaderProgram, fShader);
        // Binding locations 0, 1 and 2 before linking makes the fixed indices in every
        // glVertexAttribPointer call valid; the bindings take effect only when the program is
        // linked.
        GL20.glBindAttribLocation(shaderProgram, 0, "aPos");
        GL20.glBindAttribLocation(shaderProgram, 1, "aColor");
        GL20.glBindAttribLocation(shaderProgram, 2, "aTexCoord");
        GL20.glLinkProgram(shaderProgram);

        int linkStatus = GL20.glGetProgrami(shaderProgram, GL20.GL_LINK_STATUS);
        // A failed link is only logged; shaderProgram keeps the id, and the uniform lookups below
        // then return -1.
        if (linkStatus == GL11.GL_FALSE) {
            System.err.println("[WishRenderEngine] Program link error: " + GL20.glGetProgramInfoLog(shaderProgram, 1024));
        }

        // Attached shaders may be deleted after linking; GL keeps them alive as long as they stay
        // attached to the program.
        GL20.glDeleteShader(vShader);
        GL20.glDeleteShader(fShader);

        uProjLoc = GL20.glGetUniformLocation(shaderProgram, "uProj");
        uUseTexLoc = GL20.glGetUniformLocation(shaderProgram, "uUseTex");
        uTexLoc = GL20.glGetUniformLocation(shaderProgram, "uTex");

        System.out.println("[WishRenderEngine] Attrib locations: aPos=" + GL20.glGetAttribLocation(shaderProgram, "aPos")
                + ", aColor=" + GL20.glGetAttribLocation(shaderProgram, "aColor")
                + ", aTexCoord=" + GL20.glGetAttribLocation(shaderProgram, "aTexCoord"));

        // Create VAO (only on Core-compatible contexts)
        vao = 0;
        try {
            // Only the non-legacy path creates a VAO. If the GL30 call throws, vao stays 0, and
            // every later VAO bind checks vao > 0 first.
            if (!isLegacy) {
                vao = GL30.glGenVertexArrays();
                GL30.glBindVertexArray(vao);
            }
        } catch (Throwable e) {
            vao = 0;
        }

        // Create VBO
        vbo = GL15.glGenBuffers();
        // glBufferData below allocates 16384 × 32 = 524288 bytes without data; flush later
        // overwrites the front of the buffer with glBufferSubData.
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        // 8 floats per vertex -> (2 pos + 4 color + 2 texcoord)
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, (long) MAX_VERTICES * 8 * 4, GL15.GL_STREAM_DRAW);

        // Attach attributes (stride 8 floats = 32 bytes)
        int stride = 8 * 4;
        // Layout within the 32-byte stride: position at byte 0, color at byte 8, texcoord at byte
        // 24, matching addVertex's put order. With a VAO bound, this state is stored in the VAO;
        // without one it is global state, which is why setup2D sets it again.
        GL20.glEnableVertexAttribArray(0); // aPos
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, stride, 0L);

        GL20.glEnableVertexAttribArray(1); // aColor
        GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, stride, 2L * 4);

        GL20.glEnableVertexAttribArray(2); // aTexCoord
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, stride, 6L * 4);

        // Unbinding the VAO before the VBO keeps the attribute setup stored in the VAO unchanged.
        if (vao > 0) {
            try { GL30.glBindVertexArray(0); } catch (Throwable t) {}
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
    }

    // ── Font loader ──────────────────────────────────────────────────────────
    private Font loadFont(String classpathPath, String fsPath, int style, int size) {
        // Looks for the font on the classpath, then on the file system. If neither exists or
        // parsing throws, it returns a logical SansSerif font with the same style and size.
        try {
            // 1. Try classpath resource
            InputStream is = WishRenderEngine.class.getResourceAsStream(classpathPath);
            if (is == null) {
                // 2. Try filesystem path
                File f = new File(fsPath);
                if (f.exists()) is = new FileInputStream(f);
            }
            if (is != null) {
                // createFont returns a font of size 1, which is why deriveFont applies the
                // requested style and point size.
                Font base = Font.createFont(Font.TRUETYPE_FONT, is);
                is.close();
                return base.deriveFont(style, (float) size);
            }
        } catch (Throwable t) {
            System.err.println("[WishRenderEngine] Font load warning (" + classpathPath + "): " + t.getMessage());
        }
        // 3. Final fallback — SansSerif
        return new Font(Font.SANS_SERIF, style, size);
    }

    // ── Font Atlas Init ───────────────────────────────────────────────────────
    private void initFontAtlas() {
        // Draws every glyph and icon in white onto one ARGB image and records each one's
        // normalized rectangle, then uploads the image as an RGBA8 texture into fontTextureId.
        // From top to bottom the image holds body glyph rows, title glyph rows a gap below them,
        // and a grid of 64-pixel icon cells. Any exception is logged and not rethrown.
        try {
            // Ensure headless so no native windowing init happens
            System.setProperty("java.awt.headless", "true");

            // The literal size must equal ATLAS_SIZE, because every u/v value is divided by
            // ATLAS_SIZE and the upload reads ATLAS_SIZE×ATLAS_SIZE pixels.
            BufferedImage img = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = img.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Fractional metrics are turned off so stringWidth returns whole pixel advances and
            // glyph cells start on exact pixel columns.
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            // ── Load fonts ────────────────────────────────────────────────────
            // Body text: Outfit-Bold at 15pt
            Font fontBody  = loadFont("/assets/Outfit-Bold.ttf",
                                      ".agents/skills/ui-styling/canvas-fonts/Outfit-Bold.ttf",
                                      Font.BOLD, 15);
            // Title text: Outfit-Bold at 22pt
            Font fontTitle = loadFont("/assets/Outfit-Bold.ttf",
                                      ".agents/skills/ui-styling/canvas-fonts/Outfit-Bold.ttf",
                                      Font.BOLD, 22);

            // Build char list: ASCII + Polish diacritics + symbols
            StringBuilder sb = new StringBuilder();
            // Printable ASCII 32..126 includes the space, so the spaceAdvance branches in text
            // drawing apply only to a space that has no entry.
            for (int i = 32; i < 127; i++) sb.append((char) i);
            sb.append("ąćęłńóśźżĄĆĘŁŃÓŚŹŻ°•·✓✕★◀▶<>—|");
            String chars = sb.toString();

            g2d.setColor(Color.WHITE);

            // Pass 1: body-scale glyphs
            g2d.setFont(fontBody);
            FontMetrics fmB    = g2d.getFontMetrics();
            int asc0    = fmB.getAscent();
            int desc0   = fmB.getDescent();
            int lineH0  = asc0 + desc0;
            // Each row is the line height plus 6 pixels of padding, so the antialiased edges of
            // one row do not fall inside another row's sampled rectangle.
            int cellH0  = lineH0 + 6;
            int x0 = 4;
            // y0 is a baseline, and drawString puts the top of the text one ascent above it, so
            // starting at ascent + 2 leaves a 2-pixel top margin.
            int y0 = asc0 + 2;
            for (int i = 0; i < chars.length(); i++) {
                char c = chars.charAt(i);
                String s = String.valueOf(c);
                int advance = fmB.stringWidth(s);
                // A zero or negative advance is raised to 5 pixels so every glyph gets a non-empty
                // cell.
                if (advance <= 0) advance = 5;
                // Wraps to a new row when the glyph plus its 6-pixel gap would reach the right
                // edge. For example, at x0 = 1010 a 9-pixel glyph gives 1010 + 9 + 6 = 1025 ≥
                // 1024, so it moves to x0 = 4 one row lower.
                if (x0 + advance + 6 >= ATLAS_SIZE) { x0 = 4; y0 += cellH0; }
                g2d.drawString(s, x0, y0);
                Glyph gl = new Glyph();
                // v is measured from the image top. Image row 0 is uploaded first, so v = 0 is the
                // first texture row, and the y-down projection keeps glyphs upright. With an
                // ascent of 14, the first row has y0 = 16, v0 = 2/1024 and v1 = (16 +
                // descent)/1024.
                gl.u0 = x0 / (float) ATLAS_SIZE;
                gl.v0 = (y0 - asc0) / (float) ATLAS_SIZE;
                gl.u1 = (x0 + advance) / (float) ATLAS_SIZE;
                gl.v1 = (y0 + desc0) / (float) ATLAS_SIZE;
                gl.width = advance;
                gl.height = lineH0;
                if (c < glyphs.length) glyphs[c] = gl;
                // The 6-pixel gap keeps neighbouring glyphs apart for the same reason as the row
                // padding.
                x0 += advance + 6;
            }

            // Pass 2: title-scale glyphs (start next section in atlas)
            int titleOffset = y0 + cellH0 + 12;
            // The title section starts one body cell plus 12 pixels below the last body baseline,
            // and y1 (that offset plus the title ascent) becomes its first baseline.
            int x1 = 4;
            int y1;
            g2d.setFont(fontTitle);
            FontMetrics fmT    = g2d.getFontMetrics();
            int asc1    = fmT.getAscent();
            int desc1   = fmT.getDescent();
            int lineH1  = asc1 + desc1;
            int cellH1  = lineH1 + 6;
            y1 = titleOffset + asc1;
            for (int i = 0; i < chars.length(); i++) {
                char c = chars.charAt(i);
                String s = String.valueOf(c);
                int advance = fmT.stringWidth(s);
                // Same fallback as in the body pass, but 7 pixels for the larger font.
                if (advance <= 0) advance = 7;
                if (x1 + advance + 6 >= ATLAS_SIZE) { x1 = 4; y1 += cellH1; }
                g2d.drawString(s, x1, y1);
                Glyph gl = new Glyph();
                gl.u0 = x1 / (float) ATLAS_SIZE;
                gl.v0 = (y1 - asc1) / (float) ATLAS_SIZE;
                gl.u1 = (x1 + advance) / (float) ATLAS_SIZE;
                gl.v1 = (y1 + desc1) / (float) ATLAS_SIZE;
                gl.width = advance;
                gl.height = lineH1;
                if (c < glyphsTitle.length) glyphsTitle[c] = gl;
                x1 += advance + 6;
            }

            // Icon section: each icon is drawn into its own 64px cell
            String[] iconNames = {
                "wish_logo", "wish", "home", "layers", "grid", "book", 
                "eye_slash", "cube", "zap", "wifi", "mouse", "shield", 
                "flask", "map_pin", "compass", "speed", "server", "sword",
                "clock", "sun", "moon", "wind",
                "movement", "heart", "crosshair", "eye", "monitor", "gear", 
                "search", "close", "check", "sliders", "palette", "sparkles",
                "star8", "cpu", "keyboard", "pen", "misc", "shapes", "hanger",
                "cosmetics", "wand", "appearance",
                "user", "users", "globe", "star", "plus", "sliders_h", "panel"
            };
            
            // Fourteen 64-pixel cells per row start at x = 8 and end at 904, inside the 1024
            // width. The 51 names fill four rows of 14, 14, 14 and 9, taking 256 pixels below
            // startY.
            int iconSize = 64;
            int startX = 8;
            int startY = y1 + cellH1 + 16;
            int perRow = 14;
            
            // Cleared before refilling so that the map holds only the names in this list.
            iconAtlas.clear();
            for (int idx = 0; idx < iconNames.length; idx++) {
                String name = iconNames[idx];
                // For example, idx 17 gives col 3 and row 1, so that cell starts at (8 + 192,
                // startY + 64).
                int col = idx % perRow;
                int row = idx / perRow;
                
                int ix = startX + col * iconSize;
                int iy = startY + row * iconSize;
                
                // Draw the icon shape into its cell
                Graphics2D ig = img.createGraphics();
                // A separate Graphics2D per icon keeps each cell's translation and stroke from
                // carrying over to the next icon.
                ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                ig.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                ig.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                // Translating to the cell corner lets renderSvgIconPath draw in fixed 0..64 cell
                // coordinates.
                ig.translate(ix, iy);
                ig.setColor(Color.WHITE);
                ig.setStroke(new BasicStroke(5.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                
                // Names without their own case there get the default rounded square, so every
                // listed name still receives a drawn cell.
                renderSvgIconPath(name, ig);
                
                ig.dispose();
                
                // The rectangle covers the whole 64-pixel cell, including the empty margin around
                // the shape.
                IconRect icon = new IconRect();
                icon.u0 = ix / (float) ATLAS_SIZE;
                icon.v0 = iy / (float) ATLAS_SIZE;
                icon.u1 = (ix + iconSize) / (float) ATLAS_SIZE;
                icon.v1 = (iy + iconSize) / (float) ATLAS_SIZE;
                iconAtlas.put(name, icon);
            }

            g2d.dispose();

            // ── Upload to GPU ──────────────────────────────────────────────────
            fontTextureId = GL11.glGenTextures();
            // Any error from selecting unit 0 is ignored; the bind below then targets whichever
            // unit is active.
            try { org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0); } catch (Throwable e) {}
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, fontTextureId);

            // getRGB returns ARGB ints in the default color model, one per pixel, row by row.
            int[] pixels = new int[ATLAS_SIZE * ATLAS_SIZE];
            img.getRGB(0, 0, ATLAS_SIZE, ATLAS_SIZE, pixels, 0, ATLAS_SIZE);

            // Repacks each ARGB int as R, G, B, A bytes to match GL_RGBA with GL_UNSIGNED_BYTE;
            // 1024 × 1024 × 4 bytes is 4 MiB.
            ByteBuffer bb = createDirectByteBuffer(ATLAS_SIZE * ATLAS_SIZE * 4);
            for (int p : pixels) {
                bb.put((byte)((p >> 16) & 0xFF)); // R
                bb.put((byte)((p >> 8)  & 0xFF)); // G
                bb.put((byte)(p & 0xFF));          // B
                bb.put((byte)((p >> 24) & 0xFF));  // A
            }
            // flip sets the limit to the bytes written and the position to 0, so the whole image
            // is passed to glTexImage2D.
            bb.flip();

            // Ensure clean unpack state before upload.
            GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 1);
            GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_ROWS, 0);
            GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_SKIP_PIXELS, 0);

            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, org.lwjgl.opengl.GL11.GL_RGBA8, ATLAS_SIZE, ATLAS_SIZE, 0,
                              GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, bb);

            // Puts the unpack alignment back to GL's default of 4 after the upload; row length and
            // skip values were already set to their defaults of 0.
            GL11.glPixelStorei(org.lwjgl.opengl.GL11.GL_UNPACK_ALIGNMENT, 4);

            // Restrict sampling to the base level
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_BASE_LEVEL, 0);
            // With base and max level both 0, level 0 alone makes the texture complete, and the
            // mipmap minification filter set below samples only that level.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL12.GL_TEXTURE_MAX_LEVEL, 0);

            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, org.lwjgl.opengl.GL12.GL_CLAMP_TO_EDGE);
            try {
                // If glGenerateMipmap throws, the minification filter falls back to plain
                // GL_LINEAR.
                GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
            } catch (Throwable t) {
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            }
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            // checkFlush binds the atlas explicitly whenever text or icons are drawn, so it is
            // left unbound here.
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

            System.out.println("[WishRenderEngine] Font Atlas uploaded: texId=" + fontTextureId
                    + ", uUseTexLoc=" + uUseTexLoc + ", uTexLoc=" + uTexLoc + ", uProjLoc=" + uProjLoc
                    + ", glError=" + GL11.glGetError());

        } catch (Throwable t) {
            System.err.println("[WishRenderEngine] Font atlas fallback (non-fatal): " + t.getMessage());
        }
    }

    /**
     * Draws one icon into the 64×64 cell the caller has translated to, using the caller's white
     * color and 5.5-pixel round stroke. Names are matched case-insensitively; a null name draws
     * nothing and leaves the cell transparent.
     */
    private void renderSvgIconPath(String name, Graphics2D g) {
        if (name == null) return;
        switch (name.toLowerCase()) {
            case "sword":
                // Coordinates are cell pixels with y growing downward, so the blade runs from
                // lower-left (16,48) to upper-right (48,16).
                g.drawLine(16, 48, 48, 16); // blade
                g.drawLine(40, 16, 48, 16);
                g.drawLine(48, 24, 48, 16); // blade tip
                g.drawLine(20, 40, 28, 48); // guard
                break;
            case "eye":
                g.drawOval(12, 22, 40, 20); // eye frame
                g.fillOval(26, 26, 12, 12); // iris
                break;
            case "zap":
                g.drawPolygon(new int[]{34, 20, 36, 30, 44, 28}, new int[]{12, 34, 34, 52, 28, 28}, 6);
                break;
            case "wifi":
                // Java2D arc angles start at 3 o'clock and run counter-clockwise on screen, so a
                // 45° start with a 90° extent covers the top quarter of each circle.
                g.drawArc(14, 20, 36, 36, 45, 90); // outer wave
                g.drawArc(20, 26, 24, 24, 45, 90); // inner wave
                g.fillOval(30, 42, 4, 4); // signal point
                break;
            case "mouse":
                g.drawRoundRect(20, 14, 24, 36, 12, 12); // mouse body
                g.drawLine(32, 18, 32, 28); // scroll wheel
                break;
            case "shield":
                g.drawPolygon(new int[]{18, 46, 46, 32, 18}, new int[]{18, 18, 36, 48, 36}, 5);
                break;
            case "gear":
                g.drawOval(20, 20, 24, 24);
                g.drawOval(26, 26, 12, 12);
                break;
            case "close":
                g.drawLine(18, 18, 46, 46);
                g.drawLine(46, 18, 18, 46);
                break;
            case "search":
                g.drawOval(16, 16, 24, 24);
                g.drawLine(34, 34, 48, 48);
                break;
            case "users":
                g.drawOval(16, 16, 16, 16);
                g.drawArc(10, 34, 28, 22, 0, 180);
                g.drawOval(32, 16, 16, 16);
                g.drawArc(26, 34, 28, 22, 0, 180);
                break;
            case "user":
                g.drawOval(22, 14, 20, 20);
                g.drawArc(12, 36, 40, 24, 0, 180);
                break;
            case "globe":
                g.drawOval(14, 14, 36, 36);
                g.drawLine(14, 32, 50, 32);
                g.drawOval(22, 14, 20, 36);
                break;
            case "check":
                g.drawLine(18, 32, 28, 44);
                g.drawLine(28, 44, 46, 18);
                break;
            case "star":
            // These three names share one shape. Each quadTo curves from one tip to the next with
            // the center (32,32) as control point, which bends the sides inward. Tips sit 22
            // pixels from the center, for example top (32,10) and right (54,32).
            case "wish_logo":
            case "sparkles":
                // 4-point star (Wish shape)
                Path2D.Float star = new Path2D.Float();
                float cS = 32f, cYS = 32f, rS = 22f;
                // Star path coordinates
                star.moveTo(cS, cYS - rS); // Top point
                star.quadTo(cS, cYS, cS + rS, cYS); // To right point
                star.quadTo(cS, cYS, cS, cYS + rS); // To bottom point
                star.quadTo(cS, cYS, cS - rS, cYS); // To left point
                star.quadTo(cS, cYS, cS, cYS - rS); // Back to top
                star.closePath();
                g.fill(star);
                break;
            case "plus":
                g.drawLine(32, 18, 32, 46);
                g.drawLine(18, 32, 46, 32);
                break;
            case "clock":
                g.drawOval(16, 16, 32, 32);
                g.drawLine(32, 22, 32, 32);
                g.drawLine(32, 32, 40, 32);
                break;
            case "crosshair":
                g.drawOval(22, 22, 20, 20);
                g.drawLine(32, 14, 32, 50);
                g.drawLine(14, 32, 50, 32);
                break;
            default:
                // Used for every name without its own case: a 28-pixel rounded square centred in
                // the cell, spanning 18..46.
                g.drawRoundRect(18, 18, 28, 28, 6, 6);
                break;
        }
    }

    /**
     * Returns the shader id even when compilation fails; the error log is printed with the numeric
     * shader type.
     */
    private int compileShader(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        int status = GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS);
        if (status == GL11.GL_FALSE) {
            System.err.println("[WishRenderEngine] Shader compile error (" + type + "): " + GL20.glGetShaderInfoLog(shader, 1024));
        }
        return shader;
    }

    /**
     * True between setup2D and restore3D. It makes repeated setup2D calls cheap and makes
     * restore3D do nothing outside 2D mode.
     */
    private boolean in2DMode = false;
    /**
     * Screen size behind the current projection; -1 outside 2D mode, so no real size matches it on
     * the first setup2D.
     */
    private int prevSetupW = -1;
    private int prevSetupH = -1;

    static {
        // Set here, before any atlas work, and set again in initFontAtlas.
        System.setProperty("java.awt.headless", "true");
        INSTANCE = new WishRenderEngine();
    }

    /**
     * Enters 2D mode. It initializes lazily, records the caller's GL state, switches to blended
     * drawing without depth testing using this engine's program and buffers, and installs an
     * orthographic projection with (0,0) at the top-left and (screenWidth, screenHeight) at the
     * bottom-right. A repeated call while already in 2D mode only updates the projection.
     */
    public void setup2D(int screenWidth, int screenHeight) {
        if (!initialized) init();
        // Covers the case where init ran earlier but the atlas produced no texture id; the atlas
        // is then retried on each call.
        ensureFontAtlas(); // lazy: build font atlas on first 2D frame

        if (in2DMode) {
            // Already in 2D mode! Refresh the projection matrix if screen dimensions changed
            if (prevSetupW != screenWidth || prevSetupH != screenHeight) {
                // Queued vertices were placed for the old size, so they are drawn with the old
                // matrix before the uniform changes.
                flush(); // flush vertices with old scale
                prevSetupW = screenWidth;
                prevSetupH = screenHeight;
                
                projMatrixBuffer.clear();
                // Column-major (transpose false): clip x = 2x/W − 1 and clip y = 1 − 2y/H. With W
                // = 800 and H = 600, x 0 → −1, x 800 → 1, y 0 → 1 (top) and y 600 → −1. A zero
                // width or height puts an infinite scale factor in the matrix.
                float[] proj = {
                    2.0f / screenWidth, 0.0f, 0.0f, 0.0f,
                    0.0f, -2.0f / screenHeight, 0.0f, 0.0f,
                    0.0f, 0.0f, -1.0f, 0.0f,
                    -1.0f, 1.0f, 0.0f, 1.0f
                };
                projMatrixBuffer.put(proj).flip();
                // glUniformMatrix4fv writes to the current program; in 2D mode that is the
                // shaderProgram installed by the first setup2D.
                GL20.glUniformMatrix4fv(uProjLoc, false, projMatrixBuffer);
            }
            return;
        }
        in2DMode = true;
        prevSetupW = screenWidth;
        prevSetupH = screenHeight;

        // Save state
        prevProgram = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        // Saved before anything changes. This binding belongs to the unit active now, which
        // restore3D selects again before rebinding the texture.
        prevTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        prevBlend = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND);
        prevDepth = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        prevCull  = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        prevScissor = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        prevStencil = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        
        // Clearing resets the position so glGetIntegerv writes the viewport ints starting at index
        // 0.
        prevViewport.clear();
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, prevViewport);

        // Save additional render state
        try {
            // If one of these queries throws, the fields keep their previous values (0 at first),
            // and restore3D treats an active texture of 0 as GL_TEXTURE0.
            prevActiveTexture = org.lwjgl.opengl.GL11.glGetInteger(GL_ACTIVE_TEXTURE);
            prevVbo           = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER_BINDING);
            prevVao           = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL30.GL_VERTEX_ARRAY_BINDING);
        } catch (Throwable t) { /* non-fatal */ }

        // Keep the current viewport size, falling back to the requested size
        GL11.glViewport(0, 0, prevViewport.capacity() > 2 && prevViewport.get(2) > 0 ? prevViewport.get(2) : screenWidth,
                               prevViewport.capacity() > 3 && prevViewport.get(3) > 0 ? prevViewport.get(3) : screenHeight);
        
        // 2D render states
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
        // Straight-alpha blending, result = src·srcA + dst·(1 − srcA), which suits the
        // non-premultiplied colors unpacked from ARGB ints and the RGBA atlas.
        org.lwjgl.opengl.GL11.glBlendFunc(org.lwjgl.opengl.GL11.GL_SRC_ALPHA, org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        
        // Color writes are turned on for all channels; the previous mask is not recorded, and
        // restore3D leaves them on.
        org.lwjgl.opengl.GL11.glColorMask(true, true, true, true);

        // Depth writes are turned off along with the depth test, so 2D quads leave the caller's
        // depth buffer untouched; restore3D turns writes back on unconditionally.
        org.lwjgl.opengl.GL11.glDepthMask(false);
        
        // Set active texture state
        try {
            org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0);
        } catch (Throwable t) {}

        // From here until restore3D, the checkFlush uniform updates target this program.
        GL20.glUseProgram(shaderProgram);
        if (vao > 0) {
            try { GL30.glBindVertexArray(vao); } catch (Throwable t) {}
        }
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        
        int stride = 8 * 4;
        // The attribute pointers are set again on every entry: without a VAO they are global
        // state, and with one this repeats what initShaders stored.
        GL20.glEnableVertexAttribArray(0); // aPos
        GL20.glVertexAttribPointer(0, 2, GL11.GL_FLOAT, false, stride, 0L);

        GL20.glEnableVertexAttribArray(1); // aColor
        GL20.glVertexAttribPointer(1, 4, GL11.GL_FLOAT, false, stride, 2L * 4);

        GL20.glEnableVertexAttribArray(2); // aTexCoord
        GL20.glVertexAttribPointer(2, 2, GL11.GL_FLOAT, false, stride, 6L * 4);

        projMatrixBuffer.clear();
        // The matrix uses the logical screen size while the viewport keeps its pixel size. With a
        // 1920×1080 viewport and screenWidth 960, each unit covers two pixels.
        float[] proj = {
            2.0f / screenWidth, 0.0f, 0.0f, 0.0f,
            0.0f, -2.0f / screenHeight, 0.0f, 0.0f,
            0.0f, 0.0f, -1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 1.0f
        };
        projMatrixBuffer.put(proj).flip();
        GL20.glUniformMatrix4fv(uProjLoc, false, projMatrixBuffer);
        // The sampler always reads unit 0, which is why every atlas or user-texture bind first
        // selects GL_TEXTURE0.
        GL20.glUniform1i(uTexLoc, 0); // texture unit 0

        // Resets the batch bookkeeping so the first draw call starts from mode 0, the same value
        // sent to uUseTex next.
        this.currentVertexCount = 0;
        this.currentBoundTexture = 0;
        this.currentTexMode = 0;
        GL20.glUniform1i(uUseTexLoc, 0);
    }

    /**
     * Leaves 2D mode. It draws any queued vertices with the engine's program first, then restores
     * the program, vertex state, buffer, texture unit, texture, capability flags and viewport
     * recorded by setup2D. Outside 2D mode it does nothing.
     */
    public void restore3D() {
        if (!in2DMode) return;
        // Must come before glUseProgram(prevProgram); flushing afterwards would draw the batch
        // with the caller's program.
        flush();
        this.in2DMode = false;
        this.prevSetupW = -1;
        this.prevSetupH = -1;

        // Restore program and vao
        GL20.glUseProgram(prevProgram);
        // With a VAO, binding the caller's VAO again brings back its attribute setup. Without one,
        // the three arrays that setup2D enabled on global state are disabled again.
        if (vao > 0) {
            try { GL30.glBindVertexArray(prevVao); } catch (Throwable t) {}
        } else {
            try {
                GL20.glDisableVertexAttribArray(0);
                GL20.glDisableVertexAttribArray(1);
                GL20.glDisableVertexAttribArray(2);
            } catch (Throwable t) {}
        }
        
        // Restore VBO
        try { org.lwjgl.opengl.GL15.glBindBuffer(org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER, prevVbo); } catch (Throwable t) {}

        // Restore active texture
        try { org.lwjgl.opengl.GL13.glActiveTexture(prevActiveTexture > 0 ? prevActiveTexture : org.lwjgl.opengl.GL13.GL_TEXTURE0); } catch (Throwable t) {}

        // Runs after the active unit is restored, so the texture goes back to the unit it was
        // queried from.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prevTexture);
        if (prevBlend) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
        else org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_BLEND);
        if (prevDepth) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        else org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        if (prevCull) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        else org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        if (prevScissor) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        else org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        if (prevStencil) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        else org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        
        org.lwjgl.opengl.GL11.glDepthMask(true);
        prevViewport.rewind();
        // Puts back the full rectangle saved in setup2D, including any nonzero origin that setup2D
        // replaced with 0,0.
        GL11.glViewport(prevViewport.get(0), prevViewport.get(1), prevViewport.get(2), prevViewport.get(3));
    }

    /**
     * Clips later drawing to a rectangle given in GUI coordinates with a top-left origin. GL
     * scissor boxes use a bottom-left origin, so y is flipped: y 20, height 50 and screenHeight
     * 600 give a GL y of 600 − 70 = 530. A second push replaces the first, and popScissor turns
     * the test off entirely, so clips do not nest.
     */
    public void pushScissor(int x, int y, int width, int height, int screenHeight) {
        flush(); // Flush current batch before changing scissor
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        // Negative sizes and a flipped y below 0 are clamped to 0.
        org.lwjgl.opengl.GL11.glScissor(x, Math.max(0, screenHeight - (y + height)), Math.max(0, width), Math.max(0, height));
    }

    public void popScissor() {
        flush(); // Flush current batch before disabling scissor
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
    }

    /**
     * Uploads the batched floats to the front of the VBO, draws them as GL_TRIANGLES in one call,
     * and empties the batch. Called from checkFlush, from setup2D on resize, on scissor changes
     * and from restore3D; an empty batch returns at once.
     */
    private void flush() {
        if (currentVertexCount == 0) return;
        // flip sets the limit to the floats written (8 per vertex), so glBufferSubData uploads
        // exactly currentVertexCount × 32 bytes.
        vertexBuffer.flip();
        
        // The VAO, texture and VBO are bound again here rather than relied on from setup2D, so the
        // draw uses this engine's bindings even if other GL code ran between batches.
        if (vao > 0) {
            try { GL30.glBindVertexArray(vao); } catch (Throwable t) {}
        }
        
        // Ensure proper texture is bound if we have an active texture mode
        if (currentTexMode > 0 && currentBoundTexture > 0) {
            try {
                org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0);
                org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, currentBoundTexture);
            } catch (Throwable t) {}
        }
        
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
        GL15.glBufferSubData(GL15.GL_ARRAY_BUFFER, 0, vertexBuffer);

        // Draw the batched triangles
        int vertexFormat = org.lwjgl.opengl.GL11.GL_TRIANGLES;
        GL11.glDrawArrays(vertexFormat, 0, currentVertexCount);
        
        if (!loggedFirstDraw) {
            loggedFirstDraw = true;
            int err = GL11.glGetError();
            if (err != GL11.GL_NO_ERROR) {
                System.err.println("[WishRenderEngine] GL Error during glDrawArrays: 0x" + Integer.toHexString(err));
            } else {
                System.out.println("[WishClient] >>> OpenGL flush executed successfully! " + currentVertexCount + " vertices drawn. FBO=" + prevDrawFbo + " VAO=" + vao);
            }
        }
        
        // Resets position and limit for the next batch. Data past the end of the next batch stays
        // in the VBO but is never drawn, because the draw count covers only the new vertices.
        vertexBuffer.clear();
        currentVertexCount = 0;
    }

    /**
     * Reserves room for requiredVertices in the current batch. It flushes when the batch would
     * exceed MAX_VERTICES, when the shader mode differs, or when a textured mode needs a different
     * texture, and after the flush it updates uUseTex and the texture binding only as needed. For
     * example, drawText (mode 1, atlas) followed by drawRect (mode 0) flushes the text and sets
     * uUseTex to 0; a second drawRect then only appends.
     */
    private void checkFlush(int requiredVertices, int texMode, int textureId) {
        // In mode 0 the texture id is ignored, so solid shapes never cause a flush just because a
        // texture is bound.
        if (currentVertexCount + requiredVertices > MAX_VERTICES || this.currentTexMode != texMode || (texMode > 0 && this.currentBoundTexture != textureId)) {
            flush();
            if (this.currentTexMode != texMode) {
                this.currentTexMode = texMode;
                GL20.glUniform1i(uUseTexLoc, this.currentTexMode);
            }
            // The bind comes after the flush so queued vertices are drawn with the texture they
            // were recorded for.
            if (texMode > 0 && this.currentBoundTexture != textureId) {
                this.currentBoundTexture = textureId;
                try { org.lwjgl.opengl.GL13.glActiveTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0); } catch (Throwable t) {}
                org.lwjgl.opengl.GL11.glBindTexture(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, this.currentBoundTexture);
            }
        }
    }

    /**
     * Writes one vertex in the 2 + 4 + 2 float layout the attribute pointers expect. This method
     * does not check capacity: callers reserve space with checkFlush first, and a put past the
     * 131072-float capacity throws BufferOverflowException.
     */
    private void addVertex(float x, float y, float r, float g, float b, float a, float tu, float tv) {
        vertexBuffer.put(x).put(y).put(r).put(g).put(b).put(a).put(tu).put(tv);
        currentVertexCount++;
    }

    /**
     * Two triangles, (x,y)-(x,y+h)-(x+w,y+h) and (x,y)-(x+w,y+h)-(x+w,y). Culling is off in 2D
     * mode, so a negative w or h still draws, mirrored.
     */
    public void drawRect(float x, float y, float w, float h, int color) {
        checkFlush(6, 0, 0);
        // ARGB unpacking: 0x80FF0000 gives a = 128/255 ≈ 0.50, r = 1 and g = b = 0. Masking with
        // 255 after the shift also removes the sign extension of a negative int.
        float a = (float)(color >> 24 & 255) / 255.0f;
        float r = (float)(color >> 16 & 255) / 255.0f;
        float g = (float)(color >> 8 & 255) / 255.0f;
        float b = (float)(color & 255) / 255.0f;

        addVertex(x, y, r, g, b, a, 0, 0);
        addVertex(x, y + h, r, g, b, a, 0, 0);
        addVertex(x + w, y + h, r, g, b, a, 0, 0);

        addVertex(x, y, r, g, b, a, 0, 0);
        addVertex(x + w, y + h, r, g, b, a, 0, 0);
        addVertex(x + w, y, r, g, b, a, 0, 0);
    }

    /**
     * Draws the whole texture (u and v from 0 to 1) in mode 2, where the shader multiplies each
     * texel by white with the clamped alpha; v = 0 is placed at the top edge y. Ids of 0 or below
     * draw nothing.
     */
    public void drawTexture(int textureId, float x, float y, float w, float h, float alpha) {
        if (textureId <= 0) return;
        checkFlush(6, 2, textureId);
        float finalAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
        // Color is WHITE (r,g,b = 1) so texture is rendered naturally, and alpha multiplies the texture alpha
        addVertex(x, y, 1.0f, 1.0f, 1.0f, finalAlpha, 0.0f, 0.0f);
        addVertex(x, y + h, 1.0f, 1.0f, 1.0f, finalAlpha, 0.0f, 1.0f);
        addVertex(x + w, y + h, 1.0f, 1.0f, 1.0f, finalAlpha, 1.0f, 1.0f);

        addVertex(x, y, 1.0f, 1.0f, 1.0f, finalAlpha, 0.0f, 0.0f);
        addVertex(x + w, y + h, 1.0f, 1.0f, 1.0f, finalAlpha, 1.0f, 1.0f);
        addVertex(x + w, y, 1.0f, 1.0f, 1.0f, finalAlpha, 1.0f, 0.0f);
    }

    /**
     * Fills the shape with three rectangles (a full-height centre strip and two side strips
     * between the corners) plus four eight-segment corner fans. None of them overlap, so
     * translucent colors blend evenly. Example: w 100, h 40 and radius 8 give a centre strip
     * 84×40, side strips 8×24 and fans of radius 8.
     */
    public void drawRoundedRect(float x, float y, float w, float h, float radius, int color) {
        if (radius <= 0f) {
            drawRect(x, y, w, h, color);
            return;
        }
        // The radius is capped at half the shorter side, so radius ≥ h/2 with h ≤ w produces a
        // capsule.
        float r = Math.min(radius, Math.min(w / 2f, h / 2f));

        // Core cross draws
        drawRect(x + r, y, w - 2f * r, h, color);     // Center strip
        drawRect(x, y + r, r, h - 2f * r, color);     // Left strip
        drawRect(x + w - r, y + r, r, h - 2f * r, color); // Right strip

        // 4 Corners fan using Triangle vertices
        drawCornerFan(x + r, y + r, r, Math.PI, Math.PI * 1.5, color); // Top Left
        // Angles are in screen space with y pointing down: π..1.5π points up-left, 1.5π..2π
        // up-right, 0..0.5π down-right and 0.5π..π down-left.
        drawCornerFan(x + w - r, y + r, r, Math.PI * 1.5, Math.PI * 2.0, color); // Top Right
        drawCornerFan(x + w - r, y + h - r, r, 0.0, Math.PI * 0.5, color); // Bottom Right
        drawCornerFan(x + r, y + h - r, r, Math.PI * 0.5, Math.PI, color); // Bottom Left
    }

    /**
     * Fills a circular sector of radius r around (cx, cy) between the two angles with 8 triangles
     * that all share the centre; for a 90° corner each step is 11.25°. Reserves 24 vertices in one
     * checkFlush.
     */
    private void drawCornerFan(float cx, float cy, float r, double startAngle, double endAngle, int color) {
        int segments = 8;
        double range = endAngle - startAngle;
        double stepAngle = range / segments;

        float a = (float)(color >> 24 & 255) / 255.0f;
        float rc = (float)(color >> 16 & 255) / 255.0f;
        float gc = (float)(color >> 8 & 255) / 255.0f;
        float bc = (float)(color & 255) / 255.0f;

        checkFlush(segments * 3, 0, 0);

        for (int i = 0; i < segments; ++i) {
            double a0 = startAngle + i * stepAngle;
            double a1 = startAngle + (i + 1) * stepAngle;

            float px0 = (float)(cx + Math.cos(a0) * r);
            float py0 = (float)(cy + Math.sin(a0) * r);

            float px1 = (float)(cx + Math.cos(a1) * r);
            float py1 = (float)(cy + Math.sin(a1) * r);

            addVertex(cx, cy, rc, gc, bc, a, 0, 0);
            addVertex(px0, py0, rc, gc, bc, a, 0, 0);
            addVertex(px1, py1, rc, gc, bc, a, 0, 0);
        }
    }

    /**
     * Fills the ring between innerRadius and outerRadius over the angle range with 8 quads, each
     * split into two triangles, 48 vertices in all. An inner radius of 0 turns it into a filled
     * sector.
     */
    private void drawCornerArc(float cx, float cy, float outerRadius, float innerRadius,
                               double startAngle, double endAngle, int color) {
        int segments = 8;
        double range = endAngle - startAngle;
        double stepAngle = range / segments;

        float a = (float)(color >> 24 & 255) / 255.0f;
        float rc = (float)(color >> 16 & 255) / 255.0f;
        float gc = (float)(color >> 8 & 255) / 255.0f;
        float bc = (float)(color & 255) / 255.0f;

        checkFlush(segments * 6, 0, 0);

        for (int i = 0; i < segments; ++i) {
            double a0 = startAngle + i * stepAngle;
            double a1 = startAngle + (i + 1) * stepAngle;

            float cos0 = (float)Math.cos(a0);
            float sin0 = (float)Math.sin(a0);
            float cos1 = (float)Math.cos(a1);
            float sin1 = (float)Math.sin(a1);

            float outerX0 = cx + cos0 * outerRadius;
            float outerY0 = cy + sin0 * outerRadius;
            float innerX0 = cx + cos0 * innerRadius;
            float innerY0 = cy + sin0 * innerRadius;
            float outerX1 = cx + cos1 * outerRadius;
            float outerY1 = cy + sin1 * outerRadius;
            float innerX1 = cx + cos1 * innerRadius;
            float innerY1 = cy + sin1 * innerRadius;

            // The pair (outer0, inner0, outer1) and (outer1, inner0, inner1) together covers the
            // quad between the two angles.
            addVertex(outerX0, outerY0, rc, gc, bc, a, 0, 0);
            addVertex(innerX0, innerY0, rc, gc, bc, a, 0, 0);
            addVertex(outerX1, outerY1, rc, gc, bc, a, 0, 0);

            addVertex(outerX1, outerY1, rc, gc, bc, a, 0, 0);
            addVertex(innerX0, innerY0, rc, gc, bc, a, 0, 0);
            addVertex(innerX1, innerY1, rc, gc, bc, a, 0, 0);
        }
    }

    /**
     * Strokes the border inward from the outer edge by lineWidth. A zero or negative width, height
     * or lineWidth draws nothing.
     */
    public void drawRoundedOutline(float x, float y, float w, float h, float radius,
                                   float lineWidth, int color) {
        if (w <= 0f || h <= 0f || lineWidth <= 0f) return;
        float r = Math.min(radius, Math.min(w / 2f, h / 2f));
        // At radius 0.5 or less, four plain bars are drawn. Top and bottom run the full width;
        // left and right are shortened by lineWidth at both ends so the corners are not covered
        // twice, which would darken translucent colors.
        if (r <= 0.5f) {
            drawRect(x, y, w, lineWidth, color);
            drawRect(x, y + h - lineWidth, w, lineWidth, color);
            drawRect(x, y + lineWidth, lineWidth, h - 2f * lineWidth, color);
            drawRect(x + w - lineWidth, y + lineWidth, lineWidth, h - 2f * lineWidth, color);
            return;
        }

        // Straight edges run between the corner centres, and the arcs below fill the corners from
        // radius r inward to r − lineWidth; for example r 8 with lineWidth 1.5 gives arcs from 8
        // down to 6.5.
        drawRect(x + r, y, w - 2f * r, lineWidth, color);
        drawRect(x + r, y + h - lineWidth, w - 2f * r, lineWidth, color);
        drawRect(x, y + r, lineWidth, h - 2f * r, color);
        drawRect(x + w - lineWidth, y + r, lineWidth, h - 2f * r, color);

        // When lineWidth is at least r, the inner radius becomes 0 and each corner is a solid
        // sector.
        float innerR = Math.max(0f, r - lineWidth);
        drawCornerArc(x + r, y + r, r, innerR, Math.PI, Math.PI * 1.5, color);
        drawCornerArc(x + w - r, y + r, r, innerR, Math.PI * 1.5, Math.PI * 2.0, color);
        drawCornerArc(x + w - r, y + h - r, r, innerR, 0.0, Math.PI * 0.5, color);
        drawCornerArc(x + r, y + h - r, r, innerR, Math.PI * 0.5, Math.PI, color);
    }

    /**
     * Draws a soft drop shadow layer under an element.
     */
    public void drawShadow(float x, float y, float w, float h, float radius, float softness, int color) {
        // Grows the rectangle by softness on every side, moves it down 2 pixels, enlarges the
        // radius to match, and replaces the alpha byte with 0x28 while keeping the color's RGB.
        // Example: x 10, y 10, w 100, h 50 and softness 6 give a 112×62 rectangle at (4, 6) with
        // radius + 6. The result is one flat fill.
        drawRoundedRect(x - softness, y - softness + 2f, w + softness * 2f, h + softness * 2f, radius + softness, (color & 0x00FFFFFF) | 0x28000000);
    }

    /**
     * Draws the 4-point Wish star using quadratic bezier curves.
     */
    public void drawWishStar(float cx, float cy, float size, int color, boolean withGlowShadow) {
        if (size <= 0f) return;

        // 1. Draw ambient soft shadow/glow underneath if requested
        if (withGlowShadow) {
            // The glow is a rounded square 1.5 × size wide, centred on the star and padded by 0.45
            // × size; drawShadow replaces its alpha as usual.
            float shadowSize = size * 1.5f;
            drawShadow(cx - shadowSize / 2f, cy - shadowSize / 2f, shadowSize, shadowSize, shadowSize / 2f, size * 0.45f, 0x35FFFFFF);
        }

        float a = (float)(color >> 24 & 255) / 255.0f;
        float r = (float)(color >> 16 & 255) / 255.0f;
        float g = (float)(color >> 8 & 255) / 255.0f;
        float b = (float)(color & 255) / 255.0f;

        float s = size;

        // 2. Define main structural vertices of the 4-point Wish star
        float[][] pts = {
            { 0f, -s },  // 0: Top
            { s,  0f },  // 1: Right
            { s,  0f },  // 2: Right
            { 0f, s },   // 3: Bottom
            { 0f, s },   // 4: Bottom
            { -s, 0f },  // 5: Left
            { -s, 0f },  // 6: Left
            { 0f, -s }   // 7: Top
        };

        // Each of the four inward-curving edges is a quadratic Bézier from one tip to the next
        // with the centre as control point, sampled in 8 steps. Each step is a triangle from the
        // centre, so 4 × 8 × 3 = 96 vertices are reserved at once. At t = 0.5 the top-to-right
        // edge passes through (cx + s/4, cy − s/4).
        int subDivs = 8;
        checkFlush(4 * subDivs * 3, 0, 0);

        // pts is read in pairs (0,1), (2,3), (4,5) and (6,7): top→right, right→bottom, bottom→left
        // and left→top.
        for (int i = 0; i < 4; i++) {
            float startX = cx + pts[i * 2][0];
            float startY = cy + pts[i * 2][1];
            float endX   = cx + pts[i * 2 + 1][0];
            float endY   = cy + pts[i * 2 + 1][1];

            for (int step = 0; step < subDivs; step++) {
                float t0 = (float) step / subDivs;
                float t1 = (float) (step + 1) / subDivs;

                // Quadratic Bezier formula: P(t) = (1-t)^2 * P0 + 2*(1-t)*t * P1(control) + t^2 * P2
                float x0 = (1 - t0) * (1 - t0) * startX + 2 * (1 - t0) * t0 * cx + t0 * t0 * endX;
                float y0 = (1 - t0) * (1 - t0) * startY + 2 * (1 - t0) * t0 * cy + t0 * t0 * endY;

                float x1 = (1 - t1) * (1 - t1) * startX + 2 * (1 - t1) * t1 * cx + t1 * t1 * endX;
                float y1 = (1 - t1) * (1 - t1) * startY + 2 * (1 - t1) * t1 * cy + t1 * t1 * endY;

                addVertex(cx, cy, r, g, b, a, 0, 0);
                addVertex(x0, y0, r, g, b, a, 0, 0);
                addVertex(x1, y1, r, g, b, a, 0, 0);
            }
        }
    }

    /** 
     * Draws a dark frosted card.
     */
    public void drawWhiteCard(float x, float y, float w, float h, float radius) {
        // Draws exactly what drawFrostedPanel draws.
        drawFrostedPanel(x, y, w, h, radius);
    }

    /** 
     * Draws an Obsidian toggle switch.
     */
    public void drawObsidianSwitch(float x, float y, float w, float h, boolean enabled) {
        // A radius of half the height makes the track a capsule. The knob is a circle 4 pixels
        // smaller than the track height, inset 2 pixels; with w 40 and h 20 it is 16 pixels wide
        // at x + 22 when enabled and at x + 2 when disabled.
        float radius = h / 2f;
        
        // 1. Track
        int trackColor = enabled ? 0xD02A2D34 : 0x74121316;
        int trackBorder = 0x24FFFFFF;

        // Draw rounded track
        drawRoundedRect(x, y, w, h, radius, trackColor);
        drawRoundedOutline(x, y, w, h, radius, 1.5f, trackBorder);
        // Enabled tracks get an extra faint edge half a pixel inside the outer border.
        if (enabled) {
            drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1f, h - 1f, radius - 0.5f, 1.0f, 0x1EFFFFFF);
        }
        
        // 2. Knob
        float knobSize = h - 4f;
        float knobX = enabled ? x + w - knobSize - 2f : x + 2f;
        float knobY = y + 2f;
        
        // Shadow for knob depth
        float knobShadowSoftness = 2.0f;
        drawShadow(knobX, knobY, knobSize, knobSize, knobSize / 2f, knobShadowSoftness, 0x60000000);
        
        // Knob fill
        int knobColor = 0xFFFFFFFF; // Pure white
        drawRoundedRect(knobX, knobY, knobSize, knobSize, knobSize / 2f, knobColor);
        drawRoundedOutline(knobX, knobY, knobSize, knobSize, knobSize / 2f, 1.0f, 0x24FFFFFF);
    }

    /** 
     * Draws an Obsidian horizontal slider.
     */
    public void drawObsidianSlider(float x, float y, float w, float h, float percentage) {
        // The track is a fixed 5-pixel capsule centred vertically in h. Example: h 20, w 100 and
        // percentage 0.5 put the track at y + 7.5, make the filled part 50 wide, and place the
        // 13-pixel knob at (x + 43.5, y + 3.5).
        float trackHeight = 5.0f;
        float trackY = y + (h - trackHeight) / 2f;
        float radius = trackHeight / 2f;
        
        // Draw Track
        drawRoundedRect(x, trackY, w, trackHeight, radius, 0x74121316);
        drawRoundedOutline(x, trackY, w, trackHeight, radius, 1.0f, 0x24FFFFFF);
        
        // Clamping keeps the knob on the track for out-of-range input.
        float clamped = Math.max(0f, Math.min(1f, percentage));
        // The fill never gets narrower than its own 5-pixel diameter, so at 0% a round stub stays
        // under the knob.
        float activeWidth = Math.max(radius * 2f, w * clamped);
        drawRoundedRect(x, trackY, activeWidth, trackHeight, radius, 0xCCFFFFFF);
        
        // Draw Knob
        float knobDiameter = 13f;
        float knobX = x + (w - knobDiameter) * clamped;
        float knobY = y + (h - knobDiameter) / 2f;
        
        drawShadow(knobX, knobY, knobDiameter, knobDiameter, knobDiameter / 2f, 2.5f, 0x60000000);
        
        // Solid white knob
        int knobColor = 0xFFFFFFFF;
        drawRoundedRect(knobX, knobY, knobDiameter, knobDiameter, knobDiameter / 2f, knobColor);
        drawRoundedOutline(knobX, knobY, knobDiameter, knobDiameter, knobDiameter / 2f, 1.5f, 0x24FFFFFF);
    }

    /** 
     * Draws a filled triangle.
     */
    public void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int color) {
        // Drawn in solid mode; vertex order does not matter because culling is off in 2D mode.
        checkFlush(3, 0, 0);
        float a = (float)(color >> 24 & 255) / 255.0f;
        float r = (float)(color >> 16 & 255) / 255.0f;
        float g = (float)(color >> 8 & 255) / 255.0f;
        float b = (float)(color & 255) / 255.0f;

        addVertex(x1, y1, r, g, b, a, 0, 0);
        addVertex(x2, y2, r, g, b, a, 0, 0);
        addVertex(x3, y3, r, g, b, a, 0, 0);
    }

    /** 
     * Draws an Obsidian dropdown button with an arrow indicator.
     */
    public void drawObsidianDropdown(float x, float y, float w, float h, String text, boolean open) {
        float radius = 7f;
        
        int fillColor = open ? 0xB824262B : 0xA00E1118;
        int borderColor = 0x24FFFFFF;
        
        drawShadow(x, y, w, h, radius, 6.0f, 0x40000000);
        drawRoundedRect(x, y, w, h, radius, fillColor);
        drawRoundedOutline(x, y, w, h, radius, 1.5f, borderColor);
        drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1f, h - 1f, radius - 0.5f, 1.0f, open ? 0x28FFFFFF : 0x18FFFFFF);

        // Scale 0.55 selects the body glyph set, and the y offset centres a nominal 14-pixel line:
        // h 24 gives y + 5.
        drawText(text, x + 8f, y + (h - 14f) / 2f, 0.55f, 0xFFFFFFFF, false);
        
        // The arrow is a downward triangle 6 pixels wide and 4 pixels tall, centred 10 pixels from
        // the right edge.
        float arrowX = x + w - 10f;
        float arrowY = y + h / 2f;
        float size   = 3.0f;
        
        int arrowColor = open ? 0xFFFFFFFF : 0xFFCBD5E1;
        
        // Arrow pointing down
        drawTriangle(arrowX - size, arrowY - 2f, arrowX + size, arrowY - 2f, arrowX, arrowY + 2f, arrowColor);
    }

    /**
     * Card surface; the active state uses a brighter fill and inner edge.
     */
    public void drawObsidianCard(float x, float y, float w, float h, float radius, boolean active) {
        // Shadow first, then fill, then two outlines, so each later layer blends over the earlier
        // ones.
        drawShadow(x, y, w, h, radius, 16.0f, 0x70000000);

        int fillColor = active ? 0xB824262B : 0x74121316;
        int borderColor = 0x24FFFFFF;

        drawRoundedRect(x, y, w, h, radius, fillColor);
        drawRoundedOutline(x, y, w, h, radius, 1.5f, borderColor);
        drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1f, h - 1f, radius - 0.5f, 1.0f,
                active ? 0x2AFFFFFF : 0x16FFFFFF);
    }

    /** Scrollbars are not drawn. */
    public void drawScrollbar(float x, float y, float w, float h, float progress, float size) {
    }

    public void drawLightSurface(float x, float y, float w, float h, float radius, int fillColor, int borderColor) {
        drawFrostedPanel(x, y, w, h, radius);
    }

    public void drawLightSwitch(float x, float y, float w, float h, boolean enabled) {
        drawObsidianSwitch(x, y, w, h, enabled);
    }

    public void drawLightSlider(float x, float y, float w, float h, float percentage) {
        drawObsidianSlider(x, y, w, h, percentage);
    }

    public void drawLightDropdown(float x, float y, float w, float h, String text, boolean open) {
        drawObsidianDropdown(x, y, w, h, text, open);
    }

    /**
     * Draws a circular swatch: a translucent halo 3 pixels larger in the swatch's own RGB with
     * alpha set to 0x44, a dark base disc with a faint ring, and the color itself inset by 2.5
     * pixels. Using radius = size/2 makes every layer round.
     */
    public void drawColorSwatch(float x, float y, float size, int color) {
        float outer = size;
        float radius = outer / 2f;
        float cx = x + radius;
        float cy = y + radius;

        drawRoundedRect(x - 3f, y - 3f, outer + 6f, outer + 6f, radius + 3f, (color & 0x00FFFFFF) | 0x44000000);
        drawRoundedRect(x, y, outer, outer, radius, 0xFF101114);
        drawRoundedOutline(x, y, outer, outer, radius, 1.0f, 0x33FFFFFF);
        drawRoundedRect(x + 2.5f, y + 2.5f, outer - 5f, outer - 5f, radius - 2.5f, color);
    }

    /** 
     * Dark frosted panel surface. */
    public void drawFrostedPanel(float x, float y, float w, float h, float radius) {
        // Layers in order: shadow, translucent fill, a faint edge half a pixel inside, then the
        // 1.5-pixel outer border on top.
        drawShadow(x, y, w, h, radius, 18.0f, 0x80000000);
        drawRoundedRect(x, y, w, h, radius, 0x74121316);
        drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1f, h - 1f, radius - 0.5f, 1.0f, 0x1EFFFFFF);
        drawRoundedOutline(x, y, w, h, radius, 1.5f, 0x24FFFFFF);
    }

    public void drawWhiteFrostedPanel(float x, float y, float w, float h, float radius) {
        drawFrostedPanel(x, y, w, h, radius);
    }

    /** 
     * Dark frosted capsule. */
    public void drawFrostedCapsule(float x, float y, float w, float h) {
        // A radius of half the height makes the panel a capsule for any width of at least h.
        float radius = h / 2f;
        drawShadow(x, y, w, h, radius, 12.0f, 0x40000000);
        drawRoundedRect(x, y, w, h, radius, 0x70121316);
        drawRoundedOutline(x + 0.5f, y + 0.5f, w - 1f, h - 1f, radius - 0.5f, 1.0f, 0x24FFFFFF);
        drawRoundedOutline(x, y, w, h, radius, 1.5f, 0xF0040609);
    }

    public void drawToggle(float x, float y, float w, float h, boolean enabled) {
        drawObsidianSwitch(x, y, w, h, enabled);
    }

    /**
     * Draws a background capsule, then a fill whose width is progress × w but never less than h,
     * so a small nonzero progress still shows a round end. Progress of 0 or below draws no fill,
     * values above 1 are capped at w, and a color of 0 selects a default near-opaque white.
     */
    public void drawProgressBar(float x, float y, float w, float h, float progress, int color, int secondaryColor) {
        float radius = h / 2f;
        drawRoundedRect(x, y, w, h, radius, 0x74121316);
        drawRoundedOutline(x, y, w, h, radius, 1.0f, 0x24FFFFFF);
        if (progress > 0f) {
            float barWidth = Math.max(h, w * Math.min(1.0f, progress));
            drawRoundedRect(x, y, barWidth, h, radius, color != 0 ? color : 0xEEFFFFFF);
            drawRoundedOutline(x + 0.5f, y + 0.5f, barWidth - 1.0f, h - 1.0f, radius - 0.5f, 1.0f, 0x33FFFFFF);
        }
    }

    /**
     * Draws text with its top-left corner at (x, y), rounded to whole pixels. With shadow on, the
     * same string is drawn first, 1 pixel down and right in translucent black, so the main text
     * lands on top. Null or empty text draws nothing.
     */
    public void drawText(String text, float x, float y, float scale, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;

        if (shadow) {
            int shadowColor = 0xAA000000;
            renderTextInternal(text, Math.round(x + 1f), Math.round(y + 1f), scale, shadowColor);
        }
        renderTextInternal(text, Math.round(x), Math.round(y), scale, color);
    }

    /**
     * Emits one textured quad per character from the atlas in mode 1. Scale only chooses the glyph
     * set (title glyphs at 0.72 or above, body glyphs below), and glyphs are drawn at their
     * rasterized pixel size. Nothing is drawn until the atlas texture exists.
     */
    private void renderTextInternal(String text, float x, float y, float scale, int color) {
        if (fontTextureId <= 0) return;

        // Round coordinates to whole pixels to prevent bilinear blurring on the atlas texture
        x = Math.round(x);
        y = Math.round(y);

        float a = (float)(color >> 24 & 255) / 255.0f;
        float r = (float)(color >> 16 & 255) / 255.0f;
        float g = (float)(color >> 8 & 255) / 255.0f;
        float b = (float)(color & 255) / 255.0f;

        float currentX = x;
        float currentY = y;
        
        boolean boldMode = scale >= 0.72f;
        Glyph[] glyphSet = boldMode ? glyphsTitle : glyphs;
        int spaceAdvance = boldMode ? 8 : 5;

        // Reserves 6 vertices per character up front, counting spaces and skipped characters too,
        // so the whole string goes into one batch.
        checkFlush(text.length() * 6, 1, fontTextureId);

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters without a glyph become '?', except a space, which only advances by
            // spaceAdvance pixels (8 for title, 5 for body).
            if (c >= glyphSet.length || glyphSet[c] == null) {
                if (c == ' ') {
                    currentX += spaceAdvance;
                    continue;
                }
                c = '?'; // Fallback char
            }
            
            Glyph gl = glyphSet[c];
            // Covers the case where '?' itself has no entry; the character is then skipped without
            // advancing.
            if (gl == null) continue;

            float w = gl.width;
            float h = gl.height;
            
            float px = currentX;
            float py = currentY;

            // Triangle 1
            addVertex(px, py, r, g, b, a, gl.u0, gl.v0);
            addVertex(px, py + h, r, g, b, a, gl.u0, gl.v1);
            addVertex(px + w, py + h, r, g, b, a, gl.u1, gl.v1);

            // Triangle 2
            addVertex(px, py, r, g, b, a, gl.u0, gl.v0);
            addVertex(px + w, py + h, r, g, b, a, gl.u1, gl.v1);
            addVertex(px + w, py, r, g, b, a, gl.u1, gl.v0);

            // Each advance adds 1 pixel of tracking; getTextWidth adds the same pixel, so measured
            // and drawn widths agree.
            currentX += w + 1; // Char padding
        }
    }

    /**
     * Measures text exactly as renderTextInternal lays it out; two characters with glyph widths 9
     * and 4 give 9 + 1 + 4 + 1 = 15, trailing pixel included. Results are stored in WishTextCache
     * per string and glyph set.
     */
    public int getTextWidth(String text, float scale) {
        if (text == null || text.isEmpty()) return 0;
        
        // Cached widths avoid re-measuring the same strings
        String key = text + "@" + (scale >= 0.72f ? "T" : "N");
        // The key records only the glyph set, not the exact scale, because scale changes width
        // only through that choice: "Play@N" for scale 0.6 and "Play@T" for 0.8.
        Integer cached = WishTextCache.getCachedWidth(key);
        if (cached != null) return cached;

        int length = 0;
        boolean boldMode = scale >= 0.72f;
        Glyph[] glyphSet = boldMode ? glyphsTitle : glyphs;
        int spaceAdvance = boldMode ? 8 : 5;

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= glyphSet.length || glyphSet[c] == null) {
                if (c == ' ') {
                    length += spaceAdvance;
                    continue;
                }
                c = '?';
            }
            Glyph gl = glyphSet[c];
            if (gl != null) {
                length += gl.width + 1;
            }
        }
        
        // Save to cache
        WishTextCache.putCachedWidth(key, length);
        return length;
    }

    /**
     * Draws an atlas icon as a size×size quad in mode 1, so the white icon shape acts as an alpha
     * mask tinted by color. An unknown name or missing texture falls back to a centred rounded
     * square half the size; size 16 draws an 8×8 square at (x + 4, y + 4) with radius 4.
     */
    public void drawIcon(String name, float x, float y, float size, int color) {
        if (name == null || name.isEmpty()) return;
        ensureFontAtlas(); // safety net: build atlas if not already done

        // Lowercased to match the all-lowercase keys registered in initFontAtlas.
        IconRect icon = iconAtlas.get(name.toLowerCase());
        // The font atlas holds the icons, so it is preferred; iconTextureId is used only when no
        // atlas texture exists.
        int texId = fontTextureId > 0 ? fontTextureId : iconTextureId;
        if (icon != null && texId > 0) {
            float a = (float)(color >> 24 & 255) / 255.0f;
            float r = (float)(color >> 16 & 255) / 255.0f;
            float g = (float)(color >> 8 & 255) / 255.0f;
            float b = (float)(color & 255) / 255.0f;

            // Round coordinates
            float px = Math.round(x);
            float py = Math.round(y);
            float psize = Math.round(size);

            // Icons use the same mode and texture as text, so the two can be mixed without
            // flushing.
            checkFlush(6, 1, texId);
            addVertex(px, py, r, g, b, a, icon.u0, icon.v0);
            addVertex(px, py + psize, r, g, b, a, icon.u0, icon.v1);
            addVertex(px + psize, py + psize, r, g, b, a, icon.u1, icon.v1);

            addVertex(px, py, r, g, b, a, icon.u0, icon.v0);
            addVertex(px + psize, py + psize, r, g, b, a, icon.u1, icon.v1);
            addVertex(px + psize, py, r, g, b, a, icon.u1, icon.v0);
        } else {
            // Fallback: small rounded square
            drawRoundedRect(x + size * 0.25f, y + size * 0.25f, size * 0.5f, size * 0.5f, size * 0.25f, color);
        }
    }

    /**
     * Draws the texture that WishPlayerAvatarManager returns for the name in mode 2. A result of 0
     * or below draws a dark rounded tile with a centred "user" icon instead. Both cases get the
     * same faint 1-pixel rounded border, drawn last and over the square corners of the texture.
     */
    public void drawPlayerHead(String name, float x, float y, float size) {
        int avatarTexture = wish.client.gui.WishPlayerAvatarManager.getInstance().getAvatarTexture(name);
        
        // Round coordinates
        float px = Math.round(x);
        float py = Math.round(y);
        float psize = Math.round(size);

        if (avatarTexture > 0) {
            checkFlush(6, 2, avatarTexture);
            float s = 1.0f, tA = 1.0f;
            addVertex(px, py, s, s, s, tA, 0, 0);
            addVertex(px, py + psize, s, s, s, tA, 0, 1);
            addVertex(px + psize, py + psize, s, s, s, tA, 1, 1);
            addVertex(px, py, s, s, s, tA, 0, 0);
            addVertex(px + psize, py + psize, s, s, s, tA, 1, 1);
            addVertex(px + psize, py, s, s, s, tA, 1, 0);
        } else {
            drawRoundedRect(px, py, psize, psize, 6.0f, 0xFF141525);
            drawIcon("user", px + psize * 0.25f, py + psize * 0.25f, psize * 0.5f, 0xFFFFFFFF);
        }
        drawRoundedOutline(px, py, psize, psize, 6.0f, 1.0f, 0x33FFFFFF);
    }

    /** Compatibility wrapper for older module UI code. */
    public void drawModernSwitch(float x, float y, float w, float h, boolean enabled) {
        drawObsidianSwitch(x, y, w, h, enabled);
    }

    /** Compatibility wrapper for older module UI code. */
    public void drawModernSlider(float x, float y, float w, float h, float percentage, String label) {
        drawObsidianSlider(x, y, w, h, percentage);
        // The label is right-aligned with the slider's end, 12 pixels above its top, using the
        // body glyph set (scale 0.6).
        if (label != null && !label.isEmpty()) {
            drawText(label, x + w - getTextWidth(label, 0.6f), y - 12f, 0.6f, 0xFFFFFFFF, false);
        }
    }

    /**
     * Overload with dynamic and shadow both off.
     */
    public void drawCustomCrosshair(int cx, int cy, float length, float gap, float width, boolean dot, int color) {
        drawCustomCrosshair(cx, cy, length, gap, width, dot, false, false, color);
    }

    /**
     * Draws four arms at distance gap from (cx, cy), each length long and width thick, plus an
     * optional centre square; dynamic leaves out the top arm. Shadow rectangles go first, each 2
     * pixels thicker and 2 pixels longer (1 pixel past each end), so they outline the colored arms
     * drawn afterwards.
     */
    public void drawCustomCrosshair(int cx, int cy, float length, float gap, float width, boolean dot, boolean dynamic, boolean shadow, int color) {
        float halfW = width / 2f;
        
        if (shadow) {
            int shadowColor = 0xDD000000; // Dark shadow with alpha
            float sw = width + 2f;
            float halfSW = sw / 2f;
            
            // Top shadow
            if (!dynamic) {
                // Example: gap 3, length 6 and width 2 at cy 100 give a colored top arm spanning y
                // 91..97 and a shadow spanning y 90..98 at width 4.
                drawRect(cx - halfSW, cy - gap - length - 1f, sw, length + 2f, shadowColor);
            }
            // Bottom shadow
            drawRect(cx - halfSW, cy + gap - 1f, sw, length + 2f, shadowColor);
            // Left shadow
            drawRect(cx - gap - length - 1f, cy - halfSW, length + 2f, sw, shadowColor);
            // Right shadow
            drawRect(cx + gap - 1f, cy - halfSW, length + 2f, sw, shadowColor);
            // Center dot shadow
            if (dot) {
                drawRect(cx - halfSW, cy - halfSW, sw, sw, shadowColor);
            }
        }

        // Top
        if (!dynamic) {
            drawRect(cx - halfW, cy - gap - length, width, length, color);
        }
        // Bottom
        drawRect(cx - halfW, cy + gap, width, length, color);
        // Left
        drawRect(cx - gap - length, cy - halfW, length, width, color);
        // Right
        drawRect(cx + gap, cy - halfW, length, width, color);
        // Center dot
        if (dot) {
            drawRect(cx - halfW, cy - halfW, width, width, color);
        }
    }
}
