/*
 * Unchecked exception with an optional message; the no-arg form leaves it null.
 */
package net.norvilia.exceptions;

public class InvalidCredential  extends RuntimeException {

    public InvalidCredential() {

    }

    public InvalidCredential(String message) {
        super(message);
    }

}
