/*
 * Unchecked exception that always carries a caller-supplied message.
 */
package net.norvilia.exceptions;

public class InvalidJobTypeException extends RuntimeException {

    public InvalidJobTypeException(String message) {
        super(message);
    }
}
