/*
 * Replaces player names with fake names in text and chat components, and records the local
 * account's skin, cape and elytra textures. Profiles from the player list or from profile events
 * go through registerProfile, which, depending on the config flags, stores an entry mapping the
 * real name to the configured self nickname or to "Player-" plus a counter. hideNamesIn runs text
 * through a cache whose loader, applyReplacements, swaps real names for fake ones, and
 * replaceInText does the reverse for the chat filter. Every change to the entries clears the
 * cache, and load, reload, join and leave reset or rescan.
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
import java.util.regex.Pattern;

import net.selvotro.feather.mixin.core.MutableComponentAccessor;
import net.selvotro.feather.mixin.core.TranslatableComponentAccessor;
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

import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
    primaryType = ModuleType.NICK_HIDER,
    secondaryType = @ModuleInfo2(
            translationKey = "feather.modulename.nickhider",
            iconUrl = "https://assets.feathercdn.net/game/mods/nickhider.svg",
            description = "feather.moduledescription.nickhider",
            dependencies = {}
    )
)
public class NickHiderModule extends ModBase<NickHiderModule.NickHiderSettings> {
    // Names shorter than this are never registered; with case-insensitive literal matching, a
    // one-character name would otherwise be replaced inside nearly every word.
    private static final int MIN_NAME_LENGTH = 2;
    private static final long CACHE_DURATION_MS = 5000L;

    // nextFakeNumber hands out this value itself and then wraps the counter to 0, so suffixes run
    // from 0 to 999999999 inclusive.
    private static final int MAX_FAKE_NUMBER = 999999999;

    private static final String FAKE_NAME_PREFIX = "Player-";

    private final class_310 client;

    // reset sets this back to 0, so numbering restarts at Player-0 after a leave, unload or
    // reload.
    private int fakeNumberCounter = 0;

    // Holds the same entries as profiles, keyed by UUID; registerProfile, unregisterProfile and
    // reset update both together.
    private final Map<UUID, ProfileEntry> profilesByUuid = Maps.newHashMap();

    // Entries are kept in registration order: applyReplacements walks them oldest first, and
    // replaceInText walks them newest first.
    private final List<ProfileEntry> profiles = Lists.newArrayList();

    // Maps each full input text to its replaced form, keeping at most 5000 entries. Any change to
    // the entries must invalidate it, or texts seen earlier keep their old replacement.
    private final NameCache nameCache = new NameCache(5000L, this::applyReplacements);

    private final Map<String, FakeName> fakeNames = new HashMap<>();

    // Lets hideNamesIn skip texts that are too short to hold any name. The value is only lowered
    // on registration and restored by reset, so after an unregister it may be below every
    // remaining name, which costs a cache lookup but does not change the result.
    private int shortestNameLength = Integer.MAX_VALUE;

    // isLocalProfile, isLocalName and the skin listener all dereference this, so
    // refreshLocalProfile has to run before any of them.
    private GameProfile localProfile = null;

    // Recreated by every refreshLocalProfile call, so textures recorded for an earlier profile are
    // dropped when the player joins.
    private SkinState skinState = null;

    // When this is false, isDisabled is true and all name registration and replacement stops.
    private boolean hideNames;

    private boolean hideSkins;

    @Inject
    NickHiderModule(class_310 client) {
        this.client = client;
        // refreshLocalProfile, called inside this method, sets localProfile and skinState before
        // the listener is registered, so the listener has objects to use.
        this.registerSkinListener();
    }

    public void registerSkinListener() {
        this.refreshLocalProfile();

        SkinLoadListener.skinLoadedEvent.register((uuid, texture, type) -> {
            // Only textures for the local account's UUID are recorded.
            if (!Objects.equals(uuid, this.localProfile.id())) {
                return;
            }

            Loggers.LOGGER.info("Skin loaded!");

            // Wide and slim skins store the texture together with the model name "default" or
            // "slim". Capes and elytras store only their texture, and any other type changes
            // nothing.
            switch (type) {
                case WIDE_SKIN:
                    this.skinState.setModel("default");
                    this.skinState.setSkinTexture(texture);
                    break;
                case SLIM_SKIN:
                    this.skinState.setModel("slim");
                    this.skinState.setSkinTexture(texture);
                    break;

                case CAPE:
                    this.skinState.setCapeTexture(texture);
                    break;
                case ELYTRA:
                    this.skinState.setElytraTexture(texture);
                    break;
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();

        // Any one flag in each group turns the combined switch on. onReload recomputes
        // both.
        this.hideSkins = config.hideSkin || config.showRealSkin || config.hideOtherSkins;
        this.hideNames = config.hideNick || config.hideOwnName || config.hideOtherNames;

        // On join the account profile is read again and skinState is replaced; on leave all
        // entries are dropped. Like the profile handlers below, each handler does nothing while
        // isEnabled3() is false.
        PlayerHandlerListener.joinEvent.register((handler, sender) -> {
            if (!isEnabled3()) {
                return;
            }

            this.refreshLocalProfile();
        });
        PlayerHandlerListener.leaveEvent.register((handler, sender) -> {
            if (!isEnabled3()) {
                return;
            }

            this.reset();
        });

        ProfileEvents.PROFILE_ADDED.register(profile -> {
            if (!isEnabled3()) {
                return;
            }

            this.onProfileUpdated(profile);
        });
        ProfileEvents.PROFILE_REMOVED.register(uuid -> {
            if (!isEnabled3()) {
                return;
            }

            this.onPlayerLeave(uuid);
        });

        // There is no enabled check here because replaceInText calls isActive itself.
        ChatFilter.chatFilters.register(this::replaceInText);
        // censorComponent edits the message in place, so the same object is returned whether or
        // not anything was replaced.
        MessageReceiver.RECEIVE_EVENT.register(message -> {
            if (isEnabled3()) {
                this.censorComponent(message);
            }

            return message;
        });
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Starts from empty entries and registers the players already in the list.
        this.resetAndScan();
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // With no entries left, isActive is false, so no text is altered.
        this.reset();
    }

    @Override
    public void onReload() {
        super.onReload();

        hideSkins = config.hideSkin || config.showRealSkin|| config.hideOtherSkins;
        hideNames = config.hideNick || config.hideOwnName || config.hideOtherNames;

        // Rescanning after the flags are recomputed makes the entries match them; for example,
        // other players are dropped once hideOtherNames is turned off.
        this.resetAndScan();
    }

    public boolean hasCustomSkin() {
        return skinState.hasSkin();
    }

    public String getSkinModel() {
        return skinState.getModel();
    }

    public class_2960 getSkinTexture() {
        return skinState.getSkinTexture();
    }

    public class_2960 getCapeTexture() {
        return skinState.getCapeTexture();
    }

    public class_2960 getElytraTexture() {
        return skinState.getElytraTexture();
    }

    public String hideNamesIn(String text) {
        if (!this.isActive()) {
            return text;
        }

        // The null check also matters because the Guava cache rejects null keys. With "Alex" and
        // "Steve" registered, the shortest length is 4, so "hi" (2 < 4) is returned without a
        // lookup.
        if (text == null) {
            return text;
        } else if (text.length() < this.shortestNameLength) {
            return text;
        } else {
            return this.nameCache.getReplaced(text);
        }
    }

    // Turns fake names back into real names, matching case-insensitively and literally, and skips
    // the local entry so your own fake nick is kept. For example, with Steve mapped to Player-3,
    // "player-3 joined" becomes "Steve joined".
    private String replaceInText(String text) {
        if (!this.isActive()) return text;
        if (text == null) return null;

        // Newest entries first, so longer fake-name suffixes are restored before their prefixes.
        for (ProfileEntry entry : Lists.reverse(this.profiles)) {
            if (isLocalProfile(entry.profileId)) { // Skip replacing ourself
                continue;
            }

            text = compilePattern(entry.fakeName).matcher(text).replaceAll(entry.realName);
        }
        return text;
    }

    // Loader for nameCache. Each entry's real-name pattern runs on the output of the previous one,
    // in registration order. For example, with Alex as Player-0 and Steve as Player-1, "alex beat
    // STEVE" becomes "Player-0 beat Player-1".
    @NotNull
    private String applyReplacements(String text) {
        String result = text;
        for (ProfileEntry entry : this.profiles) {
            result = entry.pattern.matcher(result).replaceAll(entry.fakeName);
        }
        return result;

    }

    /**
     * Hides player names inside a message
     */
    public boolean censorComponent(class_2561 component) {
        if (!isEnabled3()) {
            return false;
        }

        final class_7417 contents = component.method_10851();
        boolean changed = false;

        // Plain text is not edited in place; the contents are swapped through the accessor for new
        // plain text built from the replaced string.
        if (contents instanceof class_8828) {
            class_8828 plainText = (class_8828) contents;
            String text = this.hideNamesIn(plainText.comp_737());
            ((MutableComponentAccessor) component).setContents(class_8828.method_54232(text));
        } else if (contents instanceof class_2588) {
            class_2588 translatableComponent = (class_2588) contents;
            Object[] args = translatableComponent.method_11023();
            // The array from method_11023 is edited in place: component arguments are censored
            // recursively, and String arguments are overwritten.
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // To prevent stack overflow
                if (arg == component) {
                    continue;
                }

                if (arg instanceof class_2561) {
                    changed |= this.censorComponent((class_2561)arg);
                } else if (arg instanceof String) {
                    String text = this.hideNamesIn((String) arg);
                    // hideNamesIn returns null only for null input, so every String argument marks
                    // the component as changed, even when no name was found.
                    if (text != null) {
                        args[i] = text;
                        changed = true;
                    }
                }
            }

            if (changed) {
                ((TranslatableComponentAccessor) contents).setDecomposedWith(null);
            }
        }

        // Iterate all the siblings
        for (class_2561 sibling : component.method_10855()) {
            // Again to prevent stack overflows
            if (sibling == component) {
                continue;
            }

            // The result is true if this component's arguments or the subtree of any sibling
            // reported a change.
            changed |= this.censorComponent(sibling);
        }

        return changed;
    }

    // The cache is cleared only when an entry was added or replaced, so texts cached earlier
    // cannot miss the new name.
    private void onProfileUpdated(GameProfile profile) {
        if (this.registerProfile(profile)) {
            this.fakeNames.clear();
            this.nameCache.invalidate();
        }
    }

    // Returns whether the entries changed. It returns false when name hiding is off, when the name
    // is null or shorter than two characters, when the relevant flag is off, or when the same real
    // name is already stored for that UUID.
    private boolean registerProfile(GameProfile profile) {
        if (this.isDisabled()) {
            return false;
        }

        String name = profile.name();
        if (name == null || name.length() < MIN_NAME_LENGTH) {
            return false;
        }

        UUID uuid = profile.id();
        boolean local = this.isLocalProfile(uuid);

        if (local) {
            // A local name that differs from the account name, ignoring case, counts as a nick and
            // needs hideNick; otherwise hideOwnName decides. For example, account Alex listed as
            // "alex" needs hideOwnName, while "Nick" needs hideNick.
            boolean hasNick = !this.localProfile.name().equalsIgnoreCase(name);

            if (hasNick) {
                if (!config.hideNick) {
                    return false;
                }
            } else if (!config.hideOwnName) {
                return false;
            }
        } else if (!config.hideOtherNames) {
            return false;
        }

        ProfileEntry entry = this.profilesByUuid.get(uuid);
        if (entry != null) {
            // This comparison is case-sensitive, so even a case-only rename drops the old entry
            // and registers a new one with a new fake name.
            if (entry.realName.equals(name)) {
                return false;
            } else {
                this.unregisterProfile(uuid);
            }
        }

        String fakeName;
        // The local player gets the configured selfFakeNick, and others get Player- plus the next
        // counter value, for example Player-0 and then Player-1.
        if (local) {
            fakeName = this.getSelfFakeNick();
        } else {
            fakeName = FAKE_NAME_PREFIX + this.nextFakeNumber();
        }

        ProfileEntry newEntry = new ProfileEntry(uuid, name, fakeName);

        this.profilesByUuid.put(uuid, newEntry);
        // Appending keeps the newest entry last, and both replacement loops depend on that order.
        this.profiles.add(newEntry);

        int length = name.length();
        if (length < this.shortestNameLength) {
            this.shortestNameLength = length;
        }

        return true;
    }

    private String getSelfFakeNick() {
        return config.selfFakeNick;
    }

    private void onPlayerLeave(UUID uuid) {
        // As in onProfileUpdated, the cache is cleared only when an entry was actually removed.
        if (this.unregisterProfile(uuid)) {
            this.fakeNames.clear();
            this.nameCache.invalidate();
            this.nameCache.invalidate();
        }
    }

    // Returns false without removing anything while name hiding is off, even if an entry exists
    // for the UUID.
    private boolean unregisterProfile(UUID uuid) {
        if (this.isDisabled()) {
            return false;
        }

        ProfileEntry entry = this.profilesByUuid.remove(uuid);
        if (entry != null) {
            // List removal matches by UUID through ProfileEntry.equals.
            this.profiles.remove(entry);
            return true;
        }

        return false;
    }

    // Registers each profile in the current connection's list and invalidates the cache once after
    // the loop, not once per player; with no connection, nothing changes.
    private void scanPlayerList() {
        class_634 connection = this.getConnection();
        if (connection != null) {
            boolean changed = false;

            for (class_640 entry : connection.method_2880()) {
                changed |= this.registerProfile(entry.method_2966());
            }

            if (changed) {
                this.fakeNames.clear();
                this.nameCache.invalidate();
            }
        }
    }

    private int nextFakeNumber() {
        int n = this.fakeNumberCounter++;
        if (this.fakeNumberCounter > MAX_FAKE_NUMBER) {
            this.fakeNumberCounter = 0;
        }
        return n;
    }

    private void refreshLocalProfile() {
        this.localProfile = GameAccessUtil.getGameProfile(this.client);
        this.skinState = new SkinState(this.localProfile);
    }

    // Returns the entries, counter, cache and shortest length to their empty state, and keeps
    // localProfile, skinState and the config-derived flags.
    private void reset() {
        this.fakeNumberCounter = 0;
        this.profilesByUuid.clear();
        this.profiles.clear();
        this.nameCache.invalidate();
        this.fakeNames.clear();
        this.shortestNameLength = Integer.MAX_VALUE;
    }

    private void resetAndScan() {
        this.reset();
        this.scanPlayerList();
    }

    // Name replacement runs only while isEnabled3() holds, name hiding is on, and at least one
    // entry exists.
    private boolean isActive() {
        if (!isEnabled3()) {
            return false;
        }
        if (this.isDisabled()) {
            return false;
        }

        if (this.profiles.isEmpty()) {
            return false;
        }

        return true;
    }

    private boolean isDisabled() {
        return !this.hideNames;
    }

    // False when any one of hideSkin, showRealSkin or hideOtherSkins is set.
    public boolean isSkinVisible() {
        return !this.hideSkins;
    }

    public boolean isLocalName(String name) {
        return localProfile.name().equalsIgnoreCase(name);
    }

    private boolean isLocalProfile(UUID uuid) {
        return uuid.equals(this.localProfile.id());
    }

    private class_634 getConnection() {
        class_746 player = this.client.field_1724;
        // Returns null when field_1724 is null, and scanPlayerList then does nothing.
        return player == null ? null : player.field_3944;
    }

    // LITERAL makes characters such as '.' in a name match only themselves, and CASE_INSENSITIVE
    // lets "steve" match "Steve".
    static java.util.regex.Pattern compilePattern(String regex) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
    }

    // Equality and hash use only profileId, so list removal works by UUID; the real-name pattern
    // is compiled once per entry.
    static class ProfileEntry {
        final UUID profileId;
        final String realName;
        final String fakeName;
        final java.util.regex.Pattern pattern;

        public ProfileEntry(UUID profileId, String realName, String fakeName) {
            this.profileId = profileId;
            this.realName = realName;
            this.fakeName = fakeName;
            this.pattern = compilePattern(realName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ProfileEntry that = (ProfileEntry) o;
            return profileId.equals(that.profileId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(profileId);
        }
    }

    // The skin, cape and elytra getters call ensureLoaded first, while hasSkin and getModel read
    // the fields directly.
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

        public void setSkinTexture(class_2960 skinTexture) {
            this.skinTexture = skinTexture;
        }

        public class_2960 getCapeTexture() {
            this.ensureLoaded();
            return this.capeTexture;
        }

        public void setCapeTexture(class_2960 capeTexture) {
            this.capeTexture = capeTexture;
        }

        public class_2960 getElytraTexture() {
            this.ensureLoaded();
            return this.elytraTexture;
        }

        public void setElytraTexture(class_2960 elytraTexture) {
            this.elytraTexture = elytraTexture;
        }

        /**
         * The body runs once per instance under the instance lock: it sets loaded, calls
         * class_310.method_1551().method_1582(), then sets skinTexture to null, so the first
         * texture getter call drops any skin texture recorded before it.
         */
        protected void ensureLoaded() {
            synchronized (this) {
                if (this.loaded) {
                    return;
                }
                this.loaded = true;

                class_310.method_1551().method_1582();

                skinTexture = null;
            }
        }
    }

    // Wraps a Guava LoadingCache whose loader delegates to the Replacer; getUnchecked loads and
    // stores a missing text the first time it is asked for.
    static class NameCache {
        private final LoadingCache<String, String> cache;

        NameCache(long maxSize, Replacer replacer) {
            this.cache = CacheBuilder.newBuilder().maximumSize(maxSize).build(new CacheLoader<String, String>() {
                @Override
                public @NotNull String load(@NotNull String key) {
                    return replacer.load(key);
                }
            });
        }

        public String getReplaced(String text) {
            return this.cache.getUnchecked(text);
        }

        public void invalidate() {
            this.cache.invalidateAll();
        }

        public interface Replacer {
            @NotNull String load(@NotNull String input);
        }
    }

    public static class FakeName {
        public String text;

        public FakeName(String text) {
            this.text = text;
        }
    }

    // initialize and onReload combine the three name flags into hideNames and the three skin flags
    // into hideSkins.
    public static class NickHiderSettings extends ModuleConfig {
        @Order(0)
        public ModInfo nameOptions = new ModInfo("feather.titles.nameoptions");

        @SettingInfo(
            key = "hideNick",
            translationKey = "feather.modules.nickhider.hideNick",
            defaultValue = "false",
            order = @Order(1)
        )
        public boolean hideNick;

        @SettingInfo(
                key = "hideOwnName",
                translationKey = "feather.modules.nickhider.hideOwnName",
                defaultValue = "false",
                order = @Order(2)
        )
        public boolean hideOwnName;

        /**
         * The fake name given to the local player's entry, from 0 to 32 characters long.
         */
        @SettingInfo(
                key = "selfFakeNick",
                translationKey = "feather.modules.nickhider.selfFakeNick",
                defaultValue = "You",
                order = @Order(3)
        )
        @TextLength(min = 0, max = 32)
        public String selfFakeNick;

        @SettingInfo(
                key = "hideOtherNames",
                translationKey = "feather.modules.nickhider.hideOtherNames",
                defaultValue = "false",
                order = @Order(4)
        )
        public boolean hideOtherNames;

        @Order(10)
        public ModInfo skinOptions = new ModInfo("feather.titles.skinoptions");

        @SettingInfo(
            key = "hideSkin",
            translationKey = "feather.modules.nickhider.hideSkin",
            defaultValue = "false",
            order = @Order(11)
        )
        public boolean hideSkin;

        @SettingInfo(
            key = "showRealSkin",
            translationKey = "feather.modules.nickhider.showRealSkin",
            defaultValue = "false",
            order = @Order(12)
        )
        public boolean showRealSkin;

        @SettingInfo(
            key = "hideOtherSkins",
            translationKey = "feather.modules.nickhider.hideOtherSkins",
            defaultValue = "false",
            order = @Order(13)
        )
        public boolean hideOtherSkins;
    }
}
