package net.selvotro.feather;

/**
 * Checks that a menu packet belongs to a cached container menu and fits its slots.
 */
final class MenuSlotChecks {
    private MenuSlotChecks() {
    }

    /**
     * True when the menu ids match and the packet carries at least the container's slot count.
     */
    static boolean hasEnoughSlots(int packetMenuId, int menuId, int itemCount, int containerSlots) {
        return packetMenuId == menuId && itemCount >= containerSlots;
    }

    /**
     * True when the menu ids match and the slot lies within the container's slots.
     */
    static boolean isSlotInRange(int packetMenuId, int menuId, int slot, int containerSlots) {
        return packetMenuId == menuId && slot >= 0 && slot < containerSlots;
    }
}
