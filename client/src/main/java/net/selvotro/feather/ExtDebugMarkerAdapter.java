package net.selvotro.feather;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.opengl.EXTDebugMarker;

/**
 * An implementation of {@link DebugGroups2} interface using the {@link EXTDebugMarker} methods.
 *
 */
@ApiStatus.Internal
public class ExtDebugMarkerAdapter implements DebugGroups2 {

    /**
     * Pushes a new debug group.
     *
     * @param name The name of the debug group
     */
    @Override
    public void pushDebugGroup(String name) {
        EXTDebugMarker.glPushGroupMarkerEXT(name);
    }

    /**
     * Pushes a new debug group.
     *
     * @param nameSupplier The supplier of the name of the debug group
     */
    @Override
    public void pushDebugGroup(Supplier<String> nameSupplier) {
        // The supplier is evaluated on every push, so the name is always built.
        EXTDebugMarker.glPushGroupMarkerEXT(nameSupplier.get());
    }

    /**
     * Pops the last pushed debug group.
     */
    @Override
    public void popDebugGroup() {
        // Each pop must match an earlier push on the same context.
        EXTDebugMarker.glPopGroupMarkerEXT();
    }

}
