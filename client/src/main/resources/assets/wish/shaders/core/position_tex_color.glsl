// Samples Sampler0 at UV0 times the vertex colour and ColorModulator.
#define POSITION_TEX_COLOR
#include "position_tex.glsl"
