/*
 * Passes each class_3887 layer render call on to a CloakFeatureRenderer. The renderer comes from a
 * provider that GuiceServices supplies once, in the constructor. On each method_4199 call, the
 * code casts the render state to EntityHolder and reads the entity and partial-tick value stored
 * on it. It then passes those to renderEntity, along with the matrices, the light value and the
 * result of method_17165.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;

public class FeatureLayer extends class_3887<class_10055, class_591> {

    private final Provider<CloakFeatureRenderer> featureProvider;

    public FeatureLayer(class_3883<class_10055, class_591> context) {
        super(context);
        this.featureProvider = GuiceServices.getProvider(CloakFeatureRenderer.class);
    }

    @Override
    public void method_4199(class_4587 matrices, class_11659 consumers, int light, class_10055 state, float limbAngle, float limbDistance) {
        // Requires every class_10055 that reaches this layer to also implement EntityHolder; any
        // other state object makes this cast throw ClassCastException.
        EntityHolder holder = (EntityHolder) state;
        float partialTicks = holder.feather$getPartialTicks();
        class_1297 entity = holder.feather$getEntity();
        featureProvider.get().renderEntity(matrices, this.method_17165(), entity, light, partialTicks);
    }

}
