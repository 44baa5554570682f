// Plain stand-in for Google Play services' Api (the real one needs the Google Play services app on the device and cannot run here).
package com.google.android.gms.common.api;

/** Names an API a GoogleApiClient is built with. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
