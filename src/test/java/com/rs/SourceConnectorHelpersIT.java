/*
 * Builds three old databases (one 3.3.2, one 2.x and one 3.0.2), each holding channels named after
 * the four constants, and before any test runs it migrates each one into a fresh 3.4.2 database.
 * The tests then assert on the source connector properties of each migrated channel. The channel,
 * source2x and migrate helpers write the channel XML and start a run. sourceProperties and
 * sourceProperties2x read the result back as name=value lists through XPath. Only migrateAll sets
 * the three Migration fields, and every test reads them, so no test starts a migration of its own.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The source connector helpers on 3.3.2, 2.2.1 and 3.0.2 old databases: the source connectors of
 * the async inbound, the Inbound DBXML to DB, the AMD Outbound and the Outbound HL7 XML to HL7
 * channels, with the processing threads of the test's interface backup.
 */
public class SourceConnectorHelpersIT {
	/**
	 * Channel names; the tests also use variants with " Lab" appended, which are asserted to come
	 * out differently from the plain names.
	 */
	static final String ASYNC = "Inbound HL7 to DBXML Async", DBXML_DB = "Inbound DBXML to DB", AMD = "AMD Outbound", HL7 = "Outbound HL7 XML to HL7";
	/**
	 * Database Reader script used by both 2.x DBXML channels; the 2.x test builds its expected
	 * value by swapping the exact driver class and connection URL arguments in this text, so both
	 * quoted arguments must stay here literally.
	 */
	static final String SCRIPT = """
			var dbConn = DatabaseConnectionFactory.createDatabaseConnection('net.sourceforge.jtds.jdbc.Driver', 'jdbc:jtds:sqlserver://risdb:1433/solvelix', $('dbUser'), $('dbPassword'));
			return dbConn.executeCachedQuery("SELECT * FROM RS_INBOUND_DBXML WHERE STATUS = 0");""";
	/**
	 * Results of the three migrations; null until migrateAll has run.
	 */
	static Migration run332, run221, run302;

	/** A pretty-printed 3.x channel with the given source connector, its response and destinations ("metaDataId|name"). */
	static String channel(String version, String id, String name, String transport, String response, String... destinations) {
		// Each destination is "metaDataId|name", split on an escaped pipe because split takes a
		// regex; a string without a pipe fails at d[1].
		StringBuilder connectors = new StringBuilder();
		for (String destination : destinations) {
			String[] d = destination.split("\\|");
			// Every destination gets the channel's version, its own metaDataId and name, the same
			// HTTP Sender transport and the same base64 outbound template.
			connectors.append("""
					    <connector version="%1$s">
					      <metaDataId>%2$s</metaDataId>
					      <name>%3$s</name>
					      <transformer version="%1$s">
					        <steps/>
					        <outboundTemplate encoding="base64">PHJlcXVlc3QvPg==</outboundTemplate>
					      </transformer>
					      <transportName>HTTP Sender</transportName>
					    </connector>
					""".formatted(version, d[0], d[1]));
		}
		// Placeholders: 1 version on the channel and every nested element, 2 id, 3 name, 4
		// transport, 5 responseVariable, 6 the destination blocks, which end in a newline so the
		// closing tag's indent lines up; true and 1000 are the values the unchanged Lab channel is
		// asserted to keep.
		return """
				<channel version="%1$s">
				  <id>%2$s</id>
				  <nextMetaDataId>4</nextMetaDataId>
				  <name>%3$s</name>
				  <revision>1</revision>
				  <sourceConnector version="%1$s">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <properties class="com.solvelix.connect.connectors.Receiver" version="%1$s">
				      <sourceConnectorProperties version="%1$s">
				        <responseVariable>%5$s</responseVariable>
				        <respondAfterProcessing>true</respondAfterProcessing>
				        <processBatch>false</processBatch>
				        <queueBufferSize>1000</queueBufferSize>
				      </sourceConnectorProperties>
				    </properties>
				    <transportName>%4$s</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors>
				%6$s  </destinationConnectors>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				</channel>""".formatted(version, id, name, transport, response, connectors);
	}

