package hb;

import java.util.HashSet;
import java.util.Set;

/**
 * A label for disks. The image is an icon file name, or the name of a stored Image.
 */
public class Tag {
	private Integer id;
	private String name;
	private String description;
	private String image;
	private Set<DVD> dvds = new HashSet<DVD>();

	public Tag() {
	}

	public Tag(String name, String description, String image) {
		this.name = name;
		this.description = description;
		this.image = image;
	}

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Set<DVD> getDvds() {
		return dvds;
	}

}
