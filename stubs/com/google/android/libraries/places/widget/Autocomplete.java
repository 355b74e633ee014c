// Stand-in for the Google Places SDK's Autocomplete: builds the search intent and reads the chosen place from a result intent.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";

    public static Place getPlaceFromIntent(Intent data) {
        return new Place(data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    /** The result intent that the search screen would return for a chosen place. */
    public static Intent createResultIntent(String name, String address, double latitude, double longitude) {
        return new Intent().putExtra("name", name).putExtra("address", address)
                .putExtra("latitude", latitude).putExtra("longitude", longitude);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /**
         * The context is ignored and the intent carries only an action, whereas the SDK's builder
         * makes an intent for its own autocomplete screen.
         */
        public Intent build(Context context) {
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            return new Intent(ACTION).putExtra("mode", mode.name()).putStringArrayListExtra("fields", fieldNames);
        }
    }
}
