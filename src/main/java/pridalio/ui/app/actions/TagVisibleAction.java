/*
 * Check-box menu action that shows or hides the tag view. It starts from the stored flag and
 * relays out the outer horizontal sash, so the right-hand side takes the freed width.
 */
package pridalio.ui.app.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

import pridalio.i18n.I18n;
import pridalio.ui.app.AppWindow;

public class TagVisibleAction extends Action {

	private final AppWindow window;

	public TagVisibleAction(AppWindow window) {
		super(I18n.__("Show tag table"), IAction.AS_CHECK_BOX);
		this.window = window;

		setChecked(window.getTagVisible());
	}
	
	@Override
	public void run() {
		window.getTagView().setVisible(isChecked());
		window.getSform1().layout();
	}

}
