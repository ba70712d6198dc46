// Stand-in for Google Play services: an API for GoogleApiClient.
package com.google.android.gms.common.api;

public class Api<O> {
}
