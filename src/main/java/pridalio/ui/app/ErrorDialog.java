/*
 * Shows a modal error dialog with an error icon, a message and a toggleable stack trace. openError
 * builds the dialog and runs it. The Details button calls toggleDetails, which adds or disposes a
 * scrollable text holding the throwable's stack trace. It then grows or shrinks the shell by the
 * change in preferred height.
 */
package pridalio.ui.app;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ErrorDialog extends IconAndMessageDialog {
  private Throwable throwable;
  private String message;
  private Text details;

  /**
   * Private; callers go through openError.
   */
  private ErrorDialog(String message, Throwable throwable) {
    super(null);
    this.throwable = throwable;
    this.message = message;
  }

  /**
   * Uses no parent shell and returns the code from open(), for example IDialogConstants.OK_ID when
   * OK is pressed.
   */
  public static int openError(String message, Throwable throwable) {
    ErrorDialog dialog = new ErrorDialog(message, throwable);
    return dialog.open();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    Button showDetailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
    // The label is chosen after toggling: if the details text now exists the button offers to hide
    // it, otherwise to show it.
    showDetailsButton.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        Button button = (Button) event.widget;
        toggleDetails();
        if (null != details) {
          button.setText(IDialogConstants.HIDE_DETAILS_LABEL);
        } else {
          button.setText(IDialogConstants.SHOW_DETAILS_LABEL);
        }
      }
    });
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    // Two columns hold icon and message; the details text added later spans both.
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);
    Label imgLabel = new Label(composite, SWT.NONE);
    imgLabel.setImage(getErrorImage());
    Label textLabel = new Label(composite, SWT.NONE);
    textLabel.setText(message);
    GridDataFactory.fillDefaults().grab(true, true).minSize(320, 60).applyTo(textLabel);
    return parent;
  }

  @Override
  protected Image getImage() {
    // Returns null so the inherited icon handling shows nothing, because createDialogArea places
    // the error image itself.
    return null;
  }

  private void toggleDetails() {
    // Sizes are taken before the change so only the height delta is applied, keeping the user's
    // width; for example, if the preferred height goes from 150 to 370, the shell grows by 220
    // pixels.
    Point windowSize = getShell().getSize();
    Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

    if (null != details) {
      details.dispose();
      details = null;
    } else {
      // The details text is added to the dialog's top-level contents composite, below the message
      // area and button bar, with a 200-pixel height hint.
      details = new Text((Composite) getContents(), SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
      GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).span(2, 1).applyTo(details);
      // Layout runs before the text is filled and before the new preferred size is computed.
      getShell().layout();
      printStackTrace();
    }

    Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y - oldSize.y)));
  }

  private void printStackTrace() {
    // Requires a non-null throwable; the whole trace is rendered into memory and set as the text
    // in one step.
    CharArrayWriter charWriter = new CharArrayWriter();
    PrintWriter out = new PrintWriter(charWriter);
    throwable.printStackTrace(out);
    details.setText(charWriter.toString());
  }
}
