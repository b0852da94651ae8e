// Stand-in for Login with Amazon (Listener) in this project.
package com.amazon.identity.auth.device.api;

public interface Listener<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
