/*
 * Keeps the program's static settings. create makes ~/.pridalio/, loads or writes config2.xml into
 * the shared xmlConfig, shows the first-run window once, and starts the local HSQLDB server when
 * the configured driver is HSQLDB; close saves xmlConfig and stops that server. It also holds the
 * built-in tags, adds missing ones to the database, and caches SWT images from the data directory
 * or from stored Image rows.
 */
package pridalio;

import hb.Tag;
import hb.util.HibernateUtil;
import hb.util.MyQuery;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.hibernate.Session;

import pridalio.i18n.I18n;
import pridalio.ui.config.ConfigWindow;

public class Config {
	// Embedded tags
	public static final List<Tag> embeddedTags = Arrays.asList(
			new Tag(I18n.__("Books"), I18n.__("Some books."), "books.png"),
			new Tag(I18n.__("CD disk"), I18n.__("Data CD disk."), "data-cd.png"),
			new Tag(I18n.__("DVD disk"), I18n.__("Data DVD disk."), "data-dvd.png"),
			new Tag(I18n.__("Documents"), I18n.__("Some documents."), "documents.png"),
			new Tag(I18n.__("Films"), I18n.__("Some films."), "films.png"),
			new Tag(I18n.__("Games"), I18n.__("Some games."), "games.png"),
			new Tag(I18n.__("Midi"), I18n.__("Some midi files."), "midis.png"),
			new Tag(I18n.__("Music"), I18n.__("Some music."), "musics.png"),
			new Tag(I18n.__("Photos"), I18n.__("Some photos."), "photos.png"),
			new Tag(I18n.__("Video music"), I18n.__("Some video music."), "teledisks.png"));
	
	// Constants
	public static final String PRIDALIO_DIR = ".pridalio" + File.separator;
	/**
	 * Relative, so it resolves against the process's working directory rather than the config
	 * directory.
	 */
	public static final String DATA_DIR = "data" + File.separator;
	public static final String TAG_ICONS_DIR = DATA_DIR + "tag-icons" + File.separator;
	public static final XMLConfiguration xmlConfig = new XMLConfiguration(new HierarchicalConfiguration());
	/**
	 * Both stay null until create runs; configDir ends with a separator so HSQLDBServer can append
	 * file names to it.
	 */
	private static String xmlConfigFileName, configDir;
	
	public static String getConfigDir() {
		return configDir;
	}
	
	public static void create() {
		String home = System.getProperty("user.home");
		File confDir = new File(home + File.separator + PRIDALIO_DIR);
		if (!confDir.exists())
			confDir.mkdir();
		Config.configDir = confDir.getPath() + File.separator;
		Config.xmlConfigFileName = Config.configDir + "config2.xml";
		// A missing or unreadable file lands in the catch, which starts a new file with root
		// element pridalio-config and version 0.2.
		try {
			Config.xmlConfig.load(xmlConfigFileName);
		} catch (Exception dontExists) {
			try {
				Config.xmlConfig.setEncoding("UTF-8");
				Config.xmlConfig.setRootElementName("pridalio-config");
				Config.xmlConfig.setProperty("config[@version]", "0.2");
				Config.xmlConfig.save(xmlConfigFileName);
			} catch (Exception cantCreate) {
				System.out.println(I18n.__("Unable to create config file."));
			}
		}
		
		// startHSQLDBServer needs configDir, set above, for the database path, and reads the
		// driver only after the first-run window has been shown.
		firstRun();
		startHSQLDBServer();
	}
	
	public static void close() {
		try {
			Config.xmlConfig.save(Config.xmlConfigFileName);
		} catch (Exception e) {
			System.out.println(I18n.__("Unable to create config file."));
		}		
		stopHSQLDBServer();
	}
	
	public static void createMissingTags() {
		// The list comes from a separate MyQuery session, while the saves go into this current
		// session and its transaction.
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		
		List<Tag> fromTag = MyQuery.createQuery("from Tag").list();
		// Matching is by exact, case-sensitive name, so a stored "books" does not match "Books"
		// and "Books" is added.
		for (Tag tag : embeddedTags) {
			boolean exists = false;
			for (Tag x : fromTag) {
				if (x.getName().equals(tag.getName())) {
					exists = true;
					break;
				}
			}
			if (!exists)
				session.save(tag);
		}
		
		session.getTransaction().commit();
	}
	
	public static boolean isEmbedded(final String name) {
		for (Tag tag : embeddedTags)
			if (tag.getName().equals(name))
				return true;
		return false;
	}
	
	public static Image getImage(final Display display, final String fileName) {
		Image image;
		// Each file name is loaded once and later calls get the same Image; a failed load returns
		// null and is not cached, so the next call tries again.
		if (icons.containsKey(fileName))
			image = icons.get(fileName);
		else {
			try {
				image = new Image(display, DATA_DIR + fileName);
				icons.put(fileName, image);
			} catch (Exception e) {
				image = null;
			}
		}
		return image;
	}
	
	public static Image getTagImage(final Display display, final String fileName) {
		Image image = null;
		// Lookup order is cache, then a file under TAG_ICONS_DIR, then an Image row with this
		// name; with neither it returns null, while a row that cannot be decoded throws.
		if (tagIcons.containsKey(fileName)) {
			image = tagIcons.get(fileName);
		} else {
			try {
				image = new Image(display, TAG_ICONS_DIR + fileName);
				tagIcons.put(fileName, image);
			} catch (Exception e) {
				hb.Image hbImage = MyQuery.createQuery("from Image i where i.name=:name").setParameter("name", fileName).uniqueResult();
				if (hbImage != null) {
					// The stream is closed also when the image cannot be decoded.
					try (InputStream in = hbImage.getImage().getBinaryStream()) {
						image = new Image(display, in);
						tagIcons.put(fileName, image);
					} catch (Exception se) {
						throw new RuntimeException(se);
					}
				}
			}
		}
		return image;
	}
	
	private static void firstRun() {
		// A missing attribute defaults to false, so a fresh config file counts as the first run.
		if (!Config.xmlConfig.getBoolean("firstrun[@passed]", false)) {
			ConfigWindow win = new ConfigWindow(false);
			win.open();
			// Set only in memory; close writes it to the file.
			Config.xmlConfig.setProperty("firstrun[@passed]", true);
		}
	}
	
	private static void startHSQLDBServer() {
		// With no driver set, the empty default means no local server is started.
		if (Config.xmlConfig.getString(HibernateUtil.DRIVER, "").equals("org.hsqldb.jdbcDriver")) {
			HSQLDBServer.runServer();
			try {
				HSQLDBServer.createDatabase();
			} catch (Exception e) {
				// An Error is not an Exception, so catch (Exception) blocks do not catch it.
				throw new ExceptionInInitializerError(e);
			}
		}
	}
	
	private static void stopHSQLDBServer() {
		// Not by the driver setting, which the configuration window may have changed since the start.
		HSQLDBServer.stopServer();
	}
	
	private static final HashMap<String, Image> icons = new HashMap<String, Image>();
	private static final HashMap<String, Image> tagIcons = new HashMap<String, Image>();
}
