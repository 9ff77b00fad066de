/*
 * Pairs a text with a description, both starting as empty strings.
 */
package com.cysanix.pai.saitu.data;

public class NameDescPair {
    public String text = "";
    public String desc = "";

}
