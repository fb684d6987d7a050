/*
 * Seeds a 3.3.2 database with nine channels whose transformers carry JavaScript steps, migrates it
 * once into a fresh 3.4.2 database with the interface backup under src/test/resources/steps, and
 * checks the steps written for each channel. step, transformer, destination and channel build the
 * seeded XML from the bottom up. file, destination(name), steps and script read the migrated
 * channel back through the shared XPATH. Every test reads the single run made in migrate.
 */
package com.rs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The transformer step helpers of template.vm in a run on a 3.3.2 old database, with the steps of
 * the interface backup under src/test/resources/steps.
 */
public class TransformerStepHelpersIT {
	/**
	 * XPath instances are not thread-safe, so this shared one relies on the helpers being called
	 * from one thread at a time.
	 */
	static final XPath XPATH = XPathFactory.newInstance().newXPath();
	/**
	 * Absolute path of the source transformer, the prefix that steps and script append to.
	 */
	static final String SOURCE = "/channel/sourceConnector/transformer";
	/**
	 * The test expects msg['OBX'] replaced by getOruResults(msg) and a count line appended after
	 * the loop.
	 */
	static final String OBX = "var results = msg['OBX'];\nfor each (var result in results) {\n  tmp['RESULTS'].appendChild(result);\n}";
	/**
	 * Left open after getCurrentDate( so each channel closes it with its own date pattern; the
	 * expected scripts close it with 'yyyyMMddHHmmss').
	 */
	static final String MSH = "tmp['MSH']['MSH.9']['MSH.9.1'] = 'ORU';\ntmp['MSH']['MSH.7']['MSH.7.1'] = DateUtil.getCurrentDate(";
	/**
	 * Sequence 0 and 1: Advanced MD Outbound gets both steps and HL7 Outbound only BUILD.
	 */
	static final String BUILD = step(0, "Build DBXML", "var dbxml = new XML(msg);"), TAG = step(1, "Tag Site Name", "msg['SiteName'] = globalMap.get('IntegrationSiteName');");
	static final String JSON = step(0, "Build JSON", "var json = XmlUtil.toJson(msg.toString());");
	/**
	 * JSON Archive already holds JSON and ALERT, while JSON Outbound holds only JSON.
	 */
	static final String ALERT = step(1, "Alert Details", "channelMap.put('alertDetails', JSON.stringify({patientId: 'x'}));");
	/**
	 * Set once in migrate and read by every test.
	 */
	static Migration run;

	/** A JavaScript step of the 3.3.2 form: the script, and again as the value of the data map. */
	static String step(int sequenceNumber, String name, String script) {
		// The script is repeated as the data map value, which steps() later checks against the
		// script element; it goes in unescaped, so a script must not hold < or &.
		return "<step><sequenceNumber>%d</sequenceNumber><name>%s</name><script>%s</script><type>JavaScript</type><data class=\"map\"><entry><string>Script</string><string>%3$s</string></entry></data></step>"
				.formatted(sequenceNumber, name, script);
	}

	/** A transformer with the given steps and, unless null, the given data type in and out. */
	static String transformer(String type, String... steps) {
		// A null type writes neither data type element, which is how Inbound DBXML to DB Site B
		// gets a transformer with no types.
		return "<transformer version=\"3.3.2\"><steps>" + String.join("", steps) + "</steps>"
				+ (type == null ? "" : "<inboundDataType>" + type + "</inboundDataType><outboundDataType>" + type + "</outboundDataType>") + "</transformer>";
	}

	static String destination(String name, String transformer) {
		// Every destination gets the JavaScript Writer transport; destination(name) later selects
		// it by this name.
		return "<connector version=\"3.3.2\"><name>" + name + "</name>" + transformer + "<transportName>JavaScript Writer</transportName><mode>DESTINATION</mode><enabled>true</enabled></connector>";
	}

