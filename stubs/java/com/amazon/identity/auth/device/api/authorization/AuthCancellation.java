// Stand-in for Login with Amazon (AuthCancellation) in this project.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
