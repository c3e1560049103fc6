/*
 * Folder entity whose two add methods each link both sides of a relation at once: the folder
 * records its owner, then adds itself to that owner's set. A tree built only through them
 * therefore stays consistent in memory before it is saved.
 */
package hb;

import java.util.HashSet;
import java.util.Set;

/**
 * A scanned folder of a disk. The root folder has the path "/" and no parent.
 */
public class Catalogue {
	private Integer id;
	private String path;
	private DVD dvd;
	private Catalogue catalogue;
	private Set<Catalogue> catalogues = new HashSet<Catalogue>();
	private Set<File> files = new HashSet<File>();

	protected Catalogue() {
	}

	public Catalogue(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public Catalogue getCatalogue() {
		return catalogue;
	}

	public Set<Catalogue> getCatalogues() {
		return catalogues;
	}

	public Set<File> getFiles() {
		return files;
	}

	public void addToDVD(DVD dvd) {
		this.dvd = dvd;
		dvd.getCatalogues().add(this);
	}

	/**
	 * Overwrites any earlier parent, but does not remove this folder from the old parent's set.
	 */
	public void addToCatalogue(Catalogue parent) {
		catalogue = parent;
		parent.getCatalogues().add(this);
	}
}
