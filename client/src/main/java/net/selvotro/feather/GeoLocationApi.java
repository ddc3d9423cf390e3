package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GeoLocationApi {

  private static GeoLocation cachedLocation = null;

  /**
   * Only a non-null result is kept; a null result is requested again on the next call.
   */
  public static GeoLocation getLocation() {
    if (cachedLocation != null) {
      return cachedLocation;
    }

    cachedLocation =
        ResourceSources.ofUrlString("https://misc-api.launcher.example/v1/geo/geolocation")
            .readAs(GeoLocation.class);
    return cachedLocation;
  }

  /**
   * Returns null until getLocation has stored a result; never makes a request.
   */
  public static GeoLocation getCachedLocation() {
    return cachedLocation;
  }

  /**
   * Returns a map of {IP Address: Geolocation} for a specified set of addresses
   *
   * @param ips A collection of IP Addresses to lookup
   * @return A map of Locations by IP address
   */
  public static Map<String, GeoLocation> lookupLocations(Collection<String> ips) {
    JsonArray jsonIps = new JsonArray();
    for (String ip : ips) {
      jsonIps.add(ip);
    }

    // The request body is {"ips":[...]} in UTF-8. An empty collection sends an empty array.
    JsonObject body = new JsonObject();
    body.add("ips", jsonIps);

    // The anonymous TypeToken subclass keeps the generic Map type so the response can be
    // deserialized into it.
    Type type = new TypeToken<Map<String, GeoLocation>>() {}.getType();
    return ResourceSources.ofUrlString(
            "https://misc-api.launcher.example/v1/geo/geolocations",
            body.toString().getBytes(StandardCharsets.UTF_8))
        .readJson(type);
  }

  /**
   * Fields are filled from the JSON keys lat, lon, isp, country and city.
   */
  public static class GeoLocation {
    /**
     * Latitude of the location
     */
    @SerializedName("lat")
    public final double latitude;
    /**
     * Longitude of the location
     */
    @SerializedName("lon")
    public final double longitude;
    /**
     * ISP of the address
     */
    @SerializedName("isp")
    public final @Nullable String isp;
    /**
     * Country of the location
     */
    @SerializedName("country")
    public final @Nullable String country;
    /**
     * City of the location
     */
    @SerializedName("city")
    public final @Nullable String city;

    public GeoLocation(double latitude, double longitude, String isp, String country,
        @Nullable String city) {
      this.latitude = latitude;
      this.longitude = longitude;
      this.isp = isp;
      this.country = country;
      this.city = city;
    }
  }

}
