/*
 * Wraps one tag as a table row, or, with a null tag, stands for the catch-all row covering every
 * DVD. It holds the DVD count, the check state and the row index. A null tag gets fixed answers:
 * the name "*", embedded true, no DVD set, no image, and a fixed translated description.
 */
package pridalio.ui.tagview;

import hb.DVD;
import hb.Tag;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import pridalio.Config;
import pridalio.i18n.I18n;

public class TagModel
{
    private Tag tag;
    /**
     * The count is taken when the tag is set, so it does not follow later changes to the tag's DVD
     * set.
     */
    private int size;
    private boolean checked = false;
    /**
     * This is the table row this model occupies; TagTable uses it to find the matching SWT item.
     */
    private int index;
    
    public TagModel(Tag tag, int index)
    {
        this.tag = tag;
        this.index = index;
        this.size = tag.getDvds().size();
    }

    /**
     * Builds the catch-all row, whose size comes from the caller because it has no tag to count.
     */
    public TagModel(int size, int index)
    {
        this.tag = null;
        this.size = size;
        this.index = index;
    }

    public void updateTag(Tag tag)
    {
        this.tag = tag;
        this.size = tag.getDvds().size();
    }
    
    public void updateSize(int s)
    {
        size = s;
    }
    
    public Tag getTag()
    {
        return tag;
    }
    
    public Set<DVD> getDVDs()
    {
        // The catch-all row has no set of its own, so callers get null and must check for it.
        if(tag == null)
            return null;
        
        return tag.getDvds();
    }
    
    public boolean isEmbedded()
    {
        if(tag == null)
            return true;
        
        return Config.isEmbedded(tag.getName());
    }
    
    public String getName()
    {
        if(tag == null)
            return "*";
        else
            return tag.getName();
    }
    
    public int getCollectionSize()
    {
        return size;
    }

    public boolean getChecked()
    {
        return checked;
    }

    public void setChecked(boolean selected)
    {
        this.checked = selected;
    }

    public String getDescription()
    {
        if(tag == null)
            return I18n.__("\"One Ring to rule them all, One Ring to find them,\n" +
            		"One Ring to bring them all and in the darkness bind them...\"");
        else
            return tag.getDescription();
    }

    public Image getImage()
    {
        if(tag == null)
            return null;
        
        // The image is looked up through Config on the default display, using the tag's image
        // value.
        return Config.getTagImage(Display.getDefault(), tag.getImage());
    }
    
    public int getIndex()
    {
        return index;
    }
}
