/*
 * Builds and sends client requests on the Redstone channel: each public method makes a new
 * message, fills one body variant through initPacket and hands it to sendMessage. Besides the
 * channel, it keeps currentUuids, the subscription list last accepted. updateSubscriptions diffs
 * against that list and clearAll empties it, while syncOptionCache trims and reads the shared
 * option cache. Lists of UUIDs are split into messages of at most BATCH_SIZE entries. Instances
 * are obtained through create, which sets the channel the base class needs before any send.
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

public class RedstoneRequestSender extends PacketSenderBase {

    /**
     * Upper bound on UUIDs per subscribe or option-request message; 150 UUIDs go out as 64, 64 and
     * 22.
     */
    private static final int BATCH_SIZE = 64;

    /**
     * UUIDs of the last accepted subscription list; it starts empty, so the first update treats
     * every UUID as new.
     */
    private @NotNull List<UUID> currentUuids = new ArrayList<>();

    @Inject
    RedstoneRequestSender(@NotNull RedstoneState state) {
        super(state);
    }

    /**
     * The channel is assigned after the injector builds the sender, since the injected constructor
     * only receives the state.
     */
    public static RedstoneRequestSender create(@NotNull Channel channel) {
        RedstoneRequestSender sender = Bootstrapper.getInjector().getInstance(RedstoneRequestSender.class);
        sender.channel = channel;
        return sender;
    }

    public void sendCustom(Consumer<ClientMessages.Custom.CustomData.CustomDataBuilder> customFunction) {
        MessageBuilder messageBuilder = new MessageBuilder();

        // The consumer fills the payload before sendMessage runs, so its writes must finish inside
        // accept.
        customFunction.accept(
                initPacket(messageBuilder)
                        .initCustom()
                        .getPayload()
                        .initCustomData()
        );

        sendMessage(messageBuilder);
    }

    public void sendStringAndShort(@NotNull String custom, short other) {
        MessageBuilder messageBuilder = new MessageBuilder();

        ClientMessages.Custom.TextAndShort.TextAndShortBuilder customPacket = initPacket(messageBuilder)
                .initCustom()
                .getPayload()
                .initTextAndShort();

        customPacket.setText(custom);
        customPacket.setValue(other);

        sendMessage(messageBuilder);
    }

    public void sendEmptyRequest() {
        MessageBuilder message = new MessageBuilder();

        // setEmpty with VOID selects the empty payload variant; the message carries no other data.
        initPacket(message)
                .initCustom()
                .getPayload()
                .setEmpty(org.capnproto.Void.VOID);

        sendMessage(message);
    }

    public void clearAll() {
        MessageBuilder messageBuilder = new MessageBuilder();

        initPacket(messageBuilder)
                .initUnsubscribe()
                .getTarget()
                .setAll(org.capnproto.Void.VOID);

        // Emptying the local list makes the next updateSubscriptions treat every listed UUID as
        // newly added.
        this.currentUuids.clear();

        sendMessage(messageBuilder);
    }

    public void sendInt(int value) {
        MessageBuilder messageBuilder = new MessageBuilder();

        initPacket(messageBuilder)
                .initIntValue()
                .setValue(value);

        sendMessage(messageBuilder);
    }

    // Sends the newly added UUIDs that are not in the request set; only done when any remain.
    public void updateSubscriptions(@NotNull List<UUID> subscribe, @NotNull Set<UUID> requests) {
        // Example: current [A, B] and subscribe [B, C] give subscribeDiff [C] and unsubscribe [A].
        List<UUID> subscribeDiff = new ArrayList<>(subscribe);
        subscribeDiff.removeAll(this.currentUuids);

        List<UUID> unsubscribe = new ArrayList<>(currentUuids);
        unsubscribe.removeAll(subscribe);

        // A change made only of removals sends nothing but still replaces the current list; an
        // unchanged list sends nothing and keeps it.
        if (!unsubscribe.isEmpty() || !subscribeDiff.isEmpty()) {

            if (!subscribeDiff.isEmpty()) {
                List<UUID> update = new ArrayList<>(subscribeDiff);
                // With requests {C}, the example above sends nothing, yet currentUuids still
                // becomes [B, C].
                update.removeAll(requests);

                if (!update.isEmpty()) {
                    sendUuidBatches(update);
                }
            }

            // The caller's list object itself is stored, not a copy.
            this.currentUuids = subscribe;
        }
    }

    // Keeps only cached options of the given players, then requests the uncached ones in batches.
    // The given set is modified.
    public void syncOptionCache(@NotNull Set<UUID> uncached) {
        // Example: cache keys {A, B} and uncached {B, C} leave the cache holding only B.
        this.cache.getOptionCache().keySet().removeIf(key -> !uncached.contains(key));

        // The same example leaves uncached as {C}, which is the only UUID requested.
        uncached.removeAll(cache.getOptionCache().keySet());

        if (uncached.isEmpty()) {
            return;
        }

        List<UUID> uuids = new ArrayList<>(uncached);

        // Each pass covers indices from i up to, but not including, min(size, i + 64); subList is
        // a view of the local copy, so the caller's set is not read here.
        for (int i = 0; i < uuids.size(); i += BATCH_SIZE) {
            int cur = Math.min(uuids.size(), i + BATCH_SIZE);
            List<UUID> batch = uuids.subList(i, cur);

            MessageBuilder messageBuilder = new MessageBuilder();

            DataList.Builder dataListBuilder = this.initPacket(messageBuilder)
                    .initOptionRequest()
                    .initUuids(batch.size());

            int idx = 0;
            for (UUID uuid : batch) {
                dataListBuilder.set(idx++, new Data.Reader(UuidConverter.toBytes(uuid)));
            }

            this.sendMessage(messageBuilder);
        }
    }

    public void sendSlugs(@NotNull List<CosmeticItem> items) {
        MessageBuilder messageBuilder = new MessageBuilder();

        TextList.Builder textListBuilder = this.initPacket(messageBuilder)
                .initCosmeticSelection()
                .initSlugs(items.size());

        // Slot i of the text list holds the slug of item i, so the order of the items is kept.
        for (int i = 0; i < items.size(); i++) {
            String slug = items.get(i).getSlug();
            textListBuilder.set(i, new Text.Reader(slug));
        }

        this.sendMessage(messageBuilder);
    }

    public void sendUuidBatches(@NotNull List<UUID> uuidBatch) {
        // An empty list sends no message. Otherwise the batching matches syncOptionCache, with
        // subscribe bodies instead of option-request bodies.
        for (int i = 0; i < uuidBatch.size(); i += BATCH_SIZE) {
            int cur = Math.min(uuidBatch.size(), i + BATCH_SIZE);
            List<UUID> batch = uuidBatch.subList(i, cur);

            MessageBuilder messageBuilder = new MessageBuilder();

            DataList.Builder dataListBuilder = this.initPacket(messageBuilder)
                    .initSubscribe()
                    .initUuids(batch.size());

            for (int j = 0; j < batch.size(); j++) {
                UUID uuid = batch.get(j);

                dataListBuilder.set(j, new Data.Reader(UuidConverter.toBytes(uuid)));
            }

            this.sendMessage(messageBuilder);
        }
    }

    public void sendSlugRequest(@NotNull SlugResponse slugResponse) {
        MessageBuilder messageBuilder = new MessageBuilder();

        this.initPacket(messageBuilder)
                .initSlugRequest()
                .setSlug(slugResponse.getSlug());

        this.sendMessage(messageBuilder);
    }

    public void requestRefresh() {
        MessageBuilder messageBuilder = new MessageBuilder();
        // The refresh body carries no fields; initialising it is what selects the variant.
        this.initPacket(messageBuilder).initRefresh();

        this.sendMessage(messageBuilder);
    }

    public void sendUuid(@NotNull UUID uuid) {
        MessageBuilder messageBuilder = new MessageBuilder();

        this.initPacket(messageBuilder)
                .initAddUuid()
                .setUuid(UuidConverter.toBytes(uuid));

        this.sendMessage(messageBuilder);
    }

    public void removeUuid(@NotNull UUID uuid) {
        MessageBuilder messageBuilder = new MessageBuilder();

        this.initPacket(messageBuilder)
                .initRemoveUuid()
                .setUuid(UuidConverter.toBytes(uuid));

        this.sendMessage(messageBuilder);
    }

    public void sendIntAndFlag(int value, boolean flag) {
        MessageBuilder messageBuilder = new MessageBuilder();
        ClientMessages.IntAndFlag.IntAndFlagBuilder builder = this.initPacket(messageBuilder).initIntAndFlag();

        builder.setValue(value);
        builder.setFlag(flag);

        this.sendMessage(messageBuilder);
    }

    public void sendReset() {
        MessageBuilder messageBuilder = new MessageBuilder();

        // Targets all, where sendUuidReset uses the same reset body with a single UUID target.
        this.initPacket(messageBuilder)
                .initReset()
                .getTarget()
                .setAll(org.capnproto.Void.VOID);

        this.sendMessage(messageBuilder);
    }

    public void sendUuidReset(@NotNull UUID uuid) {
        MessageBuilder messageBuilder = new MessageBuilder();

        this.initPacket(messageBuilder)
                .initReset()
                .getTarget()
                .setUuid(UuidConverter.toBytes(uuid));

        this.sendMessage(messageBuilder);
    }

    public void sendVisibility(@NotNull CapnpSchema.PartyVisibility visibility) {
        MessageBuilder messageBuilder = new MessageBuilder();

        this.initPacket(messageBuilder)
                .initVisibilityUpdate()
                .getSettings()
                .setVisibility(visibility);

        this.sendMessage(messageBuilder);
    }

}
