/*
 * Base wizard whose Cancel stays enabled unless a subclass overrides canCancel.
 */
package pridalio.ui.wizards;

import org.eclipse.jface.wizard.Wizard;

public abstract class MyWizard extends Wizard implements IMyWizard {

	@Override
	public boolean canCancel() {
		return true;
	}

}
