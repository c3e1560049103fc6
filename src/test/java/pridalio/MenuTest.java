/*
 * Drives the main window's menu on one program instance that the class starts before its tests.
 * Each test opens a modal dialog with an async menu selection, because the dialog's own event loop
 * then runs the sync calls that fill in and press its widgets. The tests then check the stored
 * settings or the widget texts.
 */
package pridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * By name, so that the test that closes the main window runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Ui.startMain(Ui.home());
	}

	@AfterClass
	public static void stop() throws Exception {
		// The driver test already closes the program. A second stop would wait for a display that
		// no longer exists.
		if (Ui.thread.isAlive())
			Ui.stop();
	}

	/**
	 * menu(0, 0) is the first item of the first menu. The dialog's second Text field holds the URL
	 * and the first holds the driver class. The dialog is returned still open.
	 */
	private static Shell openConfiguration(String url) {
		Ui.async(() -> Ui.select(Ui.menu(0, 0)));
		Shell config = Ui.waitShell("Configuration");
		Ui.run(() -> Ui.find(config, Text.class).get(1).setText(url));
		return config;
	}

	@Test
	public void configurationStoresOnOkAndTellsOfTheRestartButCancelChangesNothing() {
		Shell config = openConfiguration("jdbc:hsqldb:hsql://localhost/Other");
		// OK stores the URL and then opens an Information box about the restart, which must be
		// closed before the settings are read.
		Ui.run(() -> Ui.press(config, "OK"));
		Shell information = Ui.waitShell("Information");
		Ui.run(() -> Ui.press(information, "OK"));
		assertEquals("jdbc:hsqldb:hsql://localhost/Other", Ui.sync(() -> Config.xmlConfig.getString("hibernate.url")));

		Shell again = openConfiguration("jdbc:hsqldb:hsql://localhost/Cancelled");
		Ui.run(() -> Ui.press(again, "Cancel"));
		// This gives any window that Cancel might open time to appear before the shells are
		// counted.
		Ui.sleep(500);
		assertTrue(Ui.sync(() -> again.isDisposed()));
		// No restart notice: the main window is the only one left.
		assertEquals(1, (int) Ui.sync(() -> Display.getCurrent().getShells().length));
		assertEquals("jdbc:hsqldb:hsql://localhost/Other", Ui.sync(() -> Config.xmlConfig.getString("hibernate.url")));
	}

	@Test
	public void driverChangedAwayFromTheEmbeddedServerStillStopsItAtClose() throws Exception {
		// The settings now name a MariaDB driver and URL, but closing must still stop the HSQLDB
		// server that this run started.
		Shell config = openConfiguration("jdbc:mariadb://localhost:3306/catalogue");
		Ui.run(() -> Ui.find(config, Text.class).get(0).setText("org.mariadb.jdbc.Driver"));
		Ui.run(() -> Ui.press(config, "OK"));
		Shell information = Ui.waitShell("Information");
		Ui.run(() -> Ui.press(information, "OK"));
		Ui.stop();
		assertFalse("main returned", Ui.thread.isAlive());
		try {
			// A successful connection here means the embedded server outlived the program, so only
			// an SQLException passes.
			DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/Pridalio", "sa", "").close();
			fail("the embedded server still accepts connections");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void aboutShowsTheProgramsName() {
		Ui.async(() -> Ui.select(Ui.menu(2, 0)));
		Shell about = Ui.waitShell("About program");
		// The first Label of the About box must show the same text as the main window's title.
		assertEquals(Ui.sync(() -> JFaceDragon.appWindow.getShell().getText()),
				Ui.sync(() -> Ui.find(about, Label.class).get(0).getText()));
		Ui.run(() -> Ui.press(about, "OK"));
	}
}
