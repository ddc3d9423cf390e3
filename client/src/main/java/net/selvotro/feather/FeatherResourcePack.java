/*
 * Exposes runtime-registered resources to the game's resource lookup under the single
 * RuntimeResourceManager.NAMESPACE. A lookup by identifier asks the registry for a factory and, if
 * one exists, wraps a newly created runtime resource in a FeatherResource. The list-returning
 * lookup always yields an empty list.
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

public class FeatherResourcePack extends class_3294 {
    private final RuntimeResourceManager registry;

    public FeatherResourcePack(RuntimeResourceManager registry) {
        super(class_3264.field_14188, RuntimeResourceManager.NAMESPACE);

        this.registry = registry;
    }

    @NotNull
    @Override
    public Set<String> method_14487() {
        return ImmutableSet.of(RuntimeResourceManager.NAMESPACE);
    }

    @Override
    public Optional<class_3298> method_14486(@NotNull class_2960 identifier) {
        // An unknown identifier gives an empty Optional. Each successful lookup calls
        // createRuntimeResource again, so every call gets its own resource.
        return Optional.ofNullable(registry.getRuntimeResource(identifier))
                .map(ref -> new FeatherResource(ref.createRuntimeResource()));
    }

    @NotNull
    @Override
    public List<class_3298> method_14489(@NotNull class_2960 identifier) {
        return Collections.emptyList();
    }
}
