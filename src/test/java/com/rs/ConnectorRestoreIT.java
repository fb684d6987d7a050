/*
 * Integration tests that build four old databases, three holding 3.x channel XML and one holding
 * 2.x rows, run a migration on each with the same backup file, and check the channel XML written
 * out. The static helpers build channel and destination XML from text blocks and insert rows.
 * Later they slice the written XML by plain string search or by XPath. The one-time setup in
 * migrate fills the four Migration fields that every test reads, so every result depends on the
 * database contents set there.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Connectors restored from the interface backup (src/test/resources/connectors) through the
 * connector models, in the form of each old version.
 */
public class ConnectorRestoreIT {
	/**
	 * Resolved against the working directory when the class loads.
	 */
	static final String BACKUP = new File("src/test/resources/connectors/interface backup 6.0.xml").getAbsolutePath();
	/**
	 * Fixed channel ids reused across the four databases, so the same channel appears in each run.
	 */
	static final String OUTBOUND_ID = "702b9076-bdf6-4f0c-b0a7-e731eef5c003", AMD_ID = "5f163e5e-5b62-4177-9328-84dee3f3c6f7",
			FAILURE_ID = "cb36c12d-a058-4e48-abd1-f87fe2147d99", INBOUND_ID = "d199ef08-fb7b-4658-9441-041fc4bd2f60";
	/**
	 * Set once by migrate and read by all tests; each field holds the outcome of one run.
	 */
	static Migration v342, v302, v311, v221;

	/** A 3.x channel as the CHANNEL column holds it. */
	static String channel(String version, String id, String name, int nextMetaDataId, String sourceTransport, String destinations) {
		// Positional indexes let %1$s fill every version attribute and let %4$d print
		// nextMetaDataId as a decimal. The destinations text is spliced in raw, so an empty string
		// gives an empty destinationConnectors element.
		return """
				<channel version="%1$s">
				  <id>%2$s</id>
				  <nextMetaDataId>%4$d</nextMetaDataId>
				  <name>%3$s</name>
				  <revision>1</revision>
				  <sourceConnector version="%1$s">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <transportName>%5$s</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors>%6$s</destinationConnectors>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				</channel>""".formatted(version, id, name, nextMetaDataId, sourceTransport, destinations);
	}

	/** A 3.x destination; properties and transformer are the inner XML of those elements. */
	static String destination(String version, int metaDataId, String name, String transport, String properties, String transformer) {
		// The properties and transformer text is inserted unescaped, so it must already be
		// well-formed XML. An empty properties string gives an empty properties element.
		return """
				<connector version="%1$s"><metaDataId>%2$d</metaDataId><name>%3$s</name><properties version="%1$s">%5$s</properties><transformer version="%1$s">%6$s</transformer><transportName>%4$s</transportName><mode>DESTINATION</mode><enabled>true</enabled></connector>
				""".formatted(version, metaDataId, name, transport, properties, transformer);
	}

	/**
	 * The old Outbound HL7 XML to HL7 of a 3.x database: a lab destination, a PracticeSuite with the
	 * given step script and the single billing destination the Live and Demo ones replace.
	 */
	static String outbound(String version, String practiceSuiteStep) {
		// nextMetaDataId is 4 because the three destinations use ids 1 to 3. After migration the
		// 3.4.2 test expects 10, once destinations with ids 4 to 9 exist.
		return channel(version, OUTBOUND_ID, "Outbound HL7 XML to HL7", 4, "Channel Reader", destination(version, 1, "To Lab System", "Channel Writer", "", "<steps/>")
				+ destination(version, 2, "PracticeSuite", "JavaScript Writer", "<script>sendTo('site-host');</script>", "<steps><step><script>" + practiceSuiteStep + "</script></step></steps>")
				+ destination(version, 3, "DFT P03 ClinicAid Billing", "Channel Writer", "", "<steps/>"));
	}

	static void insert(SolvelixDatabase db, String id, String name, String xml) throws Exception {
		// Four columns in order: id, name, a revision of 1, and the channel XML.
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", id, name, 1, xml);
	}

