/*
 * Action provider that answers every getAction() call with MessageType.OPEN_COSMETICS and holds no
 * state.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenCosmeticsHandler implements ActionProvider
{
    public OpenCosmeticsHandler()
    {
    }

    @Override
    @NotNull
    public MessageType getAction()
    {
        return MessageType.OPEN_COSMETICS;
    }
}
