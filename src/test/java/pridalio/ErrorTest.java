/*
 * Starts the application against a MariaDB URL where no server answers, then checks that the
 * startup failure is shown in an ErrorDialog. The dialog's details must contain a stack trace
 * through Config.createMissingTags. After OK, the application thread ends with a RuntimeException.
 */
package pridalio;

import static org.junit.Assert.assertTrue;
import static pridalio.Ui.assertContains;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import pridalio.ui.app.ErrorDialog;

public class ErrorTest {
	@Test
	public void anExceptionAtStartShowsTheErrorWithItsStackTraceThenEnds() throws Exception {
		// Nothing listens on port 1, so the first query fails.
		Ui.start(Ui.home("org.mariadb.jdbc.Driver", "jdbc:mariadb://localhost:1/none", "none", "none",
				"org.hibernate.dialect.MySQL5InnoDBDialect"));
		Shell error = Ui.waitShell(s -> s.getData() instanceof ErrorDialog);
		Ui.run(() -> {
			Ui.press(error, IDialogConstants.SHOW_DETAILS_LABEL);
			assertContains(Ui.find(error, Text.class).get(0).getText(), "\tat pridalio.Config.createMissingTags");
			Ui.press(error, IDialogConstants.OK_LABEL);
		});
		// Waits up to 60 seconds for the application thread to end after the dialog closes.
		Ui.thread.join(60000);
		assertTrue(Ui.failure instanceof RuntimeException);
	}
}
