/*
 * Holds a parsed search response: a status text and a list of Place results, filled by field name
 * through @Key.
 */
package com.meldadex.travelAlbum.place;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {

    @Key
    public String status;

    @Key
    public List<Place> results;
}
