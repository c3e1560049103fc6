/*
 * Modal JFace dialog with no parent shell that shows the main window's title and a one-line
 * description of the program, with only an OK button.
 */
package pridalio.ui.app;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import pridalio.JFaceDragon;
import pridalio.i18n.I18n;

/**
 * The program's name, as the main window titles it, and what it does.
 */
public class AboutDialog extends Dialog {

	public AboutDialog() {
		// A null parent makes the dialog a top-level shell rather than a child of the main window.
		super((Shell) null);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(I18n.__("About program"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Reads the title from the live main window, so JFaceDragon.appWindow must already exist
		// when this dialog opens.
		new Label(composite, SWT.NONE).setText(JFaceDragon.appWindow.getShell().getText());
		new Label(composite, SWT.NONE).setText(I18n.__("A catalogue of disks: their folders, files, tags and descriptions."));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
