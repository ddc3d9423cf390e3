/*
 * Draws a living entity inside a UI element, scaled to fit and turned slightly toward the
 * element's centre. onDrawContent saves GL state, computes a fit scale and calls
 * renderEntityOnScreen. That method temporarily overwrites the entity's body, head and view
 * angles, then calls renderEntityInContext, which builds the pose and hands the entity's render
 * state to the draw context. The angles and the GL state are restored afterwards. setEntity must
 * be called before drawing, because onDrawContent reads the entity without a null check.
 */
package net.selvotro.feather;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_897;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EntityPreviewRenderer extends UiElement {

	private class_1309 entity;
	private static final ValueHolder<NametagsModule> nametagProvider = ModuleRegistry2.lazy(NametagsModule.class);

	public EntityPreviewRenderer(ParentWidget parent, int x, int y) {
		super(parent, x, y);
	}

	@Override
	protected void onDrawContent(float delta) {
		if (entity.method_5829() == null) {
			return;
		}

		if (RenderMatrices.peekPose() == null) {
			return;
		}
		
		RenderMatrices.pushStack();

		// Store the entity's real size
		float entityWidth = Math.max(entity.method_17682(), 1);
		float entityHeight = Math.max(entity.method_17681(), 1);

		GlStateBackup.textureBackup.save();
		GlStateBackup.depthBackup.save();
		GlStateBackup.blendBackup.save();

		// Public static flag that is true only while the renderEntityOnScreen call below runs.
		isRendering = true;
		// Scale trace: a 100-wide, 200-high element with sizes 0.6 and 1.8 clamps them to 1 and
		// 1.8, then gives min(200/1, 100/1.8), which truncates to 55.
		renderEntityOnScreen(
				(int) absoluteX,
				(int) absoluteY,
				(int) (absoluteX + getWidth()),
				(int) (absoluteY + getHeight()),
				(int) Math.min(
						getHeight() / entityWidth,
						getWidth() / entityHeight
				),
				0.0625F,
				absoluteX + (getWidth() / 2.0F),
				absoluteY + (getHeight() / 2.0F),
				entity
		);
		isRendering = false;

		GlStateBackup.textureBackup.reset();
		GlStateBackup.depthBackup.reset();
		GlStateBackup.blendBackup.reset();

		RenderMatrices.popStack();
	}

	public static void renderEntityInContext(
			float xPosition, float yPosition, float size, Vector3f yAxisRotation, Quaternionf zAxisRotation,
			@Nullable Quaternionf xAxisRotation, class_1309 entity
	) {
		RenderMatrices.pushStack();
		RenderMatrices.translateDouble(xPosition, yPosition, 50.0D);
		RenderMatrices.scale(size, size, -size);
		RenderMatrices.translate(yAxisRotation.x, yAxisRotation.y, yAxisRotation.z);
		RenderMatrices.rotate(zAxisRotation);
		// Lighting is switched to one preset before drawing and back to the other after the pop,
		// and that second switch must stay last or later drawing keeps the first preset.
		class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60028);
		class_897<class_1297, ?> renderer = class_310.method_1551().method_1561().method_3953(entity);
		if (renderer != null) {
			class_10017 entityState = renderer.method_62425(entity, 1.0f);
			entityState.field_61820 = 15728880;
			entityState.field_58169 = null;
			entityState.field_61823.clear();
			entityState.field_61821 = 0;
			int halfW = class_310.method_1551().method_22683().method_4486();
			int halfH = class_310.method_1551().method_22683().method_4502();
			RenderMatrices.getDrawContext().method_70856(entityState, size, yAxisRotation, zAxisRotation, xAxisRotation,
					(int) xPosition - halfW, (int) yPosition - halfH, (int) xPosition + halfW, (int) yPosition + halfH);
		}
		RenderMatrices.popStack();
		class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60027);
	}

	public static boolean isRendering = false;

	public static void renderEntityOnScreen(
			int xMin, int yMin, int xMax, int yMax, int pot, float yv, float mx, float my, class_1309 entity) {

		float midx = (float) (xMin + xMax) / 2.0f;
		float midy = (float) (yMin + yMax) / 2.0f;

		// mx and my are the element centre passed by onDrawContent, so the difference comes only
		// from truncation. For example, absoluteX 10.5 with width 100 gives midx 60 and mx 60.5,
		// and atan(-0.5/40) is about -0.0125, which adds about -0.25 degrees of body yaw.
		float asinX = (float) Math.atan((midx - mx) / 40.0f);
		float asinY = (float) Math.atan((midy - my) / 40.0f);

		Quaternionf quaternion = (new Quaternionf()).rotateZ(3.1415927F);
		Quaternionf quaternion2 = (new Quaternionf()).rotateX(asinY * 20.0f * 0.017453292F);
		quaternion.mul(quaternion2);

		// The five angles are saved so they can be written back after rendering, because the
		// entity object is live and skipping the restore would leave it posed for the preview.
		float bodyYaw = entity.field_6283;
		float yaw = entity.method_36454();
		float pitch = entity.method_36455();
		float prevHeadYaw = entity.field_6259;
		float prevYaw = entity.field_6241;

		entity.field_6283 = 180.0f + asinX * 20.0f;
		entity.method_36456(180.0f + asinX * 40.0f);
		entity.method_36457(-asinY * 20.0f);
		entity.field_6241 = entity.method_36454();
		entity.field_6259 = entity.method_36454();

		float scale = entity.method_55693();
		Vector3f offset = new Vector3f(0.0f, entity.method_17682() / 2.0f + yv * scale, 0.0f);

		// Dividing the size by the entity's scale keeps its on-screen size constant, while the
		// vertical offset grows with the scale.
		renderEntityInContext(midx, midy, pot / scale, offset, quaternion, quaternion2, entity);

		entity.field_6283 = bodyYaw;
		entity.method_36456(yaw);
		entity.method_36457(pitch);
		entity.field_6259 = prevHeadYaw;
		entity.field_6241 = prevYaw;

	}

	public void setEntity(class_1309 entity) {
		this.entity = entity;
	}

}
