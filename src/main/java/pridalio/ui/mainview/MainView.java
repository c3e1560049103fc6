/*
 * Disk tab of the main window: a table of disks sorted by DVDComparator, with the add, remove and
 * edit buttons inherited from View. Selecting a row enables the buttons and writes the disk's
 * description to the shared description pane. Double-clicking loads the disk's folder tree in a
 * short session and opens it as a closable DiskTree tab. After each wizard the tag view is
 * refreshed and asked to update this table, so the tag counts and the disk list follow the
 * database.
 */
package pridalio.ui.mainview;

import hb.Catalogue;
import hb.DVD;
import hb.util.DVDComparator;
import hb.util.HibernateUtil;
import hb.util.MyQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import pridalio.JFaceDragon;
import pridalio.i18n.I18n;
import pridalio.ui.common.DescriptionBuilder;
import pridalio.ui.common.View;
import pridalio.ui.wizards.AddEditDiskWizard;
import pridalio.ui.wizards.MyWizardDialog;
import pridalio.ui.wizards.RemoveDiskWizard;

/**
 * Disk tab with add, remove and edit buttons over the list of disks. A double-click opens a
 * closable tab with the disk's folders and files.
 */
public class MainView extends View {
	private TableViewer table;

	public MainView(Composite parent, int style) {
		super(parent, style);

		add.addSelectionListener(new AddListener());
		add.setToolTipText(I18n.__("Add new disk."));

		remove.addSelectionListener(new RemoveListener());
		remove.setToolTipText(I18n.__("Remove a disk."));

		edit.addSelectionListener(new EditListener());
		edit.setToolTipText(I18n.__("Edit a disk."));

		// The table lives in the tab folder that View provides, next to any DiskTree tabs.
		table = new TableViewer(folder, SWT.FULL_SELECTION | SWT.BORDER);
		table.setContentProvider(new ArrayContentProvider());
		table.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DVD) element).getName();
			}
		});
		table.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Null when the selection is cleared, for example after new input, which also
				// disables the buttons.
				DVD dvd = getSelected();
				buttonsSetEnabled(dvd != null);
				if (dvd != null)
					new DescriptionBuilder(dvd).applyTo(JFaceDragon.appWindow.getDescText());
			}
		});
		table.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double-click always follows a row selection, so dvd is expected to be non-null
				// here.
				DVD dvd = getSelected();
				DiskTree tree = new DiskTree(folder, dvd, loadRoots(dvd));
				createItem(dvd.getName(), tree, true);
				tree.select();
			}
		});

		createItem(I18n.__("Disks"), table.getControl());
		// Loads every disk while the view is constructed, so the session factory must already
		// exist.
		setInputData(null);
	}

	/**
	 * Shows the given disks, or every disk for null.
	 */
	public void setInputData(List<DVD> dvds) {
		if (dvds == null)
			dvds = MyQuery.createQuery("from DVD").list();
		// Sorts the given list in place, so the caller's list is reordered too.
		Collections.sort(dvds, new DVDComparator());
		table.setInput(dvds);
		// New input drops the selection, so the buttons would otherwise stay enabled with nothing
		// selected.
		buttonsSetEnabled(false);
	}

	private DVD getSelected() {
		return (DVD) ((IStructuredSelection) table.getSelection()).getFirstElement();
	}

	/**
	 * Loads the disk's folders with their files, and returns those that have no parent.
	 */
	private Catalogue[] loadRoots(DVD dvd) {
		// Reattaches the detached disk to a new session so that its lazy folder set can be read.
		Session session = HibernateUtil.getSessionFactory().openSession();
		session.update(dvd);
		List<Catalogue> roots = new ArrayList<Catalogue>();
		for (Catalogue catalogue : dvd.getCatalogues()) {
			// Each folder's subfolders and files are forced to load now, because DiskTree reads
			// them after this session is closed.
			Hibernate.initialize(catalogue.getCatalogues());
			Hibernate.initialize(catalogue.getFiles());
			// Roots are the folders with no parent; for a scanned disk that is the "/" folder.
			if (catalogue.getCatalogue() == null)
				roots.add(catalogue);
		}
		session.close();
		return roots.toArray(new Catalogue[0]);
	}

	/**
	 * Reloads the tag rows, whose sizes count disks, and the disks that the checked tags show.
	 */
	private void reload() {
		JFaceDragon.appWindow.getTagView().refresh();
		JFaceDragon.appWindow.getTagView().updateMainTable();
	}

	private class AddListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The wizard scans and stores the disk itself.
			new MyWizardDialog(null, new AddEditDiskWizard(null)).open();
			// Runs whether the wizard finished or was cancelled.
			reload();
		}
	}

	private class RemoveListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The remove button is only enabled while a row is selected, so the wizard always gets
			// a disk.
			new MyWizardDialog(null, new RemoveDiskWizard(getSelected())).open();
			reload();
		}
	}

	private class EditListener extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			AddEditDiskWizard wizard = new AddEditDiskWizard(getSelected());
			// The wizard only edits the DVD in memory; it is stored here, in its own session, only
			// when not cancelled.
			if (new MyWizardDialog(null, wizard).open() != WizardDialog.CANCEL) {
				HibernateUtil.updateAndCommit(wizard.getDVD());
				reload();
			}
		}
	}
}
