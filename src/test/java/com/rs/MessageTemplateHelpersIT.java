/*
 * Runs the packaged migration twice over channels stored as XML in an old database and checks the
 * channel files it writes. The @BeforeClass method makes both runs once, and every test reads the
 * shared static results. run holds two well-formed channels: one with version 2.3 and no PV1
 * segment in its templates, and one already at 2.5.1 with a PV1 segment. broken holds a single
 * channel made malformed by dropping its closing sourceConnector tag. Templates are base64 in the
 * channel XML, so channel() encodes them and template() decodes what the run wrote before
 * comparing.
 */
package com.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message template and charset helpers as template.vm calls them for the Outbound HL7 XML to
 * HL7 entry of a 3.4.2 old database: addMessageTemplate, changeCharsetEncoding (on a channel named
 * for HL7, by isContains) and specialReplace.
 */
public class MessageTemplateHelpersIT {
	/**
	 * Migration.file matches names ending in "_" + suffix + ".xml", so file(NAME) does not also
	 * pick up the Lab channel's file even though UPGRADED starts with NAME.
	 */
	static final String NAME = "Outbound HL7 XML to HL7", UPGRADED = "Outbound HL7 XML to HL7 Lab";
	/**
	 * The %s fills MSH.12.1, for example HL7_XML.formatted("2.3") gives a template declaring
	 * version 2.3.
	 */
	static final String HL7_XML = "<HL7Message><MSH><MSH.9><MSH.9.1>ORU</MSH.9.1></MSH.9><MSH.12><MSH.12.1>%s</MSH.12.1></MSH.12></MSH></HL7Message>";
	/**
	 * Segments are split by carriage returns, and the escaped "\\&" leaves one backslash, so the
	 * encoding characters read ^~\&.
	 */
	static final String HL7 = "MSH|^~\\&|SOLVELIX|SITE|||||ORU^R01|1|P|2.3\rPID|1||42\rOBR|1\rOBX|1|TX";
	/**
	 * Both runs are set once by migrate() and shared by all tests.
	 */
	static Migration run, broken;
	static String brokenChannel;

	/** A 3.4.2 Outbound HL7 XML to HL7 channel with its source templates and a TCP Sender. */
	static String channel(String id, String name, String inboundTemplate, String outboundTemplate) {
		// The placeholders take id, name, then the two templates base64-encoded. The source step
		// and response step use messageObject, and the sender template uses
		// ${message.encodedData}, which the tests check after the run.
		return """
				<channel version="3.4.2">
				  <id>%s</id>
				  <nextMetaDataId>2</nextMetaDataId>
				  <name>%s</name>
				  <revision>1</revision>
				  <sourceConnector version="3.4.2">
				    <metaDataId>0</metaDataId>
				    <name>sourceConnector</name>
				    <transformer version="3.4.2">
				      <steps><step><sequenceNumber>0</sequenceNumber><name>Read</name><script>var hl7 = new XML(messageObject.getRawData());</script><type>JavaScript</type></step></steps>
				      <inboundTemplate encoding="base64">%s</inboundTemplate>
				      <outboundTemplate encoding="base64">%s</outboundTemplate>
				      <inboundDataType>XML</inboundDataType>
				      <outboundDataType>HL7V2</outboundDataType>
				    </transformer>
				    <transportName>Channel Reader</transportName>
				    <mode>SOURCE</mode>
				    <enabled>true</enabled>
				  </sourceConnector>
				  <destinationConnectors>
				    <connector version="3.4.2">
				      <metaDataId>1</metaDataId>
				      <name>HL7 Sender</name>
				      <properties class="com.solvelix.connect.connectors.tcp.TcpDispatcherProperties" version="3.4.2">
				        <remoteAddress>10.0.0.5</remoteAddress>
				        <remotePort>6661</remotePort>
				        <charsetEncoding>DEFAULT_ENCODING</charsetEncoding>
				        <template>${message.encodedData}</template>
				      </properties>
				      <transformer version="3.4.2"><steps/></transformer>
				      <responseTransformer version="3.4.2">
				        <steps><step><sequenceNumber>0</sequenceNumber><name>Log</name><script>logger.info(messageObject.getEncodedData());</script><type>JavaScript</type></step></steps>
				      </responseTransformer>
				      <transportName>TCP Sender</transportName>
				      <mode>DESTINATION</mode>
				      <enabled>true</enabled>
				    </connector>
				  </destinationConnectors>
				  <preprocessingScript>return message;</preprocessingScript>
				  <postprocessingScript>return;</postprocessingScript>
				  <deployScript>return;</deployScript>
				  <undeployScript>return;</undeployScript>
				  <dependentIds/>
				  <dependencyIds/>
				</channel>""".formatted(id, name, base64(inboundTemplate), base64(outboundTemplate));
	}

