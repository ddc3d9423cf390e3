/*
 * Builds outgoing client messages in Cap'n Proto form and hands them to the inherited send. Each
 * public method creates a fresh MessageBuilder and takes the body from getRoot. It fills one body
 * field and sends, so most calls produce exactly one message. The two UUID request paths are
 * different: they split their input into batches of BATCH_SIZE and send one message per batch,
 * possibly none. The instance also keeps the current subscription list, which setSubscriptions
 * compares against and clearAll empties. create must assign the channel before anything is sent.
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

public class ClientMessageSender extends MessageSenderBase {

    /**
     * Most UUIDs placed in one request message; longer lists are split, e.g. 150 UUIDs go out as
     * messages of 64, 64 and 22.
     */
    private static final int BATCH_SIZE = 64;

    /**
     * UUIDs currently treated as subscribed; replaced by setSubscriptions and emptied by clearAll.
     */
    private @NotNull
    List<UUID> uuids;

    @Inject
    ClientMessageSender(@NotNull ConnectionHolder connection) {
        super(connection);
        // Starts empty, so the first setSubscriptions call treats every listed UUID as new.
        this.uuids = new ArrayList<>();
    }

    public static ClientMessageSender create(@NotNull Channel channel) {
        // The injector supplies only the connection holder; the channel is not a constructor
        // parameter, so it is set here before the instance is returned.
        ClientMessageSender instance = ServiceLocator.getInjector().getInstance(ClientMessageSender.class);
        instance.channel = channel;
        return instance;
    }

    /**
     * The consumer fills the report builder in place during accept, and whatever it sets there is
     * what the following send writes.
     */
    public void sendCustom(Consumer<TelemetryProto.Telemetry.Report.TelemetryReportBuilder> consumer) {
        MessageBuilder message = new MessageBuilder();
        TelemetryProto.Telemetry.Report.TelemetryReportBuilder builder = this.getRoot(message).initTelemetry().initPayload().initReport();

        consumer.accept(builder);

        this.send(message);
    }

    public void sendStringShort(@NotNull String string, short input) {
        MessageBuilder message = new MessageBuilder();
        TelemetryProto.Telemetry.Event.EventBuilder builder = this.getRoot(message).initTelemetry().initPayload().initEvent();
        builder.setName(string);
        builder.setValue(input);

        this.send(message);
    }

    public void resetState() {
        MessageBuilder message = new MessageBuilder();
        // initPayload followed by setReset marks the payload as a reset, with no other data.
        this.getRoot(message).initTelemetry().initPayload().setReset(org.capnproto.Void.VOID);
        this.send(message);
    }

    public void clearAll() {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initSubscription().initAction().setClear(org.capnproto.Void.VOID);
        // Clearing the local list together with the server-side clear means the next
        // setSubscriptions call requests every listed UUID again.
        this.uuids.clear();
        this.send(message);
    }

    public void sendInt(int value) {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initNumber().setValue(value);
        this.send(message);
    }

    /**
     * Requests the newly added uuids that are not ignored and stores the new list.
     *
     * @param subscribe Uuids to subscribe to
     * @param ignore    Uuids to ignore
     */
    public void setSubscriptions(@NotNull List<UUID> subscribe, @NotNull Set<UUID> ignore) {
        // find entries which need to be subscribed to
        List<UUID> subscribing = new ArrayList<>(subscribe);
        subscribing.removeAll(this.uuids); // remove already subscribed to
        // find entries which need to be unsubscribed to
        List<UUID> unsubscribing = new ArrayList<>(this.uuids);
        unsubscribing.removeAll(subscribe); // remove those still subscribed to

        // Nothing changed, e.g. the same UUIDs in a different order, so neither a request nor a
        // list replacement happens.
        if (unsubscribing.isEmpty() && subscribing.isEmpty()) return;

        if (!subscribing.isEmpty()) {
            // Ignored UUIDs are left out of the request only and still go into the stored list, so
            // later calls do not request them either; e.g. stored [A,B], subscribe [B,C,D], ignore
            // {D} requests [C] and stores [B,C,D].
            List<UUID> uuids = new ArrayList<>(subscribing);
            uuids.removeAll(ignore);

            if (!uuids.isEmpty()) {
                this.requestUuids(uuids);
            }
        }

        this.uuids = subscribe;
    }

    /**
     * Shrinks the cache keys down to the given set, then requests the UUIDs that are still
     * uncached, in batches; the given set is modified and ends up holding only the uncached UUIDs.
     */
    public void requestMissing(@NotNull Set<UUID> uuids) {
        this.services.getCache().keySet().removeIf(p -> !uuids.contains(p));
        // E.g. a set {A,B,C} with cache keys {A,X} leaves cache keys {A} and the set {B,C}, which
        // are then requested.
        uuids.removeAll(this.services.getCache().keySet());

        if (uuids.isEmpty()) return;

        // Copied into a list so it can be cut into index ranges with subList.
        List<UUID> uncached = new ArrayList<>(uuids);

        for (int i = 0; i < uncached.size(); i += BATCH_SIZE) {
            int end = Math.min(uncached.size(), i + BATCH_SIZE);

            List<UUID> current = uncached.subList(i, end);

            MessageBuilder message = new MessageBuilder();
            // The list length is fixed at init to the batch size, and the loop below fills each
            // slot from 0 up to size minus one.
            DataList.Builder builder = this.getRoot(message).initMissingRequest().initUuids(current.size());

            int j = 0;
            for (UUID uuid : current) {
                builder.set(j++, new Data.Reader(UuidUtil.toBytes(uuid)));
            }

            this.send(message);
        }
    }

    /**
     * Sends the slug of each cosmetic in list order; an empty list still sends a message with an
     * empty slug list.
     */
    public void sendSlugs(@NotNull List<CosmeticInfo> cosmeticInfoSuffixes) {
        MessageBuilder message = new MessageBuilder();
        TextList.Builder builder = this.getRoot(message).initCosmetics().initSlugs(cosmeticInfoSuffixes.size());

        for (int i = 0; i < cosmeticInfoSuffixes.size(); i++) {
            String slug = cosmeticInfoSuffixes.get(i).getSlug();
            builder.set(i, new Text.Reader(slug));
        }

        this.send(message);
    }

    /**
     * Sends every given UUID with no check against the cache or earlier requests; setSubscriptions
     * filters its list before calling this.
     */
    public void requestUuids(@NotNull List<UUID> uuids) {
        for (int i = 0; i < uuids.size(); i += BATCH_SIZE) {
            int end = Math.min(uuids.size(), i + BATCH_SIZE);

            // A view of the caller's list for the current range; e.g. 130 UUIDs give ranges 0 to
            // 64, 64 to 128 and 128 to 130.
            List<UUID> current = uuids.subList(i, end);

            MessageBuilder message = new MessageBuilder();
            DataList.Builder builder = this.getRoot(message).initUuidRequest().initUuids(current.size());

            for (int j = 0; j < current.size(); j++) {
                UUID uuid = current.get(j);
                builder.set(j, new Data.Reader(UuidUtil.toBytes(uuid)));
            }

            this.send(message);
        }
    }

    public void sendSlug(@NotNull EmoteRef emoteRef) {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initEmote().setSlug(emoteRef.getSlug());
        this.send(message);
    }

    public void sendPing() {
        MessageBuilder message = new MessageBuilder();
        // initPing alone selects the ping body field; it carries no further data.
        this.getRoot(message).initPing();
        this.send(message);
    }

    public void sendUuid(@NotNull UUID uuid) {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initUuidEntry().setUuid(UuidUtil.toBytes(uuid));
        this.send(message);
    }

    public void sendAltUuid(@NotNull UUID uuid) {
        MessageBuilder message = new MessageBuilder();
        // Same encoding as sendUuid, but sets the alternate entry field.
        this.getRoot(message).initAltUuidEntry().setUuid(UuidUtil.toBytes(uuid));
        this.send(message);
    }

    public void sendIntFlag(int i, boolean b) {
        MessageBuilder message = new MessageBuilder();
        TelemetryProto.Flag.FlagBuilder builder = this.getRoot(message).initFlag();
        builder.setId(i);
        builder.setEnabled(b);
        this.send(message);
    }

    public void sendClear() {
        MessageBuilder message = new MessageBuilder();
        // Clears links as a whole, unlike sendUnlink, which names a single UUID.
        this.getRoot(message).initLink().initAction().setClear(org.capnproto.Void.VOID);
        this.send(message);
    }

    public void sendUnlink(@NotNull UUID uuid) {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initLink().initAction().setUnlink(UuidUtil.toBytes(uuid));
        this.send(message);
    }

    public void sendEntry(@NotNull ProximityConfig.ProximityKind kind) {
        MessageBuilder message = new MessageBuilder();
        this.getRoot(message).initProximity().initSettings().setKind(kind);
        this.send(message);
    }
}
