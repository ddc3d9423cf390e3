package net.selvotro.feather;

/**
 * Represents the kind of primitive drawn by a draw call.
 */
public enum PrimitiveType {
	/**
	 * A draw call in which each vertex is rendered as a single point.
	 */
	POINTS(1),

	/**
	 * A draw call in which vertices are joined in pairs into line primitives.
	 * The first of the vertex is taken to be the start of the line,
	 * and the second the end.
	 */
	LINES(2),

	/**
	 * A draw call in which vertices are joined in pairs into line primitives.
	 * The first of the vertex is taken to be the start of the line,
	 * and the second the end.
	 */
	DEBUG_LINES(2),

	/**
	 * A draw call in which all vertices are treated as a connected series of
	 * lines. Each vertex is taken to be in sequence, with the end vertex of
	 * one linear primitive being the start vertex of the next.
	 */
	LINE_STRIP(0),

	/**
	 * A draw call in which vertices are joined in triplets into triangle
	 * primitives.
	 */
	TRIANGLES(3),

	/**
	 * A draw call in which all vertices are treated as a connected strip of
	 * triangle primitives.
	 */
	TRIANGLE_STRIP(0),

	/**
	 * A draw call in which all vertices are treated as a connected fan of
	 * triangle primitives.
	 */
	TRIANGLE_FAN(0),

	/**
	 * A draw call in which vertices are joined in groups of four into quad
	 * primitives.
	 */
	QUADS(4);

	/**
	 * Zero marks the strip and fan kinds, whose vertex count per primitive is not fixed.
	 */
	private final int verticesPerPrimitive;

	PrimitiveType(int verticesPerPrimitive) {
		this.verticesPerPrimitive = verticesPerPrimitive;
	}


	/**
	 * The amount of vertices needed for one of the primitives.
	 *
	 * @return the amount of vertices.
	 */
	public int getVerticesPerPrimitive() {
		// Returns 0 for LINE_STRIP, TRIANGLE_STRIP and TRIANGLE_FAN, so check
		// isConnectedPrimitives before dividing by it.
		return verticesPerPrimitive;
	}

	/**
	 * Whether a primitives re-uses vertices between more than one primitive.
	 * For example with line strip every pair of vertices is a new line, but
	 * each of the vertices are shared with another primitive.
	 */
	public boolean isConnectedPrimitives() {
		// True exactly for the three zero-valued kinds. DEBUG_LINES has 2 and so counts as
		// separate lines.
		return verticesPerPrimitive == 0;
	}
}
