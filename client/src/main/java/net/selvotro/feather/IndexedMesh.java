/*
 * Wraps an index buffer, its element format and an index count around the vertex data held by
 * AbstractMesh, so that draws go through indexed calls. The create factories check their inputs
 * and build a vertex declaration from the layout. They attach the vertex and index buffers to that
 * declaration and hand it to the constructor with ownsVertexDeclaration set to true. Binding runs
 * the superclass binding first and then binds the index buffer, after which draw or drawIndexed
 * issues the indexed call. Validity also requires the index buffer to be valid, and closing
 * releases it only when the mesh owns it.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;

/**
 * 索引网格
 * 
 * 在顶点数据基础上添加了索引缓冲区支持
 */
public class IndexedMesh extends AbstractMesh {
	private static final RhiAssert LOG = RhiAssert.forName("FIndexedMesh");
	@NotNull
	protected final GpuBuffer2 indexBuffer;
	@NotNull
	protected final IndexType indexFormat;
	/**
	 * When false the index buffer belongs to the caller and onClose leaves it open.
	 */
	protected final boolean ownsIndexBuffer;

	/**
	 * Number of indices drawn by draw and the upper bound checked by drawIndexed; the constructor
	 * stores it without a range check, and only create reports negative values.
	 */
	protected int indexCount;

	/**
	 * 构造函数
	 *
	 * @param name 名称
	 * @param vertexDeclaration 关联的顶点绑定
	 * @param vertexBuffer 关联的顶点缓冲区
	 * @param vertexLayout 顶点布局
	 * @param vertexCount 顶点数量
	 * @param indexBuffer 底层的 RHI 索引缓冲区
	 * @param indexFormat 索引格式
	 * @param indexCount 索引数量
	 * @param primitiveType 图元类型
	 * @param ownsVertexDeclaration 是否拥有顶点绑定的所有权
	 * @param ownsVertexBuffer 是否拥有顶点缓冲区的所有权
	 * @param ownsIndexBuffer 是否拥有索引缓冲区的所有权
	 */
	public IndexedMesh(@NotNull String name,
							   @NotNull VertexBufferBase vertexDeclaration,
							   @NotNull GpuBuffer2 vertexBuffer,
							   @NotNull VertexLayout vertexLayout,
							   int vertexCount,
							   @NotNull GpuBuffer2 indexBuffer,
							   @NotNull IndexType indexFormat,
							   int indexCount,
							   @NotNull PrimitiveType primitiveType,
							   boolean ownsVertexDeclaration,
							   boolean ownsVertexBuffer,
							   boolean ownsIndexBuffer) {
		super(name, vertexDeclaration, vertexBuffer, vertexLayout, vertexCount, primitiveType, ownsVertexDeclaration, ownsVertexBuffer);
		// Both checks throw NullPointerException naming the argument, so a missing buffer or
		// format is caught here rather than at bind or draw time.
		this.indexBuffer = Objects.requireNonNull(indexBuffer, "indexBuffer");
		this.indexFormat = Objects.requireNonNull(indexFormat, "indexFormat");
		this.indexCount = indexCount;
		this.ownsIndexBuffer = ownsIndexBuffer;
	}

	/**
	 * 便捷工厂方法：顶点缓冲区和索引缓冲区的所有权均为 true
	 */
	public static IndexedMesh create(@NotNull String name,
												@NotNull GpuBuffer2 vertexBuffer,
												@NotNull VertexLayout vertexLayout,
												int vertexCount,
												@NotNull GpuBuffer2 indexBuffer,
												@NotNull IndexType indexFormat,
												int indexCount,
												@NotNull PrimitiveType primitiveType) {
		// Delegates with both ownership flags true, so the mesh takes ownership of both buffers it
		// is given.
		return create(name, vertexBuffer, vertexLayout, vertexCount,
					  indexBuffer, indexFormat, indexCount, primitiveType, true, true);
	}

