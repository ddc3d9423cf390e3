/*
 * An ActionProvider without fields whose action type is always OPEN_COSMETICS.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenCosmeticsMessage implements ActionProvider {
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.OPEN_COSMETICS;
    }
}
