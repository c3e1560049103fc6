/*
 * Shows the tags as a checkable table and turns the check marks into a filter for the main DVD
 * view. createData reloads the tags from the database into a TagModel array. Row 0 is the
 * catch-all "*" row and rows 1..n are tags; rows keep the check marks of earlier rows with the
 * same name. The selection listener copies the check boxes back into the models, keeping row 0
 * exclusive of the tag rows, and calls updateMainTable. updateMainTable then gives the main view
 * either null for every DVD or the union of DVDs of the checked tags. getSelected, the listener
 * and column 0 all index the array by table row, so array order must match row order.
 */
package pridalio.ui.tagview;

import hb.DVD;
import hb.Tag;
import hb.util.HibernateUtil;
import hb.util.MyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.hibernate.Session;

import pridalio.Config;
import pridalio.JFaceDragon;

public class TagTable extends Composite
{
    private TableViewer table;
    /**
     * Slot i holds row i, and each model's own index equals i.
     */
    private TagModel[] model;

    public TagTable(Composite parent, int style)
    {
        super(parent, style);
        setLayout(new FillLayout());
        
        TagLabelProvider labelProvider = new TagLabelProvider();

        // SWT.CHECK adds the check box that column 0 keeps in step with the models.
        table = new TableViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
        table.setContentProvider(new TagContentProvider());
        table.getTable().addListener(SWT.Selection, new SelectionListener());
        // Tooltip text and images come from DefaultCellLabelProvider; RECREATE builds the tooltip
        // again for each cell.
        ColumnViewerToolTipSupport.enableFor(table, ToolTip.RECREATE);
        
        // checked
        TableViewerColumn column;
        column = new TableViewerColumn(table, SWT.NONE);
        column.setLabelProvider(new DefaultCellLabelProvider(labelProvider) {
            @Override
            public void update(ViewerCell cell) {
                TagModel model = (TagModel)cell.getElement();
                // The check state lives on the SWT item rather than in cell text, so the item is
                // found by the model's index, which holds only because that index equals the row.
                table.getTable().getItems()[model.getIndex()].setChecked(model.getChecked());
            }
        });

        // name
        column = new TableViewerColumn(table, SWT.LEFT);
        column.setLabelProvider(new DefaultCellLabelProvider(labelProvider));
        
        // size
        column = new TableViewerColumn(table, SWT.RIGHT);
        column.setLabelProvider(new DefaultCellLabelProvider(labelProvider));

        // Rows are loaded only after the three columns exist, so each model gets its cells.
        createData();
    }

    public void createData()
    {
        // The old array is kept only to carry check marks over to the new rows.
        TagModel[] oldModel = model;
        model = createModel();

        // save checked state
        if(oldModel != null)
            for(TagModel current : model)
                for(TagModel old: oldModel)
                    if(old.getName().equals(current.getName()))
                    {
                        // Matching is by name, so a renamed tag loses its check. A row with no
                        // match keeps the default from createModel: row 0 checked, tags unchecked.
                        current.setChecked(old.getChecked());
                        break;
                    }

        // setInput hands the array to TagContentProvider, so the rows follow its order.
        table.setInput(model);
        table.getTable().setLinesVisible(true);

        for(TableColumn tableColumn : table.getTable().getColumns())
        {
            // pack fits each column's width to its current contents.
            tableColumn.pack();
        }
    }
    
    public TagModel getSelected()
    {
        int index = table.getTable().getSelectionIndex();
        
        // SWT returns -1 when no row is selected.
        if(index < 0)
            return null;
        
        return model[index];
    }
    
    private TagModel[] createModel()
    {
        List<Tag> fromTag = MyQuery.createQuery("from Tag").list();
        List<TagModel> listModel = new LinkedList<TagModel>();

        int index = 1;
        
        for(Tag tag : fromTag) 
        {
            // Each tag is reattached in a short session, and its DVD count is taken before the
            // session is closed.
            Session session = HibernateUtil.getSessionFactory().openSession();
            session.update(tag);
            int size = tag.getDvds().size();
            session.close();

            // Embedded tags with no DVDs are left out, and index advances only for added rows.
            // With tags A (embedded, empty), B and C, B gets 1 and C gets 2.
            if(Config.isEmbedded(tag.getName()) && size <= 0)
                continue;

            listModel.add(new TagModel(tag, index++));
        }
        
        // count(*) yields a Long, and its int value becomes the catch-all row's size.
        Long count = MyQuery.createQuery("select count(*) from DVD").uniqueResult();
        TagModel all = new TagModel(count.intValue(), 0);

        // Row 0 starts checked, meaning no filter, and is inserted first so its index 0 matches
        // its row.
        all.setChecked(true);
        listModel.add(0, all);

        return listModel.toArray(new TagModel[0]);
    }

