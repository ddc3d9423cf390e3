// A cosmetic's mesh: the surface shader with the features its builder enables, placed by ModelMat.
#define SURFACE_MODEL_MATRIX
#include "../feather/surface.glsl"