	/**
	 * 自定义所有权的工厂方法
	 *
	 * @param name 名称
	 * @param vertexBuffer 顶点缓冲区
	 * @param vertexLayout 顶点布局
	 * @param vertexCount 顶点数量
	 * @param indexBuffer 底层的 RHI 索引缓冲区
	 * @param indexFormat 索引格式
	 * @param indexCount 索引数量
	 * @param primitiveType 图元类型
	 * @param ownsVertexBuffer 是否拥有顶点缓冲区的所有权
	 * @param ownsIndexBuffer 是否拥有索引缓冲区的所有权
	 * @return IndexedMesh 实例
	 */
	public static IndexedMesh create(@NotNull String name,
												@NotNull GpuBuffer2 vertexBuffer,
												@NotNull VertexLayout vertexLayout,
												int vertexCount,
												@NotNull GpuBuffer2 indexBuffer,
												@NotNull IndexType indexFormat,
												int indexCount,
												@NotNull PrimitiveType primitiveType,
												boolean ownsVertexBuffer,
												boolean ownsIndexBuffer) {
		// Null checks come first so that a missing argument fails with its name before any buffer
		// state is inspected.
		Objects.requireNonNull(name, "name");
		Objects.requireNonNull(vertexBuffer, "vertexBuffer");
		Objects.requireNonNull(vertexLayout, "vertexLayout");
		Objects.requireNonNull(indexBuffer, "indexBuffer");
		Objects.requireNonNull(indexFormat, "indexFormat");
		Objects.requireNonNull(primitiveType, "primitiveType");

		// A closed buffer, a negative vertex count or a negative index count is reported through
		// LOG.fail before any declaration is created.
		if (!vertexBuffer.isValid()) {
			LOG.fail("vertexBuffer is already closed");
		}
		if (!indexBuffer.isValid()) {
			LOG.fail("indexBuffer is already closed");
		}
		if (vertexCount < 0) {
			LOG.fail("vertexCount cannot be negative: {}", vertexCount);
		}
		if (indexCount < 0) {
			LOG.fail("indexCount cannot be negative: {}", indexCount);
		}

		// The declaration is built from the vertex layout alone; the index format is supplied
		// separately when the index buffer is attached below.
		VertexDeclaration desc = VertexDeclaration.ofVertex(vertexLayout);
		VertexBufferBase decl = DebugFlags.getInstance().createVertexDeclaration(
				name + "_Decl", desc);

		// From here the declaration exists: if attaching either buffer or building the mesh
		// throws, it is closed and the same exception is rethrown. On success the mesh receives it
		// with ownsVertexDeclaration true.
		try {
			decl.drawElements(0, vertexBuffer, 0L);
			decl.drawBuffer(indexBuffer, indexFormat, 0L);

			return new IndexedMesh(name, decl, vertexBuffer, vertexLayout, vertexCount,
								   indexBuffer, indexFormat, indexCount, primitiveType,
								   true, ownsVertexBuffer, ownsIndexBuffer);
		} catch (Exception e) {
			decl.close();
			throw e;
		}
	}

	@Override
	protected void bindVertexBuffer(@NotNull GpuCommandEncoder2 renderPass) {
		// The superclass binding runs first; the index buffer is then bound with its format from
		// byte offset 0, so indexed draws read indices from the start of the buffer.
		super.bindVertexBuffer(renderPass);
		renderPass.bindIndexBuffer(this.indexBuffer, this.indexFormat, 0L);
	}

	@Override
	public void draw(GpuCommandEncoder2 renderPass) {
		// Draws the whole index range, starting at index offset 0 with indexCount indices taken
		// from the buffer bound in bindVertexBuffer.
		renderPass.drawIndexed(0, 0, this.indexCount, 1);
	}

	@Override
	public void drawIndexed(GpuCommandEncoder2 renderPass, int offset, int count) {
		// The range must lie within 0 to indexCount, and count is compared with indexCount -
		// offset rather than offset + count so the test cannot overflow. With indexCount 6, offset
		// 4 and count 3, the check 3 > 6 - 4 reports the range, while offset 6 with count 0 passes
		// as an empty range.
		if (offset < 0 || count < 0 || offset > this.indexCount || count > this.indexCount - offset) {
			LOG.fail("drawRange out of bounds: offset={}, count={}, total={}", offset, count, this.indexCount);
		}
		renderPass.drawIndexed(0, offset, count, 1);
	}

	/**
	 * 获取索引字节大小
	 *
	 * @return 每个索引占用的字节数
	 */
	public int getIndexByteSize() {
		return this.indexFormat.getByteSize();
	}

	/**
	 * 检查对象是否有效
	 */
	@Override
	public boolean isValid() {
		// The mesh counts as valid only while the superclass reports valid and the index buffer is
		// still valid, so closing a shared index buffer elsewhere also invalidates this mesh.
		return super.isValid() && this.indexBuffer.isValid();
	}

	/**
	 * 关闭资源的具体实现
	 */
	@Override
	protected void onClose() {
		// Only the index buffer is handled here; a borrowed buffer (ownsIndexBuffer false) is left
		// for its owner to close.
		if (this.ownsIndexBuffer) {
			this.indexBuffer.close();
		}
	}

	@Override
	public String toString() {
		return "FIndexedMesh{" +
			"name='" + name + '\'' +
			", primitiveType=" + primitiveType +
			", vertexCount=" + getVertexCount() +
			", indexCount=" + getIndexCount() +
			", indexFormat=" + indexFormat +
			", valid=" + isValid() +
			'}';
	}

	/**
	 * @return 底层的 RHI 索引缓冲区
	 */
	@NotNull
	public GpuBuffer2 getIndexBuffer() {
		return indexBuffer;
	}

	/**
	 * @return 索引格式
	 */
	@NotNull
	public IndexType getIndexFormat() {
		return indexFormat;
	}

	/**
	 * @return 索引数量
	 */
	public int getIndexCount() {
		return indexCount;
	}
}
