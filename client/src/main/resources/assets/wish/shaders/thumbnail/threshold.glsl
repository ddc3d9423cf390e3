// The thumbnail's threshold: the same as the effects' one.
#include "../effects/threshold.glsl"
