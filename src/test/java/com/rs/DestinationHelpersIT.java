/*
 * Integration test that fills a 3.4.2 database with three outbound channels, runs one migration
 * into a second 3.4.2 database with a backup file, and checks how each channel's routing writer,
 * channel writer and last destination are rewritten. The static builders produce channel and
 * connector XML from text blocks. migrate runs once before the tests, and both tests read the one
 * shared Migration result. The connector helper cuts out the first connector with a given name
 * using a regular expression.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Destinations helpers on 3.4.2 Outbound DBXML to HL7 XML channels (entry 2). */
public class DestinationHelpersIT {
	/**
	 * OUTBOUND_HL7_ID is the channel id the ORU writer is expected to point at after migration.
	 * ERROR_RETURN is the exact return line placed three times in the first last-destination
	 * script.
	 */
	static final String OUTBOUND_HL7_ID = "702b9076-bdf6-4f0c-b0a7-e731eef5c003", ERROR_RETURN = "return new Response(ERROR, 'Error Message in Outbound DBXML to HL7 XML: ' + messageText);";
	static Migration run;

	/** A 3.4.2 channel with the given destinations. */
	static String channel(String id, String name, String... connectors) {
		// nextMetaDataId is fixed at 4 and the destinations carry no metaDataId; the connectors
		// are joined with no separator.
		return """
				<channel version="3.4.2">
				  <id>%s</id>
				  <nextMetaDataId>4</nextMetaDataId>
				  <name>%s</name>
				  <revision>2</revision>
				  <sourceConnector version="3.4.2">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <transportName>Channel Reader</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors>%s</destinationConnectors>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				</channel>""".formatted(id, name, String.join("", connectors));
	}

	static String destination(String name, String transport, String properties) {
		// A backslash at the end of a text-block line joins it to the next line, so each connector
		// is one line. Channel Writer maps to the vm dispatcher class and any other transport maps
		// to the JavaScript one.
		return """
				<connector version="3.4.2"><name>%s</name><properties class="com.solvelix.connect.connectors.%s" version="3.4.2"><pluginProperties/>\
				<destinationConnectorProperties version="3.4.2"><queueEnabled>false</queueEnabled><regenerateTemplate>true</regenerateTemplate></destinationConnectorProperties>\
				%s</properties><transportName>%s</transportName><mode>DESTINATION</mode><enabled>true</enabled></connector>""".formatted(name,
				transport.equals("Channel Writer") ? "vm.VmDispatcherProperties" : "js.JavaScriptDispatcherProperties", properties, transport);
	}

	static String oru(String channelId) {
		// With channelId "none", the migration is expected to point the writer at OUTBOUND_HL7_ID;
		// other channel ids must be kept.
		return destination("ORU", "Channel Writer", "<channelId>" + channelId + "</channelId><channelTemplate>${message.encodedData}</channelTemplate>");
	}

