package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the cosmetics catalog, the local player's owned slugs, the cosmetics equipped by each
 * player and the emote each player is playing.
 */
@Singleton
public class CosmeticsHandler {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("CosmeticsHandler");

    @NotNull
    private final CosmeticsApiService api;
    /** Holds the link's connection while it is authenticated (RedstoneConnection hands it over). */
    @NotNull
    private final RedstoneHandler redstoneHandler;

    private final Map<String, Cosmetic> cosmeticsBySlug = new ConcurrentHashMap<>();
    private final Map<String, EmoteCategoryRef> emotesBySlug = new ConcurrentHashMap<>();
    private final Set<String> ownedSlugs = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<UUID, List<Cosmetic>> equippedByPlayer = new ConcurrentHashMap<>();
    private final Map<UUID, EmotePlayback> activeEmotes = new ConcurrentHashMap<>();
    private final Subject<Object> changes = PublishSubject.create().toSerialized();

    @Inject
    CosmeticsHandler(@NotNull CosmeticsApiService api, @NotNull RedstoneHandler redstoneHandler) {
        this.api = api;
        this.redstoneHandler = redstoneHandler;
    }

    /**
     * Loads the catalog, then the owned and equipped cosmetics, which a login or resync reloads; a
     * failed request leaves them empty.
     */
    public void loadCosmetics() {
        try {
            CosmeticsApiService.CosmeticsSnapshot snapshot = this.api.fetchCatalog();
            for (Cosmetic cosmetic : snapshot.cosmetics) {
                this.cosmeticsBySlug.put(cosmetic.getSlug(), cosmetic);
            }
            for (EmoteCategoryRef emote : snapshot.emotes) {
                this.emotesBySlug.put(emote.getSlug(), emote);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load the cosmetics catalog", e);
        }
        try {
            this.loadOwnedCosmetics();
        } catch (IOException e) {
            LOGGER.error("Failed to load the owned cosmetics", e);
        }
        this.notifyChanged();
    }

    /**
     * Reloads the owned slugs and the local player's equipped cosmetics from the backend.
     */
    public void loadOwnedCosmetics() throws IOException {
        this.setOwnedSlugs(this.api.fetchOwnedSlugs());
        UUID playerId = localPlayerId();
        if (playerId != null) {
            this.equippedByPlayer.put(playerId, new ArrayList<>(this.resolveSlugs(this.api.fetchEquippedSlugs(), "equipped")));
        }
        this.notifyChanged();
    }

    public void pushEquipped(List<Cosmetic> equipped) throws IOException {
        this.api.pushEquipped(equipped);
    }

    public void setOwnedSlugs(Collection<String> slugs) {
        synchronized (this.ownedSlugs) {
            this.ownedSlugs.clear();
            this.ownedSlugs.addAll(slugs);
        }
        this.notifyChanged();
    }

    public void addOwnedSlug(String slug) {
        this.ownedSlugs.add(slug);
        this.notifyChanged();
    }

    public void removeOwnedSlug(String slug) {
        this.ownedSlugs.remove(slug);
        this.notifyChanged();
    }

    /**
     * The owned catalog cosmetics by slug, in ownership order.
     */
    public Map<String, Cosmetic> getOwnedCosmetics() {
        Map<String, Cosmetic> owned = new LinkedHashMap<>();
        synchronized (this.ownedSlugs) {
            for (String slug : this.ownedSlugs) {
                Cosmetic cosmetic = this.cosmeticsBySlug.get(slug);
                if (cosmetic != null) {
                    owned.put(slug, cosmetic);
                }
            }
        }
        return owned;
    }

    /**
     * The owned emotes by slug, in ownership order.
     */
    public Map<String, EmoteCategoryRef> getOwnedEmotes() {
        Map<String, EmoteCategoryRef> owned = new LinkedHashMap<>();
        synchronized (this.ownedSlugs) {
            for (String slug : this.ownedSlugs) {
                EmoteCategoryRef emote = this.emotesBySlug.get(slug);
                if (emote != null) {
                    owned.put(slug, emote);
                }
            }
        }
        return owned;
    }

    public Map<String, Cosmetic> getCosmeticsBySlug() {
        return this.cosmeticsBySlug;
    }

    public @Nullable Cosmetic getCosmetic(String slug) {
        return slug == null ? null : this.cosmeticsBySlug.get(slug);
    }

    public @Nullable EmoteCategoryRef getEmote(String slug) {
        return slug == null ? null : this.emotesBySlug.get(slug);
    }

    /**
     * Resolves slugs against the catalog; unknown slugs are logged and left out.
     */
    public List<Cosmetic> resolveSlugs(Collection<String> slugs, String kind) {
        List<Cosmetic> cosmetics = new ArrayList<>(slugs.size());
        for (String slug : slugs) {
            Cosmetic cosmetic = this.getCosmetic(slug);
            if (cosmetic == null) {
                LOGGER.info("unknown {} slug: {}", kind, slug);
                continue;
            }
            cosmetics.add(cosmetic);
        }
        return cosmetics;
    }

    public Map<UUID, List<Cosmetic>> getEquippedByPlayer() {
        return this.equippedByPlayer;
    }

    public @Nullable List<Cosmetic> getEquippedCosmetics(UUID playerId) {
        return playerId == null ? null : this.equippedByPlayer.get(playerId);
    }

    public Observable<Object> getChanges() {
        return this.changes;
    }

    public void notifyChanged() {
        this.changes.onNext(Boolean.TRUE);
    }

    /**
     * Sends the emote to the server and starts it on the local player.
     */
    public void sendEmote(@NotNull EmoteCategoryRef emote) {
        // Over the authenticated link; with none open the emote is not sent, as the link's other senders do.
        WishConnection connection = this.redstoneHandler.getConnection();
        if (connection != null) {
            connection.sendEmote(emote);
        }
        UUID playerId = localPlayerId();
        if (playerId != null) {
            this.activeEmotes.put(playerId, EmotePlayback.forEmote(emote));
        }
    }

    public @Nullable EmotePlayback getActiveEmote(UUID playerId) {
        return playerId == null ? null : this.activeEmotes.get(playerId);
    }

    /**
     * Poses the player with its active emote; a finished emote is dropped.
     */
    public void renderEmote(PlayerAccessor player, PlayerModelHolder playerModel, float partialTicks) {
        UUID playerId = player.feather$getUUID();
        EmotePlayback emote = this.getActiveEmote(playerId);
        if (emote != null && !emote.play(player, playerModel, partialTicks)) {
            this.activeEmotes.remove(playerId, emote);
        }
    }

    private static @Nullable UUID localPlayerId() {
        return MinecraftAccess.getProfileId(MinecraftAccess.getGameProfile(class_310.method_1551()));
    }
}
