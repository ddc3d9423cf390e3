package net.selvotro.feather;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2812;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the client and server level and player for shadow operations, the
 * {@link ModPermission} set they were granted, and a copy of the local
 * player's equipment.
 */
public final class ShadowPlayerContext {
    private final class_638 clientLevel;
    private final class_746 localPlayer;
    private final class_3218 serverLevel;
    private final class_3222 serverPlayer;
    private final EnumSet<ModPermission> capabilities;
    private final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    @Nullable private class_2812 chunk;

    ShadowPlayerContext(
        class_638 clientLevel,
        class_746 localPlayer,
        class_3218 serverLevel,
        class_3222 serverPlayer,
        EnumSet<ModPermission> capabilities
    ) {
        this.clientLevel = clientLevel;
        this.localPlayer = localPlayer;
        this.serverLevel = serverLevel;
        this.serverPlayer = serverPlayer;
        // Cloned, so later changes to the caller's set do not alter what was granted.
        this.capabilities = capabilities.clone();
        // Every slot in class_1304.field_54086 is seeded from the local player once, here. Later
        // changes come only through setEquipment.
        for (class_1304 slot : (List<class_1304>) (List) class_1304.field_54086) {
            this.equipment.put(slot, localPlayer.method_6118(slot).method_7972());
        }
    }

    public class_638 getLevel() { return this.clientLevel; }

    public class_746 getLocalPlayer() { return this.localPlayer; }

    public class_3218 getServerLevel() { return this.serverLevel; }

    public class_3222 getServerPlayer() { return this.serverPlayer; }

    /** @return true when the capability was granted */
    public boolean hasCapability(ModPermission capability) {
        return this.capabilities.contains(capability);
    }

    /** @return a defensive copy of the granted capability set */
    public EnumSet<ModPermission> getCapabilities() { return this.capabilities.clone(); }

    /**
     * Throws when {@code capability} wasn't granted.
     */
    public void requireCapability(ModPermission capability, String operation) {
        if (this.hasCapability(capability)) return;
        // The message names both the operation and the missing capability.
        throw new RenderStateException(
            "Shadow operation '" + operation + "' requires " + capability);
    }

    /**
     * Lazily constructs and caches the chunk at 0,0 of the server level, using
     * the plains biome.
     */
    class_2812 getChunk() {
        // Built on first use and cached; every later call returns the same instance.
        if (this.chunk != null) return this.chunk;
        class_6880<class_1959> biome = this.serverLevel.method_30349()
            .method_30530(class_7924.field_41236)
            .method_46747(class_1972.field_9473);
        this.chunk = new class_2812(this.serverLevel, new class_1923(0, 0), biome);
        return this.chunk;
    }

    /** Saved equipment, seeded with copies of the local player's equipment. */
    class_1799 getEquipment(class_1304 slot) {
        // Slots with no entry fall back to class_1799.field_8037.
        return this.equipment.getOrDefault(slot, class_1799.field_8037);
    }

    void setEquipment(class_1304 slot, class_1799 stack) {
        this.equipment.put(slot, stack.method_7972());
    }

}
