/*
 * Models a simulation object whose name, text, color, active flag, container and any number of
 * extra named properties report changes to PropertyChangeListeners. Each instance gets an ID from
 * a counter kept per concrete class. Its constructor looks up the class's Operation from
 * Application, pauses for that operation's duration, and then lets the operation set the starting
 * values. getProperty, setProperty and removeProperty route the built-in names to the typed
 * setters and all other names to a map, so listeners receive the same events either way. Setting
 * the container also moves the item out of the old Container and into the new one.
 */
package os.simulation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class Item {

	/**
	 * Cloning always fails, so every Item passes through the constructor and draws its own ID.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Holds one counter per class name, shared by all threads; computeIfAbsent creates each
	 * counter only once, even when two items of a new class are built at the same moment.
	 */
	private static final Map<String, AtomicInteger> counters = new ConcurrentHashMap<>();

	/**
	 * Numbers each concrete class from 0 on its own. For example, the first two items of one class
	 * get 0 and 1, and the first item of another class again gets 0.
	 */
	private static int generateNewID(Class<? extends Item> type) {
		String typeName = type.getName();
		AtomicInteger counter = counters.computeIfAbsent(typeName, t -> new AtomicInteger());
		return counter.getAndIncrement();
	}

	private final int id;

	public Item() {
		// getClass() is the runtime subclass, so the ID comes from that subclass's counter.
		id = generateNewID(getClass());

		// Instance field initializers, including the listener support, run before this body, so
		// these setters can fire events. With no listeners yet, they only set the starting nulls,
		// and active keeps its default of true.
		setName(null);
		setText(null);
		setColor(null);
		setContainer(null);

		// This runs before any subclass field initializer or constructor body, so the operation
		// sees an item whose subclass state is not yet set up.
		Operation operation = Application.tryToGetOperation(getClass());
		if (operation != null) {
			Duration delay = operation.getDuration();
			if (delay != null) {
				try {
					// Pauses creation for a random time taken from the operation's duration, in
					// milliseconds as java.lang.Thread.sleep expects; this is what spaces out the
					// items built by Manager.createNewItems.
					java.lang.Thread.sleep(delay.getRandom());
				} catch (InterruptedException e) {
					// Catching InterruptedException cleared the interrupt status, so it is set
					// again here; construction then goes on without the rest of the delay.
					Thread.currentThread().interrupt();
				}
			}

			// Applies the operation's before-values using the ID-based format arguments built in
			// Operation.initialize.
			operation.initialize(this);
		}
	}

	// Static and instance data

	private String name;
	private Color color;
	private String text;
	/**
	 * Starts as true; unlike the other built-in fields, the constructor does not reset it.
	 */
	private boolean active = true;

	/**
	 * These names are used by the generic property methods and as event names; the two ID names
	 * are read-only.
	 */
	public static final String PROPERTY_UNIQUE_ID = "id.unique";
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_COLOR = "color";
	public static final String PROPERTY_TEXT = "text";
	public static final String PROPERTY_ACTIVE = "active";
	public static final String PROPERTY_CONTAINER = "container";

	// Instance methods

	public int getUniqueID() {
		// Comes from the JVM identity hash code rather than from the per-class counters behind
		// getID.
		return System.identityHashCode(this);
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Each setter stores the new value first and then fires, so a listener reading the item sees
	 * the new value. PropertyChangeSupport fires nothing when the old and new values are equal and
	 * non-null.
	 */
	public void setName(String newValue) {
		String oldValue = this.name;
		this.name = newValue;
		firePropertyChange(PROPERTY_NAME, oldValue, newValue);
	}

	/**
	 * Fluent form of setName that returns this for chaining; color, text and active follow the
	 * same pattern.
	 */
	public Item name(String newValue) {
		setName(newValue);
		return this;
	}

	public Color getColor() {
		return this.color;
	}

	public void setColor(Color newValue) {
		Color oldValue = this.color;
		this.color = newValue;
		firePropertyChange(PROPERTY_COLOR, oldValue, newValue);
	}

	public Item color(Color newValue) {
		setColor(newValue);
		return this;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String newValue) {
		String oldValue = this.text;
		this.text = newValue;
		firePropertyChange(PROPERTY_TEXT, oldValue, newValue);
	}

	public Item text(String newValue) {
		setText(newValue);
		return this;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean newValue) {
		boolean oldValue = this.active;
		this.active = newValue;
		firePropertyChange(PROPERTY_ACTIVE, oldValue, newValue);
	}

	public Item active(boolean newValue) {
		setActive(newValue);
		return this;
	}

	// Other properties

	private Map<String, Object> properties = new HashMap<>();

	/**
	 * Built-in names are answered from their fields and all other names from the map, so an
	 * unknown name yields null, just like a stored null.
	 */
	public Object getProperty(String name) {
		if (PROPERTY_UNIQUE_ID.equals(name))
			return getUniqueID();
		else if (PROPERTY_ID.equals(name))
			return getID();
		else if (PROPERTY_NAME.equals(name))
			return getName();
		else if (PROPERTY_COLOR.equals(name))
			return getColor();
		else if (PROPERTY_TEXT.equals(name))
			return getText();
		else if (PROPERTY_ACTIVE.equals(name))
			return isActive();
		else if (PROPERTY_CONTAINER.equals(name))
			return getContainer();
		else
			return properties.get(name);
	}

	/**
	 * Both ID names throw. Name and text accept any object through toString. Color and container
	 * require their own type or null. Active requires a Boolean, so null there throws. Any other
	 * name goes into the map and fires with the previous value, or null if the name was absent.
	 */
	public void setProperty(String name, Object newValue) {
		if (PROPERTY_UNIQUE_ID.equals(name))
			throw new IllegalArgumentException("name: " + name);
		else if (PROPERTY_ID.equals(name))
			throw new IllegalArgumentException("name: " + name);
		else if (PROPERTY_NAME.equals(name)) {
			if (newValue == null)
				setName(null);
			else
				setName(newValue.toString());
		} else if (PROPERTY_COLOR.equals(name)) {
			if (newValue == null)
				setColor(null);
			else if (newValue instanceof Color)
				setColor((Color) newValue);
			else
				throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
		} else if (PROPERTY_TEXT.equals(name)) {
			if (newValue == null)
				setText(null);
			else
				setText(newValue.toString());
		} else if (PROPERTY_ACTIVE.equals(name)) {
			if (newValue != null && newValue instanceof Boolean) {
				setActive((Boolean) newValue);
			} else
				throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
		} else if (PROPERTY_CONTAINER.equals(name)) {
			if (newValue == null)
				setContainer(null);
			else if (newValue instanceof Container)
				setContainer((Container) newValue);
			else
				throw new IllegalArgumentException("name: " + name + ", value: " + newValue);
		} else {
			Object oldValue = properties.put(name, newValue);
			firePropertyChange(name, oldValue, newValue);
		}
	}

	/**
	 * Clearing a built-in property sets it to null, except active, which becomes false. The
	 * previous value is returned, so on a new item removeProperty("active") returns true.
	 */
	public Object removeProperty(String name) {
		if (PROPERTY_UNIQUE_ID.equals(name))
			throw new IllegalArgumentException("name: " + name);
		else if (PROPERTY_ID.equals(name))
			throw new IllegalArgumentException("name: " + name);
		else if (PROPERTY_NAME.equals(name)) {
			String oldValue = getName();
			setName(null);
			return oldValue;
		} else if (PROPERTY_COLOR.equals(name)) {
			Color oldValue = getColor();
			setColor(null);
			return oldValue;
		} else if (PROPERTY_TEXT.equals(name)) {
			String oldValue = getText();
			setText(null);
			return oldValue;
		} else if (PROPERTY_ACTIVE.equals(name)) {
			Boolean oldValue = isActive();
			setActive(false);
			return oldValue;
		} else if (PROPERTY_CONTAINER.equals(name)) {
			Container oldValue = getContainer();
			setContainer(null);
			return oldValue;
		} else {
			Object oldValue = properties.remove(name);
			firePropertyChange(name, oldValue, null);
			return oldValue;
		}
	}

	/**
	 * Reads, transforms and writes back through setProperty, so built-in names get the same checks
	 * and events. With initial 1 and x -> x + 1, an absent counter becomes 1, then 2, then 3. The
	 * read and the write are separate calls with no lock around them.
	 */
	public <T> T updateProperty(String name, T initial, UnaryOperator<T> function) {
		// The unchecked cast lets a stored value of another type pass here and fail later, inside
		// function.apply.
		@SuppressWarnings("unchecked") T value = (T) getProperty(name);
		if (value == null)
			value = initial;
		else
			value = function.apply(value);
		setProperty(name, value);
		return value;
	}

	/**
	 * Same as the method above, but the supplier is called only when the property is absent.
	 */
	public <T> T updateProperty(String name, Supplier<T> initial, UnaryOperator<T> function) {
		@SuppressWarnings("unchecked") T value = (T) getProperty(name);
		if (value == null)
			value = initial.get();
		else
			value = function.apply(value);
		setProperty(name, value);
		return value;
	}

	// Change support

	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Protected, so subclasses can announce their own properties through the same listener list.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		pcs.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return pcs.getPropertyChangeListeners();
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
		return pcs.getPropertyChangeListeners(propertyName);
	}

	public boolean hasListeners(String propertyName) {
		return pcs.hasListeners(propertyName);
	}

	// Containment

	private Container container;

	public Container getContainer() {
		return container;
	}

	/**
	 * Leaves the old container before joining the new one. The field is assigned between the two
	 * calls, so removeItem still sees the old container and addItem sees the new one. Setting the
	 * same container again removes the item and adds it back.
	 */
	public void setContainer(Container newValue) {
		Container oldValue = container;
		if (container != null)
			container.removeItem(this);
		container = newValue;
		if (container != null)
			container.addItem(this);
		firePropertyChange(PROPERTY_CONTAINER, oldValue, newValue);
	}

}
