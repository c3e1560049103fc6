/*
 * Gives the text for each column of a tag row: the tag name in column 1 and the cached DVD count
 * in column 2.
 */
package pridalio.ui.tagview;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TagLabelProvider extends LabelProvider implements ITableLabelProvider
{
    @Override
    public String getColumnText(Object element, int columnIndex)
    {
    	TagModel model = (TagModel)element;

        // Column 0 is the check box column, so it gets no text, and neither does any other column
        // index.
        switch(columnIndex) {
            case 0:
            	return null;
            case 1:
            	return model.getName();
            case 2:
            	return model.getCollectionSize()+"";
        }
        
        return null;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        return null;
    }

    @Override
    public boolean isLabelProperty(Object element, String property)
    {
        // False means no property change ever needs a label to be redrawn.
        return false;
    }
}
