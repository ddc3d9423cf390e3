/*
 * Makes method_29212 of class_3283 return packs from both its own field_14227 sources and extra
 * sources found by PackDiscovery. Inside method_14445, just before it calls method_29212, the
 * extra sources are rediscovered and snapshotted. method_29212 is then cancelled at HEAD and
 * replaced by a merge of both source sets.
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
public abstract class PackDiscoveryMixin {

    @Shadow
    @Final
    private Set<class_3285> field_14227;

    @Unique
    private Set<class_3285> extraPacks = Collections.emptySet();

    @Inject(method = "method_14445", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3283;method_29212()Ljava/util/Map;"))
    private void captureReloadPacks(CallbackInfo ci) {
        extraPacks = ImmutableSet.copyOf(PackDiscovery.discoverDefaultPacks());
    }

    @Inject(method = "method_29212", at = @At("HEAD"), cancellable = true)
    private void mergeAvailablePacks(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        // The TreeMap keeps the result sorted by key, and ImmutableMap.copyOf keeps that iteration
        // order.
        TreeMap<String, class_3288> packs = Maps.newTreeMap();
        addPacksByName(packs, field_14227);
        // Extras are added second, so on a duplicate key the extra pack replaces the one from
        // field_14227.
        addPacksByName(packs, extraPacks);
        cir.setReturnValue(ImmutableMap.copyOf(packs));
    }

    @Unique
    private void addPacksByName(Map<String, class_3288> packs, Set<class_3285> sources) {
        for (class_3285 source : sources) {
            // Each source reports its packs through this callback, and each pack is keyed by its
            // method_14463() value.
            source.method_14453(pack -> packs.put(pack.method_14463(), pack));
        }
    }
}
