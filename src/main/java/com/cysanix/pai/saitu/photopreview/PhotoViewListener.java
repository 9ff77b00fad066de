/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.cysanix.pai.saitu.photopreview;

public interface PhotoViewListener {
}
