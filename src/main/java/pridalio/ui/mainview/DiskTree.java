/*
 * Tab content that shows one disk's folders and files in a two-column tree. The constructor passes
 * the already loaded root folders as the viewer input. The content provider lists each folder's
 * subfolders, sorted by CatalogueComparator, followed by its files in their set's order. The label
 * provider prints a folder's path, or a file's name and byte size. Nothing is fetched here, so
 * every folder's subfolder and file sets must be initialized before their session closes, as
 * MainView.loadRoots does.
 */
package pridalio.ui.mainview;

import hb.Catalogue;
import hb.DVD;
import hb.File;
import hb.util.CatalogueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

import pridalio.JFaceDragon;
import pridalio.i18n.I18n;
import pridalio.ui.common.DescriptionBuilder;
import pridalio.ui.common.Selection;

/**
 * A disk's folder tree, each folder with its subfolders, sorted, and then its files with their
 * sizes. The folders and files must already be loaded.
 */
public class DiskTree extends Composite implements Selection {
	/**
	 * Kept only so that select can describe the disk.
	 */
	private DVD dvd;

	public DiskTree(Composite parent, DVD dvd, Catalogue[] roots) {
		super(parent, SWT.NONE);
		this.dvd = dvd;
		setLayout(new FillLayout());

		TreeViewer tree = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		tree.getTree().setHeaderVisible(true);
		TreeColumn name = new TreeColumn(tree.getTree(), SWT.LEFT);
		name.setText(I18n.__("Name"));
		name.setWidth(300);
		TreeColumn size = new TreeColumn(tree.getTree(), SWT.RIGHT);
		size.setText(I18n.__("Size"));
		size.setWidth(100);

		tree.setContentProvider(new ContentProvider());
		tree.setLabelProvider(new TableLabelProvider());
		// The input is the roots array itself, which getElements returns by casting.
		tree.setInput(roots);
	}

	/**
	 * Shows the description headed by the disk's name.
	 */
	@Override
	public void select() {
		// The true flag heads the description with the disk's name, for example "Disc: Disk1",
		// which the plain table selection leaves out.
		new DescriptionBuilder(dvd, true).applyTo(JFaceDragon.appWindow.getDescText());
	}

	private static class ContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Files, and anything other than a folder, are leaves.
			if (!(parentElement instanceof Catalogue))
				return new Object[0];
			Catalogue catalogue = (Catalogue) parentElement;
			List<Catalogue> catalogues = new ArrayList<Catalogue>(catalogue.getCatalogues());
			Collections.sort(catalogues, new CatalogueComparator());
			// Folders come first, then files, so "/" shows sub before a.txt.
			List<Object> children = new ArrayList<Object>(catalogues);
			children.addAll(catalogue.getFiles());
			return children.toArray();
		}

		@Override
		public Object getParent(Object element) {
			// With no parent links, the viewer can only expand downward from the roots.
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Builds and sorts the whole child list just to test for emptiness.
			return getChildren(element).length > 0;
		}
	}

	private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Folders leave the size column empty; any other element is treated as a File.
			if (element instanceof Catalogue)
				return columnIndex == 0 ? ((Catalogue) element).getPath() : "";
			File file = (File) element;
			// The size is printed as a raw byte count, for example 10 for a ten-byte file.
			return columnIndex == 0 ? file.getName() : Long.toString(file.getSize());
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}
}
