/*
 * A rich-text editor made of a toolbar of toggle buttons and a font button placed above a
 * StyledText, with the toolbar left out when the style includes READ_ONLY. Typing a character or
 * pressing a button while text is selected applies a StyleRange built from the button states and
 * the current font, while clicks and arrow keys copy the style under the caret back into the
 * buttons. getText writes the content as style tags around escaped text, and setText parses that
 * form back into text and style ranges. setImages then draws images at the object characters that
 * setText placed, and fonts are cached per name, height and style and disposed together with the
 * text widget.
 */
package pridalio.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Listener;

import pridalio.Config;
import pridalio.Tools;

@SuppressWarnings("nls")
public class CoolText extends Composite {

    /**
     * Holds all text, style ranges and image glyphs; the outer composite only lays out the toolbar
     * and this widget.
     */
    private final StyledText styledText;
    private Button textBold;
    private Button textItalic;
    private Button textStrikethrough;
    private Button textUnderline;
    private Button textFont;
    /**
     * Font used for newly styled text. The font dialog, caret moves and clicks replace it, and
     * createStyle rewrites its bold and italic bits in place.
     */
    private FontData currentFontData;

    /**
     * Pairs an image with the offset of its object character; ModifyListener keeps the offset in
     * step as the text changes.
     */
    private class ImageStore {
        public final Image image;
        public int offset;

        ImageStore(Image image, int offset) {
            this.image = image;
            this.offset = offset;
        }
    }

    private final List<ImageStore> imageList = new LinkedList<>();

    private final Map<FontData, Font> fonts = new HashMap<>();

