/*
 * Replaces the pack map built by method_29212 with one that merges the vanilla sources in
 * field_14227 with extra sources from ResourcePackFinder. The extra sources are captured each time
 * method_14445 is about to call method_29212, so that refresh sees the current default packs.
 * Packs are keyed by method_14463 in a sorted map. An extra pack with the same key replaces the
 * vanilla one because it is added later.
 */
package net.selvotro.feather.mixin.client;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.selvotro.feather.ModuleId;
import net.selvotro.feather.ResourcePackFinder;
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

@ModuleId(id = "false")
@Mixin(class_3283.class)
public abstract class PackRepositoryMixin {

    @Shadow
    @Final
    private Set<class_3285> field_14227;

    /**
     * Empty until the first capture, so a method_29212 call before then returns only vanilla
     * packs.
     */
    @Unique
    private Set<class_3285> extraSources = Collections.emptySet();

    @Inject(method = "method_14445", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3283;method_29212()Ljava/util/Map;"))
    private void captureExtraSources(CallbackInfo ci) {
        Set<class_3285> sources = ResourcePackFinder.findDefaultPacks();
        // ImmutableSet.copyOf copies the set, so later changes to the finder's set do not reach
        // this field.
        this.extraSources = ImmutableSet.copyOf(sources);
    }

    @Inject(method = "method_29212", at = @At("HEAD"), cancellable = true)
    private void mergeProviders(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        // A TreeMap orders its keys, so the result iterates in key order whatever order the
        // sources report packs in.
        Map<String, class_3288> map = Maps.newTreeMap();
        this.collectPacks(map, this.field_14227);
        this.collectPacks(map, this.extraSources);
        cir.setReturnValue(ImmutableMap.copyOf(map));
    }

    @Unique
    private void collectPacks(Map<String, class_3288> map, Set<class_3285> sources) {
        for (class_3285 repositorySource : sources) {
            // Each source reports its packs through the callback. Within one set, a later pack
            // with the same key overwrites an earlier one.
            repositorySource.method_14453(pack -> putPack(map, pack));
        }
    }

    private static void putPack(Map map, class_3288 pack) {
        map.put(pack.method_14463(), pack);
    }
}
