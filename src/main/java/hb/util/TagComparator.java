package hb.util;

import hb.Tag;

import java.util.Comparator;

/**
 * Orders tags by name, ignoring case; a null name on either side throws.
 */
public class TagComparator implements Comparator<Tag> {
	@Override
	public int compare(Tag first, Tag second) {
		return first.getName().compareToIgnoreCase(second.getName());
	}
}
