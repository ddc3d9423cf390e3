package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntMaps;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntImmutableList;

import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class GlLimits {
   public static final IntImmutableList queriedParams = GlLimits.buildQueryList();
   private static Int2IntMap limitCache = null;
   private static int glVersion = -1;
   private static Collection<String> extensions = null;

   private GlLimits() {
   }

   public static int getLimit(int pname){
      if (limitCache == null) {
         queryLimits();
      }

      return (limitCache.getOrDefault(pname, 0));
   }

   public static int getMaxTextureLimit(){
      int limit = getLimit(0x0D33);
      return limit > 0 ? limit : 4096;
   }

   public static int getMaxRenderbufferLimit(){
      int limit = getLimit(0x9315);
      return limit > 0 ? limit : getMaxTextureLimit();
   }

   public static int getMaxArrayTextureLimit(){
      int limit = getLimit(0x9316);
      return limit > 0 ? limit : getMaxTextureLimit();
   }

   public static int getMaxRenderbufferSize(){
      int limit = getLimit(0x84E8);
      return limit > 0 ? limit : getMaxTextureLimit();
   }

   public static int getMaxSafeTextureSize(){
      return Math.min(Math.min(getMaxTextureLimit(), getMaxRenderbufferSize()), Math.min(getMaxRenderbufferLimit(), getMaxArrayTextureLimit()));
   }

   public static boolean isValidTextureSize(int size){
      return size > 0 && size <= getMaxTextureLimit();
   }

   public static int clampToPowerOfTwo(int requestedSize){
      int maxSize = getMaxSafeTextureSize();
      int clamped = Math.min(requestedSize, maxSize);
      if (clamped <= 0) {
         return 1;
      }
      int highestOneBit = Integer.highestOneBit(clamped);
      return highestOneBit;
   }

   public static int getTextureUploadBudget(){
      return (int)(getMaxTextureLimit() * 0.8);
   }

   public static Int2IntMap getLimitCache() {
      if (limitCache == null) {
         queryLimits();
      }

      return limitCache;
   }

   public static int getGlVersion() {
      if (glVersion == -1) {
         parseGlVersion();
      }

      return glVersion;
   }

   public static Collection<String> getExtensions() {
      if (extensions == null) {
         loadExtensions();
      }

      return extensions;
   }

   private static void queryLimits() {
      if (limitCache == null) {
         limitCache = new Int2IntOpenHashMap();

         // Drain pending GL errors so each query's error state is its own
         while(GL11.glGetError() != 0) {
         }

         int[] values = new int[4];
         Iterator iterator = queriedParams.iterator();

         while(iterator.hasNext()) {
            int k = (Integer)iterator.next();
            values[0] = 0;
            GL11.glGetIntegerv(k, values);
            int err = GL11.glGetError();
            if (err == 0) {
               limitCache.put(k, values[0]);
            } else {
               limitCache.put(k, -1);
            }
         }

         limitCache = Int2IntMaps.unmodifiable(limitCache);
      }
   }

   private static void parseGlVersion() {
      String versionString = GL11.glGetString(GL11.GL_VERSION);
      if (versionString == null) {
         throw new IllegalStateException("Unable to query OpenGL version.");
      } else {
         int major;
         int minor;
         if (!versionString.contains("OpenGL ES")) {
            major = versionString.charAt(0) - 48;
            minor = versionString.charAt(2) - 48;
         } else {
            major = versionString.charAt(10) - 48;
            minor = versionString.charAt(12) - 48;
         }

         glVersion = major * 10 + minor;
      }
   }

   private static void loadExtensions() {
      if (extensions != null) {
         return;
      }

      if (glVersion == -1) {
         parseGlVersion();
      }

      extensions = glVersion >= 30 ? queryIndexedExtensions() : parseExtensionString();
   }

   private static Collection<String> queryIndexedExtensions() {
      int numExtensions = GL11.glGetInteger(GL30.GL_NUM_EXTENSIONS);
      Set<String> extensionSet = new HashSet<>(numExtensions);

      for(int i = 0; i < numExtensions; ++i) {
         extensionSet.add(GL30.glGetStringi(GL11.GL_EXTENSIONS, i));
      }

      return extensionSet;
   }

   private static Collection<String> parseExtensionString() {
      String extensionsStr = GL11.glGetString(GL11.GL_EXTENSIONS);
      if (extensionsStr == null) {
         throw new IllegalStateException("Unable to query OpenGL extensions.");
      } else {
         Set<String> extensionSet = new HashSet<>();
         CharSequence whitespaceASCII = " \t\n\r\f\u000b";
         int start=0;
         int end;

         for(end = indexOfAny(extensionsStr, start, whitespaceASCII); end != -1; end = indexOfAny(extensionsStr, start, whitespaceASCII)) {
            if (end > start) {
               extensionSet.add(extensionsStr.substring(start, end));
            }

            start = end + 1;
         }

         if (start < extensionsStr.length()) {
            extensionSet.add(extensionsStr.substring(start));
         }

         return extensionSet;
      }
   }

   private static int indexOfAny(String string, int startIndex, CharSequence characters) {
      BitSet charsToFind = new BitSet(65536);

      for(int i = 0; i < characters.length(); ++i) {
         charsToFind.set(characters.charAt(i));
      }

      int length = string.length();

      for(int i = startIndex; i < length; ++i) {
         if (charsToFind.get(string.charAt(i))) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The numeric OpenGL parameters queried at the first limit lookup (the list of 004's copy of this class): the
    * limits that RenderDeviceCaps and the getters above read. Left empty, every limit read 0.
    */
   private static IntImmutableList buildQueryList() {
      return IntImmutableList.of(new int[]{33310, 33388, 33512, 33309, 33307, 33308, 34814, 36345, 35739, 35738,
            36346, 3408, 3379, 32883, 34076, 34040, 35071, 35883, 34930, 35660, 35661, 34045, 37653, 37654, 37655,
            37656, 34024, 3386, 34852, 35068, 33371, 32937, 37134, 37135, 37136, 36441, 3378, 34921, 35658, 36347,
            35371, 35377, 37154, 36348, 37157, 35657, 36349, 35373, 35379, 37155, 37156, 35881, 35372, 36319, 37589,
            37587, 37588, 37307, 37308, 33379, 33381, 33380, 33382, 37052, 35380, 37087, 35375, 35376, 33390, 35374,
            37085, 37083, 37078, 37080, 37081, 37079, 37082, 37084, 33000, 33001, 36203, 35077, 35076});
   }
}
