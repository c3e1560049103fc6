/*
 * Check-box menu action that shows or hides the main view. It starts from the stored flag and
 * relays out the vertical sash that it shares with the description text.
 */
package pridalio.ui.app.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import pridalio.i18n.I18n;
import pridalio.ui.app.AppWindow;

public class MainVisibleAction extends Action {

	private final AppWindow window;

	public MainVisibleAction(AppWindow window) {
		super(I18n.__("Show main table"), IAction.AS_CHECK_BOX);
		this.window = window;

		setChecked(window.getMainVisible());
	}
	
	@Override
	public void run() {
		window.getMainView().setVisible(isChecked());
		window.getSform2().layout();
	}

}
