// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
package net.selvotro.geckolib.geckolib.constant;

import net.minecraft.class_1297;
import net.selvotro.geckolib.geckolib.core.object.DataTicket;
import net.selvotro.geckolib.geckolib.model.data.EntityModelData;

/** The data keys the animation code reads from an animation state. */
public final class DataTickets {
    /** The tick the animation is evaluated at. */
    public static final DataTicket<Double> TICK = new DataTicket<>("tick", Double.class);
    public static final DataTicket<class_1297> ENTITY = new DataTicket<>("entity", class_1297.class);
    public static final DataTicket<EntityModelData> ENTITY_MODEL_DATA = new DataTicket<>("entity_model_data", EntityModelData.class);

    private DataTickets() {
    }
}