	static String writer(String name, String script) {
		return destination(name, "JavaScript Writer", "<script>" + script + "</script>");
	}

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("destinations-old", "3x", "3.4.2");
		// Each row holds an id, a name, then connector XML. In the first script %1$s becomes
		// ERROR_RETURN three times: commented out after //, inside the if block after a tab from
		// \t, and as the last line. Only the last copy is expected to become SENT.
		String[][] channels = { { "c5cf7171-8544-4f1f-907a-903ae0e4b61b", "Outbound DBXML to HL7 XML", oru("none"), writer("ADT", """
				router.routeMessage('Outbound HL7 XML to HL7 ADT', connectorMessage.getEncodedData());
				router.routeMessage('Inbound DBXML to DB', connectorMessage.getEncodedData());
				router.routeMessage("Outbound HL7 XML to HL7", connectorMessage.getEncodedData());"""), writer("LAST DESTINATION", """
				var messageText = connectorMessage.getEncodedData();
				var sendAlert = false;
				var updatedChannelResponse = new Response(SENT, messageText);
				// %1$s
				if (sendAlert || $('Failed_Destinations') != '') {
				\t%1$s
				}
				responseMap.put(channelId, updatedChannelResponse);
				logger.info("Channel Outbound DBXML to HL7 XML, Last Destination: " + messageText);
				%1$s""".formatted(ERROR_RETURN)) },
				{ "0b3e5f4a-0000-4000-8000-0000000000b1", "Outbound DBXML to HL7 XML Lab", oru("c43363fd-45d8-468b-bc67-9259d4624a0a"), writer("LAST DESTINATION", """
						var messageText = connectorMessage.getEncodedData();
						var errorCount = $('Failed_Destinations').length;
						var sendAlert = false;
						var updatedChannelResponse = new Response(SENT, messageText);
						responseMap.put(channelId, updatedChannelResponse);
						logger.info("Channel Outbound DBXML to HL7 XML Lab, Last Destination: " + messageText);
						return new Response(ERROR, 'Error Message in Outbound DBXML to HL7 XML Lab');""") },
				{ "0b3e5f4a-0000-4000-8000-0000000000b2", "Outbound DBXML to HL7 XML Imaging", writer("LAST DESTINATION", "logger.info('Last destination');\nreturn;") } };
		for (String[] c : channels) {
			// copyOfRange skips the id and name, passing three, two or one connectors; the
			// revision column is 2.
			oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", c[0], c[1], 2, channel(c[0], c[1], Arrays.copyOfRange(c, 2, c.length)));
		}
		SolvelixDatabase newDb = SolvelixDatabase.create("destinations-new", "3x", "3.4.2");
		run = Migration.run("destinations", oldDb.url(), newDb.url(), new File("src/test/resources/destinations/interface backup 6.0.xml").getAbsolutePath());
	}

	/** The text of the named connector of the written channel. */
	static String connector(String channel, String name) {
		// The name goes into the pattern unquoted, and .*? stops at the first </connector>, so the
		// match is that connector alone; (?s) lets it cross line breaks.
		Matcher m = Pattern.compile("(?s)<connector version=\"3.4.2\">\\s*<name>" + name + "</name>.*?</connector>").matcher(channel);
		// Fails, with the whole channel as the message, when no connector with that name is found.
		assertTrue(channel, m.find());
		return m.group();
	}

	@Test
	public void outboundDestinationsRouteThroughTheCodeTemplatesAndTheLastDestinationEndsWithSent() throws Exception {
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("Error code: 0 - Successfully migrated settings and channels", run.errorLog());
		String channel = run.file("Outbound DBXML to HL7 XML");
		// upgradeConnector: routing calls to Outbound HL7 XML to HL7 channels, and the ORU Channel Writer routing nowhere
		String adt = connector(channel, "ADT");
		// The two route calls whose target begins with the outbound HL7 channel name become the
		// template call with the arguments swapped, and the double-quoted target comes out
		// single-quoted. The call to the DB channel stays as it was.
		assertTrue(adt, adt.contains("<script>COMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), 'Outbound HL7 XML to HL7 ADT');\n"
				+ "router.routeMessage('Inbound DBXML to DB', connectorMessage.getEncodedData());\nCOMMON_UTIL_Route_Message(connectorMessage.getEncodedData(), 'Outbound HL7 XML to HL7');"));
		// The routing writer keeps regenerateTemplate true, while the ORU writer is expected to
		// switch to false.
		assertTrue(adt, adt.contains("<regenerateTemplate>true</regenerateTemplate>"));
		String oru = connector(channel, "ORU");
		assertTrue(oru, oru.contains("<channelId>" + OUTBOUND_HL7_ID + "</channelId>"));
		assertTrue(oru, oru.contains("<regenerateTemplate>false</regenerateTemplate>"));
		// upgradeLastDestination, then upgradeOutboundDBXMLLastDestination: the second uncommented ERROR return, the last one, returns SENT
		String last = connector(channel, "LAST DESTINATION");
		// The greater-than sign is written as &gt; in the output XML, so the expected text uses
		// the entity.
		assertTrue(last, last.contains("var errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination'); var sendAlert = errorCount &gt; 0;\n"));
		assertTrue(last, last.contains("if (sendAlert || channelMap.get('Failed_Destinations') != '') {"));
		// The commented copy stays commented, and the copy in the if block stays ERROR.
		assertTrue(last, last.contains("// " + ERROR_RETURN + "\n"));
		assertTrue(last, last.contains("{\n\t" + ERROR_RETURN + "\n}"));
		// Only the final return, after the log line, has ERROR replaced with SENT.
		assertTrue(last, last.contains("Last Destination: \" + messageText);\n" + ERROR_RETURN.replace("ERROR", "SENT") + "</script>"));
	}

	@Test
	public void lastDestinationKeepsItsOwnCountAndIsTakenFromTheBackupWithoutAnErrorReturn() throws Exception {
		// In the lab channel, errorCount is kept but read from channelMap, the log label changes,
		// and its single ERROR return becomes SENT.
		String lab = run.file("Outbound DBXML to HL7 XML Lab");
		// an ORU Channel Writer that routes to a channel keeps it
		assertTrue(lab, connector(lab, "ORU").contains("<channelId>c43363fd-45d8-468b-bc67-9259d4624a0a</channelId>"));
		// its own errorCount is kept, and the one ERROR return after the log line returns SENT
		assertTrue(lab, connector(lab, "LAST DESTINATION").contains("""
				var errorCount = channelMap.get('Failed_Destinations').length;
				var sendAlert = errorCount &gt; 0;
				var updatedChannelResponse = new Response(SENT, messageText);
				responseMap.put(channelId, updatedChannelResponse);
				logger.info("Channel Outbound DBXML to HL7 XML, Last Destination:: " + messageText);
				return new Response(SENT, 'Error Message in Outbound DBXML to HL7 XML Lab');</script>"""));
		// The imaging channel's two-line script has no ERROR return, and its last destination is
		// expected to be replaced with the backup's script.
		String imaging = connector(run.file("Outbound DBXML to HL7 XML Imaging"), "LAST DESTINATION");
		assertTrue(imaging, imaging.contains("<script>var messageText = connectorMessage.getEncodedData();\nvar errorCount = channelMap.get('Error_Count_For_Sending_Alert_Destination');"));
		assertTrue(imaging, imaging.contains("return new Response(SENT, 'Last Destination of Outbound DBXML to HL7 XML 6.0');</script>"));
		// The old log text must be gone entirely.
		assertFalse(imaging, imaging.contains("Last destination'"));
	}
}
