package wish.client.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The text width cache the text renderer hooks consult: a width measured once is served again, on
 * any thread, until the cache is cleared.
 */
class WishTextCacheTest {

    private final ExecutorService renderThread = Executors.newSingleThreadExecutor();

    @AfterEach
    void stop() {
        renderThread.shutdownNow();
        WishTextCache.setEnabled(true);
        WishTextCache.clear();
    }

    private int onRenderThread(Callable<Integer> task) throws Exception {
        return renderThread.submit(task).get();
    }

    @Test
    void aMeasuredWidthIsServedAgainOnAnyThread() throws Exception {
        WishTextCache.putCachedWidth("Hello", 27);

        assertEquals(27, WishTextCache.getCachedWidthInt("Hello"));
        assertEquals(27, onRenderThread(() -> WishTextCache.getCachedWidthInt(new String("Hello"))));
        assertEquals(WishTextCache.MISS, WishTextCache.getCachedWidthInt("Goodbye"));
    }

    @Test
    void clearingForgetsWidthsEvenInOtherThreadsOwnTables() throws Exception {
        onRenderThread(() -> {
            WishTextCache.putCachedWidth("Hello", 27);
            return 0;
        });

        WishTextCache.clear();

        assertEquals(WishTextCache.MISS, onRenderThread(() -> WishTextCache.getCachedWidthInt("Hello")));
    }

    @Test
    void longTextIsNeverCachedAndADisabledCacheAnswersNothing() {
        String longText = "x".repeat(256);
        WishTextCache.putCachedWidth(longText, 1536);
        assertEquals(WishTextCache.MISS, WishTextCache.getCachedWidthInt(longText));

        WishTextCache.putCachedWidth("Hello", 27);
        WishTextCache.setEnabled(false);
        assertEquals(WishTextCache.MISS, WishTextCache.getCachedWidthInt("Hello"));
    }
}