	static void channel(SolvelixDatabase db, String version, String id, String name, String transport, String response, String... destinations) throws Exception {
		// Inserts id, name, revision 1 and the generated XML as the four values of a CHANNEL row.
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", id, name, 1, channel(version, id, name, transport, response, destinations));
	}

	/** A 2.x source connector with the given properties. */
	static String source2x(String transport, String properties) {
		// The transport is written both as the DataType property and as transportName, and the
		// extra properties follow DataType, which is why DataType leads each expected 2.x list.
		return "<connector><name>sourceConnector</name><properties><property name=\"DataType\">" + transport + "</property>" + properties + "</properties><transportName>"
				+ transport + "</transportName><mode>SOURCE</mode><enabled>true</enabled></connector>";
	}

	static Migration migrate(String name, SolvelixDatabase oldDb) throws Exception {
		// Each run gets its own 3.4.2 target named after the run plus "new" and the backup shared
		// with FilterHelpersIT, so the three runs never write into the same database.
		return Migration.run(name, oldDb.url(), SolvelixDatabase.create(name + "new", "3x", "3.4.2").url(), FilterHelpersIT.BACKUP);
	}

	@BeforeClass
	public static void migrateAll() throws Exception {
		// Two async channels differing only in id suffix and name, the AMD channel with
		// destinations at metaDataIds 1 and 3, and the HL7 channel; all have response d1 except
		// AMD's None, which the test expects to become d3.
		SolvelixDatabase db = SolvelixDatabase.create("filters-sources332", "3x", "3.3.2");
		channel(db, "3.3.2", "6385563f-d284-4ee7-91e4-d87d74d98088", ASYNC, "TCP Listener", "d1");
		channel(db, "3.3.2", "6385563f-d284-4ee7-91e4-d87d74d980ff", ASYNC + " Lab", "TCP Listener", "d1");
		channel(db, "3.3.2", "5f163e5e-5b62-4177-9328-84dee3f3c6f7", AMD, "Channel Reader", "None", "1|Build Request", "3|Send To AMD");
		channel(db, "3.3.2", "702b9076-bdf6-4f0c-b0a7-e731eef5c003", HL7, "Channel Reader", "d1");
		run332 = migrate("filters-sources332", db);

		db = SolvelixDatabase.create("filters-sources221", "2x", "9");
		// The AMD channel's only 2.x destination, named Send To AMD, with an escaped request
		// template; the test expects its name to become the source's responseValue.
		String destinations = "<list><connector><name>Send To AMD</name><transformer><outboundTemplate>&lt;request/&gt;</outboundTemplate></transformer></connector></list>";
		// Full Database Reader with script, plain query and useScript=1; the test expects the
		// query to end up equal to the rewritten script.
		Migration221IT.channel(db, "0894ace6-68ae-4801-ae5b-b59a5da40ff9", DBXML_DB, 1, source2x("Database Reader", "<property name=\"script\">" + SCRIPT
				+ "</property><property name=\"query\">SELECT * FROM RS_INBOUND_DBXML</property><property name=\"useScript\">1</property>"), "<list></list>", "<properties/>", "return;");
		// The Lab variant has the script but neither query nor useScript, the case expected to be
		// reported as error 203 and left as inserted.
		Migration221IT.channel(db, "0894ace6-68ae-4801-ae5b-b59a5da40fff", DBXML_DB + " Lab", 1, source2x("Database Reader", "<property name=\"script\">" + SCRIPT + "</property>"),
				"<list></list>", "<properties/>", "return;");
		// An LLP Listener with response None; the test expects None kept and processingThreads=4
		// appended.
		Migration221IT.channel(db, "6385563f-d284-4ee7-91e4-d87d74d98088", ASYNC, 1, source2x("LLP Listener", "<property name=\"responseValue\">None</property>"), "<list></list>", "<properties/>", "return;");
		Migration221IT.channel(db, "5f163e5e-5b62-4177-9328-84dee3f3c6f7", AMD, 1, source2x("Channel Reader", "<property name=\"responseValue\">None</property>"), destinations, "<properties/>", "return;");
		run221 = migrate("filters-sources221", db);

		db = SolvelixDatabase.create("filters-sources302", "3x", "3.0.2");
		// The same HL7 channel as on 3.3.2, so this run shows its response staying d1 where the
		// 3.3.2 run rewrites it.
		channel(db, "3.0.2", "702b9076-bdf6-4f0c-b0a7-e731eef5c003", HL7, "Channel Reader", "d1");
		run302 = migrate("filters-sources302", db);
	}

