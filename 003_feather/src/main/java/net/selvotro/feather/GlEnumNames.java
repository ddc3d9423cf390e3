package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GL40;
import org.lwjgl.opengl.GL41;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;
import org.lwjgl.opengl.GL44;
import org.lwjgl.opengl.GL45;
import org.lwjgl.opengl.GL46;
import org.lwjgl.opengl.KHRDebug;

/**
 * Stores all known OpenGL values, and allows you to get their names (in string form)
 */
@SuppressWarnings("unused")
public class GlEnumNames {

	/**
	 * Any OpenGL enumeration. This includes:
	 * <ul>
	 *	 <li> {@link GL11}
	 *	 <li> {@link GL12}
	 *	 <li> {@link GL13}
	 *	 <li> {@link GL14}
	 *	 <li> {@link GL15}
	 *	 <li> {@link GL20}
	 *	 <li> {@link GL21}
	 *	 <li> {@link GL30}
	 *	 <li> {@link GL31}
	 *	 <li> {@link GL32}
	 *	 <li> {@link GL33}
	 *	 <li> {@link GL40}
	 *	 <li> {@link GL41}
	 *	 <li> {@link GL42}
	 *	 <li> {@link GL43}
	 *	 <li> {@link GL44}
	 *	 <li> {@link GL45}
	 *	 <li> {@link GL46}
	 *	 <li> {@link KHRDebug}
	 * </ul>
	 */
	public static final Int2ObjectMap<String> glNames = new Int2ObjectOpenHashMap<>();

	/**
	 * Any GLFW enumeration. This includes:
	 * <ul>
	 *	 <li> {@link GLFW}
	 * </ul>
	 */
	public static final Int2ObjectMap<String> glfwNames = new Int2ObjectOpenHashMap<>();

	static {
		// getFields also returns inherited public fields. The name is therefore built from the
		// declaring class, not clazz. When one value has several names, the last put wins, so the
		// reported name depends on list and field order.
		List<Class<?>> baseClasses = Arrays.asList(GL11.class, GL12.class, GL13.class, GL14.class, GL15.class,
				GL20.class, GL21.class, GL30.class, GL31.class, GL32.class, GL33.class,
				GL40.class, GL41.class, GL42.class, GL43.class, GL44.class, GL45.class,
				GL46.class, KHRDebug.class);

		for (Class<?> clazz : baseClasses) {
			for (Field field : clazz.getFields()) {
				int modifiers = field.getModifiers();
				// getInt(null) only works on static fields, hence the check. Long, String and
				// other constant types are skipped.
				if (field.getType() == int.class && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					try {
						int value = field.getInt(null);
						String name = field.getDeclaringClass().getSimpleName() + "." + field.getName();
						glNames.put(value, name);
					} catch (IllegalAccessException ignore) {
						// shouldn't ever occur all the fields are final and static
					}
				}
			}
		}

		// GLFW values go in their own map, so they never replace a GL name that has the same
		// integer value.
		List<Class<?>> glfwClasses = Arrays.asList(GLFW.class);

		for (Class<?> clazz : glfwClasses) {
			for (Field field : clazz.getFields()) {
				int modifiers = field.getModifiers();
				if (field.getType() == int.class && Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					try {
						int value = field.getInt(null);
						String name = field.getDeclaringClass().getSimpleName() + "." + field.getName();
						glfwNames.put(value, name);
					} catch (IllegalAccessException ignore) {
						// shouldn't ever occur all the fields are final and static
					}
				}
			}
		}
	}

	/**
	 * Converts a plain OpenGL enum value into the name of the constant declaring it, such as
	 * <code>GL11.GL_TEXTURE_2D</code>.
	 *
	 * @param value the enum value
	 *
	 * @return The constant's name, or a placeholder text if the value is unknown.
	 */
	public static String glEnumName(int value) {
		// Never returns null. An unknown value yields text containing the value in decimal.
		return glNames.getOrDefault(value, "Unknown enum value: " + value);
	}

	public static String boolToString(boolean thing) {
		return thing ? "true" : "false";
	}

	/**
	 * Same as glEnumName but for GLFW constants. An unknown value yields text, not null.
	 */
	public static String glfwEnumName(int value) {
		return glfwNames.getOrDefault(value, "Unknown GLFW enum value: " + value);
	}

}
