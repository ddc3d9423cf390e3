/*
 * Turns the homepage open or closed state and the viewed news names into action objects, and sends
 * each one to the frontend through the injected MessageSender.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModuleRegistrar {
   private final MessageSender manager;

   @Inject
   ModuleRegistrar(MessageSender manager) {
      this.manager = manager;
   }

   /**
    * true sends OpenHomepageAction to the frontend, and false sends CloseHomepageAction.
    */
   public void registerState(boolean open) {
      ActionProvider action = open ? new OpenHomepageAction() : new CloseHomepageAction();
      this.manager.sendToFrontend(action);
   }

   public void registerNames(List<String> familyRules) {
      // The name list is handed to ViewedNewsAction as it is given.
      ViewedNewsAction event = new ViewedNewsAction(familyRules);
      this.manager.sendToFrontend(event);
   }
}
