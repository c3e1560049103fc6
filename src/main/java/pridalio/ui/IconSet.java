package pridalio.ui;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import pridalio.Config;

/**
 * One toggle button per icon file in the tag-icons directory. Each button keeps its file name as
 * its data.
 */
public class IconSet extends Composite {

	/**
	 * With single true, selecting an icon deselects the others.
	 */
	public IconSet(Composite parent, int style, final boolean single) {
		super(parent, style);
		setLayout(new RowLayout());
		String[] names = new File(Config.TAG_ICONS_DIR).list();
		Arrays.sort(names);
		for (String name : names) {
			Button button = new Button(this, SWT.TOGGLE);
			button.setImage(Config.getTagImage(getDisplay(), name));
			button.setData(name);
			button.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					if (single && ((Button) event.widget).getSelection())
						setSelected((String) event.widget.getData());
				}
			});
		}
	}

	/**
	 * The selected icon's file name, null when none is selected.
	 */
	public String getSelected() {
		for (Control control : getChildren())
			if (((Button) control).getSelection())
				return (String) control.getData();
		return null;
	}

	/**
	 * Selects only the named icon; false when no icon has that name.
	 */
	public boolean setSelected(String name) {
		boolean found = false;
		for (Control control : getChildren()) {
			((Button) control).setSelection(control.getData().equals(name));
			found |= ((Button) control).getSelection();
		}
		return found;
	}

}
