/*
 * Declares the callbacks that report render state changes. Most come as enable and disable pairs.
 * Others carry an int code, as for depth function and polygon mode, or a BufferTarget for shader
 * bind and unbind. There is also a begin and end pair for output binds and a push and pop pair for
 * cull-face state. Every implementation must supply all of them, as NoOpRenderStateListener does
 * with empty bodies.
 */
package net.selvotro.feather;

public interface RenderStateListener {
	void onEnableBlend();

	void onDisableBlend();

	void onEnableDepthTest();

	void onDisableDepthTest();

	void onSetDepthFunc(int depthFunc);

	void onDisableCull();

	void onBindShader(BufferTarget shader);

	void onUnbindShader(BufferTarget shader);

	void onEnableColorMask();

	void onDisableColorMask();

	void onSetPolygonMode(int polygonMode);

	void onEnablePolygonOffset();

	void onBeginOutputBind();

	void onEndOutputBind();

	void onEnableScissor();

	void onDisableScissor();

	void onEnableStencil();

	void onDisableStencil();

	void onEnableViewport();

	void onDisableViewport();

	void onEnableLogicOp();

	void onDisableLogicOp();

	void onEnableTexture();

	void onDisableTexture();

	void onEnableFog();

	void onDisableFog();

	void onEnableLighting();

	void onDisableLighting();

	void onEnableColorLogic();

	void onClearFramebuffer();

	void onBindFramebuffer();

	void onUnbindFramebuffer();

	void onBeginSnapshot();

	void onEndSnapshot();

	void onEnableAlpha();

	void onDisableAlpha();

	void onEnableDither();

	void onDisableDither();

	void onEnableLineSmooth();

	void onDisableLineSmooth();

	void onEnablePolygonSmooth();

	void onDisablePolygonSmooth();

	void onEnableMultisample();

	void onDisableMultisample();

	void onEnableCullFace();

	void onDisableCullFace();

	void onSetTextureUnit();

	void onSetActiveTexture();

	/**
	 * No stack behavior is declared here, so how push and pop pair up is left to the
	 * implementation.
	 */
	void pushCullFaceState();

	void popCullFaceState();

	void onSetColorMask();

	void onSetDepthMask();
}
