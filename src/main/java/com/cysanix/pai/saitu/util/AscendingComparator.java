/*
 * Orders PinData objects by their int sortValue, smallest first. compare casts both arguments, so
 * any element that is not a PinData throws ClassCastException during a sort.
 */
package com.cysanix.pai.saitu.util;

import com.cysanix.pai.saitu.data.PinData;

import java.util.Comparator;

public class AscendingComparator implements Comparator {

	public int compareAscending(PinData pin1, PinData pin2) {
		int sortValue1 = pin1.sortValue;
		int sortValue2 = pin2.sortValue;
		int sortCompare;
		if (sortValue1 < sortValue2) {
			sortCompare = -1;
		} else if (sortValue1 > sortValue2) {
			sortCompare = 1;
		} else {
			sortCompare = 0;
		}
		return sortCompare;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareAscending((PinData)o1, (PinData)o2);
	}

}
