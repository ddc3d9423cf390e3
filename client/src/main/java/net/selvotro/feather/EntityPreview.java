/*
 * A widget that draws a chosen living entity inside its own bounds. Each renderContent call
 * submits an entity scene to the context's scene collector. setEntity picks the entity, and
 * nothing is drawn while none is set or while method_5805 returns false.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;

public class EntityPreview extends Widget {
    private class_1309 entity;

    public EntityPreview(ColoredSprite background, int width, int height) {
        super(background, width, height);
    }

    @Override
    protected void renderContent(GuiContext context, float alpha) {
        if (this.entity == null || !this.entity.method_5805())
            return;
        // The scene is placed at the widget's position and sized to its effective width and
        // height, with the remaining arguments fixed at zero.
        context.getSceneCollector().submit(new EntityRenderScene(
                this.entity,
                context.createTransform(),
                this.x,
                this.y,
                0.0f,
                this.getEffectiveWidth(), this.getEffectiveHeight(), 0.0f, 0.0f)
        );
    }

    public void setEntity(class_1309 targetLiving) {
        this.entity = targetLiving;
    }
}
