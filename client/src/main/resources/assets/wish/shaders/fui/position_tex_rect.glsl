// The browser's frame as a rectangle texture, sampled in texels.
#define POSITION_TEX_RECT
#include "../core/position_tex.glsl"
