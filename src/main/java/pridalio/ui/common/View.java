/*
 * Abstract tabbed panel: a CTabFolder fills the composite, with a toolbar of add, remove and edit
 * buttons in its top-right corner. Switching tabs calls select() on the tab's control when it
 * implements Selection. createItem adds and selects a new tab and clears the application's
 * description text. Remove and edit start disabled until a subclass enables them.
 */
package pridalio.ui.common;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import pridalio.Config;
import pridalio.JFaceDragon;
import pridalio.ui.CoolText;

public abstract class View extends Composite {

	protected CTabFolder folder;

	protected ToolBar toolBar;

	protected ToolItem add;
	protected ToolItem remove;
	protected ToolItem edit;

	public View(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().applyTo(this);

		folder = new CTabFolder(this, SWT.BORDER);

		toolBar = new ToolBar(folder, SWT.FLAT | SWT.HORIZONTAL);

		// createButtons runs inside the constructor, before subclass fields are set; an override
		// must still create remove and edit, because buttonsSetEnabled uses them at the end of
		// this constructor.
		createButtons(toolBar);

		folder.setTopRight(toolBar);
		folder.setSimple(false);

		folder.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Control c = folder.getSelection().getControl();

				if (c instanceof Selection) {
					Selection s = (Selection) c;
					s.select();
				}
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(folder);

		buttonsSetEnabled(false);
	}

	public CTabItem createItem(String text, Control control) {
		return createItem(text, control, false);
	}

	/**
	 * Each new tab becomes the selected one, and the shared description text is emptied because it
	 * described the previous selection.
	 */
	public CTabItem createItem(String text, Control control, boolean showClose) {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(text);
		item.setControl(control);

		item.setShowClose(showClose);

		folder.setSelection(item);

		// AppWindow.createContents creates the description text after both views, so it can still
		// be null while those views are being built.
		CoolText coolText = JFaceDragon.appWindow.getDescText();
		if (coolText != null) {
			coolText.setText("");
		}

		return item;
	}

	public void buttonsSetEnabled(boolean enabled) {
		remove.setEnabled(enabled);
		edit.setEnabled(enabled);
	}

	protected void createButtons(ToolBar toolBar) {
		add = new ToolItem(toolBar, SWT.PUSH);
		add.setImage(Config.getImage(getDisplay(), "small-list-add.png"));

		remove = new ToolItem(toolBar, SWT.PUSH);
		remove.setImage(Config.getImage(getDisplay(), "small-list-remove.png"));

		edit = new ToolItem(toolBar, SWT.PUSH);
		edit.setImage(Config.getImage(getDisplay(), "small-edit.png"));

		// Tab height is set to the toolbar's preferred height so the tab row and the corner
		// toolbar line up.
		folder.setTabHeight(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
	}

}
