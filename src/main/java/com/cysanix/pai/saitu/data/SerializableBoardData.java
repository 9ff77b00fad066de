/*
 * Serializable pair of board id and name, both starting as empty strings.
 */
package com.cysanix.pai.saitu.data;

import java.io.Serializable;

public class SerializableBoardData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mBoardId = "";
	public String mBoardName = "";
}
