/*
 * Pairs a name with a tag, both starting as empty strings.
 */
package com.cysanix.pai.saitu.data;

public class NameTagPair {
    public String name = "";
    public String tag = "";

}
