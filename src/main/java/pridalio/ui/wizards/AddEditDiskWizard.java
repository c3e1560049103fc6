/*
 * Collects a disk's name, description and tags on two pages. For a new disk it then scans a chosen
 * directory into a tree of Catalogue and hb.File objects attached to the DVD, and passes the DVD
 * to Tools.addToDatabase. The progress page shows the scan, and the final page reports the
 * outcome. The canFinish and canCancel fields are shared with the inner pages, which change
 * canFinish as they validate, and the dialog reads both whenever updateButtons runs.
 */
package pridalio.ui.wizards;

import hb.Catalogue;
import hb.DVD;
import hb.Tag;
import hb.util.HibernateUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.hibernate.Session;

import pridalio.Config;
import pridalio.Tools;
import pridalio.i18n.I18n;
import pridalio.ui.CoolText;
import pridalio.ui.TagIconSet;

public class AddEditDiskWizard extends MyWizard {
	private boolean canFinish = true;
	private boolean canCancel = true;
	private FirstPage firstPage;
	private SecondPage secondPage;
	private ProgressWizardPage progressPage;
	private EmptyWizardPage finalPage = new EmptyWizardPage(
			I18n.__("Add new disk."));
	private DVD dvd;

	/**
	 * A null argument starts add mode with a fresh DVD and a progress page. Otherwise the given
	 * DVD is edited in place and progressPage stays null.
	 */
	public AddEditDiskWizard(DVD dvd) {
		if (dvd == null) {
			firstPage = new FirstPage(I18n.__("Add new disk."));
			secondPage = new SecondPage(I18n.__("Add new disk"));
			progressPage = new ProgressWizardPage(I18n
					.__("Adding a disk to database."));
			this.dvd = new DVD();
		} else {
			firstPage = new FirstPage(I18n.__("Edit an entry."));
			secondPage = new SecondPage(I18n.__("Edit an entry."));
			progressPage = null;
			this.dvd = dvd;
		}
	}

