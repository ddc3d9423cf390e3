/*
 * Dispatches each decoded server envelope by body type once authentication is done. Cosmetic,
 * soft-error and party messages become plain Java values (UUIDs from byte blobs, strings from text
 * lists) and go to the injected listeners. Option data and ping results are written into the
 * shared RedstoneState. An option refresh prompt is turned back into a request through the state's
 * request sender. Messages are consumed here and not passed further down the pipeline, and a body
 * type with no case is ignored.
 */
package net.selvotro.feather;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;

import org.capnproto.Data;
import org.capnproto.DataList;
import org.capnproto.StructList;
import org.capnproto.Text;
import org.capnproto.TextList;

public class RedstonePacketHandler extends ChannelInboundHandlerAdapter {

    private final RedstoneState state;
    private final SoftErrorListener softErrorListener;
    private final CosmeticListener cosmeticListener;
    private final PartyListener partyListener;

    @Inject
    RedstonePacketHandler(RedstoneState state, SoftErrorListener softErrorListener, CosmeticListener cosmeticListener, PartyListener partyListener) {
        this.state = state;
        this.softErrorListener = softErrorListener;
        this.cosmeticListener = cosmeticListener;
        this.partyListener = partyListener;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj) {
        // The cast expects the envelope readers that RedstonePacketDecoder emits; any other object
        // type throws ClassCastException.
        FeatherMessages.Envelope.EnvelopeReader msg = (FeatherMessages.Envelope.EnvelopeReader) obj;
        FeatherMessages.Envelope.Body.BodyReader body = msg.getBody();

        switch (body.which3()) {
            case AUTHENTICATION_SUCCESS -> {
                // A second success after login is only logged, not acted on.
                Loggers.LOGGER.error("Received authentication successful packet on Redstone while already authenticated.");
            }
            case SOFT_ERROR -> {
                String softErrorSlug = body.getSoftError().getSlug().toString();
                softErrorListener.onSoftError(softErrorSlug);
            }
            case EMOTE_UPDATE -> {
                FeatherMessages.BlobText.BlobTextReader emoteUpdate = body.getEmoteUpdate();

                UUID playerUuid = UuidUtil.fromBytes(emoteUpdate.getUuid().toArray());
                String slug = emoteUpdate.getText().toString();
                cosmeticListener.onEmoteUpdate(playerUuid, slug);
            }
            case OPTION_REFRESH_PROMPT -> {
                // A one-element set is passed because syncOptionCache removes from it. With it,
                // the option cache keeps only this player's entry, and a request goes out only if
                // that player had none.
                UUID playerUuid = UuidUtil.fromBytes(body.getOptionRefreshPrompt().getUuid().toArray());
                RedstoneRequestSender requestSender = state.getRequestSender();
                assert requestSender != null;
                Set<UUID> uncached = new HashSet<>(1);
                uncached.add(playerUuid);
                requestSender.syncOptionCache(uncached);
            }
            case BULK_OPTION_RESPONSE -> {
                FeatherMessages.BulkOptions.BulkOptionsReader bulkOptions = body.getBulkOptionResponse();

                // An empty entry list leaves the cache unchanged.
                for (FeatherMessages.BulkOptions.OptionEntry.OptionEntryReader optionEntry : bulkOptions.getEntries()) {
                    UUID playerUuid = UuidUtil.fromBytes(optionEntry.getUuid().toArray());
                    FeatherMessages.BulkOptions.OptionEntry.Source2.SourceReader source = optionEntry.getSource();

                    // Each entry replaces any earlier cached source for that player; the cached
                    // value is the reader object from this message.
                    state.getOptionCache().put(playerUuid, source);
                }
            }
            case COSMETIC_SET -> {
                StructList.Reader<FeatherMessages.CosmeticCollection.CosmeticItem.CosmeticItemReader> cosmeticSet = body.getCosmeticSet().getItems();

                List<CosmeticEntry> entries = new ArrayList<>(cosmeticSet.size());
                for (FeatherMessages.CosmeticCollection.CosmeticItem.CosmeticItemReader cosmetic : cosmeticSet) {
                    UUID playerUuid = UuidUtil.fromBytes(cosmetic.getUuid().toArray());

                    // Populate the cosmetic names
                    TextList.Reader cosmeticNames = cosmetic.getNames();
                    List<String> names = new ArrayList<>(cosmeticNames.size());
                    for (Text.Reader name : cosmeticNames) {
                        // toString copies each name into a Java String, so the entries do not
                        // depend on the message reader.
                        names.add(name.toString());
                    }

                    entries.add(new CosmeticEntry(playerUuid, names));
                }

                // The listener gets the whole batch at once, one entry per item, in message order.
                cosmeticListener.onCosmeticsSet(entries);
            }
            case COSMETIC_OWNED -> {
                TextList.Reader ownedCosmeticSlugs = body.getCosmeticOwned().getSlugs();

                List<String> slugs = new ArrayList<>(ownedCosmeticSlugs.size());
                for (Text.Reader slug : ownedCosmeticSlugs) {
                    slugs.add(slug.toString());
                }

                cosmeticListener.onCosmeticsOwned(slugs);
            }
            case PARTY_INFO -> {
                FeatherMessages.PartyInfo.PartyInfoReader partyInfo = body.getPartyInfo();

                UUID leader = UuidUtil.fromBytes(partyInfo.getLeader().toArray());
                CapnpSchema.PartyVisibility visibility = partyInfo.getVisibility();

                DataList.Reader memberUuids = partyInfo.getMembers();
                List<UUID> members = new ArrayList<>(memberUuids.size());
                for (Data.Reader reader : memberUuids) {
                    members.add(UuidUtil.fromBytes(reader.toArray()));
                }

                // Members keep the order of the message's data list, and the leader is passed
                // separately.
                partyListener.onPartyInfo(leader, members, visibility);
            }
            case PARTY_INVITE -> {
                FeatherMessages.PartyInvite.PartyInviteReader inviteReader = body.getPartyInvite();

                // The invite id is passed on unchanged together with the party UUID.
                int i = inviteReader.getId();
                UUID party = UuidUtil.fromBytes(inviteReader.getParty().toArray());

                partyListener.onPartyInvite(i, party);
            }
            case PARTY_INVITE_DENIED -> {
                UUID uuid = UuidUtil.fromBytes(body.getPartyInviteDenied().getUuid().toArray());
                partyListener.onPartyInviteDenied(uuid);
            }
            case PARTY_LEAVE -> partyListener.onPartyLeave();
            case PONG -> {
                int nonce = body.getPong().getNonce();

                // Only a pong that echoes the latest ping nonce counts; a late pong from an older
                // ping leaves pongReceived unchanged.
                if (nonce == this.state.pingNonce) {
                    this.state.pongReceived = true;
                }
            }

        }
    }

}
