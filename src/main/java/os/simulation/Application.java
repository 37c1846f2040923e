/*
 * Starts one simulation application by reflection and keeps it in static state that every caller
 * shares. launch builds the subclass through its public no-argument constructor, reads optional
 * fields named title, main and random from it, opens a GUI for the main container, records the
 * instance, builds one manager per nested Item class, and finally calls initialize. Static lookups
 * such as getManager and tryToGetOperation return null until the instance is recorded, and a
 * launch after a successful one is refused. The random helpers all draw from the one Random chosen
 * during launch, so launch must have run first.
 */
package os.simulation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import os.simulation.gui.Gui;

public abstract class Application {

    /**
     * Recorded only after the GUI is open and the Random is chosen, but before managers are built
     * and initialize runs, so code reached from those two steps already sees it. It is cleared
     * again when setup throws IllegalArgumentException.
     */
    private static Application applicationInstance;

    public static Application getApplication() {
        return Application.applicationInstance;
    }

    public static Class<? extends Application> getApplicationClass() {
        return Application.applicationInstance != null
            ? Application.applicationInstance.getClass()
            : null;
    }

    /**
     * Looks the type up in the map that createManagers built, keyed by nested class. It returns
     * null before launch and for any type whose manager could not be obtained. The unchecked cast
     * holds because each manager is stored under the class it was obtained for.
     */
    public static <T extends Item> Manager<T> getManager(
            Class<T> type) {

        if (Application.applicationInstance == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        var manager = (Manager<T>) Application.managers.get(type);
        return manager;
    }

    private static Gui.Main applicationGui;

    public static Gui.Main getApplicationGui() {
        return Application.applicationGui;
    }

    /**
     * Resolves the title in three steps: the argument, then a field named title converted with
     * toString, then the simple class name. A subclass Bank with neither gets the title Bank.
     * Reflection failures are rethrown as ApplicationException with a message naming the problem.
     */
    public static Application launch(
            Class<? extends Application> mainClass,
            String title,
            String... arguments
    ) throws ApplicationException {

        if (mainClass == null) {
            throw new IllegalArgumentException("class");
        }

        if (Application.applicationInstance != null) {
            throw new ApplicationException("The application is already launched");
        }

        try {
            var application = mainClass
                .getConstructor()
                .newInstance();

            if (title == null) {
                title = Application.tryToGetTitle(application);
            }
            if (title == null) {
                title = mainClass.getSimpleName();
            }

            // A missing or non-Container field named main leaves the container null, and it is
            // still handed to the GUI.
            var container = Application.tryToGetContainer(application);
            Application.applicationGui = Application.createGui(title, container);

            // A Random field named random lets a subclass supply a seeded generator, so the
            // helpers below repeat the same draws for the same call order; otherwise an unseeded
            // one is made.
            Application.random = Application.tryToGetRandom(application);
            if (Application.random == null) {
                Application.random = new Random();
            }

            Application.applicationInstance = application;
            Application.managers = Application.createManagers(application);

            application.initialize();

            return application;
        } catch (NoSuchMethodException exception) {
            throw new ApplicationException("The class %s has no public default constructor", mainClass.getName());
        } catch (InstantiationException exception) {
            throw new ApplicationException("The class %s is abstract", mainClass.getName());
        } catch (IllegalArgumentException exception) {
            // Calling the no-argument constructor cannot throw it, so it comes from the setup after it.
            Application.applicationInstance = null;
            throw new ApplicationException("Initialization of the application instance failed", exception);
        } catch (ExceptionInInitializerError | InvocationTargetException exception) {
            throw new ApplicationException("Initialization of the application instance failed", exception);
        } catch (IllegalAccessException | SecurityException exception) {
            throw new ApplicationException("The constructor for the application is not acessible", exception);
        }
    }

    /**
     * Finds the main class from the call stack, so it must be called directly from code in the
     * subclass. A caller outside this package that does not extend Application is rejected.
     */
    public static Application launch(
            String title
    ) throws ApplicationException {

        var mainClass = Application.getCallingClass();
        if (mainClass == null) {
            throw new ApplicationException("Can't determine the application class");
        }

        if (!Application.thisClass.isAssignableFrom(mainClass)) {
            throw new ApplicationException("The class %s does not extend %s", mainClass.getName(), Application.thisClass);
        }

        @SuppressWarnings("unchecked")
        var mainAppClass = (Class<? extends Application>) mainClass;

        return Application.launch(mainAppClass, title);
    }

    /**
     * Passing null makes launch fall back to the title field, then to the simple class name.
     */
    public static Application launch() throws ApplicationException {
        return Application.launch(null);
    }

    /**
     * Empty hook that launch calls once as its last step, after the managers exist and AutoCreate
     * items have been made. Exceptions from it other than IllegalArgumentException leave launch
     * unwrapped.
     */
    protected void initialize() {}

    private static final Class<Application> thisClass = Application.class;
    private static final Package thisPackage = Application.thisClass.getPackage();

    // Walks the call stack and returns the first class outside this package.
    protected static Class<?> getCallingClass() {
        try {
            var packageName = Application.thisPackage.getName();
            // Frames from this package, including launch itself, fail the prefix test, and so do
            // subpackages such as os.simulation.gui. The method returns null when no frame
            // qualifies or the class cannot be loaded.
            for (var element : new Throwable().getStackTrace()) {
                var className = element.getClassName();
                if (!className.startsWith(packageName)) {
                    return Class.forName(className);
                }
            }
            return null;
        } catch (ClassNotFoundException exception) {
            return null;
        }
    }

    private static String tryToGetTitle(
            Application application
    ) {
        return Application.tryToGetTitle(application, "title");
    }

    /**
     * The field may have any type because its value is only turned into text, so a number field
     * holding 42 gives the title 42. A missing field or a null value gives null.
     */
    private static String tryToGetTitle(
            Application application,
            String fieldName
    ) {
        var title = Application.tryToGetValue(application, Object.class, fieldName);
        if (title != null) {
            return title.toString();
        }

        return null;
    }

    private static Container tryToGetContainer(
            Application application
    ) {
        return Application.tryToGetContainer(application, "main");
    }

    private static Container tryToGetContainer(
            Application application,
            String fieldName
    ) {
        return Application.tryToGetValue(application, Container.class, fieldName);
    }

    /**
     * Finds an Operation stored in the launched application under a field named after the item
     * class. It returns null for a null type, before launch, or when no such Operation field
     * exists.
     */
    protected static Operation tryToGetOperation(Class<? extends Item> type) {
        if (type == null) {
            return null;
        }

        if (Application.applicationInstance == null) {
            return null;
        }

        // The field name is the simple class name with a lower-case first letter.
        char[] typeName = type.getSimpleName().toCharArray();
        // For example, a nested class Customer is looked up in a field named customer.
        typeName[0] = Character.toLowerCase(typeName[0]);
        var fieldName = new String(typeName);

        return Application.tryToGetOperation(Application.applicationInstance, fieldName);
    }

    private static Operation tryToGetOperation(
            Application application,
            String fieldName
    ) {
        return Application.tryToGetValue(application, Operation.class, fieldName);
    }

    private static Random tryToGetRandom(
            Application application
    ) {
        return Application.tryToGetRandom(application, "random");
    }

    private static Random tryToGetRandom(
            Application application,
            String fieldName
    ) {
        return Application.tryToGetValue(application, Random.class, fieldName);
    }

    /**
     * Every failure, from a missing field to a value of the wrong type, becomes null, which is
     * what makes each of these fields optional. getDeclaredField sees only fields declared by the
     * runtime class itself, so a field inherited from an intermediate superclass is not found.
     */
    private static <T> T tryToGetValue(
            Application application,
            Class<T> type,
            String fieldName
    ) {
        try {
            var field = application.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            var value = field.get(application);
            return type.cast(value);
        } catch (NoSuchFieldException | IllegalArgumentException | NullPointerException | IllegalAccessException | ClassCastException | ExceptionInInitializerError | SecurityException exception) {
            return null;
        }
    }

    private static Gui.Main createGui(String title, Container target) {
        var gui = Gui.create(title, target);
        gui.openGui();
        return gui;
    }

    /**
     * Null until launch builds it; getManager reads it without locking.
     */
    private static Map<Class<? extends Item>, Manager<? extends Item>> managers;

    /**
     * getDeclaredClasses returns only member classes declared directly in the subclass, at any
     * access level, so Item classes declared elsewhere or in a superclass get no manager. The
     * visiting order, and with it the order in which AutoCreate items are made, follows
     * getDeclaredClasses, whose order the JDK does not specify.
     */
    private static Map<Class<? extends Item>, Manager<? extends Item>> createManagers(
            Application application
    ) {

        var managers = new HashMap<Class<? extends Item>, Manager<? extends Item>>();

        for (var type : application.getClass().getDeclaredClasses()) {

            if (Item.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                var realType = (Class<? extends Item>) type;

                var manager = Manager.tryGetManager(application, realType);
                if (manager == null) {
                    continue;
                }

                managers.put(realType, manager);

                var createAnnotation = type.getAnnotation(AutoCreate.class);
                if (createAnnotation == null) {
                    continue;
                }

                manager.createNewItems(createAnnotation.value());
            }
        }

        return managers;
    }

    public static Container box(String name) {
        return Container.box(name);
    }

    public static Container circle(String name) {
        return Container.circle(name);
    }

    public static Container row(Item... items) {
        return Container.row(items);
    }

    public static Container column(Item... items) {
        return Container.column(items);
    }

    public static Operation init() {
        return new Operation();
    }

    /**
     * Unlike init, returns the new Operation with its duration already set from the string.
     */
    public static Operation duration(String duration) {
        var operation = new Operation();
        operation.duration(duration);
        return operation;
    }

    /**
     * Returns whichever thread calls it, not a thread owned by the application.
     */
    public Thread thread() {
        return Thread.currentThread();
    }

    public static final Color PURE_WHITE = Color.fromPalette("W");

    public static final Color PURE_GRAY = Color.fromPalette("X");

    public static final Color PURE_BLACK = Color.fromPalette("K");

    public static final Color NEUTRAL_WHITE = Color.fromPalette("X8");
    public static final Color WARM_WHITE = Color.fromPalette("H8");
    public static final Color COOL_WHITE = Color.fromPalette("L8");

    public static final Color RED = Color.fromPalette("R8");
    public static final Color YELLOW = Color.fromPalette("Y8");
    public static final Color GREEN = Color.fromPalette("G8");
    public static final Color CYAN = Color.fromPalette("C8");
    public static final Color BLUE = Color.fromPalette("B8");
    public static final Color MAGENTA = Color.fromPalette("M8");

    public static final Color ORANGE = Color.fromPalette("O8");
    public static final Color CHARTREUSE = Color.fromPalette("T8");
    public static final Color SPRING_GREEN = Color.fromPalette("S8");
    public static final Color AZURE = Color.fromPalette("A8");
    public static final Color PURPLE = Color.fromPalette("P8");
    public static final Color ROSE = Color.fromPalette("E8");

    /**
     * Each background colour is its palette colour blended halfway toward PURE_GRAY with hslBlend.
     * PURE_GRAY must stay declared above these lines, because static fields initialise in textual
     * order and a qualified forward reference would read null.
     */
    public static final Color BG_WHITE = Color.hslBlend(Color.fromPalette("W"), Application.PURE_GRAY, 0.5);
    public static final Color BG_BLACK = Color.hslBlend(Color.fromPalette("K"), Application.PURE_GRAY, 0.5);

    public static final Color BG_GRAY = Color.hslBlend(Color.fromPalette("X2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_WARM_GRAY = Color.hslBlend(Color.fromPalette("H2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_COOL_GRAY = Color.hslBlend(Color.fromPalette("L2"), Application.PURE_GRAY, 0.5);

    public static final Color BG_RED = Color.hslBlend(Color.fromPalette("R2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_YELLOW = Color.hslBlend(Color.fromPalette("Y2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_GREEN = Color.hslBlend(Color.fromPalette("G2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_CYAN = Color.hslBlend(Color.fromPalette("C2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_BLUE = Color.hslBlend(Color.fromPalette("B2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_MAGENTA = Color.hslBlend(Color.fromPalette("M2"), Application.PURE_GRAY, 0.5);

    public static final Color BG_ORANGE = Color.hslBlend(Color.fromPalette("O2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_CHARTREUSE = Color.hslBlend(Color.fromPalette("T2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_SPRING_GREEN = Color.hslBlend(Color.fromPalette("S2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_AZURE = Color.hslBlend(Color.fromPalette("A2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_PURPLE = Color.hslBlend(Color.fromPalette("P2"), Application.PURE_GRAY, 0.5);
    public static final Color BG_ROSE = Color.hslBlend(Color.fromPalette("E2"), Application.PURE_GRAY, 0.5);

    /**
     * These names alias the background colours, so MAROON and BG_RED are the same object and
     * compare equal with ==.
     */
    public static final Color MAROON = Application.BG_RED;
    public static final Color OLIVE = Application.BG_YELLOW;
    public static final Color ARMY = Application.BG_GREEN;
    public static final Color TEAL = Application.BG_CYAN;
    public static final Color NAVY = Application.BG_BLUE;
    public static final Color ROYAL = Application.BG_MAGENTA;

    public static final Color NEUTRAL_GRAY = Application.BG_GRAY;
    public static final Color WARM_GRAY = Application.BG_WARM_GRAY;
    public static final Color COOL_GRAY = Application.BG_COOL_GRAY;

    public static final Color SILVER = Application.BG_WHITE;
    public static final Color CARBON = Application.BG_BLACK;

    /**
     * Shared by all instances and threads and null until launch assigns it, so calling the helpers
     * earlier throws NullPointerException.
     */
    private static Random random;

    /**
     * nextDouble lies in [0, 1), so a probability of 0 or less never gives true and 1 or more
     * always does; 0.25 gives true about a quarter of the time.
     */
    public boolean randomBool(double probability) {
        if (Application.random.nextDouble() < probability) {
            return true;
        }
        return false;
    }

    /**
     * The range is half-open: randomInt(3, 7) calls nextInt(4) and adds 3, giving 3 to 6 but never
     * 7.
     */
    public int randomInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException();
        }
        return Application.random.nextInt(bound - origin) + origin;
    }

    /**
     * Scales nextDouble into [origin, bound), so bound itself is never returned.
     */
    public double randomDouble(double origin, double bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException();
        }
        return Application.random.nextDouble() * (bound - origin) + origin;
    }

    /**
     * Picks a multiple of step above origin. With origin 0, bound 1 and step 0.3, count is
     * ceil(3.33) = 4, so the result is 0, 0.3, 0.6 or 0.9, clamped to bound. A count of 0 or less,
     * as when origin equals bound, makes randomInt throw IllegalArgumentException.
     */
    public double randomDouble(double origin, double bound, double step) {
        int count = (int) Math.ceil((bound - origin) / step);
        double value = this.randomInt(0, count);
        value = origin + value * step;
        if (value > bound) {
            value = bound;
        }
        return value;
    }

    /**
     * An empty argument list makes nextInt(0) throw IllegalArgumentException.
     */
    public <T> T randomElement(T... elements) {
        int index = Application.random.nextInt(elements.length);
        return elements[index];
    }
}
