/*
 * Opens the configuration window through the inherited action. Afterwards it tells the user that
 * confirmed changes only take effect after a restart.
 */
package pridalio.ui.app.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

import pridalio.i18n.I18n;
import pridalio.ui.common.actions.OpenWindowAction;

public class OpenConfigureWindowAction extends OpenWindowAction {

	public OpenConfigureWindowAction(String text, Window window) {
		super(text, window);
	}
	
	@Override
	public void run() {
		super.run();

		// Reads the window's return code right after the inherited run; any result other than
		// Window.OK shows nothing.
		if (window.getReturnCode() == Window.OK)
			MessageDialog.openInformation(null, I18n.__("Information"), I18n.__("The changes will be visible after program restart."));
	}
	
}
