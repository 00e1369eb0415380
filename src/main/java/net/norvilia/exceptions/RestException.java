/*
 * Unchecked exception with an optional message; the no-arg form has none.
 */
package net.norvilia.exceptions;

public class RestException extends RuntimeException {

    public RestException() {

    }

    public RestException(String message) {
        super(message);
    }

}
