// The plain blit.
#include "../effects/blit.glsl"
