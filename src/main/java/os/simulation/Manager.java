/*
 * Creates items of one concrete Item class by reflection and keeps one Manager per class in a
 * shared static map. getManager builds and caches the Manager on first request. The constructor
 * picks a constructor that takes the application, or else a public no-argument one. createNewItem
 * invokes that constructor and starts the result when it is a simulation Thread. createNewItems
 * repeats this on a background thread, so the caller does not wait through the creation delays.
 */
package os.simulation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class Manager<T extends Item> {

	private final Application application;

	private Manager(Application application, Class<T> type) throws IllegalArgumentException {
		if (application == null)
			throw new IllegalArgumentException("null instance");
		this.application = application;

		if (type == null)
			throw new IllegalArgumentException("null type");
		if (Modifier.isAbstract(type.getModifiers()))
			throw new IllegalArgumentException("abstract type");
		this.type = type;

		Constructor<T> constructor;
		try {
			// getDeclaredConstructor needs an exact match on the application's runtime class and
			// also finds non-public constructors.
			constructor = type.getDeclaredConstructor(application.getClass());
		} catch (NoSuchMethodException e) {
			// Without a constructor taking the application, fall back to the no-argument one
			try {
				// getConstructor finds only a public constructor.
				constructor = type.getConstructor();
			} catch (NoSuchMethodException ex) {
				throw new IllegalArgumentException("missing constructor");
			} catch (SecurityException ex) {
				throw new IllegalArgumentException("inaccessible constructor");
			}
		} catch (SecurityException e) {
			throw new IllegalArgumentException("Inaccessible type");
		}

		try {
			// Needed for the non-public constructors found above; a refusal is turned into
			// IllegalArgumentException like the other checks.
			constructor.setAccessible(true);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("inaccessible constructor", e);
		}

		this.constructor = constructor;
	}

	private final Class<T> type;

	public Application getApplication() {
		return application;
	}

	public Class<T> getType() {
		return type;
	}

	@SuppressWarnings("rawtypes") private static final Map<Class<? extends Item>, Manager> managers = new HashMap<>();

	/**
	 * Later calls for the same type return the cached Manager and ignore the application passed
	 * in. A failed construction caches nothing, so the same error is thrown again on every call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" }) public static <T extends Item> Manager<T> getManager(Application application, Class<T> type) throws IllegalArgumentException {
		synchronized (managers) {
			Manager<T> result = managers.get(type);
			if (result == null) {
				result = new Manager<>(application, type);
				managers.put(type, result);
			}
			return result;
		}
	}

	/**
	 * Returns null instead of throwing when the type cannot be managed.
	 */
	public static <T extends Item> Manager<T> tryGetManager(Application application, Class<T> type) {
		try {
			return getManager(application, type);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private final Constructor<T> constructor;

	public T createNewItem() throws InstantiationException, IllegalAccessException, InvocationTargetException {
		// The no-argument fallback of a static nested class is called without the application.
		T item = constructor.getParameterCount() == 0 ? constructor.newInstance() : constructor.newInstance(application);
		// Only simulation Thread items are started; any other item is returned as it was built.
		if (item instanceof Thread thread) {
			thread.start();
		}
		return item;
	}

	/**
	 * Returns at once. A single background java.lang.Thread builds the items one after another,
	 * each possibly pausing in its constructor, and prints and skips any failure so the rest are
	 * still made. A zero or negative amount creates nothing.
	 */
	public void createNewItems(int amount) {
		new java.lang.Thread(() -> {
			for (int i = 0; i < amount; i++)
				try {
					createNewItem();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
		}).start();
	}

}
