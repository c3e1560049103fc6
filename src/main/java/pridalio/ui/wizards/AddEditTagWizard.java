/*
 * Edits a Tag's name, description and icon on two pages, and performFinish writes them into the
 * Tag object that getTag returns. The icon is either the name of a built-in icon from the IconSet,
 * or a PNG from disk resized to 48 by 48. A PNG is saved as an hb.Image row and referenced by its
 * generated name. canFinish is shared with the first page, whose setErrorMessage override sets it
 * on each validation and refreshes the dialog buttons.
 */
package pridalio.ui.wizards;

import hb.Image;
import hb.Tag;
import hb.util.HibernateUtil;

import java.io.ByteArrayOutputStream;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.hibernate.lob.BlobImpl;

import pridalio.Config;
import pridalio.Tools;
import pridalio.i18n.I18n;
import pridalio.ui.IconSet;

public class AddEditTagWizard extends MyWizard {
	private volatile boolean canFinish = true;
	private FirstPage firstPage;
	private SecondPage secondPage;
	private Tag tag;
	
	/**
	 * A null argument creates a new Tag; otherwise the given tag is edited in place.
	 */
	public AddEditTagWizard(Tag tag) {
		if (tag == null) {
			firstPage = new FirstPage(I18n.__("Add new TAG."));
			secondPage = new SecondPage(I18n.__("Add new TAG."));
			this.tag = new Tag();
		} else {
			firstPage = new FirstPage(I18n.__("Edit a TAG."));
			secondPage = new SecondPage(I18n.__("Edit a TAG."));
			this.tag = tag;
		}
	}
	
	public void addPages() {
		addPage(firstPage);
		addPage(secondPage);
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean performFinish() {
		tag.setName(firstPage.name.getText());
		tag.setDescription(firstPage.desc.getText());
		// Any Image row under the tag's current image name is deleted on every finish. A file icon
		// is then stored again under a newly generated name, while a built-in choice leaves no
		// row.
		Image image = Tools.getHbImage(tag.getImage());
		if(image != null){
			HibernateUtil.removeAndCommit(image);
		}
		// An enabled icon set means a built-in icon was picked. A disabled one means the icon
		// comes from a file, unless no file was chosen.
		if(secondPage.icons.getEnabled() || secondPage.iconFileImage == null){
			tag.setImage(secondPage.icons.getSelected());
		}else{
			// The row name is the image's hashCode in hex; for example, a hash of 255 gives "ff".
			String name = Integer.toHexString(secondPage.iconFileImage.hashCode());
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Tools.saveImage(secondPage.iconFileImage, out, true);
				image = new Image(name, new BlobImpl(out.toByteArray()));
				HibernateUtil.addAndCommit(image);
				tag.setImage(name);
			} catch (Exception e) {
				// Any failure while encoding or storing the image is rethrown unchecked, so
				// performFinish ends with that exception instead of returning.
				throw new RuntimeException(e);
			}
		}
		return true;
	}
	
	public Tag getTag() {
		return tag;
	}

	private class FirstPage extends WizardPage {
		protected Text name;
		protected Text desc;

		protected FirstPage(String pageName) {
			super(pageName);
			setTitle(pageName);
		}

		private class KeyUpListener implements Listener {
			@Override
			public void handleEvent(Event event) {
				// Same rule as for disks: a name already in the database is an error unless it
				// equals the tag's own current name, and an empty name overrides both.
				Tag t = Tools.getHbTag(name.getText());
				if (t != null) {
					if (tag.getName() == null) {
						setErrorMessage(I18n.__("Given TAG already exist in database."));
					} else {
						if (tag.getName().equals(name.getText())) {
							setErrorMessage(null);
						} else {
							setErrorMessage(I18n.__("Given TAG already exit in database."));
						}
					}

				} else {
					setErrorMessage(null);
				}
				if (name.getText().length() == 0) {
					setErrorMessage(I18n.__("You have to give a name."));
				}
			}
		}
		
