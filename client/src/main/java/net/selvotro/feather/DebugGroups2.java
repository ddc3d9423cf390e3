package net.selvotro.feather;

import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;

/**
 * Groups nest; each push must be matched by one popDebugGroup, which removes the most recent
 * group.
 */
@ApiStatus.Internal
public interface DebugGroups2 {

   /**
    * Pushes the specified debug group.
    */
   void pushDebugGroup(String name);

   /**
    * Pushes a debug group whose name is provided by the given supplier.
    */
   void pushDebugGroup(Supplier<String> nameSupplier);

   /**
    * Pops the last debug group.
    */
   void popDebugGroup();

}
