/*
 * Blank closing page that carries only a title and an optional message. It reports no previous or
 * next page, so Back and Next stay disabled and only Finish or Cancel leave it.
 */
package pridalio.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class EmptyWizardPage extends WizardPage {
	public EmptyWizardPage(String pageName) {
		super(pageName);
		setTitle(pageName);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
	}

	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

	@Override
	public boolean canFlipToNextPage() {
		return false;
	}
}
