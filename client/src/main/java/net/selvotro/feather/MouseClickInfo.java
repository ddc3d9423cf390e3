/*
 * Immutable description of one mouse event: a button, an action and an int of modifiers. equals,
 * hashCode and toString all cover these three fields.
 */
package net.selvotro.feather;

public final class MouseClickInfo {
   private final MouseButton button;
   private final KeyAction action;
   private final int modifiers;

   public MouseClickInfo(MouseButton button, KeyAction action, int modifiers) {
      this.button = button;
      this.action = action;
      this.modifiers = modifiers;
   }

   public MouseButton getButton() {
      return this.button;
   }

   public KeyAction getAction() {
      return this.action;
   }

   public int getModifiers() {
      return this.modifiers;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof MouseClickInfo)) {
         return false;
      } else {
         MouseClickInfo other = (MouseClickInfo)o;
         // Modifiers are compared first as plain ints. Button and action are then compared with
         // equals, and two nulls count as equal.
         if (this.getModifiers() != other.getModifiers()) {
            return false;
         } else {
            Object this_button = this.getButton();
            Object other_button = other.getButton();
            if (this_button == null) {
               if (other_button != null) {
                  return false;
               }
            } else if (!this_button.equals(other_button)) {
               return false;
            }

            Object this_action = this.getAction();
            Object other_action = other.getAction();
            if (this_action == null) {
               if (other_action != null) {
                  return false;
               }
            } else if (!this_action.equals(other_action)) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      int PRIME = 59;
      int result = 1;
      // Each field is folded in as result * 59 + value, with 43 standing for null. For modifiers 2
      // with both objects null: 1*59+2 = 61, 61*59+43 = 3642, 3642*59+43 = 214921.
      result = result * 59 + this.getModifiers();
      Object $button = this.getButton();
      result = result * 59 + ($button == null ? 43 : $button.hashCode());
      Object $action = this.getAction();
      result = result * 59 + ($action == null ? 43 : $action.hashCode());
      return result;
   }

   @Override
   public String toString() {
      return "MouseClickInfo(button=" + this.getButton() + ", action=" + this.getAction() + ", modifiers=" + this.getModifiers() + ")";
   }
}
