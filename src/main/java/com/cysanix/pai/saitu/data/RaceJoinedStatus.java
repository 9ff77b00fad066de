/*
 * Defines the race joined flag: 0 for not joined and 1 for joined; this is the default source for
 * AlbumData.mIsJoined.
 */
package com.cysanix.pai.saitu.data;

public class RaceJoinedStatus {
   public static final int RACE_UNJOINED = 0;
   public static final int RACE_JOINED = 1;
}
