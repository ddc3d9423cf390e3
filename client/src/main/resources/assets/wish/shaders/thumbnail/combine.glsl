// The thumbnail's combine: the same as the effects' one.
#include "../effects/combine.glsl"
