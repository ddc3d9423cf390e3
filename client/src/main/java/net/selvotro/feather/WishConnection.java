/*
 * Encodes each outgoing client packet as a Cap'n Proto message and sends it over the inherited
 * channel. Every sender follows the same steps: a new MessageBuilder, the root from
 * getRootMessage, one member initialised and filled, then send. Instances come from the injector
 * and get their channel in create, so senders rely on create having been used. Two pieces of state
 * shape the requests. updateTrackedPlayers diffs against the trackedPlayers list to request
 * cosmetics only for new players, and sendBulkOptionRequest uses the handler's client-type map as
 * its cache.
 */
package net.selvotro.feather;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.MessageBuilder;
import org.capnproto.Text;
import org.capnproto.TextList;
import org.jetbrains.annotations.NotNull;

public class WishConnection extends AbstractRedstoneChannel {

  /**
   * Largest number of UUIDs in one request packet: 150 UUIDs go out as three messages of 64, 64
   * and 22.
   */
  private static final int MAX_BATCH_SIZE = 64;

  /**
   * Holds the list passed to the latest updateTrackedPlayers call, or is empty after
   * clearTrackedPlayers.
   */
  @NotNull private List<UUID> trackedPlayers = new ArrayList<>();

  @Inject
  WishConnection(@NotNull RedstoneHandler redstoneHandler) {
    super(redstoneHandler);
  }

  /** Creates a connection bound to the given channel. */
  public static WishConnection create(@NotNull Channel channel) {
    // Until this assignment the instance has no channel, so connections should come from create
    // rather than straight from the injector.
    WishConnection connection = Bootstrapper.getInjector().getInstance(WishConnection.class);
    connection.channel = channel;
    return connection;
  }

  /** Sends a start metrics packet. */
  public void sendStartMetrics(Consumer<WishProtocol.Metrics.StartMetrics.Builder> consumer) {
    MessageBuilder msg = new MessageBuilder();
    // The consumer fills the StartMetrics fields before send, so any field it leaves unset is sent
    // with its schema default.
    WishProtocol.Metrics.StartMetrics.Builder startMetrics = getRootMessage(msg).initMetrics().initEvent().initStartMetrics();
    consumer.accept(startMetrics);
    send(msg);
  }

