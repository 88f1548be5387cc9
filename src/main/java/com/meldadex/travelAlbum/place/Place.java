package com.meldadex.travelAlbum.place;

import java.io.Serializable;

// One place of a Places API reply, held by PlaceDetails and PlacesList.
public class Place implements Serializable {
}
