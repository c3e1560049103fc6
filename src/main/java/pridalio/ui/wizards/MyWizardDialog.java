/*
 * WizardDialog variant that builds its own button bar with labels from I18n and keeps references
 * to the Back, Next, Finish and Cancel buttons. Its updateButtons also enables Cancel from
 * IMyWizard.canCancel, so a wizard can disable Cancel, as the disk wizard does on its final page.
 */
package pridalio.ui.wizards;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import pridalio.i18n.I18n;

public class MyWizardDialog extends WizardDialog {
	private Button backButton;
	private Button nextButton;
	private Button cancelButton;
	private Button finishButton;
	private IMyWizard wizard;

	public MyWizardDialog(Shell parentShell, IMyWizard newWizard) {
		super(parentShell, newWizard);
		wizard = newWizard;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		if (wizard.isHelpAvailable()) {
			createButton(parent, IDialogConstants.HELP_ID, I18n.__("Help"), false);
		}

		if (wizard.needsPreviousAndNextButtons()) {
			createPreviousAndNextButtons(parent);
		}

		finishButton = createButton(parent, IDialogConstants.FINISH_ID,
				I18n.__("Finish"), true);

		cancelButton = createCancelButton(parent);
		
		// Where the platform puts the dismissing button on the right, Finish is moved to the end
		// of the bar, after Cancel.
		if (parent.getDisplay().getDismissalAlignment() == SWT.RIGHT) {
			finishButton.moveBelow(null);
		}
	}
	
	@Override
	public void updateButtons() {
		boolean canFlipToNextPage = false;
		boolean canFinish = wizard.canFinish();
		boolean canCancel = wizard.canCancel();
		// Back and Next exist only when the wizard asked for them, hence the null checks.
		if (backButton != null) {
			backButton.setEnabled(getCurrentPage().getPreviousPage() != null);
		}
		if (nextButton != null) {
			canFlipToNextPage = getCurrentPage().canFlipToNextPage();
			nextButton.setEnabled(canFlipToNextPage);
		}

		finishButton.setEnabled(canFinish);
		cancelButton.setEnabled(canCancel);

		// Enter triggers Next only while the page can advance and Finish is disabled; otherwise
		// Finish is the default.
		if (canFlipToNextPage && !canFinish) {
			getShell().setDefaultButton(nextButton);
		} else {
			getShell().setDefaultButton(finishButton);
		}
	}

	private Composite createPreviousAndNextButtons(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER
				| GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());

		backButton = createButton(composite, IDialogConstants.BACK_ID,
				I18n.__("< Back"), false);
		nextButton = createButton(composite, IDialogConstants.NEXT_ID,
				I18n.__("Next >"), false);

		return composite;
	}

	private Button createCancelButton(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		button.setText(I18n.__("Cancel"));
		setButtonLayoutData(button);
		button.setFont(parent.getFont());
		button.setData(Integer.valueOf(IDialogConstants.CANCEL_ID));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelPressed();
			}
		});
		return button;
	}
}