	/** Inserts a 2.x channel row. */
	static void insert2x(SolvelixDatabase db, String id, String name, String source, String destinations) throws Exception {
		// Fourteen columns, all fixed except the id, the name (written twice), the source
		// transport and the destination list.
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, name, name, 1, "2.2.1.5861", 1, Timestamp.valueOf("2016-05-01 10:20:30"),
				"<connector><name>sourceConnector</name><transportName>" + source + "</transportName><mode>SOURCE</mode><enabled>true</enabled></connector>",
				"<list>" + destinations + "</list>", "<properties/>", "return message;", "return;", "return;", "return;");
	}

	static Migration run(String name, SolvelixDatabase oldDb) throws Exception {
		// Each run gets a fresh 3.4.2 target named from the suffix, so the four runs never share
		// an output database.
		return Migration.run("connectors" + name, oldDb.url(), SolvelixDatabase.create("connectors-new" + name, "3x", "3.4.2").url(), BACKUP);
	}

	@BeforeClass
	public static void migrate() throws Exception {
		// The 3.4.2 source holds the outbound channel with the older step script, a channel with
		// one destination, and a failure processor with no destinations.
		SolvelixDatabase db = SolvelixDatabase.create("connectors-old342", "3x", "3.4.2");
		insert(db, OUTBOUND_ID, "Outbound HL7 XML to HL7", outbound("3.4.2", "// PracticeSuite 5.2"));
		insert(db, AMD_ID, "AMD Outbound", channel("3.4.2", AMD_ID, "AMD Outbound", 2, "Channel Reader", destination("3.4.2", 1, "Send to AMD", "Channel Writer", "", "<steps/>")));
		insert(db, FAILURE_ID, "Inbound Async Failure Processor", channel("3.4.2", FAILURE_ID, "Inbound Async Failure Processor", 1, "Channel Reader", ""));
		v342 = run("342", db);

		// The 3.0.2 source has only the outbound channel and the failure processor.
		db = SolvelixDatabase.create("connectors-old302", "3x", "3.0.2");
		insert(db, OUTBOUND_ID, "Outbound HL7 XML to HL7", outbound("3.0.2", "// PracticeSuite 5.2"));
		insert(db, FAILURE_ID, "Inbound Async Failure Processor", channel("3.0.2", FAILURE_ID, "Inbound Async Failure Processor", 1, "Channel Reader", ""));
		v302 = run("302", db);

		db = SolvelixDatabase.create("connectors-old311", "3x", "3.1.1");
		// Here the step script is the newer one, which the replacement test expects to stay in
		// place. The inbound channel is the one the error test expects code 202 for.
		insert(db, OUTBOUND_ID, "Outbound HL7 XML to HL7", outbound("3.1.1", "// PracticeSuite 6.0"));
		insert(db, INBOUND_ID, "Inbound HL7 to DBXML", channel("3.1.1", INBOUND_ID, "Inbound HL7 to DBXML", 2, "TCP Listener", destination("3.1.1", 1, "To Database", "JavaScript Writer", "<script>save(msg);</script>", "<steps/>")));
		v311 = run("311", db);

		db = SolvelixDatabase.create("connectors-old221", "2x", "9");
		// The 2.x outbound channel has one destination, given in 2.x connector form with a
		// DataType property.
		insert2x(db, OUTBOUND_ID, "Outbound HL7 XML to HL7", "Channel Reader", "<connector><name>To Lab System</name><properties><property name=\"DataType\">Channel Writer</property></properties><transportName>Channel Writer</transportName><mode>DESTINATION</mode><enabled>true</enabled></connector>");
		insert2x(db, FAILURE_ID, "Inbound Async Failure Processor", "Channel Reader", "");
		v221 = run("221", db);
	}

	/** "metaDataId name enabled" of each destination, in order. */
	static List<String> destinations(String channel) throws Exception {
		// Each call parses the whole channel string again. The expression selects destinations
		// only, never the source connector.
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList list = (NodeList) xpath.evaluate("//destinationConnectors/connector", new InputSource(new StringReader(channel)), XPathConstants.NODESET);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.getLength(); i++) {
			// normalize-space trims and collapses spaces, so a 2.x connector without a metaDataId
			// gives "To Lab System true" rather than a string with a leading space.
			result.add(xpath.evaluate("normalize-space(concat(metaDataId, ' ', name, ' ', enabled))", list.item(i)));
		}
		return result;
	}

	/** The XML of the named destination, from its start tag up to its end tag. */
	static String connector(String channel, String name) {
		// Finds the first exact name element. Including the closing tag in the search stops a name
		// from matching a longer name that starts with it.
		int at = channel.indexOf("<name>" + name + "</name>");
		// Walks back from the name to its <connector start tag and stops before the next
		// </connector>, so the end tag is left out. An absent name gives -1, and the substring
		// call throws StringIndexOutOfBoundsException.
		return channel.substring(channel.lastIndexOf("<connector", at), channel.indexOf("</connector>", at));
	}

	static String source(String channel) {
		// Runs from the sourceConnector start tag up to, but not including, its end tag.
		return channel.substring(channel.indexOf("<sourceConnector"), channel.indexOf("</sourceConnector>"));
	}

	static void assertContains(String text, String... parts) {
		for (String part : parts) {
			// The failure message names both the missing part and the whole text, so a failed
			// check shows the written XML.
			assertTrue(part + " in " + text, text.contains(part));
		}
	}

	@Test
	public void missingDestinationsAreRestoredFromTheBackupWithTheNextIdsDisabledOrFirstAsListed() throws Exception {
		// The run's output is the failure message, so a non-zero exit code prints what the
		// migration wrote.
		assertEquals(v342.output, 0, v342.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", v342.errorLog());
		String outbound = v342.file("Outbound HL7 XML to HL7");
		// the listed optional destinations are appended disabled, each with the next metaDataId
		assertEquals(Arrays.asList("1 To Lab System true", "4 SIU Destination false", "5 MFN M02 Destination false", "6 ORM HTTPS Sender false",
				"7 DFT P03 ClinicAid Billing - Live false", "8 DFT P03 ClinicAid Billing - Demo false", "9 PracticeSuite true"), destinations(outbound));
		// Ids 4 to 9 are in use after the additions, so the next free id is 10.
		assertContains(outbound, "<nextMetaDataId>10</nextMetaDataId>");
		// 3.4.2 writes the connector as read: class aliases, versions, base64 templates, rule data as a plain map
		assertContains(connector(outbound, "SIU Destination"), "<connector version=\"3.4.2\">", "<properties class=\"com.solvelix.connect.connectors.tcp.TcpDispatcherProperties\" version=\"3.4.2\">",
				"<pluginProperties/>", "<destinationConnectorProperties version=\"3.4.2\">", "<resourceIds class=\"linked-hash-map\">",
				"<transmissionModeProperties class=\"com.solvelix.connect.plugins.mllpmode.MLLPModeProperties\">", "<endOfMessageBytes>1C0D</endOfMessageBytes>",
				"<inboundTemplate encoding=\"base64\">TVNIfF5+XCZ8U09MVkVMSVh8U0lURXxMQUJ8TEFCfDIwMjQwMTAxMTIwMDAwfHxTSVVeUzEyfDF8UHwyLjU=</inboundTemplate>",
				"<inboundProperties class=\"com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties\" version=\"3.4.2\">", "<dateFormat>yyyyMMddHHmmss.SSS</dateFormat>",
				"<waitForPrevious>true</waitForPrevious>");
		// (?s) lets the dot span lines, so the rule name must be followed, across whitespace, by a
		// data map whose first entry key is Script.
		assertTrue(outbound, connector(outbound, "SIU Destination").matches("(?s).*<name>Only ADT</name>\\s*<data>\\s*<entry>\\s*<string>Script</string>.*"));
		assertContains(connector(outbound, "ORM HTTPS Sender"), "<properties class=\"com.solvelix.connect.connectors.http.HttpDispatcherProperties\" version=\"3.4.2\">", "<host>https://orders.example.org/hl7</host>");
		// No element anywhere in the channel may keep the plain-map class alias.
		assertFalse(outbound, outbound.contains("class=\"map\""));
		// Check Security Token is not listed as disabled and goes before the other destinations
		String amd = v342.file("AMD Outbound");
		// The added destination comes first and takes id 2, the channel's next id before
		// migration, while the existing one keeps id 1; the next id then becomes 3.
		assertEquals(Arrays.asList("2 Check Security Token true", "1 Send to AMD true"), destinations(amd));
		assertContains(amd, "<nextMetaDataId>3</nextMetaDataId>", "<properties class=\"com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties\" version=\"3.4.2\">");
	}

	@Test
	public void anOldPracticeSuiteIsReplacedKeepingItsEnabledValueAndScriptAndTheOldBillingDestinationIsRemoved() throws Exception {
		String practiceSuite = connector(v342.file("Outbound HL7 XML to HL7"), "PracticeSuite");
		// The new step script has a line break after its first line, while the destination's own
		// script and its enabled value stay as they were.
		assertContains(practiceSuite, "<script>// PracticeSuite 6.0\nbuildOrder(msg);</script>", "<script>sendTo('site-host');</script>", "<enabled>true</enabled>");
		assertFalse(practiceSuite, practiceSuite.contains("5.2"));
		assertFalse(v342.file("Outbound HL7 XML to HL7").contains("<name>DFT P03 ClinicAid Billing</name>"));
		// one whose steps already match the 6.0 script is kept where it is
		assertEquals(Arrays.asList("1 To Lab System true", "2 PracticeSuite true", "4 SIU Destination false"), destinations(v311.file("Outbound HL7 XML to HL7")).subList(0, 3));
	}

	@Test
	public void older3xVersionsDropTheElementsTheyLack() throws Exception {
		// Both slices come from the outbound channel, taken from two different runs.
		String v302siu = connector(v302.file("Outbound HL7 XML to HL7"), "SIU Destination"), v311siu = connector(v311.file("Outbound HL7 XML to HL7"), "SIU Destination");
		// In 3.0.2 the SIU destination still gets id 4, and its queue settings use that version's
		// element name.
		assertContains(v302siu, "<connector version=\"3.0.2\">", "<queueConnectorProperties version=\"3.0.2\">", "<retryCount>3</retryCount>", "<metaDataId>4</metaDataId>");
		assertContains(v311siu, "<connector version=\"3.1.1\">", "<destinationConnectorProperties version=\"3.1.1\">", "<batchProperties", "<validateResponse>false</validateResponse>");
		// Elements that neither 3.0.2 nor 3.1.1 output may carry.
		for (String dropped : new String[] { "<pluginProperties", "<includeFilterTransformer", "<resourceIds", "<dateFormat", "<validateMessageControlId", "<originalMessageControlId",
				"<originalIdMapVariable", "<queueBufferSize" }) {
			assertFalse(dropped + " in 3.0.2", v302siu.contains(dropped));
			assertFalse(dropped + " in 3.1.1", v311siu.contains(dropped));
		}
		// Elements that 3.1.1 keeps but 3.0.2 must not have.
		for (String dropped : new String[] { "<destinationConnectorProperties", "<batchProperties", "<validateResponse" }) {
			assertFalse(dropped + " in 3.0.2", v302siu.contains(dropped));
		}
	}

	@Test
	public void twoXConnectorsCarryTheTransportSettingsAsProperties() throws Exception {
		String outbound = v221.file("Outbound HL7 XML to HL7");
		// 2.x has no ids, so each entry reads only name and enabled. Every added destination,
		// including the replaced one at the end, comes out disabled.
		assertEquals(Arrays.asList("To Lab System true", "SIU Destination false", "MFN M02 Destination false", "ORM HTTPS Sender false", "DFT P03 ClinicAid Billing - Live false",
				"DFT P03 ClinicAid Billing - Demo false", "PracticeSuite false"), destinations(outbound));
		// Transport settings appear as flat property elements inside the 2.x connector.
		assertContains(connector(outbound, "SIU Destination"), "<connector version=\"2.2.1.5861\">", "<property name=\"DataType\">LLP Sender</property>", "<property name=\"host\">10.0.0.15</property>",
				"<property name=\"port\">6661</property>", "<property name=\"messageStart\">0x0B</property>", "<property name=\"messageEnd\">0x1C0D</property>",
				"<property name=\"ackTimeout\">7000</property>", "<property name=\"keepSendSocketOpen\">1</property>", "<property name=\"maxRetryCount\">3</property>",
				"<inboundProtocol>HL7V2</inboundProtocol>", "<property name=\"handleRepetitions\">true</property>");
		assertContains(connector(outbound, "ORM HTTPS Sender"), "<property name=\"DataType\">HTTP Sender</property>", "<property name=\"dispatcherMethod\">post</property>",
				"<property name=\"dispatcherUseAuthentication\">1</property>", "<property name=\"host\">https://orders.example.org/hl7</property>");
		assertContains(connector(outbound, "MFN M02 Destination"), "<property name=\"host\">/data/mfn</property>", "<property name=\"outputAppend\">1</property>",
				"<property name=\"FTPAnonymous\">1</property>", "<property name=\"validateConnections\">1</property>");
		assertContains(connector(outbound, "PracticeSuite"), "<property name=\"DataType\">JavaScript Writer</property>", "<property name=\"host\">sink</property>",
				"<property name=\"script\">sendToPracticeSuite(connectorMessage);</property>");
		// Neither 3.x id elements nor class attributes may appear anywhere in the 2.x outbound
		// channel.
		assertFalse(outbound, outbound.contains("<metaDataId>") || outbound.contains("class=\""));
	}

	@Test
	public void theInboundAsyncFailureProcessorGetsTheJavaScriptReaderSourceOfTheBackup() throws Exception {
		// v302source is only the source connector. v342channel is the whole channel, because its
		// checks include nextMetaDataId.
		String v302source = source(v302.file("Inbound Async Failure Processor")), v342channel = v342.file("Inbound Async Failure Processor");
		assertContains(v302source, "<sourceConnector version=\"3.0.2\">", "<properties class=\"com.solvelix.connect.connectors.js.JavaScriptReceiverProperties\" version=\"3.0.2\">",
				"<pollingFrequency>60000</pollingFrequency>", "<script>return getFailedMessages();</script>", "<inboundTemplate encoding=\"base64\">TVNIfF5+XCZ8QVNZTkN8U0lURQ==</inboundTemplate>",
				"<transportName>JavaScript Reader</transportName>");
		// The 3.0.2 source must carry neither plugin properties nor the plain-map alias.
		assertFalse(v302source, v302source.contains("<pluginProperties") || v302source.contains("class=\"map\""));
		// 3.4.2 keeps the 3.x form inside its channel
		assertContains(v342channel, "<nextMetaDataId>1</nextMetaDataId>", "<sourceConnector version=\"3.4.2\">", "<properties class=\"com.solvelix.connect.connectors.js.JavaScriptReceiverProperties\" version=\"3.4.2\">");
		// 2.x: a flat property list and plain templates, inbound and outbound settings each their own
		String v221channel = v221.file("Inbound Async Failure Processor"), v221source = source(v221channel);
		// The 2.x channel is written with an unversioned channel element, its id and a
		// preprocessing script.
		assertContains(v221channel, "<channel>", "<id>" + FAILURE_ID + "</id>", "<preprocessingScript>");
		assertContains(v221source, "<sourceConnector version=\"2.2.1.5861\">", "<property name=\"DataType\">JavaScript Reader</property>", "<property name=\"pollingType\">INTERVAL</property>",
				"<property name=\"script\">return getFailedMessages();</property>", "<inboundTemplate>MSH|^~\\&amp;|ASYNC|SITE</inboundTemplate>", "<inboundProtocol>HL7V2</inboundProtocol>");
		// With (?s), the regex requires the inbound block, with repetitions on, to come before the
		// outbound block, with them off.
		assertTrue(v221source, v221source.matches("(?s).*<inboundProperties>.*<property name=\"handleRepetitions\">true</property>.*<outboundProperties>.*<property name=\"handleRepetitions\">false</property>.*"));
	}

	@Test
	public void aBackupConnectorTheModelsCannotReadRecordsTheChannelsErrorAndLeavesTheChannelAsItWas() throws Exception {
		// Only this run gives exit code 202, and its log holds just that line, which names the
		// channel.
		assertEquals(202, v311.exitCode);
		assertEquals("Error code: 202 - Inbound HL7 to DBXML", v311.errorLog());
		String inbound = v311.file("Inbound HL7 to DBXML");
		// The channel keeps its single destination and its next id of 2, as inserted.
		assertEquals(Arrays.asList("1 To Database true"), destinations(inbound));
		assertContains(inbound, "<nextMetaDataId>2</nextMetaDataId>");
	}
}
