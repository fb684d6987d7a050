package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.rs.stubs.sqlserver.SqlServerStandInDriver;

/**
 * Runs on SQL Server databases given as jdbc:sqlserver URLs, with the stand-in of stubs/sqlserver
 * on the class path: settings and data pruner upserts, and the login error.
 */
public class SqlServerIT {

	/** Runs the jar with target/sqlserver-standin.jar and target/h2.jar, as the README's stand-in run does. */
	static Migration run(String name, SolvelixDatabase oldDb, SolvelixDatabase newDb) throws Exception {
		File destination = Files.createTempDirectory("dest-sqlserver-" + name).toFile();
		String target = new File(System.getProperty("app.jar")).getParent();
		return Migration.startWithClassPath(Arrays.asList("-Dsqlserver.standin.dir=" + SqlServerStandInDriver.directory()),
				target + "/sqlserver-standin.jar" + File.pathSeparator + target + "/h2.jar", oldDb.url(), destination + "/upgrade.log", destination.getPath(),
				Migration.resource("Outbound DB to DBXML.xml"), newDb.url(), Migration.resource("interface backup 6.0.xml"), Migration.resource("Inbound HL7 to DBXML Async.xml"));
	}

	/** An old 3.3.2 database with one channel; its login is the second configured password, as is the new database's. */
	static SolvelixDatabase oldDb(String name) throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.createSqlServer(name, "3.3.2", SolvelixDatabase.PASSWORD);
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", 1, Migration342IT.channel(Migration342IT.INBOUND_ID, "Inbound HL7 to DBXML", "T0xE").replace("3.4.2", "3.3.2"));
		return oldDb;
	}

	/**
	 * The first run copies the leading core settings and the 3.3.2 data pruner rows (10- and
	 * 8-parameter upserts); the second, on the old database changed and set to 3.1.1, writes the
	 * settings and the rebuilt data pruner model (batched 8-parameter upserts) over them.
	 */
	@Test
	public void settingsAndTheDataPrunerAreUpsertedIntoTheNewDatabase() throws Exception {
		SolvelixDatabase oldDb = oldDb("sqlserver-old");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "server.name", "Old Server");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "core", "smtp.props", "<properties version=\"3.3.2\"/>");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Data Pruner", "pollingProperties", "<pollingProperties version=\"3.3.2\"/>");
		oldDb.execute("INSERT INTO CONFIGURATION VALUES(?, ?, ?)", "Data Pruner", "maxEventAge", "30");
		SolvelixDatabase newDb = SolvelixDatabase.createSqlServer("sqlserver-new", "3.4.2", SolvelixDatabase.PASSWORD);
		Migration first = run("first", oldDb, newDb);
		assertEquals(first.output, 0, first.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", first.errorLog());
		assertTrue(first.file("Inbound HL7 to DBXML").contains("<id>" + Migration342IT.INBOUND_ID + "</id>"));
		assertEquals(Arrays.asList("Data Pruner | maxEventAge | 30", "Data Pruner | pollingProperties | <pollingProperties version=\"3.4.2\"/>",
				"core | server.name | Old Server", "core | smtp.props | <properties version=\"3.4.2\"/>"), newDb.rows("SELECT * FROM CONFIGURATION ORDER BY CATEGORY, NAME"));

		oldDb.execute("UPDATE CONFIGURATION SET \"VALUE\" = ? WHERE NAME = ?", "Renamed Server", "server.name");
		oldDb.execute("UPDATE CONFIGURATION SET \"VALUE\" = ? WHERE NAME = ?", "14", "maxEventAge");
		oldDb.execute("UPDATE SCHEMA_INFO SET VERSION = ?", "3.1.1");
		Migration second = run("second", oldDb, newDb);
		assertEquals(second.output, 0, second.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", second.errorLog());
		// each field of the rebuilt model, the two old rows updated and no row twice
		assertEquals(Arrays.asList("Data Pruner | archiveEnabled", "Data Pruner | archiverBlockSize", "Data Pruner | archiverOptions", "Data Pruner | enabled",
				"Data Pruner | includeAttachments", "Data Pruner | maxEventAge", "Data Pruner | pollingProperties", "Data Pruner | pruneEvents",
				"Data Pruner | pruningBlockSize", "core | server.name", "core | smtp.props"), newDb.rows("SELECT CATEGORY, NAME FROM CONFIGURATION ORDER BY CATEGORY, NAME"));
		List<String> values = newDb.rows("SELECT \"VALUE\" FROM CONFIGURATION WHERE NAME IN ('maxEventAge', 'pollingProperties', 'server.name') ORDER BY NAME");
		assertEquals(Arrays.asList("14", "Renamed Server"), Arrays.asList(values.get(0), values.get(2)));
		assertTrue(values.get(1), values.get(1).startsWith("<com.solvelix.connect.donkey.model.channel.PollConnectorProperties>"));
	}

	/** Every configured password is refused by the new database's login. */
	@Test
	public void aNewDatabaseThatNoConfiguredPasswordOpensExitsWithTheConnectionCode() throws Exception {
		SolvelixDatabase oldDb = oldDb("sqlserver-oldlogin");
		Migration run = run("login", oldDb, SolvelixDatabase.createSqlServer("sqlserver-newlogin", "3.4.2", "another"));
		String log = run.errorLog();
		assertTrue(log, log.startsWith("Error code: 100 - Unable to connect to the current DB\n"));
		assertEquals(100, run.exitCode);
	}
}
