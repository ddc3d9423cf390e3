/*
 * Decodes each inbound Netty message on an authenticated connection and routes it by its body
 * type. Chat text goes to the ChatSender, emote and cosmetic data go to the ProfileSyncListener,
 * and party changes go to the PartyMemberStore. Option and ping data go back into the shared
 * RedstoneHandler. Each case first turns packet fields into plain Java values: UUID byte payloads
 * pass through UuidConverter and text goes through toString, so the callbacks never see packet
 * readers. channelRead never calls ctx.fireChannelRead, so no message reaches later handlers in
 * the pipeline.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.apache.logging.log4j.Logger;

public class AuthenticatedRedstoneHandler extends ChannelInboundHandlerAdapter {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("AuthenticatedRedstoneHandler");
    private final RedstoneHandler redstoneHandler;
    private final ChatSender generalCallback;
    private final ProfileSyncListener cosmeticsCallback;
    private final PartyMemberStore partyCallback;

    /**
     * Built by the injector; each dependency is stored as given with no null check and is used
     * only from channelRead.
     */
    @Inject
    AuthenticatedRedstoneHandler(RedstoneHandler redstoneHandler, ChatSender generalCallback, ProfileSyncListener cosmeticsCallback, PartyMemberStore partyCallback) {
        this.redstoneHandler = redstoneHandler;
        this.generalCallback = generalCallback;
        this.cosmeticsCallback = cosmeticsCallback;
        this.partyCallback = partyCallback;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // A message that is not a ClientMessageReader throws ClassCastException here, so this
        // handler must receive already-decoded readers.
        var wrapper = (ClientNetwork.ClientMessage.ClientMessageReader) msg;
        var packetType = wrapper.getBody();

        switch (packetType.which()) {
            case AUTHENTICATION_SUCCESS -> {
                // Only logged: no callback or field is touched.
                logger.error("Received authentication successful packet on Redstone while already authenticated.");
            }

            case SOFT_ERROR -> {
                ClientNetwork.SoftError.SoftErrorReader softError = packetType.getSoftError();
                String message = softError.getMessage().toString();
                // The message text is forwarded unchanged as one chat line.
                this.generalCallback.sendChat(message);
            }

            case EMOTE_UPDATE -> {
                var emoteUpdate = packetType.getEmoteUpdate();
                var uuid = UuidConverter.fromBytes(emoteUpdate.getPayload().toArray());
                var slug = emoteUpdate.getLabel().toString();

                this.cosmeticsCallback.handleUserEvent(uuid, slug);
            }

            case OPTION_REFRESH_PROMPT -> {
                var optionRefreshPrompt = packetType.getOptionRefreshPrompt();
                var uuid = UuidConverter.fromBytes(optionRefreshPrompt.getPayload().toArray());
                var connection = redstoneHandler.getConnection();

                // Checked only when the JVM runs with assertions enabled; otherwise a null
                // connection fails at the sendBulkOptionRequest call.
                assert connection != null;

                // The single UUID goes through the bulk request as a one-element set.
                Set<UUID> uuids = new HashSet<>(1);
                uuids.add(uuid);

                connection.sendBulkOptionRequest(uuids);
            }

            case BULK_OPTION_RESPONSE -> {
                var bulkOptionResponse = packetType.getBulkOptionResponse();
                var responses = bulkOptionResponse.getOptions();

                for (var response : responses) {
                    var uuid = UuidConverter.fromBytes(response.getKey().toArray());
                    var clientType = response.getValue();

                    // Entries are put one by one in packet order into the handler's shared
                    // clientTypes collection.
                    redstoneHandler.getClientTypes().put(uuid, clientType);
                }
            }

            case COSMETIC_SET -> {
                var cosmeticSet = packetType.getCosmeticSet();
                var packetUpdates = cosmeticSet.getEntries();
                // Lists are sized to the packet counts up front; an empty entry list still
                // produces one handleServerList call with an empty list.
                var entries = new ArrayList<CosmeticEntry>(packetUpdates.size());

                for (var update : packetUpdates) {
                    var uuid = UuidConverter.fromBytes(update.getPayload().toArray());
                    var packetSlugs = update.getNames();
                    var slugs = new ArrayList<String>(packetSlugs.size());

                    for (var slug : packetSlugs) {
                        slugs.add(slug.toString());
                    }

                    entries.add(new CosmeticEntry(uuid, slugs));
                }

                this.cosmeticsCallback.handleServerList(entries);
            }

            case COSMETIC_OWNED -> {
                var cosmeticOwned = packetType.getCosmeticOwned();
                var packetSlugs = cosmeticOwned.getIds();
                var slugs = new ArrayList<String>(packetSlugs.size());

                for (var slug : packetSlugs) {
                    slugs.add(slug.toString());
                }

                // Called once per packet with the full converted list, even when it is empty.
                this.cosmeticsCallback.handleNameList(slugs);
            }

            case PARTY_INFO -> {
                var partyInfo = packetType.getPartyInfo();
                var owner = UuidConverter.fromBytes(partyInfo.getPayload().toArray());
                var speechMode = partyInfo.getAudience();
                var packetMembers = partyInfo.getExtras();
                var members = new ArrayList<UUID>(packetMembers.size());

                for (var packetUUID : packetMembers) {
                    var member = UuidConverter.fromBytes(packetUUID.toArray());
                    members.add(member);
                }

                // Owner, audience value and converted members go to the store in one call; member
                // order follows the packet.
                this.partyCallback.replaceMembers(owner, members, speechMode);
            }

            case PARTY_INVITE -> {
                var partyInvite = packetType.getPartyInvite();
                // The getPartySize value is passed unchanged as the first argument of setSlot.
                var partyId = partyInvite.getPartySize();
                var inviter = UuidConverter.fromBytes(partyInvite.getPayload().toArray());

                this.partyCallback.setSlot(partyId, inviter);
            }

            case PARTY_INVITE_DENIED -> {
                var partyInviteDenied = packetType.getPartyInviteDenied();
                var uuid = UuidConverter.fromBytes(partyInviteDenied.getPayload().toArray());

                this.partyCallback.removeMember(uuid);
            }

            case PARTY_LEAVE -> {
                // Leaving carries no payload; the store is cleared outright.
                this.partyCallback.clearAll();
            }

            case PONG -> {
                var pong = packetType.getPong();
                var id = pong.getSequence();

                // Only a pong whose sequence equals the current pingId sets pongReceived; a late
                // pong for an older ping is ignored, and this handler never clears the flag.
                if (id == redstoneHandler.pingId) {
                    redstoneHandler.pongReceived = true;
                }
            }

            // Any other body type is dropped without logging.
            default -> {
            }
        }
    }
}
