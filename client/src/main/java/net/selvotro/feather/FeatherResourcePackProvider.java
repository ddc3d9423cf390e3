/*
 * Serves runtime resources for the runtime namespace by asking the RuntimeResourceManager for a
 * factory and wrapping what that factory creates in a FeatherResource.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3294;
import net.minecraft.class_3298;

import org.jetbrains.annotations.NotNull;

public class FeatherResourcePackProvider extends class_3294 {

    private final RuntimeResourceManager manager;

    public FeatherResourcePackProvider(RuntimeResourceManager manager) {
        super(class_3264.field_14188, RuntimeResourceManager.NAMESPACE);
        this.manager = manager;
    }

    @NotNull
    @Override
    public Set<String> method_14487() {
        return ImmutableSet.of(RuntimeResourceManager.NAMESPACE);
    }

    @Override
    public Optional<class_3298> method_14486(@NotNull class_2960 identifier) {
        // An unregistered identifier gives a null factory and so an empty Optional. A registered
        // one calls createRuntimeResource on every lookup, so nothing is cached here.
        return Optional
                .ofNullable(manager.getRuntimeResource(identifier))
                .map(factory -> new FeatherResource(factory.createRuntimeResource()));
    }

    @NotNull
    @Override
    public List<class_3298> method_14489(@NotNull class_2960 identifier) {
        // Always empty, whatever identifier is asked for.
        return Collections.emptyList();
    }

}
