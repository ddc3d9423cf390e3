package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/**
 * Equipping cosmetics from the wardrobe: the frontend's equipped map puts each cosmetic in its slot,
 * replacing what the slot held, and an empty slot unequips it; the wardrobe is told of the change.
 */
class UpdateCosmeticsHandlerTest {

    private static final UUID PLAYER = UUID.randomUUID();

    private static final String CATALOG = """
            {"items": [
              {"id": {"value": "red_cape"}, "type": "COSMETIC_TYPE_CAPE", "assetRef": "cosmetics/red_cape"},
              {"id": {"value": "blue_cape"}, "type": "COSMETIC_TYPE_CAPE", "assetRef": "cosmetics/blue_cape"},
              {"id": {"value": "top_hat"}, "type": "2", "assetRef": "cosmetics/hats/top_hat"}
            ]}
            """;

    private final List<String> replies = new ArrayList<>();
    private final List<Object> changes = new ArrayList<>();
    private CosmeticsHandler cosmetics;
    private UpdateCosmeticsHandler handler;

    /** The wardrobe's services over a backend serving the catalog, for a client signed in as PLAYER. */
    private void signIn() {
        ApiClient2 backend = new ApiClient2(null) {
            @Override
            public String requestText(ApiEndpoint endpoint, Object body, int expectedStatusCode, String... variables) {
                // Nothing owned or equipped yet.
                return endpoint == ApiEndpoint.COSMETICS_CATALOG ? CATALOG : "{}";
            }
        };
        // Signed in already: loading the core API before a request does nothing.
        CoreApi core = (CoreApi) Proxy.newProxyInstance(CoreApi.class.getClassLoader(), new Class<?>[] {CoreApi.class}, (proxy, method, args) -> null);
        class_310 client = new class_310() {
            @Override
            public GameProfile method_53462() {
                return new GameProfile(PLAYER, "Steve");
            }

            @Override
            public boolean method_18854() {
                return true;
            }
        };
        cosmetics = new CosmeticsHandler(new CosmeticsApiService(backend, core), null);
        cosmetics.loadCosmetics();
        cosmetics.getChanges().subscribe(changes::add);
        CosmeticPreview preview = new CosmeticPreview(cosmetics, null);
        CosmeticsService service = new CosmeticsService(cosmetics, null, () -> preview, client,
                new FlowDataTasks(new TaskScheduler(client), client), new Gson());
        handler = new UpdateCosmeticsHandler(service, preview);
    }

    private void equip(Cosmetic.CosmeticType slot, String slug) {
        CosmeticsUpdatePacket.EquippedMap equipped = new CosmeticsUpdatePacket.EquippedMap();
        equipped.put(slot, slug);
        handler.handle(new CosmeticsUpdatePacket(null, equipped), reply -> replies.add("success"), reply -> replies.add("failure"));
    }

    private List<String> equipped() {
        return cosmetics.getEquippedCosmetics(PLAYER).stream().map(Cosmetic::getSlug).toList();
    }

    @Test
    void aCosmeticTakesItsSlotFromTheOneThereBefore() {
        signIn();
        equip(Cosmetic.CosmeticType.CLOAKS, "red_cape");
        equip(Cosmetic.CosmeticType.HATS, "top_hat");
        equip(Cosmetic.CosmeticType.CLOAKS, "blue_cape");

        assertEquals(List.of("top_hat", "blue_cape"), equipped());
        assertEquals(List.of("success", "success", "success"), replies);
        assertEquals(3, changes.size());
    }

    @Test
    void anEmptyOrUnknownCosmeticEmptiesTheSlot() {
        signIn();
        equip(Cosmetic.CosmeticType.CLOAKS, "red_cape");
        equip(Cosmetic.CosmeticType.HATS, "top_hat");
        equip(Cosmetic.CosmeticType.CLOAKS, null);
        assertEquals(List.of("top_hat"), equipped());

        equip(Cosmetic.CosmeticType.HATS, "no_such_hat");
        assertEquals(List.of(), equipped());
    }
}
