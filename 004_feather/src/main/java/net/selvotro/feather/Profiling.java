/*
 * Holds process-wide profiling hooks as mutable statics that other code assigns. Until they are
 * assigned, the callstack supplier and item lookup return null and the predicate and consumer stay
 * null. The Tracy checks only report whether tracyClient has been set.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import net.selvotro.ftracy.FTracyClient;

public class Profiling {
   public static final boolean DEBUG_FLAG = false;
   public static final int COLOR_ONE = 7884682;
   public static final int COLOR_TWO = 5803930;
   public static final int ZERO = 0;
   public static boolean enabledFlag = false;
   public static Callbacks.ClassLongPredicate predicate;
   public static Callbacks.ClassLongConsumer consumer;
   public static FTracyClient tracyClient;
   public static Supplier<ThreadCallstack> callstackSupplier = () -> null;
   public static Profiling.ItemLookup itemLookup = (selection) -> null;

   public static boolean isTracyAvailable() {
      return tracyClient != null;
   }

   public static boolean isTracyUnavailable() {
      return tracyClient == null;
   }

   @FunctionalInterface
   public interface ItemLookup {
      MethodReference get(int id);
   }
}
