// Stand-in for Mojang's authlib com.mojang.authlib.exceptions.AuthenticationException: a failed call to an
// authentication service.
package com.mojang.authlib.exceptions;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
