// Stand-in for the Facebook SDK (LoginBehavior) in this project.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
