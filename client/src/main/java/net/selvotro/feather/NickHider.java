/*
 * Swaps real player names for fake ones in received messages, swaps fake names back to real ones
 * in outgoing chat, and records the local player's skin, cape and elytra textures as they load.
 * Player-list events drive registerIdentity and removeIdentity, which keep identitiesByPlayer and
 * identities in step. Any change there must clear nameCache, whose entries are replaceFakeNames
 * results. The constructor loads the local profile before registering the skin listener, and
 * initialize hooks the join, leave, player-info and chat events. onLoad and onReload clear all
 * identities and rebuild them from the current connection's player list.
 */
package net.selvotro.feather;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvotro.feather.mixin.core.MutableComponentAccessor;
import net.selvotro.feather.mixin.core.TranslatableContentsAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7417;
import net.minecraft.class_746;
import net.minecraft.class_8828;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.NICK_HIDER,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.nickhider",
                iconUrl = "https://assets.client.example/assets/game/mods/nickhider.svg",
                description = "wish.moduledescription.nickhider",
                keywords = {}
        )
)
public class NickHider extends ModBase<NickHider.NickHiderSettings> {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("NickHider");
    // Real names shorter than this are never registered; a one-letter name would otherwise match,
    // case-insensitively, inside almost any text.
    private static final int MIN_NAME_LENGTH = 2;
    private static final long cacheSize = 5000L;
    // nextFakeId hands out this value itself and then wraps: with the counter at 999999999 it
    // returns 999999999 and the counter goes back to 0, so ids span 0 to 999999999.
    private static final int ID_WRAP_LIMIT = 999999999;
    // Other players get this prefix plus the next id, e.g. Player-0, then Player-1.
    private static final String fakeNamePrefix = "Player-";
    // Static so other code can read it through isActive; set only in onReload and
    // onUnload.
    private static volatile boolean active;
    private final class_310 minecraft;
    private int fakeIdCounter = 0;
    // Lookup by player UUID; registerIdentity, removeIdentity and clearAll update it together with
    // identities, so both hold the same entries.
    private final Map<UUID, FakeIdentity> identitiesByPlayer = Maps.newHashMap();
    // Insertion order matters: replaceFakeNames applies real-name patterns oldest first and
    // replaceNamesInText restores fake names newest first. A re-registered player moves to the
    // end.
    private final List<FakeIdentity> identities = Lists.newArrayList();
    // Memoizes replaceFakeNames per input string, at most 5000 entries; results go stale when
    // identities change, so every add or remove path clears it.
    private final NickHider.NameCache nameCache = new NickHider.NameCache(5000L, this::replaceFakeNames);
    private final Map<String, NickHider.Replacement> replacementCache = new HashMap();
    // Length of the shortest registered real name, letting disguiseName skip inputs too short to
    // contain any name. It only drops as identities are added; removal leaves it, and only
    // clearAll restores MAX_VALUE.
    private int shortestNameLength = Integer.MAX_VALUE;
    private GameProfile localProfile = null;
    // Recreated by each refreshLocalSkin, so textures recorded before a join event are discarded.
    private NickHider.SkinState skinState = null;
    private boolean nicksEnabled;
    private boolean skinHidingEnabled;

    @Inject
    NickHider(class_310 minecraft) {
        this.minecraft = minecraft;
        this.registerSkinListener();
    }

