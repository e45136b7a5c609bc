/*
 * Holds shared constants for the network package; EMPTY is null.
 */
package com.dranevan.assetandroid.network;

public class ApiConstants {


    public static final String EMPTY = null;


}
