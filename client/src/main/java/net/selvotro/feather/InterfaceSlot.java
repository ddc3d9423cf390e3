package net.selvotro.feather;

import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A slot of an interface, with its position and item.
 */
public interface InterfaceSlot {

    int getX();

    /**
     * May be null, unlike getRawItemInterface, which is not annotated nullable.
     */
    @Nullable ItemData getItemInterface();

    ItemData getRawItemInterface();

    int getY();

    int getInterfaceIndex();
}