	static void channel(SolvelixDatabase db, String id, String name, String source, String... destinations) throws Exception {
		// Row of id, name, revision 1 and XML; the destinations are joined with no separator, so
		// no varargs gives an empty destinationConnectors element.
		db.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", id, name, 1, """
				<channel version="3.3.2">
				  <id>%s</id>
				  <name>%s</name>
				  <revision>1</revision>
				  <sourceConnector version="3.3.2"><metaDataId>0</metaDataId><name>sourceConnector</name>%s<transportName>Channel Reader</transportName><mode>SOURCE</mode><enabled>true</enabled></sourceConnector>
				  <destinationConnectors>%s</destinationConnectors>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				  <dependentIds/>
				  <dependencyIds/>
				</channel>""".formatted(id, name, source, String.join("", destinations)));
	}

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase db = SolvelixDatabase.create("steps-old", "3x", "3.3.2");
		// Source steps at 0 and 1 and a destination step at 3; the test expects only Map PID left
		// at 0 and the destination step renumbered to 0.
		channel(db, "5e0a0001-0000-4000-8000-000000000001", "Inbound HL7 to DBXML",
				transformer("HL7V2", step(0, "Log Raw Message", "logger.info(connectorMessage.getRawData());"), step(1, "Map PID", "tmp['PATIENT']['ID'] = msg['PID']['PID.3']['PID.3.1'].toString();")),
				destination("ORU R01 to DBXML", transformer("XML", step(3, "Map OBX Results", OBX))));
		// The destination's step has neither OBX form, so the backup's two OBX steps are expected
		// after it at 1 and 2.
		channel(db, "5e0a0001-0000-4000-8000-000000000002", "Inbound HL7 to DBXML Site B", transformer("HL7V2"),
				destination("ORU R01 to DBXML", transformer("XML", step(0, "Map PV1", "tmp['VISIT']['ID'] = msg['PV1']['PV1.19']['PV1.19.1'].toString();"))));
		// ACR Outbound has a RAW transformer with no steps and is expected to get only Tag Site
		// Name and an XML outbound type.
		channel(db, "5e0a0001-0000-4000-8000-000000000003", "Outbound DB to DBXML", transformer("XML"), destination("HL7 Outbound", transformer("XML", BUILD)),
				destination("ACR Outbound", transformer("RAW")), destination("Advanced MD Outbound", transformer("XML", BUILD, TAG)));
		// The lowercase hh pattern is expected to become HH, with an MSH.12 line of '2.5.1' added
		// in front.
		channel(db, "5e0a0001-0000-4000-8000-000000000004", "Outbound DBXML to HL7 XML", transformer("XML"),
				destination("ORU Outbound", transformer("XML", step(0, "Build MSH", MSH + "'yyyyMMddhhmmss');"))),
				destination("LAST DESTINATION", transformer("XML", step(0, "Set Message Text", "var messageText = msg.toString();\nlogger.info('Last Destination:: ' + messageText);"))));
		// MSH.12 '2.3' is expected kept and 'yyyyMMdd' raised to the full pattern; the step at 4
		// is expected at 0, followed by Set Message Text at 1.
		channel(db, "5e0a0001-0000-4000-8000-000000000005", "Outbound DBXML to HL7 XML Site B", transformer("XML"),
				destination("ORU Outbound", transformer("XML", step(0, "Build MSH", "tmp['MSH']['MSH.12']['MSH.12.1'] = '2.3';\n" + MSH + "'yyyyMMdd');"))),
				destination("Last Destination", transformer("XML", step(4, "Send Response", "return new Response(SENT, 'done');"))));
		// HL7 Sender is expected to have both scripts rewritten; HL7 Sender Test already reads
		// globalMap with 'T' and is expected unchanged.
		channel(db, "5e0a0001-0000-4000-8000-000000000006", "Outbound HL7 XML to HL7", transformer("XML"),
				destination("HL7 Sender", transformer("HL7V2", step(0, "Set Sending Facility", "msg['MSH']['MSH.4']['MSH.4.1'] = 'SOLVELIX';"), step(1, "Set Processing ID", "msg['MSH']['MSH.11']['MSH.11.1'] = 'P';"))),
				destination("HL7 Sender Test", transformer("HL7V2", step(0, "Set Processing ID", "msg['MSH']['MSH.11']['MSH.11.1'] = globalMap.get('ProcessingId') || 'T';"))));
		// A RAW source with no steps, expected to get Parse DBXML, XML types and one inbound and
		// one outbound template.
		channel(db, "5e0a0001-0000-4000-8000-000000000007", "Inbound DBXML to DB", transformer("RAW"));
		// With no data types at all, this is the only channel named in the error log, and its
		// source stays without steps.
		channel(db, "5e0a0001-0000-4000-8000-000000000008", "Inbound DBXML to DB Site B", transformer(null));
		// Audit Writer has no steps and is expected to stay without the alert step.
		channel(db, "5e0a0001-0000-4000-8000-000000000009", "Outbound HL7 XML to JSON", transformer("XML"), destination("JSON Outbound", transformer("JSON", JSON)),
				destination("JSON Archive", transformer("JSON", JSON, ALERT)), destination("Audit Writer", transformer("JSON")));
		// The relative backup path resolves against the JVM's working directory, which must be the
		// project root for the file to be found.
		run = Migration.run("steps", db.url(), SolvelixDatabase.create("steps-new", "3x", "3.4.2").url(), new File("src/test/resources/steps/interface backup 6.0.xml").getAbsolutePath());
	}

	static Document file(String channel) throws Exception {
		// Parses the migrated channel text again on each call, so each test works on its own
		// Document.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(run.file(channel))));
	}

	static String destination(String name) {
		// The name is placed between single quotes in the predicate, so it must not contain one.
		return "/channel/destinationConnectors/connector[name='" + name + "']/transformer";
	}

	/** The steps of the transformer as "sequenceNumber name", each checked to hold the same text in its script and data map. */
	static List<String> steps(Document channel, String transformer) throws Exception {
		// Steps come back in document order, so the order of the expected lists is part of every
		// assertion.
		NodeList steps = (NodeList) XPATH.evaluate(transformer + "/steps/step", channel, XPathConstants.NODESET);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < steps.getLength(); i++) {
			Node step = steps.item(i);
			// string[2] is the value of the data map's entry; a step whose script and data differ
			// fails here, before the list is compared.
			assertEquals(XPATH.evaluate("script", step), XPATH.evaluate("data/entry/string[2]", step));
			// Sequence number and name joined by one space, for example "0 Map PID".
			list.add(XPATH.evaluate("sequenceNumber", step) + " " + XPATH.evaluate("name", step));
		}
		return list;
	}

	static String script(Document channel, String transformer, String step) throws Exception {
		// Gives "" when no step has that name, as a string evaluation of an empty node set does.
		return XPATH.evaluate(transformer + "/steps/step[name='" + step + "']/script", channel);
	}

	@Test
	public void channelsAreWrittenAndOnlyTheFailingHelperIsRecorded() throws Exception {
		// The run exits with 203 yet still writes every channel, the failing one included, as the
		// following reads show.
		assertEquals(run.output, 203, run.exitCode);
		// the backup's source step needs data types to replace; the transformer without them keeps no half-added step
		assertEquals("Error code: 203 - Inbound DBXML to DB Site B", run.errorLog());
		assertEquals(Arrays.asList(), steps(file("Inbound DBXML to DB Site B"), SOURCE));
		Document inbound = file("Inbound DBXML to DB");
		assertEquals(Arrays.asList("0 Parse DBXML"), steps(inbound, SOURCE));
		// Gives "XML XML" when both the inbound and outbound types of the source are XML.
		assertEquals("XML XML", XPATH.evaluate("concat(" + SOURCE + "/inboundDataType, ' ', " + SOURCE + "/outboundDataType)", inbound));
		// with the backup's templates, each once
		assertEquals("1 1", XPATH.evaluate("concat(count(" + SOURCE + "/inboundTemplate), ' ', count(" + SOURCE + "/outboundTemplate))", inbound));
	}

	@Test
	public void oruResultStepsAreUpgradedInPlaceOrTakenFromTheBackup() throws Exception {
		Document inbound = file("Inbound HL7 to DBXML");
		assertEquals(Arrays.asList("0 Map PID"), steps(inbound, SOURCE));
		assertEquals(Arrays.asList("0 Map OBX Results"), steps(inbound, destination("ORU R01 to DBXML")));
		// The OBX lookup is expected to go through getOruResults(msg), with a line storing
		// results.length in channelMap.
		assertEquals(OBX.replace("msg['OBX']", "getOruResults(msg)") + "\nchannelMap.put('oruResultCount', results.length);", script(inbound, destination("ORU R01 to DBXML"), "Map OBX Results"));
		// neither form there: both steps of the backup's destination follow the channel's own
		assertEquals(Arrays.asList("0 Map PV1", "1 Collect OBX Results", "2 Count OBX Results"), steps(file("Inbound HL7 to DBXML Site B"), destination("ORU R01 to DBXML")));
	}

	@Test
	public void eachDestinationGetsTheSiteNameStepOnceWithTheBackupsDataTypesWhenItIsTheOnlyStep() throws Exception {
		Document outbound = file("Outbound DB to DBXML");
		// insertToFirstStep is set, so the step goes before the destination's own
		assertEquals(Arrays.asList("0 Tag Site Name", "1 Build DBXML"), steps(outbound, destination("HL7 Outbound")));
		// Already holding both steps, this destination keeps its order and gets no second Tag Site
		// Name.
		assertEquals(Arrays.asList("0 Build DBXML", "1 Tag Site Name"), steps(outbound, destination("Advanced MD Outbound")));
		assertEquals(Arrays.asList("0 Tag Site Name"), steps(outbound, destination("ACR Outbound")));
		// The destination without steps takes the backup's outbound data type, XML.
		assertEquals("XML", XPATH.evaluate(destination("ACR Outbound") + "/outboundDataType", outbound));
	}

	@Test
	public void lastDestinationAndOruStepsAreMergedOrTakenFromTheBackup() throws Exception {
		Document outbound = file("Outbound DBXML to HL7 XML");
		// msg.toString() is expected replaced by an HL7V2 serializer call, while the logger line
		// stays.
		assertEquals("var messageText = SerializerFactory.getSerializer('HL7V2').fromXML(msg);\nlogger.info('Last Destination:: ' + messageText);",
				script(outbound, destination("LAST DESTINATION"), "Set Message Text"));
		assertEquals(Arrays.asList("0 Set Message Text"), steps(outbound, destination("LAST DESTINATION")));
		assertEquals("tmp['MSH']['MSH.12']['MSH.12.1'] = '2.5.1';\n" + MSH + "'yyyyMMddHHmmss');", script(outbound, destination("ORU Outbound"), "Build MSH"));
		// a date-only MSH-7 is raised too, and a present MSH-12 is kept; the missing LAST DESTINATION step comes from the backup
		Document siteB = file("Outbound DBXML to HL7 XML Site B");
		assertEquals("tmp['MSH']['MSH.12']['MSH.12.1'] = '2.3';\n" + MSH + "'yyyyMMddHHmmss');", script(siteB, destination("ORU Outbound"), "Build MSH"));
		// Send Response moves from 4 to 0, and the backup's Set Message Text follows at 1 with
		// only the serializer line.
		assertEquals(Arrays.asList("0 Send Response", "1 Set Message Text"), steps(siteB, destination("Last Destination")));
		assertEquals("var messageText = SerializerFactory.getSerializer('HL7V2').fromXML(msg);", script(siteB, destination("Last Destination"), "Set Message Text"));
	}

	@Test
	public void hl7SenderStepsAreRewrittenUnlessAlreadyUpgraded() throws Exception {
		Document outbound = file("Outbound HL7 XML to HL7");
		assertEquals(Arrays.asList("0 Set Sending Facility", "1 Set Processing ID"), steps(outbound, destination("HL7 Sender")));
		// Only scripts without a globalMap lookup are rewritten; the Test destination's script
		// already has one and keeps its 'T' fallback.
		assertEquals("msg['MSH']['MSH.4']['MSH.4.1'] = globalMap.get('IntegrationSiteName');", script(outbound, destination("HL7 Sender"), "Set Sending Facility"));
		assertEquals("msg['MSH']['MSH.11']['MSH.11.1'] = globalMap.get('ProcessingId') || 'P';", script(outbound, destination("HL7 Sender"), "Set Processing ID"));
		assertEquals("msg['MSH']['MSH.11']['MSH.11.1'] = globalMap.get('ProcessingId') || 'T';", script(outbound, destination("HL7 Sender Test"), "Set Processing ID"));
	}

	@Test
	public void alertStepIsAddedToEachDestinationWithStepsThatLacksIt() throws Exception {
		Document json = file("Outbound HL7 XML to JSON");
		assertEquals(Arrays.asList("0 Build JSON", "1 Alert Details"), steps(json, destination("JSON Outbound")));
		assertEquals(Arrays.asList("0 Build JSON", "1 Alert Details"), steps(json, destination("JSON Archive")));
		// A destination without steps gets no alert step.
		assertEquals(Arrays.asList(), steps(json, destination("Audit Writer")));
	}
}
