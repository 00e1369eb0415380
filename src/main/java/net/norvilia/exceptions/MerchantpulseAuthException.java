package net.norvilia.exceptions;

import org.springframework.security.core.AuthenticationException;

/**
 * Exception thrown if authentication to the Merchantpulse application fails.
 *
 */
public class MerchantpulseAuthException extends AuthenticationException {

    /**
     * Passes the message to Spring Security's AuthenticationException, so it is handled as an
     * authentication failure.
     */
    public MerchantpulseAuthException(String msg) {
        super(msg);
    }
}
