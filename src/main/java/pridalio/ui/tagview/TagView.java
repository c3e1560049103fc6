/*
 * Hosts the tag table in a View tab and wires the add, remove and edit buttons inherited from View
 * to wizard and message dialogs. Each change is committed through HibernateUtil and then the table
 * is rebuilt with createData, which keeps check marks by tag name. updateMainTable and refresh let
 * other parts of the window reach the table through this view.
 */
package pridalio.ui.tagview;

import hb.Image;
import hb.Tag;
import hb.util.HibernateUtil;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;

import pridalio.Tools;
import pridalio.i18n.I18n;
import pridalio.ui.common.View;
import pridalio.ui.wizards.AddEditTagWizard;
import pridalio.ui.wizards.MyWizardDialog;

public class TagView extends View
{
    private Composite parent;
    private TagTable tagTable;
    
    public TagView(Composite parent, int flags)
    {
        super(parent, flags);
        this.parent = parent;
        
        add.addSelectionListener(new AddListener());
        add.setToolTipText(I18n.__("Add new TAG."));
        
        remove.addSelectionListener(new RemoveListener());
        remove.setToolTipText(I18n.__("Remove a TAG."));
        
        edit.addSelectionListener(new EditListener());
        edit.setToolTipText(I18n.__("Edit a TAG."));
        
        // tagTable is assigned after the listeners are registered; the listeners only read it when
        // a button is clicked.
        createItem(I18n.__("Tags"), tagTable = new TagTable(folder, SWT.NONE));
    }

    private class AddListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            // Unlike the edit listener, no existing tag is passed to the wizard.
            AddEditTagWizard wizard = new AddEditTagWizard(null);
            WizardDialog dialog = new MyWizardDialog(null, wizard); 

            // Any result other than CANCEL counts as finished, so the wizard's tag is saved and
            // the table is reloaded.
            if ((dialog.open() != WizardDialog.CANCEL)) {
                HibernateUtil.addAndCommit(wizard.getTag());
                tagTable.createData();
            }
        }
    }

    private class RemoveListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
            TagModel model = tagTable.getSelected();
            
            if(model != null)
            {
                // Only a tag with no DVDs can be deleted; otherwise the user is told it is in use
                // and nothing changes.
                if(model.getDVDs().size() == 0)
                {
                    MessageBox messagebox;
                    messagebox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION |SWT.YES | SWT.NO);
                    messagebox.setText("Pytanie");
                    messagebox.setMessage(I18n.__("Do you want to delete this TAG ?"));
                    
                    if(messagebox.open() == SWT.YES)
                    {
                        Tag tag = model.getTag();
                        // The tag's image record, when Tools finds one, is removed and committed
                        // before the tag itself.
                        Image image = Tools.getHbImage(tag.getImage());
                        
                        if(image != null)
                            HibernateUtil.removeAndCommit(image);
                        
                        HibernateUtil.removeAndCommit(tag);

                        // The removed tag's row is gone after the reload, so remove and edit are
                        // turned off.
                        tagTable.createData();
                        remove.setEnabled(false);
                        edit.setEnabled(false);
                    }
                } else {
                    MessageBox messagebox;
                    messagebox = new MessageBox(parent.getShell(), SWT.ICON_INFORMATION |SWT.OK);
                    messagebox.setText(I18n.__("Information."));
                    messagebox.setMessage(I18n.__("This TAG can not be deleted, because it is in use."));
                    messagebox.open();
                }
            }
        }
    }

    private class EditListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent event)
        {
            TagModel model = tagTable.getSelected();
            
            if(model != null)
            {
                AddEditTagWizard wizard = new AddEditTagWizard(model.getTag());
                WizardDialog dialog = new MyWizardDialog(null, wizard); 
    
                if ((dialog.open() != WizardDialog.CANCEL)) {
                    // refresh reloads the table so the edited name and count show; the check mark
                    // survives only if the name is unchanged.
                    HibernateUtil.updateAndCommit(wizard.getTag());
                    refresh();
                }
            }
        }
    }

    /**
     * Passes through to the table, which sends the checked tags' DVDs to the main view.
     */
    public void updateMainTable()
    {
        tagTable.updateMainTable();
    }
    
    public void refresh()
    {
        tagTable.createData();
    }
}
