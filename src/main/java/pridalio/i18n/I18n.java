/*
 * Translates user-visible strings through a message catalogue loaded once for the default locale,
 * and returns the text unchanged when that catalogue could not be loaded.
 */
package pridalio.i18n;

import java.util.Locale;

import org.xnap.commons.i18n.I18nFactory;

import pridalio.JFaceDragon;

public class I18n {
    private static org.xnap.commons.i18n.I18n i18n = null;

    static {
        try {
            i18n = I18nFactory.getI18n(JFaceDragon.class, "pridalio.i18n.Messages", Locale.getDefault());
        } catch (Exception e) {
        }
    }

    public static String __(String text) {
        if (i18n == null) {
            return text;
        }
        return i18n.tr(text);
    }
}
