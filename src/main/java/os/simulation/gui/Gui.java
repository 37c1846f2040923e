/*
 * Holds a process-wide map of GUI settings and uses it to build the main window by reflection.
 * Values are stored as plain objects and read back through typed getters, each of which accepts
 * the target type itself, a String, or any other object through its toString(). create(title,
 * content) loads the class named by the "class" option, checks that it implements Main, and passes
 * it to create(type, title, content), which turns each reflection failure it catches into an
 * ApplicationException. The static block fills in defaults when the class loads, so callers
 * replace these keys rather than add them.
 */
package os.simulation.gui;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import os.simulation.ApplicationException;
import os.simulation.Color;
import os.simulation.Container;
import os.simulation.Item;

public class Gui {
  
  /**
   * Contract for the constructed window; create() also requires the class to have a public
   * constructor taking (String, Item).
   */
  public static interface Main {
    public void openGui();
    public void closeGui();
  }
  
  
  public static final String OPTION_GUI_CLASS = "class";
  public static final String OPTION_BACKGROUND_COLOR = "background";
  public static final String OPTION_FOREGROUND_COLOR = "foreground";
  public static final String OPTION_REFRESH_RATE = "refresh";
  
  
  /**
   * Shared, unsynchronized HashMap that every static accessor reads and writes directly, so a
   * change affects every later create() call.
   */
  protected static final Map<String,Object> options = new HashMap<>();
  
  
  static {
    // The GUI class is given by name and is only loaded by Class.forName when create(title,
    // content) runs.
    setOption(OPTION_GUI_CLASS, "os.simulation.gui.swing.SimulationFrame");
    setOption(OPTION_BACKGROUND_COLOR, Color.GRAY);
    setOption(OPTION_FOREGROUND_COLOR, Color.BLACK);
    setOption(OPTION_REFRESH_RATE, 100);
  }
  
  
  public static Object getOption(String name) { return options.get(name); }
  /**
   * Returns the value previously stored under the name, or null if there was none, as HashMap.put
   * does.
   */
  public static Object setOption(String name, Object newValue) { return options.put(name, newValue); }
  public static Object removeOption(String name) { return options.remove(name); }

  public static String getStringFromOption(String name) {
    // return String value
    final Object object = getOption(name);
    if (object == null) {
      return null;
    } else if (object instanceof String) {
      return (String) object;
    } else {
      return object.toString();
    }
  }
  
  /**
   * An Integer is returned unchanged, and anything else is parsed from its text; e.g. a Long 100L
   * gives 100, but a Double 1.5 gives "1.5", which fails to parse and yields null.
   */
  public static Integer getIntegerFromOption(String name) {
    // return Integer value
    final Object object = getOption(name);
    if (object == null) {
      return null;
    } else if (object instanceof Integer) {
      return (Integer) object;
    } else if (object instanceof String) {
      // return integer value of string
      try { return Integer.parseInt((String) object); } catch (NumberFormatException ignore) { }
      return null;
    } else {
      // return integer value of any other type
      try { return Integer.parseInt(object.toString()); } catch (NumberFormatException ignore) { }
      return null;
    }
  }
  
  public static Color getColorFromOption(String name) {
    // return object as Color, parse string into color
    final Object object = getOption(name);
    if (object == null) {
      return null;
    } else if (object instanceof Color) {
      return (Color) object;
    } else if (object instanceof String) {
      return Color.fromString((String) object);
    } else {
      return Color.fromString(object.toString());
    }
  }
  
  /**
   * Class.forName initializes the loaded class, so the named GUI class's static initializers run
   * at this point.
   */
  public static Class<?> getClassFromOption(String name) throws ClassNotFoundException {
    // return object as Class
    final Object object = getOption(name);
    if (object == null) {
      return null;
    } else if (object instanceof Class<?>) {
      return (Class<?>) object;
    } else if (object instanceof String) {
      return Class.forName((String) object);
    } else {
      return Class.forName(object.toString());
    }
  }

  /**
   * Loads the class first and then checks its type; the unchecked cast is sound because
   * isAssignableFrom has shown the candidate is superType or a subtype of it. An absent option
   * yields null rather than an exception.
   */
  @SuppressWarnings({"unchecked"})
  public static <T> Class<T> getClassFromOption(String name, Class<T> superType) throws IllegalArgumentException, ClassNotFoundException, ClassCastException {
    if (superType == null) throw new IllegalArgumentException();
    Class<?> candidate = getClassFromOption(name);
    if (candidate == null) return null;
    if (superType.isAssignableFrom(candidate)) {
      return (Class<T>) candidate;
    } else {
      throw new ClassCastException();
    }
  }

  public static Main create(Class<? extends Main> type, String title, Container content) throws ApplicationException {
    if (type == null) {
      throw new ApplicationException("The class is null");
    } else {
      try {
        // Only a public constructor with exactly the parameter types (String, Item) matches, and
        // content is passed as its Item argument.
        return type.getConstructor(String.class, Item.class).newInstance(title, content);
      } catch (NoSuchMethodException noSuchMethod) {
        throw new ApplicationException("The class %s has no suitable constructor", type.getName());
      } catch (InstantiationException abstractClass) {
        throw new ApplicationException("The class %s is abstract", type.getName());
      } catch (IllegalArgumentException wrongParameters) {
        throw new ApplicationException("All constructors for class %s have wrong arguments", type.getName());
      } catch (ExceptionInInitializerError | InvocationTargetException error) {
        throw new ApplicationException("Initialization of GUI failed", error);
      } catch (IllegalAccessException | SecurityException notAccessible) {
        throw new ApplicationException("The constructor for GUI is not acessible", notAccessible);
      }
    }
  }

  public static Main create(String title, Container content) throws ApplicationException {
    try {
      Class<Main> guiClass = getClassFromOption(Gui.OPTION_GUI_CLASS, Main.class);
      if (guiClass == null) {
        throw new ApplicationException("No main GUI class specified");
      } else {
        return create(guiClass, title, content);
      }
    } catch (ClassNotFoundException classNotFound) {
      // The raw option value goes into the message, so a misspelled class name shows up in the
      // error.
      throw new ApplicationException("Unable to load main GUI class %s", classNotFound, getOption(OPTION_GUI_CLASS));
    } catch (ClassCastException noMainClass) {
      throw new ApplicationException("The specified class %s does not extend %s", getOption(OPTION_GUI_CLASS), Main.class);
    }
  }
  
  
}
