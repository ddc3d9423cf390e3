/*
 * Static helpers that build class_2960 values, either from a single path through method_60654 or
 * from a namespace and path through method_60655, with shortcuts for the "minecraft",
 * FEATHER_NAMESPACE and "wish" namespaces. wishId and wishIdentifier give the same result, and
 * ROOT_ID is built once at class load so getRoot returns one shared instance.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class Identifiers {
   private static final String MINECRAFT_NAMESPACE = "minecraft";
   public static final String FEATHER_NAMESPACE = "feather";
   public static final String DAWN_NAMESPACE = "dawn";
   private static final class_2960 ROOT_ID = fromPath("");

   private Identifiers() {
   }

   public static class_2960 fromPath(String path) {
      return class_2960.method_60654(path);
   }

   public static class_2960 of(String namespace, String path) {
      return class_2960.method_60655(namespace, path);
   }

   public static class_2960 minecraftId(String path) {
      return of("minecraft", path);
   }

   public static class_2960 modId(String path) {
      return of(FEATHER_NAMESPACE, path);
   }

   public static class_2960 wishId(String path) {
      return of("wish", path);
   }

   public static class_2960 wishIdentifier(String path) {
      return of("wish", path);
   }

   public static class_2960 getRoot() {
      return ROOT_ID;
   }
}
