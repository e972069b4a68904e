/*
 * Stand-in for org.mentacontainer.ConfigurableFactory of me.soliveirajr:menta-container:1.1.2 (copied into the build
 * so it shadows the jar's interface). It re-declares the jar's methods unchanged and adds the three that
 * ixvaria.mentacontainer.impl.ConfigurationHandler calls and no served version has, as default methods built on the
 * jar's ones: addInitDependency (a constructor dependency), addPropertyListValue and addPropertyListDependency (a
 * java.util.List per factory and property, handed to the bean through addPropertyValue; a dependency item is fetched
 * from the factory's container each time the list is read).
 */
package org.mentacontainer;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public interface ConfigurableFactory extends Factory {

	ConfigurableFactory addInitValue(Object value);

	ConfigurableFactory addInitPrimitive(Object value);

	ConfigurableFactory addConstructorDependency(Object key);

	ConfigurableFactory useZeroArgumentConstructor();

	ConfigurableFactory addPropertyValue(String name, Object value);

	ConfigurableFactory addPropertyDependency(String name);

	ConfigurableFactory addPropertyDependency(String name, Object key);

	default ConfigurableFactory addInitDependency(Object key) {
		return addConstructorDependency(key);
	}

	default ConfigurableFactory addPropertyListValue(String name, int index, Object value) {
		return PropertyLists.set(this, name, index, value);
	}

	default ConfigurableFactory addPropertyListDependency(String name, int index, Object key) {
		return PropertyLists.set(this, name, index, new PropertyLists.Dependency(key));
	}

	/** The lists behind addPropertyList*: one per factory and property name. */
	final class PropertyLists {

		private static final Map<ConfigurableFactory, Map<String, List<Object>>> LISTS = new WeakHashMap<>();

		static final class Dependency {
			final Object key;
			Dependency(Object key) { this.key = key; }
		}

		static synchronized ConfigurableFactory set(final ConfigurableFactory factory, String name, int index, Object item) {
			Map<String, List<Object>> byName = LISTS.computeIfAbsent(factory, f -> new HashMap<>());
			final List<Object> items = byName.computeIfAbsent(name, n -> new ArrayList<>());
			boolean isNew = items.isEmpty();
			while (items.size() <= index) items.add(null);
			items.set(index, item);
			if (!isNew) return factory;
			// The bean gets a read-only view: values as given, dependencies fetched from the container on each read.
			return factory.addPropertyValue(name, new AbstractList<Object>() {
				@Override
				public Object get(int i) {
					Object o = items.get(i);
					return o instanceof Dependency ? containerOf(factory).get(((Dependency) o).key) : o;
				}

				@Override
				public int size() {
					return items.size();
				}
			});
		}

		private static Container containerOf(ConfigurableFactory factory) {
			for (Class<?> c = factory.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Container.class.isAssignableFrom(f.getType())) {
						try {
							f.setAccessible(true);
							return (Container) f.get(factory);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
			throw new IllegalStateException("No container behind " + factory);
		}
	}
}
