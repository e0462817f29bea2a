/*
 * Stand-in for the javabuilders library, which no registry here serves, written from this
 * project's callers and views alone. build(object) reads the view <SimpleClassName>.yml beside
 * the object's class. Its root entry is the object itself; each entry is "Type: {properties}",
 * Type a registered type name or a javax.swing class. A property calls the setter of its name
 * (a list gives the setter's arguments, a string that a registered bundle holds gives its text);
 * "name" stores the component in the object's field of that name, "onAction" calls the object's
 * method of that name with the button, "children" places components at their bounds.
 */
package org.javabuilders.swing;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.RootPaneContainer;

import org.javabuilders.BuildResult;
import org.yaml.snakeyaml.Yaml;

public class SwingJavaBuilder {
	private static final Config config = new Config();

	public static class Config {
		private final Map<String, Class<?>> types = new HashMap<String, Class<?>>();
		private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

		public Config addType(String name, Class<?> type) {
			types.put(name, type);
			return this;
		}

		public Config addResourceBundle(String name) {
			bundles.add(ResourceBundle.getBundle(name));
			return this;
		}
	}

	public static Config getConfig() {
		return config;
	}

	public static BuildResult build(Object object) {
		try (InputStream view = object.getClass().getResourceAsStream(object.getClass().getSimpleName() + ".yml")) {
			Map<String, Object> root = new Yaml().load(view);
			apply(object, object, entry(root).getValue());
		} catch (Exception e) {
			throw new IllegalStateException("cannot build " + object.getClass().getName(), e);
		}
		return new BuildResult();
	}

	@SuppressWarnings("unchecked")
	private static Map.Entry<String, Map<String, Object>> entry(Object node) {
		return ((Map<String, Map<String, Object>>) node).entrySet().iterator().next();
	}

	private static void apply(Object owner, Object component, Map<String, Object> properties) throws Exception {
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			String key = property.getKey();
			Object value = property.getValue();
			if (key.equals("name"))
				field(owner.getClass(), (String) value).set(owner, component);
			else if (key.equals("onAction"))
				bind(owner, (AbstractButton) component, (String) value);
			else if (key.equals("children"))
				place(owner, component, (List<?>) value);
			else
				set(component, key, value instanceof List ? ((List<?>) value).toArray() : new Object[] { text(value) });
		}
	}

	private static void place(Object owner, Object component, List<?> children) throws Exception {
		Container parent = component instanceof RootPaneContainer ? ((RootPaneContainer) component).getContentPane() : (Container) component;
		parent.setLayout(null);
		for (Object node : children) {
			Map.Entry<String, Map<String, Object>> child = entry(node);
			Class<?> type = config.types.get(child.getKey());
			if (type == null)
				type = Class.forName("javax.swing." + child.getKey());
			Component created = (Component) type.getDeclaredConstructor().newInstance();
			apply(owner, created, child.getValue());
			parent.add(created);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			if (type.getSuperclass() == null)
				throw e;
			return field(type.getSuperclass(), name);
		}
	}

	private static void bind(final Object owner, final AbstractButton button, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			for (final Method method : type.getDeclaredMethods())
				if (method.getName().equals(name) && method.getParameterCount() == 1) {
					method.setAccessible(true);
					button.addActionListener(e -> {
						try {
							method.invoke(owner, button);
						} catch (ReflectiveOperationException x) {
							x.printStackTrace();
						}
					});
					return;
				}
		throw new IllegalArgumentException("no method " + name);
	}

	private static Object text(Object value) {
		for (ResourceBundle bundle : config.bundles)
			if (value instanceof String && bundle.containsKey((String) value))
				return bundle.getString((String) value);
		return value;
	}

	private static void set(Object component, String key, Object[] args) throws Exception {
		String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (Method method : component.getClass().getMethods())
			if (method.getName().equals(setter) && fits(method.getParameterTypes(), args)) {
				method.invoke(component, args);
				return;
			}
		throw new IllegalArgumentException("no " + setter + " on " + component.getClass().getName());
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < args.length; i++) {
			Class<?> type = types[i] == int.class ? Integer.class : types[i] == boolean.class ? Boolean.class : types[i];
			if (!type.isInstance(args[i]))
				return false;
		}
		return true;
	}
}
