/*
 * Orders DVD objects by name, ignoring letter case.
 */
package hb.util;

import hb.DVD;

import java.util.Comparator;

public class DVDComparator implements Comparator<DVD> {
	@Override
	public int compare(DVD first, DVD second) {
		return first.getName().compareToIgnoreCase(second.getName());
	}
}
