/*
 * JNA binding to the native renderdoc library, loaded by name when INSTANCE is first used,
 * exposing its API lookup function.
 */
package net.selvotro.feather;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.ptr.PointerByReference;

@InternalMarker
public interface RenderDocLibrary extends Library {
    RenderDocLibrary INSTANCE = Native.load("renderdoc", RenderDocLibrary.class);

    @InternalMarker
    int RENDERDOC_GetAPI(int version, PointerByReference pBy);
}
