/*
 * Builds and runs the main application window: a horizontal sash holding the tag view on the left
 * and a vertical sash on the right, with the main view stacked above a read-only description text.
 * When contents are created, readConfig restores window size, maximized state, pane visibility and
 * sash weights from Config.xmlConfig. close() writes the same values back before the window is
 * disposed. The View menu's check actions call back into this window's getters to show or hide
 * panes, and open() closes any AWT splash screen shortly after start.
 */
package pridalio.ui.app;

import java.awt.SplashScreen;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pridalio.Config;
import pridalio.i18n.I18n;
import pridalio.ui.CoolText;
import pridalio.ui.app.actions.DescVisibleAction;
import pridalio.ui.app.actions.MainVisibleAction;
import pridalio.ui.app.actions.OpenConfigureWindowAction;
import pridalio.ui.app.actions.TagVisibleAction;
import pridalio.ui.common.actions.OpenWindowAction;
import pridalio.ui.config.ConfigWindow;
import pridalio.ui.mainview.MainView;
import pridalio.ui.tagview.TagView;

public class AppWindow extends ApplicationWindow {

	/**
	 * Keys for the weights of the outer horizontal sash (sform1) and the inner vertical sash
	 * (sform2); readConfig reads each back as a list and uses only its first two entries.
	 */
	private final static String SIZE_SFORM2 = "ui.forms.sform2";
	private final static String SIZE_SFORM1 = "ui.forms.sform1";

	private final static String HEIGHT = "ui.size[@height]";
	private final static String WIDTH = "ui.size[@width]";
	private final static String MAXIMIZED = "ui.size[@maximized]";

	/**
	 * Per-pane visibility flags; a missing key counts as visible.
	 */
	private final static String TAG_VISIBLE = "ui.view.tag[@visible]";
	private final static String MAIN_VISIBLE = "ui.view.main[@visible]";
	private final static String DESC_VISIBLE = "ui.view.desc[@visible]";

	private SashForm sform1;
	private SashForm sform2;

	private TagView tagView;
	private MainView mainView;

	private CoolText descText;

	/**
	 * A null parent shell makes this a top-level window, and blocking on open makes open() run the
	 * event loop until the window closes; the menu bar is requested here, before any shell exists.
	 */
	public AppWindow() {
		super(null);

		setBlockOnOpen(true);

		addMenuBar();
	}

	public SashForm getSform1() {
		return sform1;
	}

	public SashForm getSform2() {
		return sform2;
	}

	public TagView getTagView() {
		return tagView;
	}

	public MainView getMainView() {
		return mainView;
	}

	public CoolText getDescText() {
		return descText;
	}

	/**
	 * Reads the stored flag rather than the widget, so the View menu actions can set their check
	 * marks from it in their constructors, before the widgets exist.
	 */
	public boolean getTagVisible() {
		return Config.xmlConfig.getBoolean(TAG_VISIBLE, true);
	}

	public boolean getMainVisible() {
		return Config.xmlConfig.getBoolean(MAIN_VISIBLE, true);
	}

	public boolean getDescVisible() {
		return Config.xmlConfig.getBoolean(DESC_VISIBLE, true);
	}

	@Override
	protected Control createContents(Composite parent) {
		Shell shell = getShell();
		shell.setText("Pridalio");

		// The sashes are parented on the shell itself, and the order of creation fixes the pane
		// order: tag view left, then main view above the description text.
		sform1 = new SashForm(shell, SWT.HORIZONTAL);

		tagView = new TagView(sform1, SWT.NONE);

		sform2 = new SashForm(sform1, SWT.VERTICAL);

		mainView = new MainView(sform2, SWT.NONE);

		descText = new CoolText(sform2, SWT.WRAP | SWT.READ_ONLY
				| SWT.BORDER);

		// Runs last because it sets visibility and weights on all three panes and both sashes.
		readConfig();

		return parent;
	}

	@Override
	public int open() {
		// Closes the AWT splash screen one second later from the SWT timer; the timer only fires
		// once the blocking super.open() below is running the event loop.
		Display.getDefault().timerExec(1000, new Runnable() {
			@Override
			public void run() {
				SplashScreen splash = SplashScreen.getSplashScreen();
				if (splash != null)
					splash.close();
			}
		});

		return super.open();
	}

