package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * The wardrobe page over the backend stand-in: it lists the catalog's capes with the owned one first, and pressing the
 * owned cape equips it (the backend keeps it equipped); pressing a cape not owned equips nothing.
 */
class WardrobeScreenTest {

    @Test
    void pressingAnOwnedItemEquipsIt() throws Exception {
        try (SignedInClient signedIn = new SignedInClient()) {
            CosmeticsApiService api = new CosmeticsApiService(signedIn.http, signedIn.core);
            CosmeticsHandler cosmetics = new CosmeticsHandler(api, null);
            cosmetics.loadCosmetics();
            class_310 client = new class_310() {
                @Override
                public GameProfile method_53462() {
                    return new GameProfile(UUID.fromString(signedIn.me), "Player");
                }

                @Override
                public boolean method_18854() {
                    return true;
                }
            };
            CosmeticPreview preview = new CosmeticPreview(cosmetics, null);
            CosmeticsService service = new CosmeticsService(cosmetics, null, () -> preview, client,
                    new FlowDataTasks(new TaskScheduler(client), client), new Gson());
            WardrobeScreen.Page page = new WardrobeScreen.Page(service);
            page.onAttach();

            List<WardrobeItem> capes = page.findAll(WardrobeItem.class);
            assertEquals(List.of("sky_cape", "ember_cape"), capes.stream().map(item -> item.getEntry().getSlug()).toList());
            capes.get(1).activate();
            page.findAll(WardrobeItem.class).get(0).activate();
            for (int i = 0; i < 100 && api.fetchEquippedSlugs().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(List.of("sky_cape"), api.fetchEquippedSlugs());
            assertTrue(page.findAll(WardrobeItem.class).get(0).getStyleSet().containsName("equipped"));
        }
    }
}
