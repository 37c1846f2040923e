/*
 * Unchecked exception for failures during launch and setup. Its constructors either take a message
 * as is or format it with String.format, optionally keeping a cause.
 */
package os.simulation;

@SuppressWarnings("serial")
public class ApplicationException extends RuntimeException {

    public ApplicationException(
            String message
    ) {
        super(message);
    }

    /**
     * A call with a message and a Throwable picks the cause constructor, not this one, because
     * fixed-arity overloads are chosen before varargs.
     */
    public ApplicationException(
            String format,
            Object... arguments
    ) {
        this(String.format(format, arguments));
    }

    public ApplicationException(
            String message,
            Throwable cause
    ) {
        super(message, cause);
    }

    public ApplicationException(
            String format,
            Throwable cause,
            Object... arguments
    ) {
        this(String.format(format, arguments), cause);
    }
}
