/*
 * Stand-in for org.mentacontainer.ConfigurableFactory of me.soliveirajr:menta-container:1.1.2 (copied into the build
 * so it shadows the jar's interface). It re-declares the jar's methods unchanged and adds the three that
 * ixvaria.mentacontainer.impl.ConfigurationHandler calls and no served version has, as default methods built on the
 * jar's ones: addInitDependency (a constructor dependency), addPropertyListValue and addPropertyListDependency (an
 * indexed property: after the bean is made, set<Name>(index, item) is called for each index in order; a dependency
 * item is fetched from the container then, so it may itself depend on the bean).
 */
package org.mentacontainer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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

	/** The indexed items behind addPropertyList*: one list per factory and property name. */
	final class PropertyLists {

		private static final Map<ConfigurableFactory, Map<String, List<Object>>> LISTS = new WeakHashMap<>();

		static final class Dependency {
			final Object key;
			Dependency(Object key) { this.key = key; }
		}

		/**
		 * The first call for a factory swaps it in its container for a wrapper; later calls only
		 * extend the shared lists.
		 */
		static synchronized ConfigurableFactory set(final ConfigurableFactory factory, String name, int index, Object item) {
			Map<String, List<Object>> byName = LISTS.get(factory);
			if (byName == null) {
				byName = new LinkedHashMap<>();
				LISTS.put(factory, byName);
				wrap(factory, byName);
			}
			List<Object> items = byName.computeIfAbsent(name, n -> new ArrayList<>());
			while (items.size() <= index) items.add(null);
			items.set(index, item);
			return factory;
		}

		/** Puts a factory in the container in place of the given one that calls the indexed setters on each new bean. */
		@SuppressWarnings("unchecked")
		private static void wrap(final ConfigurableFactory factory, final Map<String, List<Object>> byName) {
			// Reads the jar's private container fields by type and name, so a field renamed there
			// throws here.
			final Container container = (Container) field(factory, Container.class);
			Map<Object, Factory> factories = (Map<Object, Factory>) field(container, Map.class, "factoriesByName");
			final Map<Object, Object> singletons = (Map<Object, Object>) field(container, Map.class, "singletonsCache");
			final Map<Object, Scope> scopes = (Map<Object, Scope>) field(container, Map.class, "scopes");
			for (final Map.Entry<Object, Factory> e : factories.entrySet()) {
				if (e.getValue() != factory) continue;
				e.setValue(new Factory() {
					@Override
					public <T> T getInstance() {
						T bean = factory.getInstance();
						// Building the bean may load a class whose static block gets beans that need this one (CarrinhoCompras'
						// new Pedido() registers Pedido, whose persister is autowired with the cart): that nested get already
						// made and cached the singleton, so this copy is dropped and every holder shares the cached one.
						if (scopes.get(e.getKey()) == Scope.SINGLETON && singletons.containsKey(e.getKey())) return (T) singletons.get(e.getKey());
						// A singleton is known before its items are fetched, so an item may depend on it.
						if (scopes.get(e.getKey()) == Scope.SINGLETON) singletons.put(e.getKey(), bean);
						for (Map.Entry<String, List<Object>> list : byName.entrySet()) {
							String setter = "set" + Character.toUpperCase(list.getKey().charAt(0)) + list.getKey().substring(1);
							for (int i = 0; i < list.getValue().size(); i++) {
								Object o = list.getValue().get(i);
								Object value = o instanceof Dependency ? container.get(((Dependency) o).key) : o;
								invoke(bean, setter, i, value);
							}
						}
						return bean;
					}

					@Override
					public Class<?> getType() {
						return factory.getType();
					}
				});
				return;
			}
			throw new IllegalStateException("Factory not in its container: " + factory);
		}

		private static void invoke(Object bean, String setter, int index, Object value) {
			for (Method m : bean.getClass().getMethods()) {
				Class<?>[] p = m.getParameterTypes();
				if (m.getName().equals(setter) && p.length == 2 && p[0] == int.class
						&& (value == null || p[1].isInstance(value) || !p[1].isPrimitive() && p[1].isAssignableFrom(value.getClass()))) {
					try {
						m.invoke(bean, index, value);
						return;
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(setter + "(" + index + ") on " + bean, e);
					}
				}
			}
			throw new IllegalStateException("No " + setter + "(int, value) on " + bean.getClass());
		}

		private static Object field(Object owner, Class<?> type, String... name) {
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (type.isAssignableFrom(f.getType()) && (name.length == 0 || f.getName().equals(name[0]))) {
						try {
							f.setAccessible(true);
							return f.get(owner);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
			throw new IllegalStateException("No " + type.getSimpleName() + " behind " + owner);
		}
	}
}
