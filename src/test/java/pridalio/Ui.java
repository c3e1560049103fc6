package pridalio;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.jface.wizard.WizardDialog;
import pridalio.ui.common.View;

import hb.util.MyQuery;
import pridalio.ui.app.AppWindow;

/**
 * Runs JFaceDragon.main on a thread of its own, which becomes the UI thread, and drives its
 * widgets from the test thread.
 */
public class Ui {
	public static Thread thread;
	public static Throwable failure;
	private static Rectangle mainBounds;

	/**
	 * A new home whose settings have passed the first run and point at the given database.
	 */
	public static File home(String driver, String url, String user, String password, String dialect) throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		new File(home, ".pridalio").mkdir();
		Files.writeString(new File(home, ".pridalio/config2.xml").toPath(), "<pridalio-config><firstrun passed=\"true\"/>"
				+ "<hibernate><driver_class>" + driver + "</driver_class><url>" + url + "</url><username>" + user
				+ "</username><password>" + password + "</password><dialect>" + dialect + "</dialect></hibernate></pridalio-config>");
		return home;
	}

	public static File home() throws Exception {
		return home("org.hsqldb.jdbcDriver", "jdbc:hsqldb:hsql://localhost/Pridalio", "sa", "", "org.hibernate.dialect.HSQLDialect");
	}

	public static void start(File home) {
		System.setProperty("user.home", home.getPath());
		thread = new Thread() {
			public void run() {
				try {
					JFaceDragon.main(new String[0]);
				} catch (Throwable t) {
					failure = t;
				}
			}
		};
		thread.start();
	}

	/**
	 * Starts the program and waits for its main window.
	 */
	public static void startMain(File home) {
		start(home);
		Shell shell = waitShell(s -> s.getData() == JFaceDragon.appWindow);
		mainBounds = sync(() -> shell.getBounds());
	}

	public static void stop() throws Exception {
		async(() -> JFaceDragon.appWindow.close());
		thread.join(60000);
	}

	private static Display display() {
		for (int i = 0; i < 600 && Display.findDisplay(thread) == null; i++)
			sleep(100);
		if (Display.findDisplay(thread) == null)
			throw new AssertionError("no display", failure);
		return Display.findDisplay(thread);
	}

	public static <T> T sync(Callable<T> callable) {
		Object[] result = new Object[1];
		RuntimeException[] error = new RuntimeException[1];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				error[0] = new RuntimeException(e);
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/**
	 * For what opens a modal window, whose loop then runs the next sync calls.
	 */
	public static void async(Runnable runnable) {
		display().asyncExec(runnable);
	}

	public static Shell waitShell(Predicate<Shell> predicate) {
		for (int i = 0; i < 600; i++) {
			Shell shell = sync(() -> {
				for (Shell s : Display.getCurrent().getShells())
					if (s.isVisible() && predicate.test(s))
						return s;
				return null;
			});
			if (shell != null)
				return shell;
			sleep(100);
		}
		throw new AssertionError("no such window among " + sync(() -> {
			String shells = "";
			for (Shell s : Display.getCurrent().getShells())
				shells += s.getText() + " " + s.getData() + " " + s.isVisible() + "; ";
			return shells;
		}));
	}

	public static Shell waitShell(String text) {
		return waitShell(s -> s.getText().equals(text));
	}

	public static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	public static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	public static Button button(Composite root, String text) {
		for (Button button : find(root, Button.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError("no button " + text);
	}

	public static void press(Composite root, String text) {
		Button button = button(root, text);
		assertTrue(text + " is enabled", button.isEnabled());
		select(button);
	}

	/**
	 * Types into a text field as far as the key-up listeners see it.
	 */
	public static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	/**
	 * Presses the tool button of a view: 0 adds, 1 removes, 2 edits. What it opens is left open.
	 */
	public static void toolButton(View view, int index) {
		async(() -> select(tools(view).getItem(index)));
	}

	public static ToolBar tools(View view) {
		return (ToolBar) find(view, CTabFolder.class).get(0).getTopRight();
	}

	/**
	 * Answers the native message box that the last action opened over the main window: Enter
	 * closes it as No or OK, yes clicks its Yes button. The box runs no SWT events, so xdotool
	 * acts as a user would.
	 */
	public static void answer(boolean yes) throws Exception {
		sleep(1000);
		// Keys go to the window under the pointer: the box is centred over the main window.
		String x = String.valueOf(mainBounds.x + mainBounds.width / 2 + (yes ? 70 : 0));
		String y = String.valueOf(mainBounds.y + mainBounds.height / 2 + (yes ? 38 : 0));
		if (yes)
			xdotool("mousemove", x, y, "click", "1");
		else
			xdotool("mousemove", x, y, "key", "Return");
		sleep(1000);
	}

	private static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of("xdotool"));
		command.addAll(List.of(args));
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/**
	 * Types a path into the native file dialog that the last action opened, and opens it. The
	 * dialog runs no SWT events, so xdotool types as a user would.
	 */
	public static void typePath(String path) throws Exception {
		sleep(1500);
		xdotool("mousemove", String.valueOf(mainBounds.x + mainBounds.width / 2),
				String.valueOf(mainBounds.y + mainBounds.height / 2), "type", "--delay", "150", path);
		sleep(500);
		xdotool("key", "Return");
		sleep(1000);
	}

	public static Shell waitWizard() {
		return waitShell(s -> s.getData() instanceof WizardDialog);
	}

	/**
	 * Presses Finish that many times, as a wizard that shows its result asks, and waits for it to
	 * close.
	 */
	public static void finish(Shell wizard, int times) {
		run(() -> {
			for (int i = 0; i < times; i++)
				press(wizard, "Finish");
		});
		waitClosed(wizard);
	}

	public static void waitClosed(Shell shell) {
		for (int i = 0; i < 600 && !sync(() -> shell.isDisposed()); i++)
			sleep(100);
	}

	/**
	 * The item of the main window's menu, its entries created as on opening.
	 */
	public static MenuItem menu(int menu, int item) {
		Menu sub = JFaceDragon.appWindow.getShell().getMenuBar().getItem(menu).getMenu();
		sub.notifyListeners(SWT.Show, new Event());
		return sub.getItem(item);
	}

	/**
	 * Starts the program again in a process of its own, on the same home, and returns what
	 * {@link #main} prints there.
	 */
	public static String startAgain(File home) throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, Ui.class.getName()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	/**
	 * Prints what the first window of a start shows, then ends the process.
	 */
	public static void main(String[] args) throws Exception {
		try {
			start(new File(System.getProperty("user.home")));
			Shell shell = waitShell(s -> true);
			AppWindow window = JFaceDragon.appWindow;
			System.out.println(sync(() -> shell.getData() != window ? "window " + shell.getText()
					: "main window, tags " + MyQuery.createQuery("from Tag").list().size()
					+ ", disks " + MyQuery.createQuery("from DVD").list().size() + ", tag view " + window.getTagView().isVisible()
					+ ", size " + shell.getSize() + ", maximized " + shell.getMaximized()
					+ ", weights " + Arrays.toString(window.getSform1().getWeights())));
			if (window != null)
				stop();
		} finally {
			System.exit(0);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static void assertContains(String text, String part) {
		assertTrue(text + " holds " + part, text.contains(part));
	}
}
