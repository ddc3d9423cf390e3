package net.selvotro.feather;

import java.util.function.Consumer;

import org.joml.Matrix4f;

/**
 * Fields here are final; changes go through a builder, which produces a new instance.
 */
public class PlacedElement extends Placement2 {
	public final float width;
	public final float height;
	public final RenderLayer key;
	public final ShapeStyle state;


	public PlacedElement(RenderLayer key, Matrix4f matrix, float x, float y, float z,
						 float width, float height, ShapeStyle state) {
		super(matrix, x, y, z);
		this.key = key;
		this.state = state;
		this.width = width;
		this.height = height;
	}

	/**
	 * Creates a builder from this element, lets the consumer modify it and builds the result. Use this method
	 * when one or more fields of an existing shape instance have to be changed for creating a new one
	 */
	public PlacedElement build(Consumer<PlacedElementBuilder> consumer) {
		// This instance is left unchanged; the consumer edits a builder seeded with its fields.
		PlacedElementBuilder FPlacedElementBuilder = new PlacedElementBuilder(this);
		consumer.accept(FPlacedElementBuilder);
		return FPlacedElementBuilder.build();
	}

	/**
	 * Equivalent to <code>new PlacedElementBuilder(this)</code>.
	 */
	public PlacedElementBuilder toBuilder() {
		return new PlacedElementBuilder(this);
	}

	public static class PlacedElementBuilder{

		/**
		 * Without a source element the key defaults to WITH_CATEGORY, matrix and state stay null,
		 * and all floats are 0.
		 */
		private RenderLayer key = RenderLayer.WITH_CATEGORY;
		private Matrix4f matrix;
		private float x, y, z, width, height;
		private ShapeStyle state;

		/**
		 * Creates a new builder without any field information
		 */
		public PlacedElementBuilder(){
		}

		/**
		 * Creates a new builder with field information from the given element
		 */
		public PlacedElementBuilder(PlacedElement shape){
			// The Matrix4f is shared, not copied, so mutating it affects both elements.
			this.matrix = shape.transform;
			this.key = shape.key;
			this.x = shape.x;
			this.y = shape.y;
			this.z = shape.z;
			this.width = shape.width;
			this.height = shape.height;
			this.state = shape.state;
		}
		public PlacedElementBuilder setKey(RenderLayer key){
			this.key = key;
			return this;
		}
		public PlacedElementBuilder setMatrix(Matrix4f matrix){
			this.matrix = matrix;
			return this;
		}

		public PlacedElementBuilder setX(float x){
			this.x = x;
			return this;
		}
		public PlacedElementBuilder setY(float y){
			this.y = y;
			return this;
		}
		public PlacedElementBuilder setZ(float z){
			this.z = z;
			return this;
		}
		public PlacedElementBuilder setWidth(float width){
			this.width = width;
			return this;
		}
		public PlacedElementBuilder setHeight(float height){
			this.height = height;
			return this;
		}
		public PlacedElementBuilder setState(ShapeStyle state){
			this.state = state;
			return this;
		}

		public PlacedElement build(){
			return new PlacedElement(this.key,this.matrix,this.x,
					this.y,this.z,this.width,this.height,this.state);
		}
	}

	@Override
	public long getSortKey() {
		// The top bit is always set, the key hash fills the upper half and the state hash the
		// lower half. Example: key hash 0x12 and state hash 0x34 give 0x8000001200000034.
		return 0x8000000000000000L | (long)this.key.hashCode() << 32 | this.state.hashCode();
	}

	@Override
	public boolean isEnabled() {
		// False while the key has no category.
		return this.key.category != null;
	}
}
