/*
 * Asks for confirmation, then deletes a disk from the database across three pages: question,
 * progress and result. Next is disabled on the question page, so Finish starts the deletion in
 * performFinish. That method runs the deletion synchronously, with the progress page as the
 * reporter, and then shows the result page. A second Finish on the result page closes the wizard.
 */
package pridalio.ui.wizards;

import static pridalio.i18n.I18n.__;

import hb.DVD;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import pridalio.Tools;

public class RemoveDiskWizard extends MyWizard { 
	private DVD dvd;
	boolean canFinish=true;
	boolean canCancel=true;
	private FirstPage firstPage=new FirstPage(__("Removing disk from database."));
	private ProgressWizardPage secondPage=new ProgressWizardPage(__("Removing disk from database."));
	private EmptyWizardPage thirdPage=new EmptyWizardPage(__("Removing disk from database."));

	private class FirstPage extends WizardPage {
		protected FirstPage(String pageName) {
			super(pageName); 
			setTitle(pageName);

		}

		@Override
		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(2,false));
			Label label=new Label(container, SWT.NONE);
			label.setImage(Display.getDefault().getSystemImage(SWT.ICON_QUESTION));
			label =new Label(container, SWT.NONE);
			label.setText(__("Do you want do delete this disk ?"));
			setControl(container);
		}

		@Override
		public boolean canFlipToNextPage() {  
			return false;
		}

	}

	@Override
	public void addPages() { 
		addPage(firstPage); 
		addPage(secondPage);
		addPage(thirdPage);
	}


	public RemoveDiskWizard(DVD dvd) { 
		super();
		this.dvd=dvd;

	}

	@Override
	public boolean canFinish() {
		return canFinish;
	}

	@Override
	public boolean canCancel() { 
		return canCancel;
	}

	@Override
	public boolean performFinish() {
		if (getContainer().getCurrentPage()==thirdPage)
			return true;
		// Finish and Cancel are disabled before the blocking call so the user cannot restart or
		// abort mid-deletion; Cancel stays disabled afterwards.
		canFinish=false;
		canCancel=false;
		getContainer().updateButtons();
		getContainer().showPage(secondPage); 
		Tools.removeFromDatabase(dvd, secondPage);
		canFinish=true;
		getContainer().updateButtons();
		getContainer().showPage(thirdPage);
		thirdPage.setMessage(__("The disk has been deleted."));
		// Returning false keeps the wizard open on the result page, and the next Finish takes the
		// early return above.
		return false;
	}

}
