/*
 * Builds the matrix steps for drawing an arm in first person on an IWorldMatrixStack.
 * applyBaseOffset and applyItemTransform set up the frame, and applySwingAnimation adds mirrored
 * translations and rotations driven by a swing value and a height value. Each method appends to
 * the pose the caller's stack already holds, so call order shapes the result.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.minecraft.class_1268;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_804;

/**
 * First-person arm transform helpers.
 */
public final class FirstPersonArmTransforms {

	// Scratch stack reused by applyItemTransform.
	private static final class_4587 scratchStack = new class_4587();

	private FirstPersonArmTransforms() {}

	public static void applyBaseOffset(IWorldMatrixStack stack) {
		stack.translate(0.0f, 1.5f, 0.0f);
		stack.scale(-1.0f, -1.0f, 1.0f);
	}

	// Applies the model transform to the stack's current pose, then flips and offsets it.
	public static void applyItemTransform(IWorldMatrixStack stack, class_804 transform, boolean isLeft) {
		// Shares one static scratch stack, so calls must not overlap across threads; it is
		// reloaded from stack.last() on each call, and its pose then replaces the stack's.
		class_4587 tmp = scratchStack;
		tmp.method_34426();
		tmp.method_34425(stack.last());
		transform.method_23075(isLeft, tmp.method_23760());
		stack.set(new FWorldPose(
			tmp.method_23760().method_23761(),
			tmp.method_23760().method_23762()
		));
		stack.scale(-1.0f, 1.0f, -1.0f);
		stack.translate(0.0f, -0.635f, 0.0f);
	}

	public static void applySwingAnimation(IWorldMatrixStack stack, class_742 player, float partialTicks, class_1268 hand, float oMainHandHeight, float mainHandHeight, boolean isLeft) {
		float PI = 3.1415927f;
		// Any other hand gives attackAnim 0, so every sine below is 0 and only the fixed offsets
		// remain.
		float attackAnim = hand == class_1268.field_5808 ? player.method_6055(partialTicks) : 0.0f;
		// leftMul mirrors x shifts and angles for the left arm.
		float leftMul = isLeft ? -1.0f : 1.0f;
		float heightInterpolation = 1.0f - class_3532.method_16439(partialTicks, oMainHandHeight, mainHandHeight);
		float attackAnimSqrt = class_3532.method_15355(attackAnim);
		float xOffset = -0.3f * class_3532.method_15374(attackAnimSqrt * 3.1415927f);
		float yOffset = 0.4f * class_3532.method_15374(attackAnimSqrt * 2.0f * 3.1415927f);
		float zOffset = -0.4f * class_3532.method_15374(attackAnim * 3.1415927f);
		float yRot = class_3532.method_15374(attackAnimSqrt * 3.1415927f);
		float zRot = class_3532.method_15374(attackAnim * attackAnim * 3.1415927f);
		boolean isSlim = player.method_52814().comp_1629().method_15434().equals("slim");

		// With no swing, x is 0.615 for the right arm and -0.665 for the left; y is 0.31 when
		// heightInterpolation is 0 and -0.29 when it is 1.
		stack.translate(
			leftMul * (xOffset + 0.64000005f) - 0.025f,
			yOffset + -0.6f + heightInterpolation * -0.6f + 0.91f,
			zOffset + -0.71999997f
		);
		stack.rotate((float) Math.toRadians(leftMul * 45.0f), 0.0f, 1.0f, 0.0f);
		stack.rotate((float) Math.toRadians(leftMul * yRot * 70.0f), 0.0f, 1.0f, 0.0f);
		stack.rotate((float) Math.toRadians(leftMul * zRot * -20.0f), 0.0f, 0.0f, 1.0f);
		stack.translate(leftMul * -1.0f, 3.6f, 3.5f);
		stack.rotate((float) Math.toRadians(leftMul * 120.0f), 0.0f, 0.0f, 1.0f);
		stack.rotate((float) Math.toRadians(200.0), 1.0f, 0.0f, 0.0f);
		stack.rotate((float) Math.toRadians(leftMul * -135.0f), 0.0f, 1.0f, 0.0f);
		stack.translate(leftMul * 5.6f, 0.0f, 0.0f);
		stack.rotate((float) Math.toRadians(leftMul * 185.0f), 0.0f, 0.0f, 1.0f);
		// For the right arm, non-slim gives (-0.625, -1.075, 0.475) and slim gives (-0.65, -1.1,
		// 0.49); the left arm also takes 0.05 off z.
		float translate = isSlim ? 0.5f : 0.475f;
		stack.translate(leftMul * (-translate - 0.15f), -translate - 0.6f, translate - (isSlim ? 0.01f : 0.0f) - (isLeft ? 0.05f : 0.0f));
	}
}
