package pridalio.ui;

import hb.Tag;
import hb.util.MyQuery;
import hb.util.TagComparator;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import pridalio.Config;

/**
 * A grid of check buttons, one per tag, each keeping its tag as its data.
 */
public class TagIconSet extends Composite {

	public TagIconSet(Composite parent, int style, int columns) {
		super(parent, style);
		setLayout(new GridLayout(columns, true));
	}

	/**
	 * Adds every tag of the database, ordered by name.
	 */
	public void addDefaults() {
		List<Tag> tags = MyQuery.createQuery("from Tag").list();
		Collections.sort(tags, new TagComparator());
		for (Tag tag : tags) {
			Button button = new Button(this, SWT.CHECK);
			button.setImage(Config.getTagImage(getDisplay(), tag.getImage()));
			button.setText(tag.getName());
			button.setData(tag);
		}
	}

	public Set<Tag> getSelected() {
		Set<Tag> tags = new HashSet<Tag>();
		for (Control control : getChildren())
			if (((Button) control).getSelection())
				tags.add((Tag) control.getData());
		return tags;
	}

	/**
	 * Checks the given tags. They come from other sessions, so they are matched by id.
	 */
	public void setSelected(Set<Tag> tags) {
		for (Control control : getChildren())
			for (Tag tag : tags)
				if (tag.getId().equals(((Tag) control.getData()).getId()))
					((Button) control).setSelection(true);
	}

}
