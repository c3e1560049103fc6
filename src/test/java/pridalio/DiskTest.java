/*
 * UI test that drives the running application through one disk's life: adding, tag filtering, tag
 * rules, browsing, editing and removal. NAME_ASCENDING with the t1 to t6 prefixes makes each test
 * depend on the state that the previous one leaves. start builds an 18-byte temporary folder tree
 * and stores its path under the disk wizard's setting, so every add scans it. The helpers find
 * widgets by type in the disk and tag views and fire SWT events on the UI thread through Ui.run
 * and Ui.sync. Some static helpers are shared with MariaDbTest.
 */
package pridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pridalio.Ui.assertContains;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import hb.DVD;
import hb.Tag;
import hb.util.MyQuery;
import pridalio.ui.CoolText;
import pridalio.ui.common.View;

/**
 * One disk is added, filtered, shown, edited and removed in turn, so the methods run in the order
 * of their names.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiskTest {
	/**
	 * Shared with MariaDbTest, which sets it before using the add helpers.
	 */
	static File root;

	/**
	 * Three folders, nested, and a file in each: 18 bytes in all.
	 */
	static File tree() throws Exception {
		File root = Files.createTempDirectory("disk").toFile();
		new File(root, "sub/deeper").mkdirs();
		// The three files hold 3, 10 and 5 bytes, giving 18, across 3 folders: root, sub and
		// deeper.
		Files.writeString(new File(root, "a.txt").toPath(), "abc");
		Files.writeString(new File(root, "sub/b.bin").toPath(), "0123456789");
		Files.writeString(new File(root, "sub/deeper/c.dat").toPath(), "12345");
		return root;
	}

	@BeforeClass
	public static void start() throws Exception {
		root = tree();
		Ui.startMain(Ui.home());
		// Later adds expect this path to be the scanned one; t1 checks the 18 bytes it yields.
		Ui.run(() -> Config.xmlConfig.setProperty("DiskWizard.diskButton", root.getPath()));
	}

	@AfterClass
	public static void stop() throws Exception {
		Ui.stop();
	}

	static View disks() {
		return JFaceDragon.appWindow.getMainView();
	}

	static View tags() {
		return JFaceDragon.appWindow.getTagView();
	}

	/**
	 * Reads one column of the view's first table, one entry per row.
	 */
	static List<String> rows(View view, int column) {
		return Ui.sync(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : Ui.find(view, Table.class).get(0).getItems())
				rows.add(item.getText(column));
			return rows;
		});
	}

	static void selectRow(View view, String name, int type) {
		Ui.run(() -> {
			Table table = Ui.find(view, Table.class).get(0);
			// The tag table shows names in column 1, while the disk table shows them in column 0.
			int column = view == tags() ? 1 : 0;
			// A name that isn't listed gives index -1, nothing is selected, and indexing the
			// selection then throws.
			table.setSelection(rows(view, column).indexOf(name));
			Event event = new Event();
			event.item = table.getSelection()[0];
			// Setting the selection from code sends no SWT event, so the listener is notified by
			// hand with the row as the item.
			table.notifyListeners(type, event);
		});
	}

	private static void checkTag(String name, boolean checked) {
		Ui.run(() -> {
			Table table = Ui.find(tags(), Table.class).get(0);
			// setChecked also sends no event; Ui.select fires the table's listeners so that the
			// filter runs.
			table.getItem(rows(tags(), 1).indexOf(name)).setChecked(checked);
			Ui.select(table);
		});
	}

	private static String description() {
		return Ui.sync(() -> Ui.find(JFaceDragon.appWindow.getDescText(), StyledText.class).get(0).getText());
	}

	private static void checkTags(Shell wizard, String... names) {
		// Only check buttons that carry a Tag, the wizard's tag grid, are touched; each one ends
		// up checked exactly when its text is among the names.
		for (Button button : Ui.find(wizard, Button.class))
			if ((button.getStyle() & SWT.CHECK) != 0 && button.getData() instanceof Tag)
				button.setSelection(List.of(names).contains(button.getText()));
	}

	static long count(String query) {
		return Ui.sync(() -> (Long) MyQuery.createQuery(query).uniqueResult());
	}

	/**
	 * Fills the first page, types the description in bold, checks the tags and moves on to the
	 * tag page.
	 */
	static Shell fillAddWizard(String name, String... tags) {
		Ui.toolButton(disks(), 0);
		Shell wizard = Ui.waitWizard();
		Ui.run(() -> {
			// Finish stays disabled until a name has been typed.
			assertFalse(Ui.button(wizard, "Finish").isEnabled());
			Ui.type(Ui.find(wizard, Text.class).get(0), name);
			CoolText desc = Ui.find(wizard, CoolText.class).get(0);
			Button bold = Ui.find(desc, Button.class).get(0);
			bold.setSelection(true);
			Ui.select(bold);
			StyledText text = Ui.find(desc, StyledText.class).get(0);
			// Inserts one character at a time at the end, as typing would, so the bold toggle
			// applies; t1 checks the stored markup carries the bold style.
			for (char c : "Bold".toCharArray()) {
				text.setCaretOffset(text.getCharCount());
				text.insert(String.valueOf(c));
			}
			Ui.press(wizard, "Next >");
			checkTags(wizard, tags);
		});
		return wizard;
	}

	static void removeDisk(String name) {
		selectRow(disks(), name, SWT.Selection);
		Ui.toolButton(disks(), 1);
		Ui.finish(Ui.waitWizard(), 2);
	}

	@Test
	public void t1_addingScansTheTreeAndCancellingTheScanStoresNothing() {
		Shell wizard = fillAddWizard("Disk1", "Films");
		Ui.finish(wizard, 2);
		DVD dvd = Tools.getHbDVD("Disk1");
		assertContains(dvd.getDescription(), "font-style=\"1\" strikeout=\"false\" underline=\"false\">Bold</style>");
		// The scanned tree gives 3 folder rows, 18 bytes in all, and 10 bytes for b.bin.
		assertEquals(3, count("select count(*) from Catalogue"));
		assertEquals(18, count("select sum(f.size) from File f"));
		assertEquals(10, count("select f.size from File f where f.name = 'b.bin'"));
		assertEquals("[Disk1]", rows(disks(), 0).toString());
		// Both the "*" row and Films count one disk.
		assertEquals("[*, Films]", rows(tags(), 1).toString());
		assertEquals("[1, 1]", rows(tags(), 2).toString());

		// A second disk with an existing name keeps Finish disabled, so it can only be cancelled.
		Shell existing = fillAddWizard("Disk1");
		Ui.run(() -> assertFalse(Ui.button(existing, "Finish").isEnabled()));
		Ui.run(() -> Ui.press(existing, "Cancel"));
		Ui.waitClosed(existing);

		Shell cancelled = fillAddWizard("Disk2");
		// Both presses are queued; the Cancel press runs while the scan triggered by Finish is
		// still in progress.
		Ui.async(() -> Ui.press(cancelled, "Finish"));
		// Runs inside the scan, which dispatches events as it goes.
		Ui.async(() -> Ui.press(cancelled, "Cancel"));
		Ui.sleep(1000);
		Ui.finish(cancelled, 1);
		assertNull(Tools.getHbDVD("Disk2"));
		// Still 3 folder rows, so the cancelled scan stored no folders.
		assertEquals(3, count("select count(*) from Catalogue"));

		Shell untagged = fillAddWizard("Disk2");
		Ui.finish(untagged, 2);
		assertEquals("[Disk1, Disk2]", rows(disks(), 0).toString());
	}

	@Test
	public void t2_checkedTagsFilterTheDisks() {
		// Checking Films hides the untagged Disk2; unchecking it shows both disks again.
		checkTag("Films", true);
		assertEquals("[Disk1]", rows(disks(), 0).toString());
		checkTag("Films", false);
		assertEquals("[Disk1, Disk2]", rows(disks(), 0).toString());
		// After unchecking, the first row, "*", is still checked.
		assertEquals(true, Ui.sync(() -> Ui.find(tags(), Table.class).get(0).getItem(0).getChecked()));
	}

	@Test
	public void t3_aTagInUseIsNotRemovedAndBuiltInTagsAreNotEdited() throws Exception {
		selectRow(tags(), "Films", SWT.Selection);
		// Tool item 2, edit, is disabled for the selected Films tag.
		assertFalse(Ui.sync(() -> Ui.tools(tags()).getItem(2).isEnabled()));
		Ui.toolButton(tags(), 1);
		// The prompt that follows remove is answered with false, and the Films row stays.
		Ui.answer(false);
		assertEquals("[*, Films]", rows(tags(), 1).toString());
	}

	@Test
	public void t4_selectingADiskDescribesItAndDoubleClickingBrowsesIt() {
		// A family name with a space, as many default fonts have, heads the description.
		Ui.run(() -> JFaceDragon.appWindow.getDescText().setFont(new Font(Display.getCurrent(), "DejaVu Sans", 10, SWT.NORMAL)));
		selectRow(disks(), "Disk1", SWT.Selection);
		// The tag's icon appears as an object replacement character before its name, and the bold
		// text is shown as plain text.
		assertEquals("Tags:   \uFFFCFilms  \n\nDesc:   Bold", description());
		// DefaultSelection acts as a double-click, opening the tree tab, whose select heads the
		// description with the disk's name.
		selectRow(disks(), "Disk1", SWT.DefaultSelection);
		assertTrue(description().startsWith("Disc: Disk1\n\nTags:"));
		// Each level lists the first item's children, subfolders before files; folders have an
		// empty size, which trim removes.
		assertEquals("[/] [sub, a.txt 3] [deeper, b.bin 10] [c.dat 5]", Ui.sync(() -> {
			CTabFolder folder = Ui.find(disks(), CTabFolder.class).get(0);
			assertEquals("Disk1", folder.getSelection().getText());
			assertTrue(folder.getSelection().getShowClose());
			Tree tree = Ui.find(disks(), Tree.class).get(0);
			String levels = "";
			TreeItem[] items = tree.getItems();
			while (items.length > 0) {
				String level = "";
				for (TreeItem item : items)
					level += ", " + (item.getText(0) + " " + item.getText(1)).trim();
				levels += " [" + level.substring(2) + "]";
				Event event = new Event();
				event.item = items[0];
				// The tree creates child items only on expansion, so the Expand event must be sent
				// before the items are read.
				tree.notifyListeners(SWT.Expand, event);
				items = items[0].getItems();
			}
			return levels.trim();
		}));
	}

	@Test
	public void t5_editingChangesTheNameDescriptionAndTags() {
		// Returns to the Disks tab, which the opened tree tab replaced.
		Ui.run(() -> Ui.find(disks(), CTabFolder.class).get(0).setSelection(0));
		selectRow(disks(), "Disk1", SWT.Selection);
		Ui.toolButton(disks(), 2);
		Shell wizard = Ui.waitWizard();
		Ui.run(() -> {
			Text name = Ui.find(wizard, Text.class).get(0);
			assertEquals("Disk1", name.getText());
			Ui.type(name, "Disk1b");
			// Pasted, so unstyled, and with characters of the markup.
			StyledText text = Ui.find(wizard, StyledText.class).get(0);
			text.setCaretOffset(text.getCharCount());
			text.insert(" 1 < 2 & 3");
			Ui.press(wizard, "Next >");
			// Films is preselected from the disk's stored tags; after this only Music is checked.
			assertTrue(Ui.button(wizard, "Films").getSelection());
			checkTags(wizard, "Music");
			Ui.press(wizard, "Finish");
		});
		Ui.waitClosed(wizard);
		assertEquals("[Disk1b, Disk2]", rows(disks(), 0).toString());
		assertEquals("[*, Music]", rows(tags(), 1).toString());
		// The old bold markup survives, and the inserted markup characters come back literally in
		// the description.
		assertContains(Tools.getHbDVD("Disk1b").getDescription(), ">Bold</style>");
		selectRow(disks(), "Disk1b", SWT.Selection);
		assertTrue(description().endsWith("Desc:   Bold 1 < 2 & 3"));
	}

	@Test
	public void t6_removingDeletesTheDiskWithItsFoldersAndFiles() {
		removeDisk("Disk1b");
		assertNull(Tools.getHbDVD("Disk1b"));
		assertEquals("[Disk2]", rows(disks(), 0).toString());
		// Disk2 scanned the same tree, so its 3 folders and 3 files remain; only the removed
		// disk's rows are gone.
		assertEquals(3, count("select count(*) from Catalogue"));
		assertEquals(3, count("select count(*) from File"));
	}
}
