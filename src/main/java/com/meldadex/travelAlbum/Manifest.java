package com.meldadex.travelAlbum;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name string declared in the app manifest, exposed as a constant.
         */
        public static final String MAPS_RECEIVE="com.meldadex.permission.MAPS_RECEIVE";
    }
}
