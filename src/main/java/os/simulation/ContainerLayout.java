/*
 * Layouts a Container can have, each chosen by one Container factory.
 */
package os.simulation;

public enum ContainerLayout {

    ROW,

    COLUMN,

    BOX,

    CIRCLE
}
