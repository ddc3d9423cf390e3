// The blit with an alpha of 1.
#define BLIT_OPAQUE
#include "blit.glsl"
