/*
 * Holds one process-wide geolocation result and asks the injected GeoLocationService for one when
 * nothing is cached. getLocation does not store what it fetches, so the cache changes only through
 * setCached; until that is called, each getLocation call queries the service again.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GeoIpService {

    private static GeoIpResult cachedLocation = null;

    public static GeoIpResult getLocation() throws IOException {
        if (cachedLocation != null) {
            return cachedLocation;
        }
        GeoLocationService service = Bootstrapper.getInjector().getInstance(GeoLocationService.class);
        return service.fetchLocation();
    }

    public static GeoIpResult getCached() {
        return cachedLocation;
    }

    static void setCached(GeoIpResult entry) {
        cachedLocation = entry;
    }

    /**
     * Returns an empty map for every input, including a null or empty collection, because the
     * argument is never read.
     */
    public static Map<String, GeoIpResult> lookupAll(Collection<String> ips) {
        return Collections.emptyMap();
    }

    public static class GeoIpResult {

        /**
         * Gson reads and writes these fields under the short JSON names lat, lon, isp, country and
         * city.
         */
        @SerializedName("lat")
        public final double latitude;

        @SerializedName("lon")
        public final double longitude;

        @SerializedName("isp")
        @Nullable
        public final String isp;

        @SerializedName("country")
        @Nullable
        public final String country;

        @SerializedName("city")
        @Nullable
        public final String city;

        public GeoIpResult(double lat, double lon, String isp, String country, @Nullable String city) {
            this.latitude = lat;
            this.longitude = lon;
            this.isp = isp;
            this.country = country;
            this.city = city;
        }
    }
}
