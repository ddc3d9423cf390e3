/*
 * Works out a UUID for a tab-list entry and caches the resulting future on the entry through
 * RealUuidHolder, so later calls return the same future. The profile's id is used directly unless
 * the entry has a display name and the profile name fails the username pattern. In that case a
 * profile is searched for in the display component tree, and its textures property is decoded. The
 * decoded id is kept only if its name appears in the display name; failing that, a lookup by the
 * display name text runs asynchronously with a five-second timeout.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.authlib.yggdrasil.response.MinecraftTexturesPayload;
import com.mojang.util.UUIDTypeAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.minecraft.class_11722;
import net.minecraft.class_11885;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

import org.jspecify.annotations.Nullable;

public class PlayerUuidResolver {

    /**
     * One to sixteen letters, digits or underscores: "Steve_1" matches, while "a b" and the empty
     * string do not.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_]{1,16}$");
    /**
     * Static and shared, so setNeedle and matches are called back to back within one resolution.
     */
    private static final KmpTextSearch nameCache = new KmpTextSearch();
    private static final Gson gson = GsonProvider
            .getGson()
            .newBuilder()
            .registerTypeAdapter(UUID.class, new UUIDTypeAdapter())
            .create();

    public static boolean isValidUsername(String name) {
        return USERNAME_PATTERN.matcher(name).matches();
    }

    public static CompletableFuture<UUID> resolveUuid(class_640 info) {
        // The entry must implement RealUuidHolder, or this cast throws ClassCastException.
        RealUuidHolder holder = (RealUuidHolder) info;
        CompletableFuture<UUID> id = holder.dawn$getRealUuid();
        if (id != null) return id;
        class_2561 tabListName = info.method_2971();
        var profile = info.method_2966();
        id = CompletableFuture.completedFuture(MinecraftAccess.getProfileId(profile));

        // Only entries with a display name and a profile name outside the username pattern take
        // the slower path; every other entry caches the plain profile id.
        if (tabListName != null && !isValidUsername(MinecraftAccess.getProfileName(profile))) {
            id = null;
            // A profile found in the display name replaces the entry's profile for the texture
            // check and the fallback id.
            class_11885 sprite = findPlayerSprite(info.method_2971());
            if (sprite != null) {
                id = CompletableFuture.completedFuture(MinecraftAccess.getProfileId(sprite.comp_4763().method_73313()));
                profile = sprite.comp_4763().method_73313();
            }

            PropertyMap properties = profile.properties();
            var property = properties.get("textures").stream().findFirst();
            if (property.isPresent()) {
                var value = property.get().value();
                try {
                    var textureData = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
                    var texturesPayload = gson.fromJson(textureData, MinecraftTexturesPayload.class);
                    // The decoded id is accepted only if the payload's profile name occurs in the
                    // display name. A Base64 or JSON failure drops it, and resolution moves on to
                    // the name lookup.
                    nameCache.setNeedle(texturesPayload.profileName());
                    id = CompletableFuture.completedFuture(texturesPayload.profileId());
                    if (!nameCache.matches(tabListName)) {
                        id = null;
                    }
                } catch (Exception ignored) {
                    id = null;
                }
            }

            var fallbackId = MinecraftAccess.getProfileId(profile);
            if (id == null) {
                String playerName = tabListName
                        .getString()
                        .trim();
                if (!playerName.isEmpty()) {
                    // The lookup runs off the calling thread and falls back to the profile id when
                    // no profile is found. The timeout and exceptionally turn a slow or failed
                    // lookup into that same fallback.
                    id = CompletableFuture.supplyAsync(() -> class_310
                            .method_1551()
                            .method_73361()
                            .comp_4624()
                            .method_73289(playerName)
                            .map(GameProfile::id)
                            .orElse(fallbackId)
                    );
                    id = id
                            .orTimeout(5, TimeUnit.SECONDS)
                            .exceptionally(error -> fallbackId);
                }
            }
            // A blank display name leaves id null here, so the profile id is cached instead. For a
            // pending lookup, ChangeCounter is bumped on completion, success or failure.
            if (id == null) id = CompletableFuture.completedFuture(fallbackId);
            else if (!id.isDone()) {
                id.whenComplete((uuid, error) -> ChangeCounter.increment());
            }
            holder.dawn$setRealUuid(id);
            return id;
        } else {
            holder.dawn$setRealUuid(id);
            return id;
        }
    }

    private static @org.jspecify.annotations.Nullable
    class_11885 findPlayerSprite(@Nullable class_2561 component) {
        // Depth-first: the component's own contents are checked before its siblings, and the first
        // match found is returned.
        if (component == null) return null;

        if (component.method_10851() instanceof class_11722 objectContents
                && objectContents.comp_4591() instanceof class_11885 playerSprite) {
            return playerSprite;
        }

        for (var sibling : component.method_10855()) {
            var siblingSprite = findPlayerSprite(sibling);
            if (siblingSprite != null) return siblingSprite;
        }
        return null;
    }

    public interface RealUuidHolder {
        @Nullable CompletableFuture<UUID> dawn$getRealUuid();

        void dawn$setRealUuid(CompletableFuture<UUID> uuid);
    }
}
