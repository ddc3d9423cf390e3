package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

/**
 * Receives the cosmetics events of the Redstone link: a player's emote, the equipped cosmetics of
 * a batch of players, and the local player's owned cosmetic slugs.
 */
@ImplementedBy(CosmeticsCallbackProxy.class)
public interface ProfileSyncListener {

    void handleUserEvent(UUID uuid, String slug);

    void handleServerList(List<CosmeticEntry> entries);

    void handleNameList(List<String> slugs);
}
