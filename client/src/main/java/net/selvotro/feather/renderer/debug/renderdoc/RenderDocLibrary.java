/*
 * Binds, through JNA, the library's single exported entry point RENDERDOC_GetAPI, which fills the
 * reference with the function table read by RenderDoc_API_1_6_0.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import net.selvotro.feather.gradle.obfuscation.DontObfuscate;

@DontObfuscate
public interface RenderDocLibrary extends Library {

    RenderDocLibrary INSTANCE = Native.load("renderdoc", RenderDocLibrary.class);

    @DontObfuscate
    int RENDERDOC_GetAPI(int version, PointerByReference out);
}
