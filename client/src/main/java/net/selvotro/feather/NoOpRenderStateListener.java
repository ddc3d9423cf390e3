/*
 * Implements every RenderStateListener callback as an empty method. An instance can therefore
 * stand wherever a listener is required, and every notification sent to it is ignored, from
 * output-bind begin and end to stencil, blend or cull-face changes.
 */
package net.selvotro.feather;

/**
 * No method reads its arguments or keeps state, so calls in any order or number have no effect. A
 * subclass can override only the callbacks it cares about and inherit silence for the rest.
 */
public class NoOpRenderStateListener implements RenderStateListener {
	@Override public void onEnableBlend() {}
	@Override public void onDisableBlend() {}
	@Override public void onEnableDepthTest() {}
	@Override public void onDisableDepthTest() {}
	/**
	 * The depth function code is dropped without any range check.
	 */
	@Override public void onSetDepthFunc(int func) {}
	@Override public void onDisableCull() {}
	/**
	 * The shader target is never read, so a null argument does no harm here.
	 */
	@Override public void onBindShader(BufferTarget shader) {}
	@Override public void onUnbindShader(BufferTarget shader) {}
	@Override public void onEnableColorMask() {}
	@Override public void onDisableColorMask() {}
	@Override public void onSetPolygonMode(int mode) {}
	@Override public void onEnablePolygonOffset() {}
	@Override public void onBeginOutputBind() {}
	@Override public void onEndOutputBind() {}
	@Override public void onEnableScissor() {}
	@Override public void onDisableScissor() {}
	@Override public void onEnableStencil() {}
	@Override public void onDisableStencil() {}
	@Override public void onEnableViewport() {}
	@Override public void onDisableViewport() {}
	@Override public void onEnableLogicOp() {}
	@Override public void onDisableLogicOp() {}
	@Override public void onEnableTexture() {}
	@Override public void onDisableTexture() {}
	@Override public void onEnableFog() {}
	@Override public void onDisableFog() {}
	@Override public void onEnableLighting() {}
	@Override public void onDisableLighting() {}
	@Override public void onEnableColorLogic() {}
	@Override public void onClearFramebuffer() {}
	@Override public void onBindFramebuffer() {}
	@Override public void onUnbindFramebuffer() {}
	@Override public void onBeginSnapshot() {}
	@Override public void onEndSnapshot() {}
	@Override public void onEnableAlpha() {}
	@Override public void onDisableAlpha() {}
	@Override public void onEnableDither() {}
	@Override public void onDisableDither() {}
	@Override public void onEnableLineSmooth() {}
	@Override public void onDisableLineSmooth() {}
	@Override public void onEnablePolygonSmooth() {}
	@Override public void onDisablePolygonSmooth() {}
	@Override public void onEnableMultisample() {}
	@Override public void onDisableMultisample() {}
	@Override public void onEnableCullFace() {}
	@Override public void onDisableCullFace() {}
	@Override public void onSetTextureUnit() {}
	@Override public void onSetActiveTexture() {}
	/**
	 * Push and pop need not balance on this listener, since neither keeps a stack.
	 */
	@Override public void pushCullFaceState() {}
	@Override public void popCullFaceState() {}
	@Override public void onSetColorMask() {}
	@Override public void onSetDepthMask() {}
}
