/*
 * Hides the tag view, resizes the main shell and sets the sash weights. A fresh process must then
 * show them back. Weights of 40 and 60 return as 400 and 600, the same ratio in larger numbers.
 */
package pridalio;

import static org.junit.Assert.assertFalse;
import static pridalio.Ui.assertContains;

import java.io.File;

import org.eclipse.swt.widgets.MenuItem;
import org.junit.Test;

public class ViewTest {
	@Test
	public void hiddenViewsSizeAndSashesComeBackAtTheNextStart() throws Exception {
		File home = Ui.home();
		Ui.startMain(home);
		Ui.run(() -> {
			MenuItem tags = Ui.menu(1, 0);
			tags.setSelection(false);
			Ui.select(tags);
			JFaceDragon.appWindow.getShell().setSize(900, 700);
			JFaceDragon.appWindow.getSform1().setWeights(new int[] { 40, 60 });
		});
		assertFalse(Ui.sync(() -> JFaceDragon.appWindow.getTagView().isVisible()));
		Ui.stop();
		assertContains(Ui.startAgain(home), "tag view false, size Point {900, 700}, maximized false, weights [400, 600]");
	}
}
