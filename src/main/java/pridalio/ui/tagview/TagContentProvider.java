/*
 * Supplies a table viewer's rows directly from its input, which must be a TagModel array, so the
 * array's order becomes the row order and no per-input state is kept.
 */
package pridalio.ui.tagview;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TagContentProvider implements IStructuredContentProvider
{

    @Override
    public Object[] getElements(Object inputElement)
    {
        return (TagModel[])inputElement;
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
