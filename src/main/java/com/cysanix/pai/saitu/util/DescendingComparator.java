/*
 * Orders PinData objects by sortValue, largest first, mirroring the ascending comparator. Explicit
 * branches instead of subtraction keep the sign correct even for sort values at opposite int
 * extremes.
 */
package com.cysanix.pai.saitu.util;

import com.cysanix.pai.saitu.data.PinData;

import java.util.Comparator;

public class DescendingComparator implements Comparator {

	public int compareDescending(PinData pin1, PinData pin2) {
		int sortValue1 = pin1.sortValue;
		int sortValue2 = pin2.sortValue;
		int sortCompare;
		if (sortValue1 < sortValue2) {
			sortCompare = +1;
		} else if (sortValue1 > sortValue2) {
			sortCompare = -1;
		} else {
			sortCompare = 0;
		}
		return sortCompare;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareDescending((PinData)o1, (PinData)o2);
	}

}
