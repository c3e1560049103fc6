/*
 * Orders Catalogue objects by path, ignoring letter case.
 */
package hb.util;

import hb.Catalogue;

import java.util.Comparator;

public class CatalogueComparator implements Comparator<Catalogue> {
	@Override
	public int compare(Catalogue first, Catalogue second) {
		return first.getPath().compareToIgnoreCase(second.getPath());
	}
}
