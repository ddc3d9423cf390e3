/*
 * Binds the native renderdoc library through JNA and exposes the entry point that hands back the
 * API function table for a requested version.
 */
package net.selvotro.feather.renderer.debug.renderdoc;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

import net.selvotro.feather.Marker;

@Marker
public interface RenderDocLibrary extends Library {

    RenderDocLibrary INSTANCE = Native.load("renderdoc", RenderDocLibrary.class);

    @Marker
    int RENDERDOC_GetAPI(int version, PointerByReference ppAPI);

}
