/*
 * Lets an implementer expose a Framebuffer2 through rhiWrap, which may return null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public interface WrapperHolder {

    @Nullable
    Framebuffer2 rhiWrap();
}
