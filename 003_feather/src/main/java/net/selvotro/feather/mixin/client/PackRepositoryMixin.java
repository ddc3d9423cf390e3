/*
 * Adds packs from PackDiscovery to class_3283 discovery. Just before reload invokes
 * discoverAvailable, the discovered sources are snapshotted into extraPacks. discoverAvailable is
 * then cancelled at HEAD and returns a map built from the shadowed field_14227 sources followed by
 * the extra ones. A call outside reload uses the snapshot from the last reload, or none.
 */
package net.selvotro.feather.mixin.client;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.selvotro.feather.PackDiscovery;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3288;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3283.class)
public abstract class PackRepositoryMixin {

    /**
     * Starts empty, so discovery before any reload sees only the shadowed sources.
     */
    @Unique
    private Set<class_3285> extraPacks = Collections.emptySet();

    @Shadow
    @Final
    private Set<class_3285> field_14227;

    @Inject(
            method = "reload",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/packs/repository/PackRepository;discoverAvailable()Ljava/util/Map;"
            )
    )
    private void captureExtraPacks(final CallbackInfo finallyCallback) {
        // Taken once per reload as an immutable copy, so later changes in PackDiscovery are not
        // seen until the next reload.
        this.extraPacks = ImmutableSet.copyOf(PackDiscovery.discoverPacks());
    }

    @Inject(method = "discoverAvailable", at = @At("HEAD"), cancellable = true)
    private void mergeDiscoveredPacks(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        // A TreeMap keeps ids sorted, and ImmutableMap.copyOf keeps that iteration order.
        TreeMap<String, class_3288> packs = Maps.newTreeMap();

        addPacksToMap(packs, this.field_14227);
        // Extra packs are added second, so when an id repeats, map.put replaces the pack from
        // field_14227 with the extra one.
        addPacksToMap(packs, this.extraPacks);

        cir.setReturnValue(ImmutableMap.copyOf(packs));
    }

    @Unique
    private void addPacksToMap(Map<String, class_3288> map, Set<class_3285> source2) {
        for (class_3285 v : source2) {
            v.method_14453(pack -> map.put(pack.method_14463(), pack));
        }
    }

}
