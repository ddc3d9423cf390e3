package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * Non-DSA buffer backend. Every call binds the buffer to the given target, issues the bind-to-edit
 * GL call, then restores the binding saved in state, so callers keep their previous binding.
 */
public class LegacyBufferBackend implements GlBufferBackend {

	@Override
	public int createBuffer() {
		return GL15.glGenBuffers();
	}

	@Override
	public void createBuffers(IntBuffer buffers) {
		GL15.glGenBuffers(buffers);
	}

	@Override
	public void deleteBuffer(int buffer) {
		GL15.glDeleteBuffers(buffer);
	}

	@Override
	public void deleteBuffers(IntBuffer buffers) {
		GL15.glDeleteBuffers(buffers);
	}

	@Override
	public void storage(RenderPassContext state, BufferTarget target, int buffer, ByteBuffer data, int usage) {
		bind(state, target, buffer);
		GL15.glBufferData(target.getTarget(), data, GL15.GL_DYNAMIC_DRAW);
		restore(state, target);
	}

	@Override
	public void storage(RenderPassContext state, BufferTarget target, int buffer, long size, int usage) {
		bind(state, target, buffer);
		GL15.glBufferData(target.getTarget(), size, GL15.GL_DYNAMIC_DRAW);
		restore(state, target);
	}

	@Override
	public void data(RenderPassContext state, BufferTarget target, int buffer, ByteBuffer data, int usage) {
		bind(state, target, buffer);
		GL15.glBufferData(target.getTarget(), data, usage);
		restore(state, target);
	}

	@Override
	public void data(RenderPassContext state, BufferTarget target, int buffer, long size, int usage) {
		bind(state, target, buffer);
		GL15.glBufferData(target.getTarget(), size, usage);
		restore(state, target);
	}

	@Override
	public void subData(RenderPassContext state, BufferTarget target, int buffer, long offset, ByteBuffer data) {
		bind(state, target, buffer);
		GL15.glBufferSubData(target.getTarget(), offset, data);
		restore(state, target);
	}

	/**
	 * The mapping belongs to the buffer object, not the binding, so the returned buffer stays
	 * usable after the binding is restored. Unmap with the same buffer and target before GL draws
	 * from it.
	 */
	@Override
	public ByteBuffer map(RenderPassContext state, BufferTarget target, int buffer, int access) {
		bind(state, target, buffer);
		ByteBuffer buf = GL15.glMapBuffer(target.getTarget(), access);
		restore(state, target);
		return buf;
	}

	@Override
	public ByteBuffer mapRange(RenderPassContext state, BufferTarget target, int buffer, long offset, long length, int access) {
		bind(state, target, buffer);
		ByteBuffer buf = GL30.glMapBufferRange(target.getTarget(), offset, length, access);
		restore(state, target);
		return buf;
	}

	@Override
	public void flushMappedRange(RenderPassContext state, BufferTarget target, int buffer, long offset, long length) {
		bind(state, target, buffer);
		GL30.glFlushMappedBufferRange(target.getTarget(), offset, length);
		restore(state, target);
	}

	@Override
	public void unmap(RenderPassContext state, BufferTarget target, int buffer) {
		bind(state, target, buffer);
		GL15.glUnmapBuffer(target.getTarget());
		restore(state, target);
	}

	/**
	 * Save must come before glBindBuffer; in the other order the saved binding would be this
	 * buffer and the caller's binding would be lost on restore.
	 */
	private static void bind(RenderPassContext state, BufferTarget target, int buffer) {
		state.saveBufferBinding(target);
		GL15.glBindBuffer(target.getTarget(), buffer);
	}

	private static void restore(RenderPassContext state, BufferTarget target) {
		state.restoreBufferBinding(target);
	}
}
