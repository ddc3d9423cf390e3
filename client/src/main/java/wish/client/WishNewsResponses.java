/*
 * Answers only the COMMUNITY_NEWS_LATEST endpoint: it builds the requested type through its
 * no-argument constructor and sets field aa to an empty ArrayList where that field exists. Every
 * other endpoint, and any construction failure, yields null. The constructor argument is ignored
 * and the class keeps no state.
 */
package wish.client;

import net.selvotro.feather.ApiEndpoint;
import net.selvotro.feather.ApiClient;

class WishNewsResponses implements ApiClient.CannedResponses {

    WishNewsResponses(final WishClientMod mod) {
    }

    @Override
    public boolean matches(final ApiEndpoint endpoint) {
        return endpoint == ApiEndpoint.COMMUNITY_NEWS_LATEST;
    }

    @Override
    public <T> T respond(final Class<T> type, final ApiEndpoint endpoint, final String... arguments) {
        if (endpoint == ApiEndpoint.COMMUNITY_NEWS_LATEST) {
            try {
                java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                T instance = ctor.newInstance();
                try {
                    // If aa is missing or cannot be set, the instance is still returned with its
                    // constructor value.
                    java.lang.reflect.Field f = type.getDeclaredField("aa");
                    f.setAccessible(true);
                    f.set(instance, new java.util.ArrayList<>());
                } catch (Throwable t2) {
                    // Field 'aa' might not exist, safely ignore
                }
                return instance;
            } catch (Throwable t) {
                // Ignore initialization errors
            }
        }
        return null;
    }
}
