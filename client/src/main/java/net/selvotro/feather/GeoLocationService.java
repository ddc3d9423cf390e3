/*
 * Fetches the client's own location from the GEO_SELF endpoint, maps the Gson-bound response into
 * a GeoIpService.GeoIpResult, and stores it with GeoIpService.setCached before returning it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class GeoLocationService {

    @NotNull
    private final ApiClient2 apiClient;

    @Inject
    GeoLocationService(@NotNull ApiClient2 dawnApiClient) {
        this.apiClient = dawnApiClient;
    }

    @NotNull
    public GeoIpService.GeoIpResult fetchLocation() throws IOException {
        final GeoResponse response = this.apiClient.requestExpecting(GeoResponse.class,
                ApiEndpoint.GEO_SELF, null, 200);
        // A null body or a body with no location throws IOException, so callers never get null and
        // the cache changes only on success.
        if (response == null || response.location == null) {
            throw new IOException("Nimbus geo response did not include a location");
        }

        final GeoIpService.GeoIpResult entry = response.location.toLocation();
        GeoIpService.setCached(entry);
        return entry;
    }

    @SuppressWarnings("unused")
    static class GeoResponse {
        @SerializedName("location")
        GeoLocation location;

        private GeoResponse() {}
    }

    /**
     * Gson fills these fields; absent numbers stay 0.0 and absent strings stay null.
     */
    @SuppressWarnings("unused")
    static class GeoLocation {
        @SerializedName("latitude")
        double latitude;
        @SerializedName("longitude")
        double longitude;
        @SerializedName("isp")
        String isp;
        @SerializedName("countryIso2")
        String countryIso2;
        @SerializedName("countryName")
        String countryName;
        @SerializedName("city")
        String city;

        private GeoLocation() {}

        @NotNull
        GeoIpService.GeoIpResult toLocation() {
            // An empty or null ISO code falls back to countryName, which may itself be null.
            final String country = countryIso2 != null && !countryIso2.isEmpty() ? countryIso2 : countryName;
            return new GeoIpService.GeoIpResult(latitude, longitude, isp, country, city);
        }
    }
}
