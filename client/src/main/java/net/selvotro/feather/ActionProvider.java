/*
 * Lets an object report its MessageType, which is never null.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ActionProvider {

    @NotNull
    MessageType getAction();

}
