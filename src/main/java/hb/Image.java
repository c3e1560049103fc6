package hb;

import java.sql.Blob;

/**
 * A tag icon loaded from a file and stored as PNG under a generated name.
 */
public class Image {
	private Integer id;
	private String name;
	private Blob image;

	protected Image() {
	}

	public Image(String name, Blob image) {
		this.name = name;
		this.image = image;
	}

	public Blob getImage() {
		return image;
	}
}
