/*
 * Shows a text label and a looping progress bar for a long task running on the UI thread, and
 * pumps pending display events after each change so the window repaints mid-task. Callers set text
 * with setTextLabel, advance the bar with updateBar, and poll isCanceled once setCancel has set
 * the flag. Back and Next stay disabled.
 */
package pridalio.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressWizardPage extends WizardPage {
	private ProgressBar bar;
	private Label textLabel;
	private boolean canceled;
	private int value=0;
	public ProgressWizardPage(String pageName) {
		super(pageName);
		setTitle(pageName);

	}

	public void setTextLabel(String text) {
		this.textLabel.setText(text);
		this.textLabel.pack();
		update();
	}
	public void updateBar() {
		// Uses the count before incrementing and wraps at the bar maximum: with a maximum of 100,
		// a count of 1005 gives 100 % 100 = 0, so the bar restarts.
		bar.setSelection((value++/10)%bar.getMaximum());
		update(); 
	}
	public void update() {
		Shell shell = getContainer().getShell();
		shell.getDisplay().update(); 
		if (!shell.isDisposed())  
			while (shell.getDisplay().readAndDispatch()); 
	}
	public void setCancel() {

		canceled=true; 
	}
	public boolean isCanceled() {
		return canceled; 
	}
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		textLabel = new Label(container, SWT.NONE);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		bar = new ProgressBar(container, SWT.SMOOTH); 
		bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		setControl(container);
		update();
	}
	@Override
	public void setMessage(String newMessage, int newType) {
		super.setMessage(newMessage, newType);
		update();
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
