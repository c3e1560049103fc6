/*
 * Renders a DVD's details into a CoolText as markup. Styled runs are written as style elements
 * carrying font name, size and SWT style bits. Each tag gets an image marker, and the image list
 * is built in the same order. A Hibernate session is open for the whole build so the DVD's tags
 * and description can be read.
 */
package pridalio.ui.common;

import hb.DVD;
import hb.Tag;
import hb.util.HibernateUtil;
import hb.util.TagComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.hibernate.Session;

import pridalio.Config;
import pridalio.i18n.I18n;
import pridalio.ui.CoolText;

public class DescriptionBuilder {

	private DVD dvd;
	private boolean showDVDName;

	public DescriptionBuilder(DVD dvd) {
		this(dvd, false);
	}

	public DescriptionBuilder(DVD dvd, boolean showDVDName) {
		this.dvd = dvd;
		this.showDVDName = showDVDName;
	}

	/**
	 * Wraps text in a style element; font-style holds the numeric SWT style constant, for example
	 * SWT.BOLD.
	 */
	private void appendText(StringBuilder builder, String text, String fontName,
			int size, int style) {
		builder.append("<style");

		builder.append(" font=\"" + fontName + "\"");
		builder.append(" size=\"" + size + "\"");
		builder.append(" font-style=\"" + style + "\">");

		builder.append(text);
		builder.append("</style>");
	}

	public void applyTo(CoolText coolText) {
		StringBuilder builder = new StringBuilder();

		FontData fontData = coolText.getFont().getFontData()[0];

		// update() attaches the passed DVD to this new session before its tags are read; the
		// session is closed only after the text and images are set.
		Session session = HibernateUtil.getSessionFactory().openSession();
		session.update(dvd);

		if (showDVDName) {
			// Headings use the widget's font three points larger, so a 9-point font gives 12-point
			// headings.
			appendText(builder, I18n.__("Disc: "), fontData.getName(), fontData.getHeight() + 3, SWT.BOLD);
			appendText(builder, dvd.getName(), fontData.getName(), fontData.getHeight() + 3, SWT.ITALIC);

			builder.append("\n\n");
		}

		appendText(builder, I18n.__("Tags:   "), fontData.getName(), fontData.getHeight() + 3, SWT.BOLD);

		LinkedList<Image> imageList = new LinkedList<Image>();

		// Copies the tag set into an array-backed list so it can be sorted by TagComparator.
		List<Tag> tagList = Arrays.asList(dvd.getTags().toArray(new Tag[0]));
		Collections.sort(tagList, new TagComparator());

		for (Tag tag : tagList) {
			Image image = Config.getTagImage(Display.getDefault(), tag
					.getImage());

			// One image is added per tag, falling back to none.png, so the list stays aligned with
			// the image markers written below.
			if (image != null) {
				imageList.add(image);
			} else {
				imageList.add(Config.getTagImage(Display.getDefault(),
						"none.png"));
			}

			builder.append("<image/>");

			// Tag names are italic on Linux and plain elsewhere.
			if (System.getProperty("os.name").equals("Linux")) {
				appendText(builder, tag.getName() + "  ", fontData.getName(),
						fontData.getHeight(), SWT.ITALIC);
			} else {
				appendText(builder, tag.getName() + "  ", fontData.getName(),
						fontData.getHeight(), SWT.NORMAL);
			}
		}

		builder.append("\n\n");

		appendText(builder, I18n.__("Desc:   "), fontData.getName(), fontData
				.getHeight() + 3, SWT.BOLD);

		// The description is appended raw, outside any style element.
		builder.append(dvd.getDescription());

		coolText.setText(builder.toString());
		coolText.setImages(imageList.toArray(new Image[0]));

		session.close();
	}

}
