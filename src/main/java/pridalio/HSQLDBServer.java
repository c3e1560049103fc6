/*
 * Runs an HSQLDB network server on localhost whose one database lives in files named database.* in
 * the config directory, and talks to it over JDBC as sa. runServer starts it once per process,
 * createDatabase builds the schema when no script file exists yet, and stopServer sends a SQL
 * shutdown. Config.create must run first, since the file path comes from Config.getConfigDir.
 */
package pridalio;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.Server;

/**
 * Serves a single database, "Pridalio", from files in the config directory.
 */
public class HSQLDBServer {
	/**
	 * Base name of the database files; HSQLDB adds extensions, e.g. ~/.pridalio/database.script.
	 */
	public static final String DATABASE = "database";
	
	public static void runServer() {
		// Later calls find the first server and do nothing.
		if (server == null) {
			server = new Server();
			server.setSilent(true);
			// Keeps HSQLDB from calling System.exit on shutdown, which would end the whole
			// application.
			server.setNoSystemExit(true);
			// Only this machine may connect, since the sa account has no password.
			server.setAddress("localhost");
			// Slot 0 maps the file path to the alias Pridalio, the name used in the JDBC URL in
			// execute.
			server.setDatabasePath(0, getFullDBName());
			server.setDatabaseName(0, "Pridalio");
			// Returns once the server is online, before createDatabase connects to it.
			server.start();
		}
	}
	
	public static void stopServer() {
		try {
			// Only a server that runServer started in this process is shut down.
			// Errors are ignored, for example when no server is running.
			if (server != null)
				execute("shutdown");
		} catch (Exception e) {}
	}
	
	public static void createDatabase() throws Exception {
		File dataFile = new File(getFullDBName() + ".script");
		
		// The .script file marks an existing database; without it, leftover .data, .properties and
		// .log files are removed so the schema starts from nothing.
		if (!dataFile.exists()) {
			deleteFile(getFullDBName() + ".data");
			deleteFile(getFullDBName() + ".properties");
			deleteFile(getFullDBName() + ".log");
			
			execute(hsqldb_sql);
		}
	}
	
	private static String getFullDBName() {
		return Config.getConfigDir() + DATABASE;
	}
	
	private static void deleteFile(final String fileName) {
		File dataFile = new File(fileName);
		dataFile.delete();
	}
	
	private static void execute(final String expr) throws Exception {
		Class.forName ("org.hsqldb.jdbcDriver");
		// Connects through the server started by runServer, not to the files directly, so the
		// server must already be running.
		Connection conn = DriverManager.getConnection ("jdbc:hsqldb:hsql://localhost/Pridalio", "sa", "");
		Statement st = conn.createStatement();
		st.executeUpdate(expr);
		st.close();
		conn.close();
	}
	
	/**
	 * Set once by runServer and never cleared.
	 */
	private static Server server;
	
	/**
	 * Creates DVD, TAG, TAG_DVD, CATALOGUE, FILE and IMAGE in one executeUpdate; CATALOGUE refers
	 * to DVD and to itself, and FILE refers to CATALOGUE.
	 */
	private static String hsqldb_sql = "CREATE CACHED TABLE DVD (" +
	"  id           INT IDENTITY NOT NULL," +
	"  name         VARCHAR(250) NOT NULL," +
	"  description  VARCHAR," +
	"  PRIMARY KEY (id)" +
	")" +
	"CREATE CACHED TABLE TAG (" +
	"  id           INT IDENTITY NOT NULL," +
	"  name         VARCHAR(250) NOT NULL," +
	"  description  VARCHAR," +
	"  image        VARCHAR(64)," +
	"  PRIMARY KEY (id)" +
	")" +
	"CREATE CACHED TABLE TAG_DVD (" +
	"  id_tag       INT NOT NULL," +
	"  id_dvd       INT NOT NULL," +
	"  PRIMARY KEY (id_tag, id_dvd)" +
	")" +
	"CREATE CACHED TABLE CATALOGUE (" +
	"  id           INT IDENTITY NOT NULL," +
	"  id_dvd       INT NOT NULL," +
	"  id_catalogue INT," +
	"  path         VARCHAR," +
	"  PRIMARY KEY (id)," +
	"  FOREIGN KEY (id_dvd) REFERENCES DVD (id)," +
	"  FOREIGN KEY (id_catalogue) REFERENCES CATALOGUE (id)" +
	")" +
	"CREATE CACHED TABLE FILE (" +
	"  id           INT IDENTITY NOT NULL," +
	"  id_catalogue INT NOT NULL," +
	"  name         VARCHAR(250) NOT NULL," +
	"  size         BIGINT," +
	"  PRIMARY KEY (id)," +
	"  FOREIGN KEY (id_catalogue) REFERENCES CATALOGUE (id)" +
	")" +
	"CREATE CACHED TABLE IMAGE (" +
	"  id           INT IDENTITY NOT NULL," +
	"  name         VARCHAR(250) NOT NULL," +
	"  image        LONGVARBINARY NOT NULL," +
	"  PRIMARY KEY (id)" +
	")";
}
