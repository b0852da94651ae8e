// Stand-in for Google Play services (common api: Api) in this project: names an API a GoogleApiClient
// connects; O is the type of the options it is added with.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