		private void setTag(Tag tag) {
			if (tag.getName() != null) {
				name.setText(tag.getName());
			}
			if (tag.getDescription() != null) {
				desc.setText(tag.getDescription());
			}
		}

		/**
		 * A null message marks the page valid. canFinish follows it, and the buttons are refreshed
		 * so Finish reflects it at once.
		 */
		@Override
		public void setErrorMessage(String newMessage) {
			if (newMessage == null) {
				canFinish = true;
			} else {
				canFinish = false;
			}
			super.setErrorMessage(newMessage);
			getWizard().getContainer().updateButtons();
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));

			new Label(composite, SWT.NONE).setText(I18n.__("Name:"));
			name = new Text(composite, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			name.addListener(SWT.KeyUp, new KeyUpListener());

			new Label(composite, SWT.NONE).setText(I18n.__("Description:"));
			desc = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER
					| SWT.V_SCROLL);
			desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setControl(composite);
			setTag(tag);
			// A new tag starts invalid. super.setErrorMessage sets the text without the override's
			// refresh, so canFinish is cleared directly.
			if(tag.getName() == null){
				super.setErrorMessage(I18n.__("You have to give a name."));
				canFinish = false;
			}

		}
	}

	private class SecondPage extends WizardPage {
		protected IconSet icons;
		protected Button check;
		protected Button fileButton;
		protected org.eclipse.swt.graphics.Image iconFileImage;
		
		protected SecondPage(String pageName) {
			super(pageName);
			setTitle(pageName);
		}
		
		private class CheckListener implements Listener{

			@Override
			public void handleEvent(Event event) {
				// Ticked enables the file button and disables the icon set. performFinish reads
				// the icon set's enabled state to pick the source.
				boolean fromFile = ((Button)event.widget).getSelection();
				icons.setEnabled(!fromFile);
				fileButton.setEnabled(fromFile);
			}
			
		}
		
		private void setTag(Tag tag) {
			// With no image the defaults stay, and a name known to the icon set is selected there.
			// Any other name is loaded as a stored image and the page switches to file mode. Both
			// enabled states and the checkbox are set by hand, because a programmatic setSelection
			// sends no Selection event, so CheckListener does not run.
			String name = tag.getImage();
			if(name == null){
				return;
			}
			if(icons.setSelected(name)){
				return;
			}else{
				iconFileImage = Config.getTagImage(Display.getDefault(), name);
				fileButton.setImage(iconFileImage);
				fileButton.setEnabled(true);
				icons.setEnabled(false);
				check.setSelection(true);
			}
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText(I18n.__("Icons:"));
			icons = new IconSet(composite, SWT.NONE, true);
			icons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			check = new Button(composite, SWT.CHECK);
			check.setText(I18n.__("From file:"));
			check.addListener(SWT.Selection, new CheckListener());
			fileButton = new Button(composite, SWT.PUSH);
			fileButton.setText(I18n.__("Image from file ..."));
			fileButton.setEnabled(false);
			fileButton.setImage(Config.getImage(parent.getDisplay(), "none.png"));
			fileButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));
			fileButton.addListener(SWT.Selection, new OpenListener());
			setControl(composite);
			
			setTag(tag);
		}
		private class OpenListener implements Listener{
			@Override
			public void handleEvent(Event event) {
				FileDialog dialog = new FileDialog(fileButton
						.getShell(), SWT.OPEN);
				dialog.setFilterExtensions(new String[]{"*.png"});
				String f = dialog.open();
				// A cancelled dialog returns null and keeps the current image. A chosen file is
				// scaled to 48 by 48 before it is shown.
				if(f != null){
					org.eclipse.swt.graphics.Image previous = iconFileImage;
					iconFileImage = Tools.resizeImage(
							new org.eclipse.swt.graphics.Image(fileButton
									.getDisplay(), f), 48, 48);
					fileButton.setImage(iconFileImage);
					// An image opened here before is released; the tag's stored one stays in Config's cache.
					if(previous != null && (tag.getImage() == null || previous != Config.getTagImage(fileButton.getDisplay(), tag.getImage())))
						previous.dispose();
				}
			}
		}
	}
}
