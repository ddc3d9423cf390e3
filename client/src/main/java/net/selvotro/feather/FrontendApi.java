package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.IOUtils;

/**
 * Serves frontend-api URLs without a network request: the matching route is looked up directly and
 * its handler is invoked in-process (see {@link ApiResourceHandler}).
 */
@ProfileClass
public final class FrontendApi { private FrontendApi() {}

    /** Whether the url addresses a frontend-api route, i.e. {@link #request} can serve it. */
    public static boolean isFrontendUrl(String url) {
        return FrontendUrls.isFrontendApi(url);
    }

    /**
     * Fetches the resource described by the frontend-api url.
     *
     * @return The response body; completed exceptionally when no route matches, the handler fails or
     * the route does not answer with a 2xx status code
     */
    public static CompletableFuture<byte[]> request(String url) {
        CompletableFuture<byte[]> future = new CompletableFuture<>();
        URI uri = URI.create(url);
        String path = FrontendUrls.getPath(uri);
        String query = uri.getRawQuery();
        // The raw query stays percent-encoded. A null or empty query adds no "?".
        if (query != null && !query.isEmpty()) path += "?" + query;
        Route endpoint;
        Map<String, String> pathParams, queryParams;
        // The route's parameter maps are copied while the lock is held, so the handler works only
        // on its own copies after release.
        synchronized (ApiResourceHandler.routeLock) {
            endpoint = EndpointRegistry2.getInstance().findFirst(HttpMethod2.GET, path);
            if (endpoint == null) {
                // Failures complete the future rather than throw, so callers handle every outcome
                // through the future.
                future.completeExceptionally(new IOException("No frontend-api route for " + url));
                return future;
            }
            pathParams = new HashMap<>(endpoint.getPathParams());
            queryParams = new HashMap<>(endpoint.getQueryParams());
        }
        var context = new HttpRequest2(HttpMethod2.GET, path, null,
            pathParams, queryParams, new HashMap<>(), null);
        try {
            // The handler may answer now or later. Only the first completion of the future counts;
            // later callback calls are ignored.
            endpoint.getHandler().handle(context, new ResultCallback() {

                @Override
                public void onResult(Resource response) {
                    completeFromResponse(future, response, url);
                }

                @Override
                public void onFailure(String error) {
                    future.completeExceptionally(new IOException(error));
                }

                @Override
                public void reportError(String error) {
                    // RouteException lets callers tell route-reported errors from onFailure
                    // errors. Both are IOExceptions.
                    future.completeExceptionally(new RouteException(error));
                }
            });
        } catch (RuntimeException exception) {
            // A handler that throws synchronously fails the future instead of propagating to the
            // caller.
            future.completeExceptionally(exception);
        }
        return future;
    }

    /** The route itself reported a failure through the response callback. */
    public static final class RouteException extends IOException {

        public RouteException(String message) {
            super(message);
        }
    }

    static void completeFromResponse(CompletableFuture<byte[]> future, Resource response, String url) {
        // The response is closed on every path, including error statuses.
        try (response) {
            int status = response.getStatusCode();
            InputStream body = response.openStream();
            // Only 2xx counts as success. A missing body fails the future even with status 200.
            if (status < 200 || status >= 300 || body == null) {
                future.completeExceptionally(new IOException("frontend-api " + url + " answered " + status));
                return;
            }
            try (InputStream in = body) {
                future.complete(IOUtils.toByteArray(in));
            }
        } catch (IOException | RuntimeException exception) {
            future.completeExceptionally(exception);
        }
    }
}
