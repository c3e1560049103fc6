/*
 * Starts the program on an empty home, so the first run shows the Configuration dialog with its
 * defaults. Pressing OK there leads to the main window and a database of ten tags. The test then
 * checks that port 9001 is closed on every non-loopback address and that stopping writes the
 * settings and ends the server. A second start in its own process must go straight to the main
 * window.
 */
package pridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static pridalio.Ui.assertContains;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Collections;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import hb.util.MyQuery;

public class StartTest {
	@Test
	public void firstRunAsksForTheDatabaseThenTheSecondStartSkipsIt() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		Ui.start(home);
		Shell config = Ui.waitShell("Configuration");
		// The five fields are joined by spaces, in the order driver, URL, user, password, dialect.
		// The empty password leaves two spaces between sa and the dialect.
		assertEquals("org.hsqldb.jdbcDriver jdbc:hsqldb:hsql://localhost/Pridalio sa  org.hibernate.dialect.HSQLDialect", Ui.sync(() -> {
			String texts = "";
			for (Text text : Ui.find(config, Text.class))
				texts += text.getText() + " ";
			return texts.trim();
		}));
		Ui.run(() -> Ui.press(config, "OK"));
		// The main window is the shell whose data is JFaceDragon.appWindow.
		Ui.waitShell(s -> s.getData() == JFaceDragon.appWindow);
		assertEquals(10, (int) Ui.sync(() -> MyQuery.createQuery("from Tag").list().size()));
		// Built-in tags without disks are hidden: only the * row is left.
		assertEquals(1, (int) Ui.sync(() -> Ui.find(JFaceDragon.appWindow.getTagView(), Table.class).get(0).getItemCount()));
		// The embedded server takes connections from this machine alone.
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(face.getInetAddresses()))
				if (!address.isLoopbackAddress())
					try (Socket socket = new Socket(address, 9001)) {
						// A socket that connects means the server is listening there; the expected
						// outcome is an IOException.
						fail("the server listens on " + address);
					} catch (IOException refused) {
					}
		Ui.stop();
		// A null failure means main returned without throwing on its thread.
		assertNull(Ui.failure);

		String settings = Files.readString(new File(home, ".pridalio/config2.xml").toPath());
		assertContains(settings, "passed=\"true\"");
		assertContains(settings, "<driver_class>org.hsqldb.jdbcDriver</driver_class>");
		try {
			DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/Pridalio", "sa", "");
			fail("the server still runs");
		} catch (java.sql.SQLException stopped) {
		}
		// The child process prints "main window" only when the first window it sees is the main
		// one, so the configuration dialog was skipped.
		assertContains(Ui.startAgain(home), "main window, tags 10, disks 0");
	}
}
