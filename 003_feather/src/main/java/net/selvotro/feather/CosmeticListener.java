/*
 * Receives the cosmetic events the packet handler decodes: one player's emote, the equipped
 * cosmetic names per player, and the owned slugs.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(CosmeticManager.class)
public interface CosmeticListener {

    void onEmoteUpdate(UUID uuid, String emote);

    void onCosmeticsSet(List<CosmeticEntry> cosmeticEntry);

    void onCosmeticsOwned(List<String> owned);

}
