package com.dranevan.assetandroid.bean;

/**
 * One region of the district picker. Only used as the element type of the province screen's list.
 */
public class ASRegion {
}
