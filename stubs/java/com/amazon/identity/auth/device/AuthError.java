// Stand-in for Login with Amazon (AuthError) in this project.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
