package pridalio;

import hb.util.HibernateUtil;

import org.eclipse.swt.widgets.Display;
import org.hibernate.SessionFactory;

import pridalio.i18n.I18n;
import pridalio.ui.app.AppWindow;
import pridalio.ui.app.ErrorDialog;

public class JFaceDragon {
	// Main Window
	public static AppWindow appWindow;
	
	/**
	 * Main Method
	 */
	public static void main(String[] args) {
		// The config and server come first because the session factory connects to the database,
		// and tag creation needs the factory.
		try {
			// Creating user directory configs
			Config.create();
			
			// Create hibernate session factory
			HibernateUtil.createSessionFactory();
			
			// Create missing tags in database
			Config.createMissingTags();
			
			// Opening Main Window
			appWindow = new AppWindow();
			appWindow.open();
		} catch (Exception e) {
			ErrorDialog.openError(I18n.__("Program threw an exception."), e);
			// Rethrown after the dialog; the finally block still runs first.
			throw new RuntimeException(e);
		} finally {
			// Close hibernate session factory
			SessionFactory factory = HibernateUtil.getSessionFactory();
			// Null when the factory was never created.
			if (factory != null)
				factory.close();
			// Close configuration manager
			Config.close();
			Display.getCurrent().dispose();
		}
	}
	
}
