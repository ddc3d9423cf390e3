/*
 * Public entry that forwards skin lookups to the protected ProfileSkinFetcher.fetchSkin.
 */
package net.selvotro.feather;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2960;

public final class SkinFetchUtil {

    public static void fetchSkin(UUID uuid, Consumer<class_2960> consumer) {
        ProfileSkinFetcher.fetchSkin(uuid, consumer);
    }

}
