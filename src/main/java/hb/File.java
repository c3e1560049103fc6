/*
 * File entity; addToCatalogue records the folder and adds the file to that folder's set, so both
 * sides agree without a second call.
 */
package hb;

/**
 * A scanned file with its size in bytes.
 */
public class File {
	private Integer id;
	private String name;
	private long size;
	private Catalogue catalogue;

	protected File() {
	}

	public File(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public void addToCatalogue(Catalogue catalogue) {
		this.catalogue = catalogue;
		catalogue.getFiles().add(this);
	}
}