    /**
     * The given style goes to the StyledText; the outer composite is always created with SWT.NONE.
     */
    public CoolText(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(Tools.createGridLayout(1, false));

        // In read-only mode no button is created, so every button field stays null.
        if ((style & SWT.READ_ONLY) != SWT.READ_ONLY) {
            Composite box = new Composite(this, SWT.NONE);
            box.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            box.setLayout(new RowLayout());
            textBold = new Button(box, SWT.TOGGLE);
            // One listener is shared by all four toggles, so pressing any of them reapplies the
            // complete style to the selection.
            Listener selected = new SelectedListener();
            textBold.addListener(SWT.Selection, selected);
            textBold.setImage(Config.getImage(getDisplay(), "format-text-bold.png"));
            textItalic = new Button(box, SWT.TOGGLE);
            textItalic.addListener(SWT.Selection, selected);
            textItalic.setImage(Config.getImage(getDisplay(), "format-text-italic.png"));
            textStrikethrough = new Button(box, SWT.TOGGLE);
            textStrikethrough.addListener(SWT.Selection, selected);
            textStrikethrough.setImage(Config.getImage(getDisplay(), "format-text-strikethrough.png"));
            textUnderline = new Button(box, SWT.TOGGLE);
            textUnderline.addListener(SWT.Selection, selected);
            textUnderline.setImage(Config.getImage(getDisplay(), "format-text-underline.png"));
            textFont = new Button(box, SWT.PUSH);
            textFont.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    FontDialog dialog = new FontDialog(getShell(), SWT.NONE);
                    FontData fontData = dialog.open();
                    if (fontData != null) {
                        String fontName = fontData.getName();
                        // An empty family name from the dialog keeps the current family, so that
                        // only the size or style changes.
                        if (fontName.equals("")) {
                            fontName = currentFontData.getName();
                            fontData.setName(fontName);
                        }
                        currentFontData = fontData;
                        textFont.setText(fontName + " " + fontData.getHeight());
                        // Applies the new font to any selected text through the same path as the
                        // toggles.
                        selected.handleEvent(event);
                    }
                    // Packing resizes the button to its new label, and focus goes back to the text
                    // so typing can continue.
                    textFont.pack();
                    styledText.setFocus();
                }
            });
        }


        styledText = new StyledText(this, style);
        styledText.setLayoutData(new GridData(GridData.FILL_BOTH));

        styledText.addExtendedModifyListener(new ModifyListener());
        styledText.addListener(SWT.KeyDown, new CursorMovedListener());
        styledText.addListener(SWT.MouseDown, new MouseListener());
        styledText.addPaintObjectListener(new PaintImageListener());
        // The cache owns every Font it created, so they are all released when the text widget is
        // disposed.
        styledText.addListener(SWT.Dispose, event -> fonts.values().forEach(Font::dispose));

        // The starting font is the first FontData of the widget's default font.
        currentFontData = styledText.getFont().getFontData()[0];
        if (textFont != null) {
            textFont.setText(currentFontData.getName() + " " + currentFontData.getHeight());
        }
    }

    /**
     * Walks the text one character at a time and opens a new tag whenever the style differs from
     * the previous character's, closing the open tag first. For example, "ab" with "a" underlined
     * and "b" plain gives <style strikeout="false" underline="true">a</style><style
     * strikeout="false" underline="false">b</style>. Empty text gives an empty string.
     */
    public String getText() {
        StringBuilder string = new StringBuilder();
        String text = styledText.getText();
        StyleRange currentStyle = null;
        // Tells whether a tag is open, so that a closing tag is written only after an opening one.
        boolean endStyle = false;


        for (int i = 0; i < text.length(); i++) {
            StyleRange style = styledText.getStyleRangeAtOffset(i);
            // Unstyled text, such as a paste, is written with the widget's font.
            if (style == null) {
                style = new StyleRange();
            }
            // For the first character currentStyle is null and style is not, so non-empty output
            // always starts with a tag.
            if (!styleCompare(currentStyle, style)) {
                if (endStyle) {
                    string.append("</style>");
                }
                string.append("<style");
                if (style.font != null) {
                    FontData fontData = style.font.getFontData()[0];
                    stringAppend(string, "font", fontData.getName());
                    stringAppend(string, "size", "" + fontData.getHeight());
                    stringAppend(string, "font-style", "" + fontData.getStyle());
                }
                stringAppend(string, "strikeout", "" + style.strikeout);
                stringAppend(string, "underline", "" + style.underline);
                string.append(">");
                endStyle = true;
            }
            // '<' would start a tag, and '&' an escape, when setText reads the text back.
            string.append(text.substring(i, i + 1).replace("&", "&amp;").replace("<", "&lt;"));
            // Object characters holding images are written as themselves, so setText reads them
            // back as ordinary text.
            currentStyle = style;
        }
        if (endStyle) {
            string.append("</style>");
        }
        return string.toString();
    }

    private void stringAppend(StringBuilder builder, String name, String text) {
        builder.append(" ");
        builder.append(name);
        builder.append("=\"");
        builder.append(text);
        builder.append("\"");
    }

    /**
     * Only strikeout, underline and the first FontData's style, name and height count, so
     * differences in colours or metrics do not split runs. Two nulls are equal, and so are two
     * styles without a font.
     */
    private boolean styleCompare(StyleRange a, StyleRange b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.strikeout != b.strikeout) {
            return false;
        }
        if (a.underline != b.underline) {
            return false;
        }
        // A style with a font and one without are always different, so plain text that follows
        // styled text opens a new tag.
        if (a.font == null || b.font == null) {
            return a.font == b.font;
        }

        FontData aData = a.font.getFontData()[0];
        FontData bData = b.font.getFontData()[0];
        if (aData.getStyle() != bData.getStyle()) {
            return false;
        }
        if (!aData.getName().equals(bData.getName())) {
            return false;
        }
        if (aData.getHeight() != bData.getHeight()) {
            return false;
        }

        return true;
    }

    public void setImages(Image... images) {
        imageList.clear();
        String text = styledText.getText();
        int lastOffset = 0;
        for (Image image : images) {
            int offset = text.indexOf('\uFFFC', lastOffset);
            imageList.add(new ImageStore(image, offset));
            lastOffset = offset + 1;
            // A range with metrics makes the widget reserve room for the character and send a
            // paint-object event for it.
            StyleRange style = new StyleRange();
            style.start = offset;
            style.length = 1;
            Rectangle rect = image.getBounds();
            // The glyph reserves the image's height around the baseline. For a 20px-high image,
            // ascent is 15 and descent is 5; an image lower than 10px has no descent.
            style.metrics =
                new GlyphMetrics(rect.height / 2 + 5, Math.max(0, rect.height / 2 - 5), rect.width);
            styledText.setStyleRange(style);
        }
    }

    /**
     * The tokenizer returns delimiters as tokens, and start counts the plain-text characters
     * produced so far, which gives each new range its start. For example, <style
     * underline="true">ab</style><style underline="false">c</style> yields "abc" with ranges (0,2)
     * underlined and (2,1) plain.
     */
    public void setText(String string) {
        StringBuilder builder = new StringBuilder();
        LinkedList<StyleRange> styles = new LinkedList<>();
        // Attribute values are read up to their closing quote and must not contain a quote.
        StringTokenizer tokens = new StringTokenizer(string, "<> =\"", true);
        StyleRange style = null;
        int start = 0;
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals("<")) {
                token = skipSpace(tokens);
                if (token.equals("style")) {
                    FontData fontData = null;
                    style = new StyleRange();
                    style.start = start;
                    // The length begins at zero and grows with each text token that follows the
                    // tag.
                    style.length = 0;
                    // Attributes are read until a token that is not a known attribute name, and
                    // that token must be the closing '>'.
                    while (true) {
                        token = skipSpace(tokens);
                        if (token.equals("font")) {
                            token = getTokenValue(tokens);
                            fontData = new FontData();
                            fontData.setName(token);
                        } else if (token.equals("size")) {
                            token = getTokenValue(tokens);
                            // size and font-style need a preceding font attribute to create
                            // fontData, which matches the order in which getText writes them.
                            fontData.setHeight(Integer.valueOf(token));
                        } else if (token.equals("font-style")) {
                            token = getTokenValue(tokens);
                            fontData.setStyle(Integer.valueOf(token));
                        } else if (token.equals("strikeout")) {
                            token = getTokenValue(tokens);
                            // Any value other than "true" in any letter case gives false.
                            style.strikeout = Boolean.valueOf(token);
                        } else if (token.equals("underline")) {
                            token = getTokenValue(tokens);
                            style.underline = Boolean.valueOf(token);
                        } else {
                            break;
                        }
                    }
                    if (token.equals(">")) {
                        if (fontData != null) {
                            // Going through the cache makes tags with the same font attributes
                            // share one Font.
                            style.font = getFont(fontData);
                        }
                        styles.add(style);
                    } else {
                        // An unknown attribute or a missing '>' aborts parsing before the widget
                        // is touched, so its old text and styles remain.
                        throw new RuntimeException("Unknown token :" + token);
                    }
                } else if (token.equals("/style")) {
                    // Consumes the '>' of </style>.
                    token = tokens.nextToken();
                } else if (token.equals("image/")) {
                    // The '>' of <image/> has length 1, so start advances by exactly the one
                    // U+FFFC character appended.
                    token = tokens.nextToken();
                    builder.append('\uFFFC');
                    start += token.length();
                }
            } else {
                // Undoes getText's escaping. Replacing "&lt;" before "&amp;" keeps a literal
                // "&lt;", which is stored as "&amp;lt;", from turning into "<".
                token = token.replace("&lt;", "<").replace("&amp;", "&");
                builder.append(token);
                start += token.length();
                if (style != null) {
                    style.length += token.length();
                }
            }
        }
        // The text is set first, because the ranges refer to offsets in the new text.
        styledText.setText(builder.toString());
        styledText.setStyleRanges(styles.toArray(new StyleRange[0]));
        styledText.update();
    }

    /**
     * Returns the next non-space token and throws NoSuchElementException if the input ends first.
     */
    private String skipSpace(StringTokenizer tokens) {
        String value;
        while ((value = tokens.nextToken()).equals(" ")) {
        }
        return value;
    }

    // Reads an attribute value of the form ="value", skipping the '=' and both quotes. A value
    // such as a font family name may hold spaces.
    private String getTokenValue(StringTokenizer tokens) {
        // The two calls consume the '=' and the opening quote. The loop then joins every token up
        // to the closing quote, spaces included.
        skipSpace(tokens);
        skipSpace(tokens);
        String value = "";
        for (String token = tokens.nextToken(); !token.equals("\""); token = tokens.nextToken()) {
            value += token;
        }
        return value;
    }

    /**
     * Throws on a null style or a style without a font. Both callers catch the exception and
     * ignore it.
     */
    private void updateControls(StyleRange style) {
        textStrikethrough.setSelection(style.strikeout);
        textUnderline.setSelection(style.underline);
        FontData fontData = style.font.getFontData()[0];
        textFont.setText(fontData.getName() + " " + fontData.getHeight());
        textBold.setSelection((fontData.getStyle() & SWT.BOLD) == SWT.BOLD);
        textItalic.setSelection((fontData.getStyle() & SWT.ITALIC) == SWT.ITALIC);
    }

    /**
     * One font for each name, height and style, kept until the widget is disposed.
     */
    private Font getFont(FontData fontData) {
        // A fresh key is used because createStyle later changes currentFontData in place, and
        // changing an object already stored as a map key would break lookups.
        FontData key = new FontData(fontData.getName(), fontData.getHeight(), fontData.getStyle());
        return fonts.computeIfAbsent(key, data -> new Font(getDisplay(), data));
    }

    private StyleRange createStyle(int start, int length) {
        // Bold and italic come from the toggles and are merged into the style bits; strikeout and
        // underline are copied directly.
        StyleRange style = new StyleRange(start, length, null, null, SWT.NORMAL);
        int fontStyle = 0;
        if (textBold.getSelection()) {
            fontStyle |= SWT.BOLD;
        }
        if (textItalic.getSelection()) {
            fontStyle |= SWT.ITALIC;
        }
        // Writing the bits into currentFontData keeps the toggle state in effect for the
        // characters typed next.
        currentFontData.setStyle(fontStyle);
        style.font = getFont(currentFontData);
        style.strikeout = textStrikethrough.getSelection();
        style.underline = textUnderline.getSelection();
        return style;
    }

    private class MouseListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            try {
                // Where no range covers the caret, the result is null and updateControls throws,
                // which is caught below.
                StyleRange style = styledText.getStyleRangeAtOffset(styledText.getCaretOffset());
                updateControls(style);
                // Text typed next takes on the font found under the caret.
                currentFontData = style.font.getFontData()[0];
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    private class CursorMovedListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            switch (event.keyCode) {
            case SWT.ARROW_UP:
            case SWT.ARROW_DOWN:
            case SWT.ARROW_LEFT:
            case SWT.ARROW_RIGHT:
                try {
                    StyleRange style =
                        styledText.getStyleRangeAtOffset(styledText.getCaretOffset());
                    updateControls(style);
                    currentFontData = style.font.getFontData()[0];
                } catch (Exception e) {
                    // Ignore
                }
                break;
            default:
                break;
            }
        }
    }

    private class ModifyListener implements ExtendedModifyListener {
        @Override
        public void modifyText(ExtendedModifyEvent event) {
            // Images after the change move with the text.
            for (ImageStore store : imageList) {
                // Offsets at or past the end of the replaced text shift by the net change.
                // Replacing 3 characters at offset 4 with 5 characters moves an image at 10 to 12.
                if (store.offset >= event.start + event.replacedText.length()) {
                    store.offset += event.length - event.replacedText.length();
                }
            }
            // A pure deletion leaves nothing to style.
            if (event.length == 0) {
                return;
            }
            // Only single-character insertions such as typing get the current style; longer
            // insertions such as pastes stay unstyled.
            if (event.length == 1) {
                StyleRange style = createStyle(event.start, event.length);
                styledText.setStyleRange(style);
            }
        }
    }

    private class SelectedListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            styledText.setFocus();
            // x is the selection start and y its length. With no selection, pressing a button only
            // changes the style for the next typed character, through createStyle in
            // ModifyListener.
            Point range = styledText.getSelectionRange();
            if (range.y > 0) {
                StyleRange style = createStyle(range.x, range.y);
                styledText.setStyleRange(style);
            }
        }
    }

    private class PaintImageListener implements PaintObjectListener {

        @Override
        public void paintObject(PaintObjectEvent event) {
            GC gc = event.gc;
            for (ImageStore store : imageList) {
                // The image's top is placed at the line baseline minus the glyph ascent: with a
                // line ascent of 12 and a glyph ascent of 15, it is drawn 3 pixels above event.y.
                if (store.offset == event.style.start) {
                    gc.drawImage(store.image, event.x, event.y + event.ascent
                        - event.style.metrics.ascent);
                }
            }
        }
    }
}
