package os.simulation.gui.swing.internal;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;

import os.simulation.Action;

/**
 * Swing action that calls a public, parameterless, void method marked with Action on a target
 * object. An optional boolean "can" method of the same object decides whether the action is
 * enabled.
 */
public class AnnotationAction extends AbstractAction {
    private final String name;
    private final Object target;
    private final Method method;
    private final Method enabled;

    /**
     * Access checks are turned off, so reflective calls succeed even when the declaring class is
     * not public.
     */
    private AnnotationAction(Object target, Method method, Method enabled, String name) {
        // setting method as accessible
        method.setAccessible(true);

        // setting enabled as accessible
        if (enabled != null) enabled.setAccessible(true);

        // setting the name of the action
        if (name == null || "".equals(name)) {
            // A null or empty annotation value falls back to the method name, e.g. "step".
            name = method.getName();
        }

        // set all the properties of the action
        this.name = name;
        this.target = target;
        this.method = method;
        this.enabled = enabled;

        // register all properties to abstract action
        putValue(AbstractAction.NAME, name);
    }

    /**
     * Without a can method the enabled state is left as it is. Reflection failures, including an
     * exception thrown inside the can method, disable the action.
     */
    public void update() {
        // if no enabled method is set, return
        if (enabled == null) return;

        try {
            // invoke the enabled method
            Boolean isEnabled = (Boolean) enabled.invoke(target);

            // set this action enabled based on its result
            setEnabled(isEnabled);
        } catch (IllegalAccessException ex) {
            setEnabled(false);
        } catch (IllegalArgumentException ex) {
            setEnabled(false);
        } catch (InvocationTargetException ex) {
            setEnabled(false);
        }
    }

    /**
     * Any failure while invoking the method disables the action. A later update() can enable it
     * again only if a can method exists.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // invoke the action method
            method.invoke(target);
        } catch (IllegalAccessException ex) {
            setEnabled(false);
        } catch (IllegalArgumentException ex) {
            setEnabled(false);
        } catch (InvocationTargetException ex) {
            setEnabled(false);
        }
    }

    /**
     * Makes one action per public, parameterless, void method carrying Action, including inherited
     * public methods. A null object gives an empty list. The result is sorted by display name
     * because getMethods returns methods in no particular order.
     */
    public static List<AnnotationAction> createActions(Object object) {
        List<AnnotationAction> actions = new ArrayList<AnnotationAction>();
        if (object == null) return actions;
        
        // get the class of the object
        Class<? extends Object> objectClass = object.getClass();

        // for each method of the class
        Method[] methods = objectClass.getMethods();
        for (Method method : methods) {
            // ignore if the method has any parameters
            if (method.getParameterTypes().length != 0) continue;

            // ignore if the method returns anything
            if (method.getReturnType() != void.class) continue;

            // get the action annotation if any
            Action annotation = method.getAnnotation(Action.class);
            if (annotation == null) continue;

            // get the name of the method
            String name = method.getName();

            // prepend can and capitalize the first letter of the method name
            name = "can" + name.substring(0, 1).toUpperCase() + name.substring(1);

            // try 'can' variant of the method
            Method enabled = null;
            try {
                // get the corresponding enable method
                enabled = objectClass.getMethod(name);

                //  if returning non-boolean, ignore it
                if (enabled != null && enabled.getReturnType() != boolean.class) enabled = null;
            }
            catch (NoSuchMethodException ex) {
                // ignore if can't find the can variant of the method
            }

            // create the annotation action instance
            AnnotationAction action = new AnnotationAction(object, method, enabled, annotation.value());
            actions.add(action);
        }

        // sort them by the name of the action
        Collections.sort(actions, Comparator.comparing(a -> a.name));

        // return the list
        return actions;
    }
}