	@Override
	protected MenuManager createMenuManager() {
		MenuManager menuBar = new MenuManager();

		// Create file menu manager.
		MenuManager fileBar = new MenuManager(I18n.__("File"));
		menuBar.add(fileBar);
		// Create configure action.
		Action configWindow = new OpenConfigureWindowAction(
				I18n.__("Configuration"), new ConfigWindow(true));
		// Add configure action to the file menu manager.
		fileBar.add(configWindow);

		// Create view menu manager.
		MenuManager viewBar = new MenuManager(I18n.__("View"));
		menuBar.add(viewBar);
		// Create show tag table action.
		TagVisibleAction tagAction = new TagVisibleAction(this);
		viewBar.add(tagAction);
		// Create show main table action.
		MainVisibleAction mainAction = new MainVisibleAction(this);
		viewBar.add(mainAction);
		// Create show description text action.
		DescVisibleAction descAction = new DescVisibleAction(this);
		viewBar.add(descAction);

		// Create help menu manager.
		MenuManager menuHelp = new MenuManager(I18n.__("Help"));
		menuBar.add(menuHelp);
		// Create about action.
		Action aboutDialog = new OpenWindowAction(I18n.__("About program"), new AboutDialog());
		// Add about action to the help menu.
		menuHelp.add(aboutDialog);

		return menuBar;
	}

	private void readConfig() {
		Shell shell = getShell();

		// Read main window size.
		Point preferredSize = shell.computeSize(640, 480);
		// The preferred size, computed with 640x480 hints, is used only when no width or height is
		// stored.
		shell.setSize(Config.xmlConfig.getInt(WIDTH, preferredSize.x), Config.xmlConfig.getInt(
				HEIGHT, preferredSize.y));
		// Maximizing after setSize keeps the stored size as the size the window restores to.
		shell.setMaximized(Config.xmlConfig.getBoolean(MAXIMIZED, false));

		tagView.setVisible(getTagVisible());
		mainView.setVisible(getMainVisible());
		descText.setVisible(getDescVisible());

		// Read dividers size from sashforms.
		List<String> weights;
		// The stored list needs at least two numeric entries, or get or Integer.valueOf throws;
		// with no entry the default gives the tag view 25 of 100 parts and the right side 75.
		weights = Config.xmlConfig.getList(SIZE_SFORM1, Arrays.<String>asList("25", "75"));
		sform1.setWeights(new int[] { Integer.valueOf(weights.get(0)), Integer.valueOf(weights.get(1)) });

		// Default gives the main view 75 parts and the description 25.
		weights = Config.xmlConfig.getList(SIZE_SFORM2, Arrays.<String>asList("75", "25"));
		sform2.setWeights(new int[] { Integer.valueOf(weights.get(0)), Integer.valueOf(weights.get(1)) });
	}

	@Override
	public boolean close() {
		// Write dividers size to the config.
		Config.xmlConfig.setProperty(SIZE_SFORM1, Arrays.asList(sform1.getWeights()));
		Config.xmlConfig.setProperty(SIZE_SFORM2, Arrays.asList(sform2.getWeights()));

		// Visibility is taken from the widgets, so changes made through the View menu during the
		// session are what gets saved.
		Config.xmlConfig.setProperty(TAG_VISIBLE, tagView.getVisible());
		Config.xmlConfig.setProperty(MAIN_VISIBLE, mainView.getVisible());
		Config.xmlConfig.setProperty(DESC_VISIBLE, descText.getVisible());

		// Write window size.
		Shell shell = getShell();

		// Width and height are written only when the window is not maximized, so a maximized
		// session keeps the last normal size for the next start.
		boolean maximized = shell.getMaximized();
		Config.xmlConfig.setProperty(MAXIMIZED, maximized);
		if (!maximized) {
			Config.xmlConfig.setProperty(WIDTH, shell.getSize().x);
			Config.xmlConfig.setProperty(HEIGHT, shell.getSize().y);
		}

		// The parent close comes last because it disposes the shell and widgets read above.
		return super.close();
	}

}