  /** Sends a server join packet. */
  public void sendServerJoin(@NotNull String address, short port) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.Metrics.ServerJoin.Builder serverJoin = getRootMessage(msg).initMetrics().initEvent().initServerJoin();
    serverJoin.setAddress(address);
    // port is a short, so a caller narrowing an int port above 32767 sends a negative value: 40000
    // becomes -25536.
    serverJoin.setPort(port);
    send(msg);
  }

  /** Sends a server leave packet. */
  public void sendServerLeave() {
    MessageBuilder msg = new MessageBuilder();
    getRootMessage(msg).initMetrics().initEvent().setServerLeave(org.capnproto.Void.VOID);
    send(msg);
  }

  /** Clears the tracked players. */
  public void clearTrackedPlayers() {
    MessageBuilder msg = new MessageBuilder();
    // Clearing the local list makes the next updateTrackedPlayers call treat every tracked player
    // as new, so it may request their cosmetics again.
    getRootMessage(msg).initTracking().initRequest().setClear(org.capnproto.Void.VOID);
    trackedPlayers.clear();
    send(msg);
  }

  /** Sends a packet carrying the given id. */
  public void sendCosmeticById(int id) {
    MessageBuilder msg = new MessageBuilder();
    getRootMessage(msg).initCosmetic().setId(id);
    send(msg);
  }

  /** Updates the tracked player list, requesting cosmetics for newly tracked players. */
  public void updateTrackedPlayers(@NotNull List<UUID> tracked, @NotNull Set<UUID> cosmeticsPresent) {
    // Diffs against the previous list: previous [A, B] and tracked [B, C] give newlyTracked [C]
    // and untracked [A].
    List<UUID> newlyTracked = new ArrayList<>(tracked);
    newlyTracked.removeAll(trackedPlayers);

    List<UUID> untracked = new ArrayList<>(trackedPlayers);
    untracked.removeAll(tracked);

    // Untracked players serve only this early return; no packet is sent for them.
    if (untracked.isEmpty() && newlyTracked.isEmpty()) {
      return;
    }

    if (!newlyTracked.isEmpty()) {
      List<UUID> cosmeticsToRequest = new ArrayList<>(newlyTracked);
      // Players whose cosmetics are already present are not requested: if C is in
      // cosmeticsPresent, the example above sends nothing but still stores the new list.
      cosmeticsToRequest.removeAll(cosmeticsPresent);
      if (!cosmeticsToRequest.isEmpty()) {
        requestCosmetics(cosmeticsToRequest);
      }
    }
    // Stores the caller's list itself rather than a copy, so later changes to that list change the
    // baseline for the next diff.
    trackedPlayers = tracked;
  }

  /** Requests options for the given players that are not cached yet, in batches. */
  public void sendBulkOptionRequest(@NotNull Set<UUID> uuids) {
    // Both sets are mutated: cached entries for players not in uuids are dropped, then uuids loses
    // every player still cached. With cache {A, B} and uuids {B, C}, the cache becomes {B} and
    // only C is requested. The caller's set must be modifiable.
    redstoneHandler.getClientTypes().keySet().removeIf(uuid -> !uuids.contains(uuid));
    uuids.removeAll(redstoneHandler.getClientTypes().keySet());
    if (uuids.isEmpty()) {
      return;
    }
    List<UUID> uuidList = new ArrayList<>(uuids);
    int batchSize = MAX_BATCH_SIZE;
    // start advances by batchSize, clamped to the size, so the loop ends right after the last
    // partial batch.
    for (int start = 0; start < uuidList.size(); start = Math.min(uuidList.size(), start + batchSize)) {
      int end = Math.min(uuidList.size(), start + batchSize);
      List<UUID> subList = uuidList.subList(start, end);
      MessageBuilder msg = new MessageBuilder();
      WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
      WishProtocol.BulkOptionRequest.Builder bulkOptionRequest = packetType.initBulkOptionRequest();
      DataList.Builder packetUUIDs = bulkOptionRequest.initUuids(subList.size());
      int i = 0;
      for (UUID uuid : subList) {
        // Each UUID is written as the bytes from UuidConverter, in subList order.
        packetUUIDs.set(i++, new Data.Reader(UuidConverter.toBytes(uuid)));
      }
      send(msg);
    }

  }

  /** Sends an equipped cosmetics packet. */
  public void sendEquippedCosmetics(@NotNull List<Cosmetic> equipped) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.CosmeticSet.Builder cosmeticSet = packetType.initCosmeticSet();
    // One slug per equipped cosmetic at the matching index; an empty list sends an empty set.
    TextList.Builder slugs = cosmeticSet.initSlugs(equipped.size());
    for (int i = 0; i < equipped.size(); i++) {
      Cosmetic cosmetic = equipped.get(i);
      String slug = cosmetic.getSlug();
      slugs.set(i, new Text.Reader(slug));
    }
    send(msg);
  }

  /** Requests cosmetics for multiple players in batches. */
  public void requestCosmetics(@NotNull List<UUID> players) {
    // Same batching as sendBulkOptionRequest but without a cache check; the subList views read
    // players without modifying it.
    int batchSize = MAX_BATCH_SIZE;
    for (int start = 0; start < players.size(); start = Math.min(players.size(), start + batchSize)) {
      int end = Math.min(players.size(), start + batchSize);
      List<UUID> subList = players.subList(start, end);
      MessageBuilder msg = new MessageBuilder();
      WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
      WishProtocol.CosmeticRequest.Builder cosmeticRequest = packetType.initCosmeticRequest();
      DataList.Builder uuids = cosmeticRequest.initUuids(subList.size());
      for (int i = 0; i < subList.size(); i++) {
        UUID uuid = subList.get(i);
        uuids.set(i, new Data.Reader(UuidConverter.toBytes(uuid)));
      }
      send(msg);
    }
  }

  /** Sends an emote packet. */
  public void sendEmote(@NotNull EmoteCategoryRef emote) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.EmoteExecute.Builder emoteExecute = packetType.initEmoteExecute();
    emoteExecute.setSlug(emote.getSlug());
    send(msg);
  }

  /** Sends a clear emote packet. */
  public void sendClearEmote() {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    packetType.initEmoteClear();
    send(msg);
  }

  /** Sets the party owner. */
  public void sendSetPartyOwner(@NotNull UUID target) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.PartySetOwner.Builder setOwner = packetType.initPartySetOwner();
    // The target goes out as UuidConverter bytes, the same encoding used by invite and kick.
    setOwner.setTarget(UuidConverter.toBytes(target));
    send(msg);
  }

  /** Sends a party invite packet. */
  public void sendPartyInvite(@NotNull UUID target) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.PartyInvite.Builder partyInvite = packetType.initPartyInvite();
    partyInvite.setTarget(UuidConverter.toBytes(target));
    send(msg);
  }

  /** Sends a party invite response packet. */
  public void sendPartyInviteResponse(int partyID, boolean accept) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.PartyInviteResponse.Builder partyInviteResponse = packetType.initPartyInviteResponse();
    partyInviteResponse.setPartyId(partyID);
    partyInviteResponse.setAccept(accept);
    send(msg);
  }

  /** Sends a party leave packet. */
  public void sendPartyLeave() {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    // Leave, create and kick share the party action; each of these senders sets exactly one member
    // of it.
    packetType.initParty().initAction().setLeave(org.capnproto.Void.VOID);
    send(msg);
  }

  /** Sends a party create packet. */
  public void sendPartyCreate() {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    packetType.initParty().initAction().setCreate(org.capnproto.Void.VOID);
    send(msg);
  }

  /** Sends a party kick packet. */
  public void sendPartyKick(@NotNull UUID uuid) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    packetType.initParty().initAction().setKick(UuidConverter.toBytes(uuid));
    send(msg);
  }

  /** Sends a party settings packet. */
  public void sendPartySettings(@NotNull Visibility.Audience speechMode) {
    MessageBuilder msg = new MessageBuilder();
    WishProtocol.ClientPacket.Type.Builder packetType = getRootMessage(msg);
    WishProtocol.PartySettings.Builder partySettings = packetType.initPartySettings();
    WishProtocol.PartySettings.Type.Builder type = partySettings.initType();
    type.setSpeechMode(speechMode);
    send(msg);
  }
}
