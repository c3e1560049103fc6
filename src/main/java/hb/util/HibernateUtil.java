/*
 * Builds and holds the single SessionFactory from the mapping resource and the connection settings
 * in Config.xmlConfig, each of which defaults to an empty string. createSessionFactory must run
 * before getSessionFactory or any of the AndCommit helpers; until then the field is null. Each
 * helper opens a fresh session, runs one save, update or delete in its own transaction, commits
 * and closes, so the object is detached again afterwards.
 */
package hb.util;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;

import pridalio.Config;

/**
 * Holds the one session factory, built from the mapping and the hibernate.* settings that the
 * configuration window stores.
 */
public class HibernateUtil {
	/**
	 * These are the keys of the stored configuration, not Hibernate's property names;
	 * createSessionFactory maps each one to its Environment constant.
	 */
	public static final String DRIVER = "hibernate.driver_class";
	public static final String URL = "hibernate.url";
	public static final String USER = "hibernate.username";
	public static final String PASSWORD = "hibernate.password";
	public static final String DIALECT = "hibernate.dialect";

	private static SessionFactory sessionFactory;

	public static void createSessionFactory() {
		Configuration configuration = new Configuration().addResource("hb/mapping.hbm.xml");
		String driver = Config.xmlConfig.getString(DRIVER, "");
		configuration.setProperty(Environment.DRIVER, driver);
		configuration.setProperty(Environment.URL, Config.xmlConfig.getString(URL, ""));
		configuration.setProperty(Environment.USER, Config.xmlConfig.getString(USER, ""));
		configuration.setProperty(Environment.PASS, Config.xmlConfig.getString(PASSWORD, ""));
		configuration.setProperty(Environment.DIALECT, Config.xmlConfig.getString(DIALECT, ""));
		// Binds getCurrentSession to the calling thread, independent of the sessions that the
		// helpers below open themselves.
		configuration.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
		// HSQLDBServer creates its own schema; any other database gets the missing tables here.
		if (!driver.equals("org.hsqldb.jdbcDriver"))
			configuration.setProperty(Environment.HBM2DDL_AUTO, "update");
		sessionFactory = configuration.buildSessionFactory();
	}

	public static SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public static void addAndCommit(final Object object) {
		Session session = begin();
		session.save(object);
		commit(session);
	}

	public static void updateAndCommit(final Object object) {
		Session session = begin();
		session.update(object);
		commit(session);
	}

	public static void removeAndCommit(final Object object) {
		Session session = begin();
		session.delete(object);
		commit(session);
	}

	/**
	 * Opens a new session rather than the current one, so each helper call is isolated from any
	 * other open session.
	 */
	private static Session begin() {
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		return session;
	}

	private static void commit(final Session session) {
		session.getTransaction().commit();
		session.close();
	}
}
