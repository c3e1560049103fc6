/*
 * Runs against a real MariaDB server: it drops and recreates the catalogue database, then starts
 * the application on it. With a non-HSQLDB driver, HibernateUtil sets hbm2ddl to update, so the
 * first start creates the tables. It then adds a disk and removes it again through DiskTest's
 * helpers.
 */
package pridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import hb.util.MyQuery;

/**
 * Needs the MariaDB server that .ci/run starts, with the database and user that it creates.
 */
public class MariaDbTest {
	@Test
	public void theFirstStartCreatesTheTablesAndDisksAreStoredThere() throws Exception {
		String url = "jdbc:mariadb://localhost:3306/catalogue";
		try (Connection connection = DriverManager.getConnection(url, "catalogue", "catalogue");
				Statement statement = connection.createStatement()) {
			// Starting from an empty database makes this run take the first-start path every time.
			statement.execute("DROP DATABASE IF EXISTS catalogue");
			statement.execute("CREATE DATABASE catalogue");
		}
		Ui.startMain(Ui.home("org.mariadb.jdbc.Driver", url, "catalogue", "catalogue", "org.hibernate.dialect.MySQL5InnoDBDialect"));
		// The first start must leave ten tags in the new tables.
		assertEquals(10, (int) Ui.sync(() -> MyQuery.createQuery("from Tag").list().size()));

		DiskTest.root = DiskTest.tree();
		Ui.run(() -> Config.xmlConfig.setProperty("DiskWizard.diskButton", DiskTest.root.getPath()));
		Shell wizard = DiskTest.fillAddWizard("Disk1", "Films");
		Ui.finish(wizard, 2);
		assertEquals(18, DiskTest.count("select sum(f.size) from File f"));
		assertEquals("[*, Films]", DiskTest.rows(DiskTest.tags(), 1).toString());

		DiskTest.removeDisk("Disk1");
		assertNull(Tools.getHbDVD("Disk1"));
		// With the only disk removed, no folder rows remain.
		assertEquals(0, DiskTest.count("select count(*) from Catalogue"));
		// Stops the application only when every assertion above has passed.
		Ui.stop();
	}
}
