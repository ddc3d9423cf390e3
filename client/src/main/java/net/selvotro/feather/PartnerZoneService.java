/*
 * Fetches partner zones, and the servers in a zone, through the injected ApiClient and turns the
 * Gson-mapped responses into plain values. getPartnerZones makes one request and returns an
 * unmodifiable list with one name per zone. getZoneServers hands ApiClient.fetchAll a function
 * that maps a page token to one Page of PartnerInfo, so fetchAll drives the paging.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class PartnerZoneService {
   private final ApiClient requests;

   @Inject
   PartnerZoneService(ApiClient requests) {
      this.requests = requests;
   }

   public List<String> getPartnerZones() throws IOException {
      PartnerZoneService.ZonesResponse response = this.requests.request(PartnerZoneService.ZonesResponse.class, ApiEndpoint.PARTNER_ZONES);
      List<String> zones = new ArrayList<>();
      // A null response or a missing zones array yields an empty list, not an error.
      if (response != null && response.zones != null) {
         for (PartnerZoneService.ZoneDto zone : response.zones) {
            // Each zone is named by its id, else by its region, else "global".
            zones.add(firstNonEmpty(zone.id, zone.region, "global"));
         }
      }

      return Collections.unmodifiableList(zones);
   }

   public List<ApiModels.PartnerInfo> getZoneServers(@Nullable String zone) throws IOException {
      // A null zone is sent as an empty zone parameter; any other zone is URL-encoded.
      String zoneParam = zone == null ? "" : ApiClient.urlEncode(zone);
      return ApiClient.fetchAll((token) -> {
         // A null token requests PARTNER_ZONE_SERVERS with only the zone argument. Any other token
         // selects PARTNER_ZONE_SERVERS_PAGE with the zone and the encoded token.
         PartnerZoneService.ServersResponse response = token == null ? this.requests.request(PartnerZoneService.ServersResponse.class, ApiEndpoint.PARTNER_ZONE_SERVERS, new String[]{zoneParam}) : this.requests.request(PartnerZoneService.ServersResponse.class, ApiEndpoint.PARTNER_ZONE_SERVERS_PAGE, new String[]{zoneParam, ApiClient.urlEncode(token)});
         List<ApiModels.PartnerInfo> servers = new ArrayList<>();
         if (response != null && response.servers != null) {
            for (PartnerZoneService.ServerDto dto : response.servers) {
               // Entries without a hostname are dropped, so the hostname is always a usable
               // fallback when the name is empty.
               if (dto.hostname != null && !dto.hostname.isEmpty()) {
                  servers.add(new ApiModels.PartnerInfo(firstNonEmpty(dto.name, dto.hostname, dto.hostname), dto.hostname, dto.region, dto.country, dto.iconUrl, dto.backgroundUrl, dto.motd, dto.playerCount, dto.maxPlayers));
               }
            }
         }

         // With no page object in the response, the next token is null.
         return ApiClient.Page.of(servers, response != null && response.page != null ? response.page.nextPageToken : null);
      });
   }

   /**
    * Returns the first of first and second that is neither null nor empty, otherwise fallback
    * unchecked. For example, ("", "eu", "global") gives "eu" and (null, null, "global") gives
    * "global".
    */
   private static String firstNonEmpty(@Nullable String first, @Nullable String second, String fallback) {
      if (first != null && !first.isEmpty()) {
         return first;
      } else {
         return second != null && !second.isEmpty() ? second : fallback;
      }
   }

   static class ServersResponse {
      @SerializedName("servers")
      List<PartnerZoneService.ServerDto> servers;
      @SerializedName("page")
      ApiClient.PageResponse page;

      private ServersResponse() {
      }
   }

   static class ServerDto {
      @SerializedName("name")
      String name;
      @SerializedName("hostname")
      String hostname;
      @SerializedName("region")
      String region;
      @SerializedName("country")
      String country;
      @SerializedName(
         value = "iconUrl",
         alternate = {"icon_url"}
      )
      String iconUrl;
      @SerializedName(
         value = "backgroundUrl",
         alternate = {"background_url"}
      )
      String backgroundUrl;
      @SerializedName("motd")
      String motd;
      /**
       * The alternate names also accept snake_case keys. Counts missing from the JSON stay 0,
       * because these fields are primitive ints.
       */
      @SerializedName(
         value = "playerCount",
         alternate = {"player_count"}
      )
      int playerCount;
      @SerializedName(
         value = "maxPlayers",
         alternate = {"max_players"}
      )
      int maxPlayers;

      private ServerDto() {
      }
   }

   static class ZonesResponse {
      @SerializedName("zones")
      List<PartnerZoneService.ZoneDto> zones;

      private ZonesResponse() {
      }
   }

   static class ZoneDto {
      @SerializedName("id")
      String id;
      @SerializedName("region")
      String region;

      private ZoneDto() {
      }
   }
}
