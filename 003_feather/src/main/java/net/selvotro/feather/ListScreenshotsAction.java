/*
 * A parameterless request whose only behaviour is reporting LIST_SCREENSHOTS as its call type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ListScreenshotsAction implements CallTypeHolder {

    public ListScreenshotsAction() {
    }

    @Override
    @NotNull
    public PacketType getCallType() {
        return PacketType.LIST_SCREENSHOTS;
    }
}
