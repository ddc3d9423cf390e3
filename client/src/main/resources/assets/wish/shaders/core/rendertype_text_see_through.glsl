// Text drawn through walls (its pipeline tests no depth): the same shader as rendertype_text.glsl.
#include "rendertype_text.glsl"
