package com.cysanix.pai.saitu.app;

/**
 * An activity property of an album (AlbumPage keeps them by name).
 */
public class ActivityProperty {
}
