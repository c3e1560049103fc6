package hb;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A catalogued disk with its tags and its scanned catalogues.
 */
public class DVD {
	private Integer id;
	private String name;
	private String description;
	private Set<Tag> tags = new HashSet<Tag>();
	// Keeps the scan order, parents before their children, for the inserts.
	private Set<Catalogue> catalogues = new LinkedHashSet<Catalogue>();

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Set<Tag> getTags() {
		return tags;
	}

	public void setTags(Set<Tag> tags) {
		this.tags = tags;
	}

	public Set<Catalogue> getCatalogues() {
		return catalogues;
	}

	public void addToTag(Tag tag) {
		tags.add(tag);
		tag.getDvds().add(this);
	}
}
