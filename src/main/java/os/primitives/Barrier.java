/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package os.primitives;

public class Barrier
{
}
