/*
 * Dialog with one labelled text field per database setting. KEYS, DEFAULTS and the local labels
 * array are parallel by index, so a new setting needs an entry in all three, in the same order.
 * Each field starts from the stored value or the default, and OK writes every field back to
 * Config.xmlConfig, including ones left at their default. Closing by Cancel writes nothing.
 */
package pridalio.ui.config;

import hb.util.HibernateUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import pridalio.Config;
import pridalio.i18n.I18n;

/**
 * Database settings, stored under hibernate.* on OK. Unset values show the embedded server's.
 */
public class ConfigWindow extends Dialog {

	/**
	 * Index i of KEYS, DEFAULTS and texts all refer to the same setting.
	 */
	private static final String[] KEYS = { HibernateUtil.DRIVER, HibernateUtil.URL,
			HibernateUtil.USER, HibernateUtil.PASSWORD, HibernateUtil.DIALECT };
	/**
	 * Defaults for the embedded HSQLDB server, shown when a key is not yet stored.
	 */
	private static final String[] DEFAULTS = { "org.hsqldb.jdbcDriver",
			"jdbc:hsqldb:hsql://localhost/Pridalio", "sa", "", "org.hibernate.dialect.HSQLDialect" };

	private final boolean cancel;
	private final Text[] texts = new Text[KEYS.length];

	/**
	 * Cancel is offered only when cancel is true.
	 */
	public ConfigWindow(boolean cancel) {
		super((Shell) null);
		this.cancel = cancel;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(I18n.__("Configuration"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		String[] labels = { I18n.__("Driver class:"), I18n.__("URL:"), I18n.__("User:"),
				I18n.__("Password:"), I18n.__("Dialect:") };
		for (int i = 0; i < KEYS.length; i++) {
			new Label(composite, SWT.NONE).setText(labels[i]);
			// Only the password field masks its input.
			int style = KEYS[i].equals(HibernateUtil.PASSWORD) ? SWT.BORDER | SWT.PASSWORD : SWT.BORDER;
			texts[i] = new Text(composite, style);
			texts[i].setText(Config.xmlConfig.getString(KEYS[i], DEFAULTS[i]));
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// Gives the fields a usable width on first open; without it they size to their initial
			// text, which can be empty.
			data.widthHint = 350;
			texts[i].setLayoutData(data);
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// Without Cancel, the user can only leave by confirming settings, so something is always
		// stored.
		if (cancel)
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Runs before super.okPressed, which closes the dialog and disposes the text widgets that
		// are read here.
		for (int i = 0; i < KEYS.length; i++)
			Config.xmlConfig.setProperty(KEYS[i], texts[i].getText());
		super.okPressed();
	}

}