	static String sourceProperties(Migration run, String channel) throws Exception {
		// Each child of sourceConnectorProperties as elementName=text; the asserted strings show
		// them in document order joined by ", ".
		return FilterHelpersIT.values(run, channel, "//sourceConnector/properties/sourceConnectorProperties/*", "concat(name(), '=', .)");
	}

	static String sourceProperties2x(Migration run, String channel) throws Exception {
		// The 2.x form keys each property element by its name attribute instead of its element
		// name.
		return FilterHelpersIT.values(run, channel, "//sourceConnector/properties/property", "concat(@name, '=', .)");
	}

	@Test
	public void sourceConnectorsOfA332DatabaseAreUpgraded() throws Exception {
		// upgradeSourceConnectorProperties, then addSourceConnectorProperties with the backup's processing threads
		assertEquals("responseVariable=Auto-generate (Before processing), respondAfterProcessing=false, processBatch=false, queueBufferSize=1000, processingThreads=4",
				sourceProperties(run332, ASYNC));
		// upgradeSourceConnectorAMDOutboundChanel: the response of the destination holding the AMD template
		assertTrue(sourceProperties(run332, AMD), sourceProperties(run332, AMD).startsWith("responseVariable=d3,"));
		// upgradeSourceConnectorOutboundChanel
		assertTrue(sourceProperties(run332, HL7), sourceProperties(run332, HL7).startsWith("responseVariable=Auto-generate (Destinations completed),"));
	}

	@Test
	public void onlyTheAllowedChannelGetsItsSourcePropertiesChanged() throws Exception {
		// Same transport and starting values as ASYNC, yet all four stay as inserted and no
		// processingThreads entry is added.
		assertEquals("responseVariable=d1, respondAfterProcessing=true, processBatch=false, queueBufferSize=1000", sourceProperties(run332, ASYNC + " Lab"));
	}

	@Test
	public void outboundResponseIsLeftAsItIsOn302() throws Exception {
		// Unlike the 3.3.2 run, the response is expected still to be d1.
		assertTrue(sourceProperties(run302, HL7), sourceProperties(run302, HL7).startsWith("responseVariable=d1,"));
	}

	@Test
	public void sourceConnectorsOf2xChannelsAreUpgradedInTheirPropertyForm() throws Exception {
		// upgradeSourceConnector on Inbound DBXML to DB: the driver replaced in the script, which the query property takes too
		String script = SCRIPT.replace("'net.sourceforge.jtds.jdbc.Driver', 'jdbc:jtds:sqlserver://risdb:1433/solvelix'",
				"'com.microsoft.sqlserver.jdbc.SQLServerDriver', 'jdbc:sqlserver://risdb:1433;databaseName=solvelix'");
		// The query value is expected to be the rewritten script text rather than the old SELECT.
		assertEquals("DataType=Database Reader, script=" + script + ", query=" + script + ", useScript=1", sourceProperties2x(run221, DBXML_DB));
		assertEquals("DataType=LLP Listener, responseValue=None, processingThreads=4", sourceProperties2x(run221, ASYNC));
		assertEquals("DataType=Channel Reader, responseValue=Send To AMD", sourceProperties2x(run221, AMD));
	}

	@Test
	public void aDatabaseReaderWithoutItsQueryIsReportedAndLeftAsItWas() throws Exception {
		// The run still completes; the Lab channel appears in the 203 entry of the error log and
		// keeps exactly the properties it was given.
		assertTrue(run221.errorLog(), run221.errorLog().contains("Error code: 203 - " + DBXML_DB + " Lab"));
		assertEquals("DataType=Database Reader, script=" + SCRIPT, sourceProperties2x(run221, DBXML_DB + " Lab"));
	}
}