	/**
	 * UTF-8 on both sides makes base64 and template() a round trip for any text.
	 */
	static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The decoded text of the given base64 template element of a written channel. */
	static String template(String channel, String element) {
		// The base64 alphabet holds no '<', so [^<]* captures the whole encoded value. find()
		// takes the first element of that name, and the assertion fails with the full channel as
		// message if none is present.
		Matcher m = Pattern.compile("<" + element + " encoding=\"base64\">([^<]*)</" + element + ">").matcher(channel);
		assertTrue(channel, m.find());
		return new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8);
	}

	@BeforeClass
	public static void migrate() throws Exception {
		SolvelixDatabase oldDb = SolvelixDatabase.create("templates-old", "3x", "3.1.1");
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", "0c1e7a52-0000-4000-8000-000000000001", NAME, 1,
				channel("0c1e7a52-0000-4000-8000-000000000001", NAME, HL7_XML.formatted("2.3"), HL7));
		oldDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", "0c1e7a52-0000-4000-8000-000000000002", UPGRADED, 1,
				channel("0c1e7a52-0000-4000-8000-000000000002", UPGRADED, HL7_XML.formatted("2.5.1"), HL7 + "\rPV1|1|I"));
		// The three-argument run uses the example backup files under stubs/demo.
		run = Migration.run("templates-old", oldDb.url(), SolvelixDatabase.create("templates-new", "3x", "3.4.2").url());

		SolvelixDatabase brokenDb = SolvelixDatabase.create("templates-broken", "3x", "3.1.1");
		// Removing the closing tag leaves the XML unparsable. The exact text is kept so the
		// written file can be compared with it character for character.
		brokenChannel = channel("0c1e7a52-0000-4000-8000-000000000003", NAME, HL7_XML.formatted("2.3"), HL7).replace("</sourceConnector>", "");
		brokenDb.execute("INSERT INTO CHANNEL VALUES(?, ?, ?, ?)", "0c1e7a52-0000-4000-8000-000000000003", NAME, 1, brokenChannel);
		broken = Migration.run("templates-broken", brokenDb.url(), SolvelixDatabase.create("templates-new2", "3x", "3.4.2").url());
	}

	@Test
	public void templatesCharsetAndScriptsOfTheChannelAreUpgraded() throws Exception {
		assertEquals(run.output + run.errorLog(), 0, run.exitCode);
		String channel = run.file(NAME);
		// addMessageTemplate: the hard-coded version in the HL7 XML template, the PV1 segment appended to the HL7 one
		assertEquals(HL7_XML.formatted("2.5.1"), template(channel, "inboundTemplate"));
		// The outbound template gains "\rPV1|1|O" after the original segments.
		assertEquals(HL7 + "\rPV1|1|O", template(channel, "outboundTemplate"));
		// changeCharsetEncoding, picked for a channel whose name holds HL7
		assertTrue(channel, channel.contains("<charsetEncoding>UTF-8</charsetEncoding>"));
		// specialReplace: each path with its own expression, the group kept by $1
		assertTrue(channel, channel.contains("<script>var hl7 = new XML(connectorMessage.getRawData());</script>"));
		assertTrue(channel, channel.contains("<script>logger.info(connectorMessage.getEncodedData());</script>"));
		assertTrue(channel, channel.contains("<template>${message.encodedData}</template>"));
	}

	@Test
	public void templatesAlreadyUpgradedAreNotChangedTwice() throws Exception {
		String channel = run.file(UPGRADED);
		assertEquals(HL7_XML.formatted("2.5.1"), template(channel, "inboundTemplate"));
		// This channel's templates already carry 2.5.1 and a PV1 segment, and the test expects
		// both to come out exactly as stored.
		assertEquals(HL7 + "\rPV1|1|I", template(channel, "outboundTemplate"));
	}

	@Test
	public void aMalformedChannelIsRecordedUnderItsMergeCodeAndWrittenUnchanged() throws Exception {
		assertEquals(broken.output, 205, broken.exitCode);
		// the first entry; the channel groups built later from the written files fail on it too (700)
		assertEquals("Error code: " + RSConstants.MERGE_OUTBOUND_HL7XML_HL7 + " - " + NAME, broken.errorLog().split("\n")[0]);
		// The written file is the stored XML followed by one newline.
		assertEquals(brokenChannel + "\n", broken.file(NAME));
	}
}
