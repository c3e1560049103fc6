/*
 * Adds to IWizard the query MyWizardDialog uses to enable Cancel.
 */
package pridalio.ui.wizards;

import org.eclipse.jface.wizard.IWizard;

public interface IMyWizard extends IWizard {
	public boolean canCancel();
}
