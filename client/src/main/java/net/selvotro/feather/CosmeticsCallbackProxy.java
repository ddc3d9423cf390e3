/*
 * Turns profile-sync listener events into calls on the cosmetics service, resolving slugs through
 * the cosmetics handler first. A single user's emote slug is looked up and forwarded. A server
 * list is resolved entry by entry and forwarded as one batch. An owned-name list is stored in the
 * handler before the dispatcher is disposed.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CosmeticsCallbackProxy implements ProfileSyncListener {

  private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CosmeticsCallbackProxy");

  @NotNull
  private final CosmeticsService2 callback;

  @NotNull
  private final CosmeticsHandler cosmeticHandler;

  @NotNull
  private final LifecycleHooks cosmeticsDispatcher;


  @Inject
  CosmeticsCallbackProxy(@NotNull CosmeticsService2 callback, @NotNull CosmeticsHandler cosmeticHandler, @NotNull LifecycleHooks cosmeticsDispatcher) {
    this.callback = callback;
    this.cosmeticHandler = cosmeticHandler;
    this.cosmeticsDispatcher = cosmeticsDispatcher;
  }

  @Override
  public void handleUserEvent(UUID uuid, String slug) {
    // An unknown slug yields null here; it is logged and dropped, so the service hears nothing
    // about it.
    EmoteCategoryRef emote = cosmeticHandler.getEmote(slug);
    if (emote == null) {
      LOGGER.info("received an unknown slug as an incoming emote: {}", slug);
      return;
    }
    callback.onCosmeticsUpdated(uuid, emote);
  }

  @Override
  public void handleServerList(List<CosmeticEntry> entries) {
    // Presized to the input, since exactly one PlayerCosmetics is added per entry, in input order.
    List<CosmeticsService2.PlayerCosmetics> proxiedEntries = new ArrayList<>(entries.size());
    for (CosmeticEntry entry : entries) {
      // Each entry's whole name list is resolved in one call; the resulting list is passed on
      // unchanged with that entry's UUID.
      List<Cosmetic> cosmetics = cosmeticHandler.resolveSlugs(entry.getNames(), "cosmetic");
      proxiedEntries.add(new CosmeticsService2.PlayerCosmetics(entry.getUuid(), cosmetics));
    }
    callback.onCosmeticsSynced(proxiedEntries);
  }

  @Override
  public void handleNameList(List<String> slugs) {
    cosmeticHandler.setOwnedSlugs(slugs);
    // Runs only after the owned slugs are stored, so anything reacting to the dispose sees the new
    // list.
    cosmeticsDispatcher.dispose();
  }
}
