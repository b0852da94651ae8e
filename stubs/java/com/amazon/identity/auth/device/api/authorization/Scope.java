// Stand-in for Login with Amazon (Scope) in this project: names an access scope.
package com.amazon.identity.auth.device.api.authorization;

public class Scope {
    final String name;

    Scope(String name) {
        this.name = name;
    }
}
