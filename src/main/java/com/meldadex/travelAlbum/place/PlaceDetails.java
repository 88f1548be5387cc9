/*
 * Holds a parsed details response: a status text and one Place result, with toString showing the
 * result when there is one.
 */
package com.meldadex.travelAlbum.place;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class PlaceDetails implements Serializable {

    @Key
    public String status;

    @Key
    public Place result;

    @Override
    public String toString() {
        return result!=null ? result.toString(): super.toString();
    }

}
