/*
 * Imports profiles from a fixed settings directory under the user's home, registered under the
 * name passed to super. listProfiles reads profile_manager.json from that directory.
 * loadProfileConfigs reads one profile's mods.json and turns it into module configs through
 * HudConfigBuilder.
 */
package net.selvotro.feather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LunarProfileSource extends ExternalProfileImporter {
   private static final Path lunarSettingsDir;
   public static final ExternalProfileImporter INSTANCE;
   private final Path directory;

   LunarProfileSource(Path directory) {
      super("Lunar");
      this.directory = directory;
   }

   @Override
   public List<String> listProfiles() throws IOException {
      Path profileManager = this.directory.resolve("profile_manager.json");
      // A missing manager file means no profiles rather than an error. A root that is not a JSON
      // array makes getAsJsonArray throw.
      if (Files.notExists(profileManager)) {
         return Collections.emptyList();
      } else {
         JsonArray json = readJsonFile(profileManager).getAsJsonArray();
         List<String> profileNames = new ArrayList<>();
         Iterator iterator = json.iterator();

         while(iterator.hasNext()) {
            JsonElement jsonElement = (JsonElement)iterator.next();
            // Entries that are not objects, or whose name is absent or not a primitive, are
            // skipped. A numeric or boolean name is kept in its string form.
            if (jsonElement.isJsonObject()) {
               JsonElement nameElement = jsonElement.getAsJsonObject().get("name");
               if (nameElement != null && nameElement.isJsonPrimitive()) {
                  profileNames.add(nameElement.getAsString());
               }
            }
         }

         return profileNames;
      }
   }

   @Override
   protected Map<ModuleType, ModuleConfig> loadProfileConfigs(String profileName) throws Exception {
      Path profileMods = resolveProfilePath(this.directory, profileName, "").resolve("mods.json");
      if (Files.notExists(profileMods)) {
         throw new ProfileException("Profile not found");
      } else if (Files.isSymbolicLink(profileMods)) {
         throw new ProfileException("Profile data must not be a symbolic link");
      } else {
         JsonObject json = readJsonFile(profileMods).getAsJsonObject();
         return (new HudConfigBuilder(json)).buildConfigs();
      }
   }

   static {
      // lunarSettingsDir must be assigned before INSTANCE, whose constructor receives it.
      lunarSettingsDir = Paths.get(System.getProperty("user.home"), ".lunarclient", "settings", "game");
      INSTANCE = new LunarProfileSource(lunarSettingsDir);
   }
}
