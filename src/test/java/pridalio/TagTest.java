/*
 * Adds, edits and removes tags through the tag view's toolbar and wizards, on one program instance
 * shared by both tests. Each test removes the tag it adds, so the table is back to its single "*"
 * row afterwards. The helpers read the table's name column on the UI thread, select a row by name
 * and fire its Selection listeners, and read whether the edit tool is enabled. Yes/No
 * confirmations are native boxes, which are answered with Ui.answer.
 */
package pridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hb.Tag;
import pridalio.ui.tagview.TagView;

public class TagTest {
	@BeforeClass
	public static void start() throws Exception {
		Ui.startMain(Ui.home());
	}

	@AfterClass
	public static void stop() throws Exception {
		Ui.stop();
	}

	private static TagView view() {
		return JFaceDragon.appWindow.getTagView();
	}

	private static List<String> rows() {
		return Ui.sync(() -> {
			List<String> rows = new ArrayList<String>();
			// Column 1 holds the tag's name.
			for (TableItem item : Ui.find(view(), Table.class).get(0).getItems())
				rows.add(item.getText(1));
			return rows;
		});
	}

	private static void selectRow(String name) {
		Ui.run(() -> {
			Table table = Ui.find(view(), Table.class).get(0);
			// rows() runs here on the UI thread, where syncExec runs its code at once instead of
			// waiting.
			table.setSelection(rows().indexOf(name));
			Ui.select(table);
		});
	}

	private static boolean editable() {
		// Tool item 2 is the edit button.
		return Ui.sync(() -> Ui.tools(view()).getItem(2).isEnabled());
	}

	@Test
	public void aTagIsAddedWithABuiltInIconEditedAndRemoved() throws Exception {
		Ui.toolButton(view(), 0);
		Shell wizard = Ui.waitWizard();
		Ui.run(() -> {
			Text name = Ui.find(wizard, Text.class).get(0);
			// Finish stays disabled with no name and still with Books. The press of Finish later
			// asserts that it is enabled once the name is Mine.
			assertFalse(Ui.button(wizard, "Finish").isEnabled());
			Ui.type(name, "Books");
			assertFalse(Ui.button(wizard, "Finish").isEnabled());
			Ui.type(name, "Mine");
			Ui.find(wizard, Text.class).get(1).setText("My things");
			Ui.press(wizard, "Next >");
			// The icon buttons carry their file name as data, so books.png is found by that value.
			for (Button icon : Ui.find(wizard, Button.class))
				if ("books.png".equals(icon.getData())) {
					icon.setSelection(true);
					Ui.select(icon);
				}
			Ui.press(wizard, "Finish");
		});
		Ui.waitClosed(wizard);
		assertTrue(rows().contains("Mine"));
		Tag mine = Tools.getHbTag("Mine");
		assertEquals("books.png", mine.getImage());
		assertEquals("My things", mine.getDescription());

		selectRow("*");
		// The "*" row cannot be edited; a real tag can.
		assertFalse(editable());
		selectRow("Mine");
		assertTrue(editable());
		Ui.toolButton(view(), 2);
		Shell edit = Ui.waitWizard();
		Ui.run(() -> {
			Text name = Ui.find(edit, Text.class).get(0);
			assertEquals("Mine", name.getText());
			Ui.type(name, "Mine2");
			// From file, but no file chosen: the built-in icon stays.
			Ui.press(edit, "Next >");
			Button check = Ui.button(edit, "From file:");
			check.setSelection(true);
			Ui.select(check);
			Ui.press(edit, "Finish");
		});
		Ui.waitClosed(edit);
		assertEquals("[*, Mine2]", rows().toString());
		assertEquals("books.png", Tools.getHbTag("Mine2").getImage());

		selectRow("Mine2");
		Ui.toolButton(view(), 1);
		// Yes confirms the removal in the native box.
		Ui.answer(true);
		assertNull(Tools.getHbTag("Mine2"));
		assertEquals("[*]", rows().toString());
	}

	@Test
	public void aPngFileIsStoredScaledAsTheTagsIconAndRemovedWithTheTag() throws Exception {
		File png = File.createTempFile("icon", ".png");
		Ui.run(() -> {
			// Image needs the display, so the 100×60 picture is made and written on the UI thread.
			Image image = new Image(Display.getCurrent(), 100, 60);
			try {
				Tools.saveImage(image, new FileOutputStream(png), true);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		Ui.toolButton(view(), 0);
		Shell wizard = Ui.waitWizard();
		Ui.run(() -> {
			Ui.type(Ui.find(wizard, Text.class).get(0), "Picture");
			Ui.press(wizard, "Next >");
			Button check = Ui.button(wizard, "From file:");
			check.setSelection(true);
			Ui.select(check);
		});
		// The button opens a native file dialog that blocks its caller, so it is pressed
		// asynchronously and answered by typing the path.
		Ui.async(() -> Ui.select(Ui.button(wizard, "Image from file ...")));
		Ui.typePath(png.getPath());
		Ui.finish(wizard, 1);

		String name = Tools.getHbTag("Picture").getImage();
		assertNotNull(Tools.getHbImage(name));
		// Whatever the source size, the stored icon is 48×48.
		assertEquals(new Rectangle(0, 0, 48, 48), Ui.sync(() -> Config.getTagImage(Display.getCurrent(), name).getBounds()));
		selectRow("Picture");
		Ui.toolButton(view(), 1);
		Ui.answer(true);
		// Removing the tag also removes its stored image.
		assertNull(Tools.getHbImage(name));
	}
}
