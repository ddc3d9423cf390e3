/*
 * Caches one CosmeticGeoRenderer per equipment slot and decides, per entity, whether an armor
 * stack is handed on with its trim component removed. applyTrim and isTrimEnabled are static and
 * reach TextureManager through a provider, so they work without an injected instance, while
 * getOrCreate is the only instance path.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_8053;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ArmorTrimManager {
    private static final Provider<TextureManager> ATLAS_MANAGER_PROVIDER = GuiceServices.getProvider(TextureManager.class);
    /**
     * Keyed by slot alone, so the first TrimSlotKey seen for a slot fixes the renderer; a later
     * key with another trim but the same slot gets that cached renderer.
     */
    private final Map<class_1304, CosmeticGeoRenderer> infoBySlot = new Object2ObjectArrayMap<>();

    @Inject
    public ArmorTrimManager() {
    }

    public CosmeticGeoRenderer getOrCreate(TrimSlotKey info) {
        return this.infoBySlot.computeIfAbsent(info.slot(), s -> new CosmeticGeoRenderer(info));
    }

    public static class_1799 applyTrim(class_1309 entity, class_1799 armorItem) {
        class_9331<class_8053> trimDataComponent = class_9334.field_49607;

        // Returns the passed stack itself when the entity has no TRIM cosmetic or the stack lacks
        // the field_49607 component; otherwise method_57381 runs on the method_7972 result, not on
        // the caller's stack.
        if (isTrimEnabled(entity) && armorItem.method_57826(trimDataComponent)) {
            class_1799 newItem = armorItem.method_7972();
            newItem.method_57381(trimDataComponent);
            return newItem;
        }

        return armorItem;
    }

    public static boolean isTrimEnabled(class_1309 entity) {
        // A null entity counts as disabled; otherwise the provider is resolved on every call and
        // the entity's method_5667 value is the lookup key.
        return entity != null && ATLAS_MANAGER_PROVIDER.get().getCosmetic(entity.method_5667(), Cosmetic.CosmeticType.TRIM) != null;
    }

    public record TrimSlotKey(Cosmetic trim, class_1304 slot) implements FeatureInfo {
        @Override
        public @NotNull String getSlug() {
            // Joins the trim's slug and the slot's method_5923 text with an underscore, so slug a
            // and slot text b give a_b.
            return this.trim.getSlug() + "_" + this.slot.method_5923();
        }

        @Override
        public String getTitle() {
            return this.slot.method_5923();
        }

        @Override
        public Cosmetic.CosmeticType getIcon() {
            return Cosmetic.CosmeticType.TRIM;
        }
    }
}
