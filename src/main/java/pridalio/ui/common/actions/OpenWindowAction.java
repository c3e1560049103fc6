package pridalio.ui.common.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

/**
 * Menu item that opens the same window on every use.
 */
public class OpenWindowAction extends Action {

	protected final Window window;

	public OpenWindowAction(String text, Window window) {
		super(text);
		this.window = window;
	}

	@Override
	public void run() {
		window.open();
	}

}
