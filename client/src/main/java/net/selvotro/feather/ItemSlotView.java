package net.selvotro.feather;

import net.selvotro.vendor.org.checkerframework.checker.nullness.qual.Nullable;

/**
 * getItemInterface may return null, while getRawItemInterface carries no nullable annotation.
 */
public interface ItemSlotView {

    int getX();

    int getY();

    int getInterfaceIndex();

    @Nullable
    ItemData getItemInterface();

    ItemData getRawItemInterface();

}
