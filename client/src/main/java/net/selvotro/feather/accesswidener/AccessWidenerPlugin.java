/*
 * Loads access-widening rules from a bundled resource when the mixin plugin loads, then, after
 * mixins are applied to a target class, rewrites the access flags of that class and each of its
 * methods and fields through those rules. onLoad must run before postApply, which reads the rules
 * it stores. Method and field rules are looked up by owner name, member name and descriptor.
 */
package net.selvotro.feather.accesswidener;

import java.io.IOException;
import java.util.List;

import net.selvotro.feather.AbstractMixinPlugin;
import net.selvotro.feather.ResourceInputSupplier;
import net.selvotro.feather.Sources;
import net.selvotro.feather.LoggerFactory2;
import net.selvotro.feather.AccessWidener;

import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class AccessWidenerPlugin extends AbstractMixinPlugin {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AccessWidenerPlugin");

    /**
     * Set once in onLoad and only read afterwards.
     */
    private AccessWidener accessWidener;

    @Override
    public void onLoad(String mixinPackage) {
        // The stream is consumed inside the try, so the resource is closed only after parsing
        // finishes.
        try (ResourceInputSupplier resource = Sources.fromResourcePath("/wish.accesswidener")) {
            this.accessWidener = AccessWidener.read(resource.openStream());
        } catch (IOException e) {
            // Reading failures stop loading here instead of leaving accessWidener null for
            // postApply.
            throw new RuntimeException("Failed to load access widener file", e);
        }
    }

    @Override
    public void postApply(String targetClassName, ClassNode clazz, String mixinClassName, IMixinInfo mixinInfo) {
        // Captured before the class access is rewritten, so every method and field rule below is
        // given the class's original flags rather than the widened ones.
        int prevClassAccess = clazz.access;

        clazz.access = this.accessWidener.forClass(clazz.name).apply(clazz.access, clazz.name, prevClassAccess);

        // Casting through the raw List lets the node list be iterated as typed nodes.
        for (MethodNode method : (List<MethodNode>) (List) clazz.methods) {
            method.access = this.accessWidener.forMethod(clazz.name, method.name, method.desc)
                    .apply(method.access, method.name, prevClassAccess);
        }

        for (FieldNode field : (List<FieldNode>) (List) clazz.fields) {
            field.access = this.accessWidener.forField(clazz.name, field.name, field.desc)
                    .apply(field.access, field.name, prevClassAccess);
        }
    }
}