    public void updateMainTable()
    {
        // A checked row 0 means show everything, which is passed to the main view as null.
        if(!model[0].getChecked())
        {
            // DVDs are keyed by name, so a DVD under several checked tags appears once and the
            // first one found is kept. Tags A {x,y} and B {y,z} give x, y, z.
            HashMap<String, DVD> dvdMap = new HashMap<String, DVD>();
            
            // Row 0 is unchecked in this branch, so its null tag and DVD set are never reached.
            for(TagModel one : model)
            {
                if(one.getChecked())
                {
                    // The session stays open while the tag's DVDs are read and is closed after the
                    // loop.
                    Session session = HibernateUtil.getSessionFactory().openSession();
                    session.update(one.getTag());

                    for(DVD dvd : one.getDVDs())
                    {
                        String name = dvd.getName();
                        
                        if(!dvdMap.containsKey(name))
                            dvdMap.put(name, dvd);
                    }
                    
                    session.close();
                }
            }
            
            JFaceDragon.appWindow.getMainView().setInputData(new ArrayList<DVD>(dvdMap.values()));
        } else {
            JFaceDragon.appWindow.getMainView().setInputData(null);
        }
    }
    
    /**
     * Runs on every table selection event, check box clicks included, and treats the SWT items as
     * the newest check state.
     */
    private class SelectionListener implements Listener
    {
        @Override
        public void handleEvent(Event event)
        {
            TableItem[] items = table.getTable().getItems();
            
            // A change on row 0 wins: checked or unchecked, every tag is cleared and row 0 is
            // checked again, so row 0 cannot be cleared directly.
            if(items[0].getChecked() != model[0].getChecked())
            {
                for(TagModel one : model)
                {
                    one.setChecked(false);
                }
                
                model[0].setChecked(true);
                updateMainTable();
            } else {
                // changed records whether any tag row's box differs from its model; zero records
                // whether no tag box is checked.
                boolean changed = false;
                boolean zero = true;
                
                for(int i = 1; i < model.length; ++i)
                {
                    if(model[i].getChecked() != items[i].getChecked())
                    {
                        changed = true;
                        model[i].setChecked(items[i].getChecked());
                    }

                    if(items[i].getChecked())
                        zero = false;
                }

                // With no tag checked, the view falls back to row 0. Unchecking the last tag shows
                // all DVDs again; checking a tag while row 0 is on clears row 0 and filters.
                if(zero) {
                    model[0].setChecked(true);
                    updateMainTable();
                } else if(changed) {
                    model[0].setChecked(false);
                    updateMainTable();
                }
            }
            
            // refresh reruns column 0's update, which writes the model checks back onto the items,
            // such as row 0 being rechecked.
            table.refresh();

            int index = table.getTable().getSelectionIndex();
            
            // The tag view's buttons are enabled only for a selected non-embedded row, and row 0
            // counts as embedded.
            if(index >= 0)
                JFaceDragon.appWindow.getTagView().buttonsSetEnabled(!model[index].isEmbedded());
            else
                JFaceDragon.appWindow.getTagView().buttonsSetEnabled(false);
        }
    }
    

    /**
     * Adapts the table label provider to per-column cells and gives every cell a tooltip with the
     * tag's description and image.
     */
    private class DefaultCellLabelProvider extends CellLabelProvider
    {
        private ITableLabelProvider labelProvider;

        public DefaultCellLabelProvider(ITableLabelProvider labelProvider)
        {
            this.labelProvider = labelProvider;
        }

        @Override
        public String getToolTipText(Object element)
        {
            TagModel model = (TagModel)element;
            return model.getDescription();
        }

        @Override
        public Point getToolTipShift(Object object)
        {
            return new Point(5, 5);
        }

        @Override
        public int getToolTipDisplayDelayTime(Object object)
        {
            // Zero shows the tooltip at once; it then stays for 50000 ms.
            return 0;
        }

        @Override
        public int getToolTipTimeDisplayed(Object object)
        {
            return 50000;
        }

        @Override
        public Image getToolTipImage(Object object)
        {
            TagModel model = (TagModel)object;
            return model.getImage();
        }

        @Override
        public void update(ViewerCell cell)
        {
            TagModel model = (TagModel)cell.getElement();

            // The text is chosen by column index, so column 0 gets null.
            cell.setText(labelProvider.getColumnText(model, cell.getColumnIndex()));
        }
    }
}
