/*
 * Describes a timed step: an optional random duration spent burning, working or sleeping, plus
 * name, text, color, container and update callbacks applied to an item before and after that time.
 * Each fluent setter pairs its value with a has-flag, so a null value still counts as set, while
 * the no-argument forms unset it. performBefore snapshots the item and applies the before-values.
 * performAfter applies the after-values, or restores the snapshot for each property changed
 * before. Item's constructor calls initialize, which applies only the before-values, while the
 * perform methods wait on the current Thread between the two halves.
 */
package os.simulation;

import java.util.function.Consumer;

public class Operation {

	/**
	 * Defaults to WORK and matters only when a duration is set.
	 */
	private Type type = Type.WORK;
	private Duration duration;
	/**
	 * Each has-flag records whether its value was set, because null is itself a valid value that
	 * clears the property.
	 */
	private boolean hasNameBefore = false;
	private boolean hasNameAfter = false;
	private String nameBefore;
	/**
	 * Used instead of nameBefore; the name setters leave at most one of the two non-null.
	 */
	private String[] namesBefore;
	private String nameAfter;
	private boolean hasTextBefore = false;
	private boolean hasTextAfter = false;
	private String textBefore;
	private String textAfter;
	private boolean hasColorBefore = false;
	private boolean hasColorAfter = false;
	private Color colorBefore;
	private Color colorAfter;
	private boolean hasContainerBefore = false;
	private boolean hasContainerAfter = false;
	private Container containerBefore;
	private Container containerAfter;
	private boolean hasUpdateBefore = false;
	private boolean hasUpdateAfter = false;
	private Consumer<Item> updateBefore;
	private Consumer<Item> updateAfter;

	public Type getType() {
		return type;
	}

	public Operation type(Type newValue) {
		if (newValue == null)
			throw new IllegalArgumentException();
		type = newValue;
		return this;
	}

	public Operation burn() {
		type = Type.BURN;
		return this;
	}

	public Operation work() {
		type = Type.WORK;
		return this;
	}

	public Operation sleep() {
		type = Type.SLEEP;
		return this;
	}

	public Duration getDuration() {
		return duration;
	}

	public Operation duration(Duration duration) {
		this.duration = duration;
		return this;
	}

	public Operation duration(String duration) {
		this.duration = Duration.parse(duration);
		return this;
	}

	public Operation duration() {
		this.duration = null;
		return this;
	}

	public String getNameBefore() {
		return nameBefore;
	}

	public Operation name(String newValue) {
		nameBefore = newValue;
		namesBefore = null;
		hasNameBefore = true;
		return this;
	}

	/**
	 * A call with a single string picks name(String) instead, because Java prefers the non-varargs
	 * overload.
	 */
	public Operation name(String... newValue) {
		nameBefore = null;
		namesBefore = newValue;
		hasNameBefore = true;
		return this;
	}

	/**
	 * Unsets the before-name, so neither phase touches the name unless nameAfter is set.
	 */
	public Operation name() {
		nameBefore = null;
		namesBefore = null;
		hasNameBefore = false;
		return this;
	}

	public String getNameAfter() {
		return nameAfter;
	}

	public Operation nameAfter(String newValue) {
		nameAfter = newValue;
		hasNameAfter = true;
		return this;
	}

	public Operation nameAfter() {
		nameAfter = null;
		hasNameAfter = false;
		return this;
	}

	public Color getColorBefore() {
		return colorBefore;
	}

	public Operation color(Color newValue) {
		colorBefore = newValue;
		hasColorBefore = true;
		return this;
	}

	public Operation color(String newValue) {
		colorBefore = Color.fromString(newValue);
		hasColorBefore = true;
		return this;
	}

	public Operation color() {
		colorBefore = null;
		hasColorBefore = false;
		return this;
	}

	public Color getColorAfter() {
		return colorAfter;
	}

	public Operation colorAfter(Color newValue) {
		colorAfter = newValue;
		hasColorAfter = true;
		return this;
	}

	public Operation colorAfter(String newValue) {
		colorAfter = Color.fromString(newValue);
		hasColorAfter = true;
		return this;
	}

	public Operation colorAfter() {
		colorAfter = null;
		hasColorAfter = false;
		return this;
	}

	public String getTextBefore() {
		return textBefore;
	}

	public Operation text(String newValue) {
		textBefore = newValue;
		hasTextBefore = true;
		return this;
	}

	public Operation text() {
		textBefore = null;
		hasTextBefore = false;
		return this;
	}

	public String getTextAfter() {
		return textAfter;
	}

	public Operation textAfter(String newValue) {
		textAfter = newValue;
		hasTextAfter = true;
		return this;
	}

	public Operation textAfter() {
		textAfter = null;
		hasTextAfter = false;
		return this;
	}

	public Container getContainerBefore() {
		return containerBefore;
	}

	public Operation container(Container newValue) {
		containerBefore = newValue;
		hasContainerBefore = true;
		return this;
	}

	public Operation container() {
		containerBefore = null;
		hasContainerBefore = false;
		return this;
	}

	public Container getContainerAfter() {
		return containerAfter;
	}

	public Operation containerAfter(Container newValue) {
		containerAfter = newValue;
		hasContainerAfter = true;
		return this;
	}

	public Operation containerAfter() {
		containerAfter = null;
		hasContainerAfter = false;
		return this;
	}

	public Consumer<Item> getUpdateBefore() {
		return updateBefore;
	}

	public Operation updateBefore(Consumer<Item> newValue) {
		updateBefore = newValue;
		hasUpdateBefore = true;
		return this;
	}

