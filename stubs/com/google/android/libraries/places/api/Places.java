// Stand-in for the Google Places SDK's entry point: there is no Places service here, so nothing is set up.
package com.google.android.libraries.places.api;

import android.content.Context;

public class Places {
    public static void initialize(Context context, String apiKey) {
    }

    /**
     * Returns nothing here; the SDK's createClient returns a PlacesClient.
     */
    public static void createClient(Context context) {
    }
}
