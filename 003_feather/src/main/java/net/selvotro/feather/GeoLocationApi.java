/*
 * Fetches IP geolocation data as JSON from a remote API and maps it onto GeoLocation objects. The
 * caller's own location is fetched lazily and kept in a static field. lookupLocations sends a
 * batch of addresses and returns one result per key without caching. Both paths use Sources and
 * readAs for the request and the decoding.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GeoLocationApi {

    /**
     * Stays null until a fetch returns a non-null result, so getLocation retries on every call
     * until then.
     */
    private static GeoLocation cachedLocation = null;

    public static GeoLocation getLocation() {
        if (cachedLocation != null) {
            return cachedLocation;
        }

        cachedLocation = Sources
                .fromUrlString("https://misc-api.client.example/v1/geo/geolocation")
                .readAs(GeoLocation.class);

        return cachedLocation;
    }

    /**
     * Never starts a request; returns null if getLocation has not yet succeeded.
     */
    public static GeoLocation getCachedLocation() {
        return cachedLocation;
    }

    public static Map<String, GeoLocation> lookupLocations(Collection<String> ips) {
        JsonArray jsonArray = new JsonArray();

        for (String ip : ips) {
            jsonArray.add(ip);
        }

        JsonObject body = new JsonObject();
        // The body has the form {"ips": [ ... ]}, with the given strings in iteration order.
        body.add("ips", jsonArray);

        // The anonymous TypeToken subclass keeps the generic Map<String, GeoLocation> type, so
        // readAs can decode the keyed result.
        return Sources
                .fromUrlString("https://misc-api.client.example/v1/geo/geolocations", body.toString().getBytes(StandardCharsets.UTF_8))
                .readAs(new TypeToken<Map<String, GeoLocation>>() {}.getType());
    }

    public static class GeoLocation {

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

        public GeoLocation(double latitude, double longitude, String isp, String country, @Nullable String city) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.isp = isp;
            this.country = country;
            this.city = city;
        }
    }
}