	@Override
	public void addPages() {
		addPage(firstPage);
		addPage(secondPage);
		if (progressPage != null) {
			addPage(progressPage);
		}
		addPage(finalPage);
	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean canCancel() {
		return canCancel;
	}
	
	public DVD getDVD(){
		return dvd;
	}

	@Override
	public boolean performCancel() {
		// While the progress page is shown, the first Cancel only raises its cancel flag and keeps
		// the dialog open, so createDisk can stop at its next check. Once the flag is set, Cancel
		// closes the dialog.
		if (progressPage != null
				&& getContainer().getCurrentPage() == progressPage) {
			if (!progressPage.isCanceled()) {
				progressPage.setCancel();
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public boolean performFinish() {
		// The final page appears only after a scan, whose performFinish returned false to keep the
		// dialog open, so the second Finish press lands here and closes it.
		if (getContainer().getCurrentPage() == finalPage) {
			return true;
		}
		dvd.setName(firstPage.name.getText());
		dvd.setDescription(firstPage.desc.getText());
		Set<Tag> tags = secondPage.tagSet.getSelected();
		// The DVD's tag set is replaced, not merged, so tags unchecked on the second page are
		// dropped. Each selected tag is passed to session.update on an open Hibernate session
		// before it is linked to the disk.
		dvd.setTags(new HashSet<Tag>());
		if (tags != null) {
			Session session = HibernateUtil.getSessionFactory().openSession();
			for (Tag tag : tags) {
				session.update(tag);
				dvd.addToTag(tag);
			}
			session.close();
		}

		// A DVD without an id is new: it is scanned and stored here, and false keeps the wizard
		// open on the final page. An existing DVD returns true with only its fields updated.
		if (dvd.getId() == null) {
			showProgressPage();
			scan();
			if (progressPage.isCanceled()) {
				showFinalPage(I18n.__("The task has been canceled."));
			} else {
				Tools.addToDatabase(dvd, progressPage);
				if (progressPage.isCanceled()) {
					showFinalPage(I18n.__("The task has been canceled."));
				} else {
					showFinalPage(I18n.__("The disk has been added to database."));
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private void showProgressPage() {
		canFinish = false;
		getContainer().updateButtons();
		getContainer().showPage(progressPage);
		progressPage.update();
	}

	private void showFinalPage(String message) {
		// On the final page Cancel is turned off, and Finish closes the dialog through the early
		// return in performFinish.
		canFinish = true;
		canCancel = false;
		getContainer().updateButtons();
		getContainer().showPage(finalPage);
		finalPage.setMessage(message);
	}

	private void scan() {
		boolean isMount = false;
		boolean mount;
		// On systems other than Linux the checkbox was disposed in createControl, and reading a
		// disposed widget throws, so mounting is then treated as off.
		if (!firstPage.mountButton.isDisposed()) {
			mount = firstPage.mountButton.getSelection();
		} else {
			mount = false;
		}
		File root = new File(firstPage.diskButton.getText());
		// Top-level entries go under one root Catalogue named "/", which is linked to the DVD like
		// every subdirectory catalogue.
		Catalogue catalogue = new Catalogue("/");
		catalogue.addToDVD(dvd);
		if (mount) {
			progressPage.setMessage(I18n.__("Mounting a disk."));
			isMount = mount();
		}
		progressPage.setMessage(I18n.__("Scanning."));
		createDisk(root.listFiles(), catalogue);
		// Unmount runs only when mount exited with status 0, so a failed mount is never followed
		// by umount.
		if (isMount) {
			progressPage.setMessage(I18n.__("Unmounting a disk."));
			umount();
		}
		progressPage.setTextLabel("");
		progressPage.setMessage(I18n.__("Scanning finished."));
	}

	/**
	 * Depth-first walk: files become hb.File entries with name and size in the current catalogue,
	 * and directories become child catalogues filled by recursion.
	 */
	private void createDisk(File[] files, Catalogue catalogue) {
		// listFiles() gives null for missing or unreadable directories
		if (files == null) {
			return;
		}
		int counter = 0;
		for (File file : files) {
			// Cancellation is checked before every entry. Returning ends only this level, but each
			// enclosing loop hits the same check at its next entry and returns too.
			if (progressPage.isCanceled()) {
				return;
			}
			// The counter is local to one directory, so the label and bar update on its 1st, 11th,
			// 21st entry and so on; a directory of 25 entries gives three updates.
			if ((counter % 10) == 0) {
				progressPage.setTextLabel(file.getName());
				progressPage.updateBar();
			}
			counter++;

			if (file.isFile()) {
				hb.File newFile = new hb.File(file.getName(), file.length());
				newFile.addToCatalogue(catalogue);
			} else if (file.isDirectory()) {
				Catalogue newCatalogue = new Catalogue(file.getName());
				newCatalogue.addToDVD(dvd);
				newCatalogue.addToCatalogue(catalogue);
				createDisk(file.listFiles(), newCatalogue);
			}
		}
	}

	/**
	 * Runs the system mount command on the chosen path and waits for it. It returns true only for
	 * exit status 0, and false for any other status or if starting or waiting throws.
	 */
	private boolean mount() {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec(new String[] { "mount",
					firstPage.diskButton.getText() });
			if (process.waitFor() == 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private boolean umount() {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec(new String[] { "umount",
					firstPage.diskButton.getText() });
			if (process.waitFor() == 0) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private class FirstPage extends WizardPage {
		private static final String DISK_BUTTON = "DiskWizard.diskButton";
		private static final String MOUNT_BUTTON = "DiskWizard.mountButton";
		protected Button diskButton;
		protected Button mountButton;
		protected Text name;
		protected CoolText desc;

		protected FirstPage(String pageName) {
			super(pageName);
			setTitle(pageName);
		}

		private class DiskListener implements Listener {

			@Override
			public void handleEvent(Event event) {
				// Browsing starts at /mnt. A chosen directory is shown on the button and saved in
				// the config as the next default, and a cancelled dialog (null) changes nothing.
				DirectoryDialog dialog = new DirectoryDialog(diskButton
						.getShell(), SWT.NONE);
				dialog.setFilterPath("/mnt");
				String f = dialog.open();
				if (f != null) {
					diskButton.setText(f);
					Config.xmlConfig.setProperty(DISK_BUTTON, f);
				}
			}
		}

		private class KeyUpListener implements Listener {

			@Override
			public void handleEvent(Event event) {
				// Example: when editing a disk named "A", typing "A" finds that same DVD but
				// matches the current name, so there is no error. Typing another existing name is
				// an error, and for a new disk (name null) any match is an error.
				DVD dvd = Tools.getHbDVD(name.getText());
				if (dvd != null) {
					if (AddEditDiskWizard.this.dvd.getName() == null) {
						setErrorMessage(I18n
								.__("Given disk name already exist in database."));
					} else {
						if (AddEditDiskWizard.this.dvd.getName().equals(name.getText())) {
							setErrorMessage(null);
						} else {
							setErrorMessage(I18n
									.__("Given disk name already exist in database."));
						}
					}

				} else {
					setErrorMessage(null);
				}
				// Checked last so that an empty name overrides whatever the duplicate check set.
				if (name.getText().length() == 0) {
					setErrorMessage(I18n.__("You have to give a name."));
				}
			}
		}

		@Override
		public void setErrorMessage(String newMessage) {
			if (newMessage == null) {
				AddEditDiskWizard.this.canFinish = true;
			} else {
				AddEditDiskWizard.this.canFinish = false;
			}
			super.setErrorMessage(newMessage);
			getWizard().getContainer().updateButtons();
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			new Label(composite, SWT.NONE).setText(I18n.__("Choose a disk:"));
			diskButton = new Button(composite, SWT.PUSH);
			if (System.getProperty("os.name").equals("Linux")) {
				diskButton.setText(Config.xmlConfig.getString(DISK_BUTTON,
						"/mnt/cdrom"));
			} else {
				diskButton.setText(Config.xmlConfig.getString(DISK_BUTTON,
						"d:\\"));
			}
			diskButton.addListener(SWT.Selection, new DiskListener());
			diskButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));
			new Label(composite, SWT.NONE);
			mountButton = new Button(composite, SWT.CHECK);
			mountButton
					.setText(I18n.__("Automatically mount/unmount a disk."));
			mountButton.setSelection(Config.xmlConfig.getBoolean(MOUNT_BUTTON,
					false));
			mountButton.addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					Config.xmlConfig.setProperty(MOUNT_BUTTON, mountButton
							.getSelection());
				}
			});
			// Mounting happens only during a new-disk scan, so the option is greyed out when
			// editing.
			if (AddEditDiskWizard.this.dvd.getId() != null) {
				mountButton.setEnabled(false);
			}
			// Outside Linux the checkbox is removed, and an empty label takes its cell to keep the
			// two-column grid aligned.
			if (!System.getProperty("os.name").equals("Linux")) {
				mountButton.dispose();
				new Label(composite, SWT.NONE);
			}

			new Label(composite, SWT.NONE).setText(I18n.__("Name:"));
			name = new Text(composite, SWT.SINGLE | SWT.BORDER);
			name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			name.addListener(SWT.KeyUp, new KeyUpListener());

			new Label(composite, SWT.NONE).setText(I18n.__("Description:"));
			desc = new CoolText(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER
					| SWT.V_SCROLL);
			desc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			setControl(composite);
			setDVD(AddEditDiskWizard.this.dvd);
			// A new disk starts invalid. super.setErrorMessage sets the text without the
			// override's button refresh, so canFinish is cleared directly.
			if (AddEditDiskWizard.this.dvd.getName() == null) {
				super.setErrorMessage(I18n.__("You have to give a name."));
				AddEditDiskWizard.this.canFinish = false;
			}

		}

		private void setDVD(DVD dvd) {
			if (dvd.getName() != null) {
				name.setText(dvd.getName());
			}
			if (dvd.getDescription() != null) {
				desc.setText(dvd.getDescription());
			}
		}
	}

	private class SecondPage extends WizardPage {
		protected TagIconSet tagSet;

		protected SecondPage(String pageName) {
			super(pageName);
			setTitle(pageName);
		}

		@Override
		public void createControl(Composite parent) {
			tagSet = new TagIconSet(parent, SWT.NONE, 4);
			tagSet.addDefaults();

			setControl(tagSet);
			setDVD(AddEditDiskWizard.this.dvd);
		}

		/**
		 * Next stays disabled here, so the progress page is reached only through Finish and
		 * performFinish.
		 */
		@Override
		public boolean canFlipToNextPage() {
			return false;
		}

		private void setDVD(DVD dvd) {
			tagSet.setSelected(dvd.getTags());
		}
	}

}
