package net.selvotro.feather;

import com.sun.jna.NativeLibrary;
import com.sun.jna.platform.win32.GDI32;
import com.sun.jna.platform.win32.OpenGL32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinGDI;
import com.sun.jna.ptr.IntByReference;

import org.jetbrains.annotations.Nullable;

/**
 * Generates, deletes and measures GL textures through a small native layer: a hidden dummy window + WGL context
 * (GDI32/OpenGL32 via JNA), and the GL entry points resolved out of {@code opengl32}.
 */
final class GlTextures {

    private static final int TEXTURE_2D = 0x0DE1;
    private static final int TEXTURE_WIDTH = 0x1000;
    private static final int TEXTURE_HEIGHT = 0x1001;

    private final com.sun.jna.Function genTextures;
    private final com.sun.jna.Function bindTexture;
    private final com.sun.jna.Function deleteTextures;
    private final com.sun.jna.Function getTexLevelParameter;

    /**
     * Private, so instances come only from create(), after a WGL context has been made current.
     */
    private GlTextures() {
        NativeLibrary gl = NativeLibrary.getInstance("opengl32");
        this.genTextures = gl.getFunction("glGenTextures");
        this.bindTexture = gl.getFunction("glBindTexture");
        this.deleteTextures = gl.getFunction("glDeleteTextures");
        this.getTexLevelParameter = gl.getFunction("glGetTexLevelParameteriv");
    }

    /**
     * Creates a hidden window + current WGL context so GL texture names can be generated off-screen, and
     * returns the resolver, or null when that context can't be made.
     */
    @Nullable
    static GlTextures create() {
        WinDef.HWND hwnd = User32.INSTANCE.CreateWindowEx(
            0, "STATIC", "Wish CEF host", 0x80000000, // WS_POPUP, not visible
            0, 0, 1, 1, null, null, null, null);
        if (hwnd == null) return null;

        WinDef.HDC hdc = User32.INSTANCE.GetDC(hwnd);
        WinGDI.PIXELFORMATDESCRIPTOR.ByReference pfd = new WinGDI.PIXELFORMATDESCRIPTOR.ByReference();
        pfd.nVersion = 1;
        pfd.dwFlags = WinGDI.PFD_DRAW_TO_WINDOW | WinGDI.PFD_SUPPORT_OPENGL | WinGDI.PFD_DOUBLEBUFFER;
        pfd.iPixelType = WinGDI.PFD_TYPE_RGBA;
        pfd.cColorBits = 32;
        pfd.iLayerType = WinGDI.PFD_MAIN_PLANE;

        int format = GDI32.INSTANCE.ChoosePixelFormat(hdc, pfd);
        // WGL needs a pixel format set on the device context before it can create a context for
        // it.
        if (format == 0 || !GDI32.INSTANCE.SetPixelFormat(hdc, format, pfd)) {
            User32.INSTANCE.ReleaseDC(hwnd, hdc);
            User32.INSTANCE.DestroyWindow(hwnd);
            return null;
        }

        WinDef.HGLRC context = OpenGL32.INSTANCE.wglCreateContext(hdc);
        // WGL contexts are current per thread, so every GL call on the result must run on the
        // thread that called create().
        if (context == null || !OpenGL32.INSTANCE.wglMakeCurrent(hdc, context)) {
            if (context != null) OpenGL32.INSTANCE.wglDeleteContext(context);
            User32.INSTANCE.ReleaseDC(hwnd, hdc);
            User32.INSTANCE.DestroyWindow(hwnd);
            return null;
        }
        return new GlTextures();
    }

    /**
     * Generates a texture name.
     *
     * @return the new texture name
     */
    int genTexture() {
        IntByReference out = new IntByReference();
        // glGenTextures is called with a count of 1 and writes one name into the reference.
        this.genTextures.invokeVoid(new Object[]{1, out});
        return out.getValue();
    }

    /**
     * @param texture the texture name to delete
     */
    void deleteTexture(int texture) {
        // glDeleteTextures takes a count and a pointer, so the single name is wrapped in a
        // reference.
        this.deleteTextures.invokeVoid(new Object[]{1, new IntByReference(texture)});
    }

    /**
     * Queries the base-level dimensions of {@code texture}: index 0 = width, index 1 = height.
     *
     * @param texture the texture name
     * @return width and height of the texture
     */
    int[] queryTextureSize(int texture) {
        IntByReference width = new IntByReference();
        IntByReference height = new IntByReference();
        this.bindTexture.invokeVoid(new Object[]{TEXTURE_2D, texture});
        // Reads mip level 0. Under OpenGL, a name with no image has width and height 0.
        this.getTexLevelParameter.invokeVoid(new Object[]{TEXTURE_2D, 0, TEXTURE_WIDTH, width});
        this.getTexLevelParameter.invokeVoid(new Object[]{TEXTURE_2D, 0, TEXTURE_HEIGHT, height});
        // Afterwards the 2D binding is reset to 0, not to whatever was bound before the call.
        this.bindTexture.invokeVoid(new Object[]{TEXTURE_2D, 0});
        return new int[]{width.getValue(), height.getValue()};
    }
}
