/*
 * Unchecked exception raised by the jobs and the REST error handler; the two-argument constructor
 * keeps the underlying cause.
 */
package net.norvilia.exceptions;

public class MerchantpulseException extends RuntimeException {

    public MerchantpulseException(String message) {
        super(message);
    }

    public MerchantpulseException(){}

    public MerchantpulseException(String message, Throwable thrwbl) {
        super(message, thrwbl);
    }
}
