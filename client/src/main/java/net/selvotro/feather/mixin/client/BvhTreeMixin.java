/*
 * Replaces the node lookup in class_11246 for a bounds query. feather$findNode cancels the target
 * method and takes a start node from feather$findStartNode. It then climbs parent links until a
 * node passes a cheap cell-mask test and a method_71530 check against one of its four lists.
 * feather$cachedRoot and feather$cachedNode carry the last start node between calls, so the
 * descent can resume from there instead of restarting at the root.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.List;

import net.selvotro.feather.BoundsIntersectable;
import net.selvotro.feather.GridCells;
import net.minecraft.class_11246;
import net.minecraft.class_11384;
import net.minecraft.class_8030;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("UnusedMixin")
@ProfileDisable
@Mixin(class_11246.class)
public abstract class BvhTreeMixin {

    @Shadow
    @Final
    private List<class_11246.class_11276> field_60043;

    @Shadow
    private class_11246.class_11276 field_60044;

    /**
     * Root seen on the last call to feather$findStartNode; feather$cachedNode is reused only while
     * the last entry of field_60043 is this same object.
     */
    @Unique
    private class_11246.@Nullable class_11276 feather$cachedRoot;
    @Unique
    private class_11246.@Nullable class_11276 feather$cachedNode;

    @Shadow
    protected abstract boolean method_71530(class_8030 bounds, @Nullable List<? extends class_11384> leaves);

    @Shadow
    public abstract void method_71067();

    @Inject(method = "method_71532", at = @At("HEAD"), cancellable = true)
    private void feather$findNode(class_8030 bounds, CallbackInfo ci) {
        // Cancelling at the head means the target body never runs, so everything below, including
        // setting field_60044, stands in for it.
        ci.cancel();
        final long query = GridCells.cellMaskOf(bounds);
        class_11246.class_11276 node = this.feather$findStartNode();
        boolean found = false;
        // walk up through the parents until one of the node's lists matches the bounds
        while(!found) {
            // The mask test runs first so nodes whose cells miss the query skip all four list
            // checks; the || chain stops at the first list that matches.
            found = ((BoundsIntersectable) node).dawn$mayIntersect(query) && (
                    this.method_71530(bounds, node.field_60050)
                            || this.method_71530(bounds, node.field_60051)
                            || this.method_71530(bounds, node.field_60052)
                            || this.method_71530(bounds, node.field_60053)
            );

            // A node with no parent ends the walk; if nothing matched, field_60044 becomes that
            // topmost node and method_71067 is not called.
            if(node.field_60047 == null) break;
            // The node moves up only on a miss, so a match leaves node on the matching node for
            // the assignment below.
            if (!found) node = node.field_60047;
        }

        this.field_60044 = node;
        if (found) this.method_71067();
    }

    @SuppressWarnings("LoopConditionNotUpdatedInsideLoop")
    @Unique
    private class_11246.class_11276 feather$findStartNode() {
        final class_11246.class_11276 root = this.field_60043.getLast();
        // look for new current, simple caching
        class_11246.class_11276 node = root == this.feather$cachedRoot ? this.feather$cachedNode : root;
        // Follows field_60048 down to the first node where it is null; starting from the cached
        // node shortens this walk while the root is unchanged.
        for (; node.field_60048 != null; node = node.field_60048) ;
        this.feather$cachedRoot = root;
        this.feather$cachedNode = node;
        return node;
    }

}