    public void registerSkinListener() {
        // Must come before registration: the listener reads localProfile.id() and writes
        // skinState.
        this.refreshLocalSkin();

        // Only events for the local profile's UUID are kept. Wide and slim skins set the model to
        // default or slim as well as the skin texture; cape and elytra events set only their
        // texture. Each call adds another listener.
        SkinListener.skinListeners.register((uuid, location, packetType) -> {
            if (!Objects.equals(uuid, this.localProfile.id())) {
                return;
            }

            logger.info("Skin loaded!");

            switch (packetType) {
                case WIDE_SKIN:
                    this.skinState.setModel("default");
                    this.skinState.setSkinTexture(location);
                    break;
                case SLIM_SKIN:
                    this.skinState.setModel("slim");
                    this.skinState.setSkinTexture(location);
                    break;
                case CAPE:
                    this.skinState.setCapeTexture(location);
                    break;

                case ELYTRA:
                    this.skinState.setElytraTexture(location);
                    break;
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();

        // Skin hiding counts as on when any of the three skin options is set, and name hiding when
        // any of the three name options is; onReload recomputes both.
        this.skinHidingEnabled = this.config.hideSkin || this.config.showRealSkin || this.config.hideOtherSkins;
        this.nicksEnabled = this.config.hideNick || this.config.hideOwnName || this.config.hideOtherNames;

        // Joining refreshes the local profile, which also replaces skinState; leaving drops all
        // identities. Both act only while the module is enabled.
        PlayerHandlerListener.joinEvent.register((player, handler) -> {
            if (this.isEnabled()) {
                this.refreshLocalSkin();
            }
        });

        PlayerHandlerListener.leaveEvent.register((player, handler) -> {
            if (this.isEnabled()) {
                this.clearAll();
            }
        });

        GameProfileListeners.ADDED_LISTENERS.register(info -> {
            if (this.isEnabled()) {
                this.onPlayerInfoAdded(info);
            }
        });
        GameProfileListeners.REMOVED_LISTENERS.register(uuid -> {
            if (this.isEnabled()) {
                this.onPlayerRemoved(uuid);
            }
        });

        // No enabled check here: replaceNamesInText returns the text unchanged when
        // canReplaceNames fails.
        ChatSendListener.CHAT_SEND_EVENT.register(this::replaceNamesInText);

        // replaceComponentNames edits the message in place, so the same object is returned.
        MessageListener.RECEIVE_MESSAGE_EVENT.register(message -> {
            if (this.isEnabled()) {
                this.replaceComponentNames(message);
            }
            return message;
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Clears first so identities from an earlier session do not survive, then registers every
        // player already on the connection.
        this.resetAndRefresh();
    }

    @Override
    public void onUnload() {
        super.onUnload();
        this.clearAll();
        active = false;
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    public void onReload() {
        super.onReload();
        this.skinHidingEnabled = this.config.hideSkin || this.config.showRealSkin || this.config.hideOtherSkins;
        this.nicksEnabled = this.config.hideNick || this.config.hideOwnName || this.config.hideOtherNames;
        this.resetAndRefresh();
        // Only the skin options set this flag; name options alone leave it false.
        active = this.isEnabled() && this.skinHidingEnabled;
    }

    public boolean hasCustomSkin() {
        return this.skinState.hasSkin();
    }

    public String getSkinModel() {
        return this.skinState.getModel();
    }

    public class_2960 getSkinTexture() {
        return this.skinState.getSkinTexture();
    }

    public class_2960 getCapeTexture() {
        return this.skinState.getCapeTexture();
    }

    public class_2960 getElytraTexture() {
        return this.skinState.getElytraTexture();
    }

    // Maps real names to fake ones. Input comes back as is when replacement is off, no identity
    // exists, it is null, or it is shorter than every real name; otherwise the cached
    // replaceFakeNames result is used. Example: with Steve registered as Player-0,
    // shortestNameLength is 5, "hey" is untouched and "hi STEVE" becomes "hi Player-0".
    public String disguiseName(String input) {
        if (!this.canReplaceNames()) {
            return input;
        } else {
            return input != null && input.length() >= this.shortestNameLength ? this.nameCache.getCached(input) : input;
        }
    }

    // Reverse of disguiseName for outgoing chat: each other player's fake name, matched literally
    // and case-insensitively, is replaced by the real name, e.g. "hello player-1" becomes "hello
    // Alex" when Alex's fake name is Player-1. The local player's identity is skipped, so a typed
    // self nickname stays as typed.
    private String replaceNamesInText(String input) {
        if (!this.canReplaceNames()) {
            return input;
        } else if (input == null) {
            return null;
        } else {
            // Newest identities first, so longer fake-name suffixes are restored before their
            // prefixes.
            for (NickHider.FakeIdentity fakeIdentity : Lists.reverse(this.identities)) {
                if (!this.isLocalPlayer(fakeIdentity.playerId)) {
                    // Compiled on every call for every identity, unlike realNamePattern, which
                    // FakeIdentity builds once.
                    Pattern fakeNamePattern = compileNamePattern(fakeIdentity.fakeName);
                    input = fakeNamePattern.matcher(input).replaceAll(fakeIdentity.realName);
                }
            }

            return input;
        }
    }

    // Loader for nameCache. Applies each identity's real-name pattern in registration order, each
    // to the output of the one before, replacing every case-insensitive literal match with the
    // fake name.
    @NotNull
    private String replaceFakeNames(String input) {
        String replaced = input;

        for (NickHider.FakeIdentity fakeIdentity : this.identities) {
            // The fake name is user text, so it must not be read as a group reference.
            replaced = fakeIdentity.realNamePattern.matcher(replaced).replaceAll(Matcher.quoteReplacement(fakeIdentity.fakeName));
        }

        return replaced;
    }

    // Walks the component tree and swaps real names; returns whether any translatable argument changed.
    public boolean replaceComponentNames(class_2561 component) {
        if (!this.isEnabled()) {
            return false;
        }
        // Literal text is always replaced by a new literal holding disguiseName's result, even
        // when equal, and this does not count toward the returned flag.
        class_7417 contents = component.method_10851();
        boolean changed = false;
        if (contents instanceof class_8828 literalContents) {
            String text = literalContents.comp_737();
            String replacement = this.disguiseName(text);
            ((MutableComponentAccessor) component)
                    .setContents(class_8828.method_54232(replacement));
        } else if (contents instanceof class_2588 translatableContents) {
            Object[] args = translatableContents.method_11023();
            // Component arguments recurse; String arguments are overwritten with disguiseName's
            // result. That result is never null for a non-null string, so any String argument
            // marks the contents changed.
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // Skips an argument that is the component itself, which would otherwise recurse
                // without end.
                if (arg == component) continue;
                if (arg instanceof class_2561 subComponent) {
                    changed |= this.replaceComponentNames(subComponent);
                } else if (arg instanceof String str) {
                    String replacement = this.disguiseName(str);
                    if (replacement != null) {
                        args[i] = replacement;
                        changed = true;
                    }
                }
            }
            if (changed) {
                ((TranslatableContentsAccessor) contents)
                        .setDecomposedWith(null);
            }
        }
        for (class_2561 sibling : component.method_10855()) {
            if (sibling == component) continue;
            changed |= this.replaceComponentNames(sibling);
        }
        return changed;
    }

    private void onPlayerInfoAdded(GameProfile gameProfile) {
        boolean added = this.registerIdentity(gameProfile);
        if (!added) return;
        this.replacementCache.clear();
        this.nameCache.clear();
    }

    // Returns true only when a new FakeIdentity was stored. The local player needs hideNick when
    // the profile name differs, ignoring case, from the account name, and hideOwnName otherwise;
    // any other player needs hideOtherNames.
    private boolean registerIdentity(GameProfile gameProfile) {
        if (isDisabled()) {
            return false;
        }

        String realName = gameProfile.name();
        // Null and one-character names are rejected.
        if (realName == null || realName.length() < MIN_NAME_LENGTH) {
            return false;
        }

        UUID playerId = gameProfile.id();
        boolean isLocalPlayer = this.isLocalPlayer(playerId);
        if (isLocalPlayer) {
            boolean hasNickname = !realName.equalsIgnoreCase(this.localProfile.name());
            if (hasNickname) {
                if (!this.config.hideNick) return false;
            } else {
                if (!this.config.hideOwnName) return false;
            }

        } else {
            if (!this.config.hideOtherNames) return false;
        }

        // A player already present with the same real name (case-sensitive) is left alone; with a
        // different name the old identity is removed and a new one, with a fresh fake id, is
        // appended.
        FakeIdentity currentFakeIdentity = identitiesByPlayer.get(playerId);
        if (currentFakeIdentity != null) {
            if (currentFakeIdentity.realName.equals(realName)) {
                return false;
            }
            this.removeIdentity(playerId);
        }

        // The local player always gets the configured selfFakeNick (default You), which may be
        // empty since its length minimum is 0.
        String fakeName = isLocalPlayer ? getSelfFakeName() : fakeNamePrefix + this.nextFakeId();
        FakeIdentity fakeIdentity = new FakeIdentity(playerId, realName, fakeName);
        this.identitiesByPlayer.put(playerId, fakeIdentity);
        this.identities.add(fakeIdentity);
        int nameLength = realName.length();
        if (nameLength < this.shortestNameLength) {
            this.shortestNameLength = nameLength;
        }
        return true;
    }

    private String getSelfFakeName() {
        return this.config.selfFakeNick;
    }

    private void onPlayerRemoved(UUID uuid) {
        boolean deleted = this.removeIdentity(uuid);
        if (deleted) {
            this.replacementCache.clear();
            this.nameCache.clear();
            this.nameCache.clear();
        }
    }

    // Removes from both structures; FakeIdentity equality by playerId lets the list removal find
    // it. Returns false while name hiding is off, even if an identity exists.
    private boolean removeIdentity(UUID uuid) {
        if (this.isDisabled()) {
            return false;
        } else {
            NickHider.FakeIdentity fakeIdentity = this.identitiesByPlayer.remove(uuid);
            if (fakeIdentity != null) {
                this.identities.remove(fakeIdentity);
                return true;
            } else {
                return false;
            }
        }
    }

    // Does nothing when getClientConnection gives null. Otherwise registers every entry of the
    // connection's player list and, if any was stored, clears both caches and bumps ChangeCounter.
    private void refreshFromConnection() {
        class_634 connection = this.getClientConnection();
        if (connection != null) {
            boolean modified = false;

            for (class_640 playerInfo : connection.method_2880()) {
                modified |= this.registerIdentity(playerInfo.method_2966());
            }

            if (modified) {
                this.replacementCache.clear();
                this.nameCache.clear();
                ChangeCounter.increment();
            }

        }
    }

    private int nextFakeId() {
        int id = this.fakeIdCounter++;
        if (this.fakeIdCounter > ID_WRAP_LIMIT) {
            this.fakeIdCounter = 0;
        }

        return id;
    }

    private void refreshLocalSkin() {
        this.localProfile = MinecraftAccess.getGameProfile(minecraft);
        this.skinState = new NickHider.SkinState(this.localProfile);
    }

    // Resets ids, identities, caches and shortestNameLength, then bumps ChangeCounter; the local
    // profile and skinState are kept.
    private void clearAll() {
        this.fakeIdCounter = 0;
        this.identitiesByPlayer.clear();
        this.identities.clear();
        this.nameCache.clear();
        this.replacementCache.clear();
        this.shortestNameLength = Integer.MAX_VALUE;
        ChangeCounter.increment();
    }

    private void resetAndRefresh() {
        this.clearAll();
        this.refreshFromConnection();
    }

    // True only when the module is enabled, a name option is on and at least one identity exists.
    private boolean canReplaceNames() {
        if (!this.isEnabled()) {
            return false;
        } else if (this.isDisabled()) {
            return false;
        } else {
            return !this.identities.isEmpty();
        }
    }

    private boolean isDisabled() {
        return !this.nicksEnabled;
    }

    public boolean showSkin() {
        return !this.skinHidingEnabled;
    }

    public boolean isLocalPlayerName(String name) {
        return this.localProfile.name().equalsIgnoreCase(name);
    }

    private boolean isLocalPlayer(UUID playerId) {
        return playerId.equals(this.localProfile.id());
    }


    private class_634 getClientConnection() {
        class_746 player = this.minecraft.field_1724;
        return player == null ? null : player.field_3944;
    }

    // Flags 18 = Pattern.LITERAL | Pattern.CASE_INSENSITIVE.
    static Pattern compileNamePattern(String input) {
        // With LITERAL, characters such as '.' or '*' in a name match only themselves; with
        // CASE_INSENSITIVE, a pattern for Steve also matches STEVE and steve.
        return Pattern.compile(input, 18);
    }

    // hideNick, hideOwnName and hideOtherNames decide which players registerIdentity accepts, and
    // any of them turns nicksEnabled on. hideSkin, showRealSkin and hideOtherSkins only feed
    // skinHidingEnabled here. selfFakeNick is limited to 0 to 32 characters.
    public static class NickHiderSettings extends ModuleConfig {
        @Order(0)
        public ModDescriptor nameTitle = new ModDescriptor("wish.titles.nameoptions");

        @SettingInfo(
                key = "hideNick",
                translationKey = "wish.modules.nickhider.hideNick",
                defaultValue = "false",
                order = @Order(1)
        )
        public boolean hideNick;

        @SettingInfo(
                key = "hideOwnName",
                translationKey = "wish.modules.nickhider.hideOwnName",
                defaultValue = "false",
                order = @Order(2)
        )
        public boolean hideOwnName;

        @SettingInfo(
                key = "selfFakeNick",
                translationKey = "wish.modules.nickhider.selfFakeNick",
                defaultValue = "You",
                order = @Order(3)
        )
        @TextLength(
                min = 0,
                max = 32
        )
        public String selfFakeNick;

        @SettingInfo(
                key = "hideOtherNames",
                translationKey = "wish.modules.nickhider.hideOtherNames",
                defaultValue = "false",
                order = @Order(4)
        )
        public boolean hideOtherNames;

        @Order(10)
        public ModDescriptor skinTitle = new ModDescriptor("wish.titles.skinoptions");

        @SettingInfo(
                key = "hideSkin",
                translationKey = "wish.modules.nickhider.hideSkin",
                defaultValue = "false",
                order = @Order(11)
        )
        public boolean hideSkin;

        @SettingInfo(
                key = "showRealSkin",
                translationKey = "wish.modules.nickhider.showRealSkin",
                defaultValue = "false",
                order = @Order(12)
        )
        public boolean showRealSkin;

        @SettingInfo(
                key = "hideOtherSkins",
                translationKey = "wish.modules.nickhider.hideOtherSkins",
                defaultValue = "false",
                order = @Order(13)
        )
        public boolean hideOtherSkins;

        public NickHiderSettings() {
        }
    }

    // Pairs a player's real and fake names. Equality and hashCode use playerId alone, so a lookup
    // or removal matches by player whatever the names; realNamePattern is compiled once here and
    // reused by replaceFakeNames.
    static class FakeIdentity {
        final UUID playerId;
        final String realName;
        final String fakeName;
        final Pattern realNamePattern;

        public FakeIdentity(UUID playerId, String realName, String fakeName) {
            this.playerId = playerId;
            this.realName = realName;
            this.fakeName = fakeName;
            this.realNamePattern = NickHider.compileNamePattern(realName);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (other != null && this.getClass() == other.getClass()) {
                NickHider.FakeIdentity identity = (NickHider.FakeIdentity) other;
                return this.playerId.equals(identity.playerId);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(new Object[]{this.playerId});
        }
    }

    // Wraps a Guava LoadingCache holding at most size entries; a miss calls the loader, and
    // getUnchecked rethrows a loader exception unchecked. clear invalidates every entry.
    static class NameCache {
        private final LoadingCache<String, String> cache;

        NameCache(long size, NickHider.NameCache.NameLoader loader) {
            this.cache = CacheBuilder.newBuilder().maximumSize(size).build(new CacheLoader<String, String>() {
                @Override
                @NotNull
                public String load(@NotNull String key) {
                    return loader.load(key);
                }
            });
        }

        public String getCached(String key) {
            return this.cache.getUnchecked(key);
        }

        public void clear() {
            this.cache.invalidateAll();
        }

        public interface NameLoader {
            @NotNull
            String load(@NotNull String key);
        }
    }

    // Local player's skin model and textures, filled by the skin listener. hasSkin and getModel
    // read fields directly, while the texture getters first run ensureLoaded.
    static class SkinState {
        private final GameProfile profile;
        private boolean loaded;
        private String model;
        private class_2960 skinTexture;
        private class_2960 capeTexture;
        private class_2960 elytraTexture;

        public SkinState(GameProfile profile) {
            this.profile = profile;
        }

        public boolean hasSkin() {
            return this.skinTexture != null;
        }

        public String getModel() {
            return this.model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public class_2960 getSkinTexture() {
            this.ensureLoaded();
            return this.skinTexture;
        }

        public void setSkinTexture(class_2960 location) {
            this.skinTexture = location;
        }

        public class_2960 getCapeTexture() {
            this.ensureLoaded();
            return this.capeTexture;
        }

        public void setCapeTexture(class_2960 location) {
            this.capeTexture = location;
        }

        public class_2960 getElytraTexture() {
            this.ensureLoaded();
            return this.elytraTexture;
        }

        public void setElytraTexture(class_2960 location) {
            this.elytraTexture = location;
        }

        /**
         * Synchronized on the instance so concurrent first reads run the one-time block once; the
         * setters take no lock.
         */
        protected void ensureLoaded() {
            synchronized (this) {
                // Runs only on the first access.
                if (!this.loaded) {
                    this.loaded = true;
                    class_310.method_1551().method_1582();
                    this.skinTexture = null;
                }
            }
        }
    }

    public static class Replacement {
        public String replacement;

        public Replacement(String replacement) {
            this.replacement = replacement;
        }
    }
}
