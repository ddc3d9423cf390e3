/*
 * Pairs each container cache kind with the ProtocolFeature it is tied to and a class_3917 value;
 * ENDER_CHEST and VIRTUAL_ENDER_CHEST share class_3917.field_17326, so that value alone cannot
 * tell them apart.
 */
package net.selvotro.feather;

import net.minecraft.class_3917;

public enum ContainerCacheType {

    ENDER_CHEST(ProtocolFeature.ENDER_CHEST_CACHE, class_3917.field_17326),

    SHULKER_BOX(ProtocolFeature.SHULKER_BOX_CACHE, class_3917.field_17341),

    VIRTUAL_ENDER_CHEST(ProtocolFeature.VIRTUAL_ENDER_CHEST_CACHE, class_3917.field_17326);

    private final ProtocolFeature feature;
    private final class_3917<?> menuType;

    ContainerCacheType(ProtocolFeature feature, class_3917<?> menuType) {
        this.feature = feature;
        this.menuType = menuType;
    }

    public ProtocolFeature feature() {
        return feature;
    }

    public class_3917<?> menuType() {
        return menuType;
    }
}
