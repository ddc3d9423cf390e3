package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cache's atlases, on the headless device: a batch asking again for keys already placed.
 */
class TextureAtlasManagerTest {

    private static final ResourceLoader LOADER = new ResourceLoader() {
        @Override
        public TextureHandle load(String resourceAsId, TextureView2 textureView) {
            return handle(resourceAsId);
        }

        @Override
        public TextureHandle load(String resourceAsId, TextureDesc textureDesc) {
            return handle(resourceAsId);
        }

        @Override
        public TextureHandle load(ResourceDescriptor descriptor) {
            return handle("descriptor");
        }
    };

    private static TextureHandle handle(String name) {
        return new TextureHandle() {
            @Override
            public String getName() {
                return name;
            }
        };
    }

    @BeforeAll
    static void openDevice() {
        DebugFlags.initialize("test", new GpuDeviceImpl(RenderBackend2.OPENGL));
    }

    @AfterAll
    static void closeDevice() {
        DebugFlags.shutdown();
    }

    @Test
    void aRepeatBatchOfCachedKeysReusesThemWithoutGrowingThePrimaryAtlas() {
        try (TextureAtlasManager atlases = new TextureAtlasManager()) {
            // 700x700 with its padding fills more than half of the first 1024 atlas.
            CacheKey key = new CacheKey("hotbar", 700, 700);
            List<TextureAtlasManager.AtlasRequest> batch = List.of(new TextureAtlasManager.AtlasRequest(key, 700, 700));
            assertTrue(atlases.allocateBatch(batch, LOADER).allocations.get(0).isNewAllocation);

            TextureAtlasManager.AtlasResponse again = atlases.allocateBatch(batch, LOADER);

            assertTrue(again.grownAtlases.isEmpty());
            assertTrue(again.invalidatedKeys.isEmpty());
            assertEquals(1, again.allocations.size());
            assertFalse(again.allocations.get(0).isNewAllocation);
        }
    }
}
