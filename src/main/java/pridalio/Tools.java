/*
 * Gathers static helpers: SWT image cropping, scaling and PNG writing, a grid layout with no gaps,
 * single-row lookups by name through MyQuery, and removing or adding a DVD with its catalogues and
 * files in one transaction that reports progress to a wizard page.
 */
package pridalio;

import hb.Catalogue;
import hb.DVD;
import hb.File;
import hb.Tag;
import hb.util.HibernateUtil;
import hb.util.MyQuery;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.hibernate.Session;

import pridalio.i18n.I18n;
import pridalio.ui.wizards.ProgressWizardPage;

public class Tools {
	/**
	 * Builds a new width by height image from the centred square of the source, so a non-square
	 * target stretches that square.
	 */
	public static Image resizeImage(final Image image, final int width, final int height) {
		Image scaled = new Image(Display.getDefault(), width, height);
		GC gc = new GC(scaled);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		int org_width = image.getBounds().width;
		int org_height = image.getBounds().height;
		// For example, 400x300 gives delta 100, so the square starts at x 50 and is 300 wide;
		// 300x400 gives delta -100, so it starts at y 50 and is 300 high.
		int delta = org_width - org_height;
		// Crop the centred square part of the source image
		if (delta >= 0)
			gc.drawImage(image, delta/2, 0, org_width - delta, org_height, 0, 0, width, height);
		else
			gc.drawImage(image, 0, -delta/2, org_width, org_height + delta, 0, 0, width, height);		
		// The source is disposed here, so the caller must not use it afterwards.
		image.dispose();
		gc.dispose();
		return scaled;
	}
	
	public static void saveImage(final Image image, final OutputStream out, final boolean close) throws IOException {
		ImageLoader loader = new ImageLoader();		
		loader.data = new ImageData[] { image.getImageData() };
		// Only the first ImageData frame is written, always as PNG.
		loader.save(out, SWT.IMAGE_PNG);
        // With close false, the caller keeps the stream and must close it.
        if (close)
        	out.close();
	}
	
	public static GridLayout createGridLayout(final int numColumns, final boolean makeColumnsEqualWidth) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		// Zero margins and spacing let nested composites sit flush.
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		return layout;
	}
	
	/**
	 * Each lookup opens and closes its own MyQuery session, so the result is detached; it is null
	 * when no row matches, and Hibernate throws when several do.
	 */
	public static hb.Image getHbImage(String name) {
		return MyQuery.createQuery("from Image i where i.name=:name").setParameter("name", name).uniqueResult();
	}
	
	public static DVD getHbDVD(String name) {
		return MyQuery.createQuery("from DVD where name=:name").setParameter("name", name).uniqueResult();
	}
	
	public static Tag getHbTag(String name) {
		return MyQuery.createQuery("from Tag where name=:name").setParameter("name", name).uniqueResult();
	}
	
	public static void removeFromDatabase(final DVD dvd, final ProgressWizardPage wizardPage) {
		wizardPage.setMessage(I18n.__("Removing. Can not stop this operation."));
		Session session = HibernateUtil.getSessionFactory().openSession();
		session.beginTransaction();
		try {
			// Reattaches the DVD, which may come from a closed session, so its catalogues and
			// files can be loaded and deleted in this one.
			session.update(dvd);
			// Deletes files, then their catalogue, then the DVD, in the order of the FILE to
			// CATALOGUE and CATALOGUE to DVD foreign keys; the bar moves once per catalogue and
			// once per file, with no cancel check.
			for (Catalogue catalogue : dvd.getCatalogues()) {
				wizardPage.updateBar();
				for (File file : catalogue.getFiles()) {
					wizardPage.updateBar();
					session.delete(file);
				}
				session.delete(catalogue);
			}
			session.delete(dvd);
		
			session.getTransaction().commit();
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		} finally {
			session.close();
		}
	}
	
	public static void addToDatabase(final DVD dvd, final ProgressWizardPage wizardPage) {
		wizardPage.setMessage(I18n.__("Adding."));
		Session session = HibernateUtil.getSessionFactory().openSession();
		session.beginTransaction();
		try {
			// The DVD is saved before the catalogues that refer to it.
			session.save(dvd);
			for (Catalogue catalogue : dvd.getCatalogues()) {
				if (wizardPage.isCanceled())
					break;
				wizardPage.updateBar();
				session.save(catalogue);
				for (File file : catalogue.getFiles()) {
					// This break leaves only the file loop; the catalogue loop's own check then
					// stops the rest.
					if (wizardPage.isCanceled())
						break;
					wizardPage.updateBar();
					session.save(file);
				}
			}
			// Any cancellation or failure rolls back the whole transaction, so nothing from this
			// DVD is kept.
			if (wizardPage.isCanceled())
				session.getTransaction().rollback();
			else
				session.getTransaction().commit();
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		} finally {
			session.close();
		}
	}
	
} /* End of class */