	public Operation updateBefore() {
		updateBefore = null;
		hasUpdateBefore = false;
		return this;
	}

	public Consumer<Item> getUpdateAfter() {
		return updateAfter;
	}

	public Operation updateAfter(Consumer<Item> newValue) {
		updateAfter = newValue;
		hasUpdateAfter = true;
		return this;
	}

	public Operation updateAfter() {
		updateAfter = null;
		hasUpdateAfter = false;
		return this;
	}

	/**
	 * Sets one callback for both phases, so it runs twice per perform.
	 */
	public Operation update(Consumer<Item> newValue) {
		updateBefore = newValue;
		updateAfter = newValue;
		hasUpdateBefore = true;
		hasUpdateAfter = true;
		return this;
	}

	public Operation update() {
		updateBefore = null;
		updateAfter = null;
		hasUpdateBefore = false;
		hasUpdateAfter = false;
		return this;
	}

	/**
	 * Fills a name or text format with the arguments. A null one stays null, so it clears the
	 * property.
	 */
	private static String format(String format, Object... arguments) {
		return format != null ? String.format(format, arguments) : null;
	}

	protected OldValues performBefore(Item item, Object... arguments) {
		// The snapshot is taken before any change, so performAfter can put back exactly what this
		// call alters.
		OldValues old = new OldValues(item.getName(), item.getText(), item.getColor(), item.getContainer());

		if (hasNameBefore)
			if (namesBefore == null)
				item.setName(format(nameBefore, arguments));
			else {
				// Spreads the names over items by ID. With three names, IDs 0, 1, 2 and 3 get
				// names 0, 1, 2 and 0. An empty array makes the remainder throw
				// ArithmeticException.
				int index = item.getID() % namesBefore.length;
				item.setName(String.format(namesBefore[index], arguments));
			}
		if (hasTextBefore)
			item.setText(format(textBefore, arguments));
		if (hasColorBefore)
			item.setColor(colorBefore);
		if (hasContainerBefore)
			item.setContainer(containerBefore);
		// Runs last, after the built-in values are in place.
		if (hasUpdateBefore)
			updateBefore.accept(item);

		return old;
	}

	protected void performAfter(OldValues old, Item item, Object... arguments) {
		// For each property the after-value wins; otherwise a property changed before is restored
		// from the snapshot, and a property never set is left alone. With only text("busy"), for
		// example, the text reads busy during the wait and afterwards returns to its old value.
		if (hasNameAfter)
			item.setName(format(nameAfter, arguments));
		else if (hasNameBefore)
			item.setName(old.name);
		if (hasTextAfter)
			item.setText(format(textAfter, arguments));
		else if (hasTextBefore)
			item.setText(old.text);
		if (hasColorAfter)
			item.setColor(colorAfter);
		else if (hasColorBefore)
			item.setColor(old.color);
		if (hasContainerAfter)
			item.setContainer(containerAfter);
		else if (hasContainerBefore)
			item.setContainer(old.container);
		if (hasUpdateAfter)
			updateAfter.accept(item);
	}

	public void initialize(Item item) {
		// The format arguments are the ID plus one, the ID and the unique ID. So for ID 4, "Item
		// %d" becomes "Item 5" and "%2$d" gives 4.
		initialize(item, item.getID() + 1, item.getID(), item.getUniqueID());
	}

	public void initialize(Item item, Object... arguments) {
		// The snapshot is discarded, so the before-values set at creation stay on the item.
		performBefore(item, arguments);
	}

	public void performInterruptibly(Object... arguments) throws InterruptedException {
		// Acts on the current simulation Thread, which is also the Item whose values change.
		performInterruptibly(Thread.currentThread(), arguments);
	}

	private void performInterruptibly(Thread thread, Object... arguments) throws InterruptedException {
		OldValues old = performBefore(thread, arguments);
		try {
			if (duration != null) {
				// A fresh random time is drawn on every perform.
				int time = duration.getRandom();
				switch (type) {
					case BURN:
						thread.burnInterruptibly(time);
						break;
					case WORK:
						thread.workInterruptibly(time);
						break;
					case SLEEP:
						thread.sleepInterruptibly(time);
						break;
				}
			}
		} finally {
			// Runs even when the wait is interrupted, so the item's values are restored before the
			// exception propagates.
			performAfter(old, thread, arguments);
		}
	}

	public void performUninterruptibly(Object... arguments) {
		performUninterruptibly(Thread.currentThread(), arguments);
	}

	/**
	 * Same sequence with the uninterruptible waits; performAfter is not in a finally here, so it
	 * runs only when the wait returns normally.
	 */
	private void performUninterruptibly(Thread thread, Object... arguments) {
		OldValues old = performBefore(thread, arguments);
		if (duration != null) {
			int time = duration.getRandom();
			switch (type) {
				case BURN:
					thread.burnUninterruptibly(time);
					break;
				case WORK:
					thread.workUninterruptibly(time);
					break;
				case SLEEP:
					thread.sleepUninterruptibly(time);
					break;
			}
		}
		performAfter(old, thread, arguments);
	}

	private static class OldValues {
		public final String name;
		public final String text;
		public final Color color;
		public final Container container;

		public OldValues(String name, String text, Color color, Container container) {
			this.name = name;
			this.text = text;
			this.color = color;
			this.container = container;
		}

	}

	/**
	 * Chooses which Thread method spends the duration: burn, work or sleep.
	 */
	public enum Type {
		BURN, WORK, SLEEP
	}

}
