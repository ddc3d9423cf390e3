// A cloak: the surface shader with its texture, its lightmap coordinate (LightMapCoord) and the two
// light directions.
#define SURFACE_TEXTURE0
#define SURFACE_LIGHTMAP_UNIFORM
#define SURFACE_LIT
#include "../feather/surface.glsl"
