/*
 * Process-wide set of string keys behind static register, unregister and isRegistered calls.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

public class SettingsFlags {
   public static final String MOD_KEYBIND = "modKeybind";
   public static final String HIDE_SPONSORED = "hideSponsored";
   private static final Set<String> registeredKeys = new HashSet<>();

   public static void register(String key) {
      // Registering a key twice keeps one entry, so a single unregister removes it.
      registeredKeys.add(key);
   }

   public static void unregister(String key) {
      // Removing a key that is not registered does nothing.
      registeredKeys.remove(key);
   }

   public static boolean isRegistered(String key) {
      return registeredKeys.contains(key);
   }
}
