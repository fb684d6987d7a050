package com.rs;

import com.solvelix.connect.connectors.file.FileDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.http.HttpDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.tcp.FrameModePropertiesCustom;
import com.solvelix.connect.connectors.tcp.TcpDispatcherPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.json.JSONBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.json.JSONDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.raw.RawBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.raw.RawDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLBatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLDataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.xml.XMLSerializationPropertiesCustom;
import com.rs.model.Mode;
import com.rs.model.v2x.ConnectorV2x;
import com.rs.model.v2x.FilterV2x;
import com.rs.model.v2x.TransformerV2x;
import com.rs.model.v311.ConnectorV311;
import com.rs.model.v311.StepV311;
import com.rs.xstream.PropertiesConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Properties;
import javax.xml.transform.Transformer;
import javax.xml.xpath.XPathConstants;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class AutomationUpgradeSolvelixCode {
    /**
     * CURRENT_VERSION must be set before addConnectorByName runs, because it selects the 2x or 3x
     * output and is written into the connector version.
     */
    private static String CURRENT_VERSION = "";
    private static String V201 = "2.0.1.5164";
    private static String V221 = "2.2.1.5861";
    private static String V302 = "3.0.2";
    private static String V311 = "3.1.1";
    /**
     * log must be assigned before any method is called, since addConnectorByName logs as its first
     * step.
     */
    private static Logger log = null;
    /**
     * This list is static, so errors from every call collect in it until something clears it.
     */
    private static ArrayList<RSError> errorList = new ArrayList<RSError>();

    /**
     * The four arrays are parallel: index i of toAddPaths, interfaceConnectorPaths, appendFlags
     * and anchorPaths describes one connector group. A group is restored from the backup only when
     * its target path holds no connector. The method returns the updated channel XML, or the input
     * unchanged when validation fails.
     */
    public static String addConnectorByName(String channelXml, String channelLib, String interfaceBackupLib,
            String[] toAddPaths, String[] interfaceConnectorPaths, String[] appendFlags, String[] anchorPaths) {
        log.info("addConnectorByName method BEGIN");
        if (validateStringInput(channelXml, interfaceBackupLib)
                && validateStringArrInput(toAddPaths, interfaceConnectorPaths, appendFlags, anchorPaths)) {
            try {
                for (int i = 0; i < toAddPaths.length; i++) {
                    // The channel XML is parsed again for each group, so connectors added for
                    // earlier groups count as existing here.
                    NodeList existingConnectors = (NodeList) getNode(new StringReader(channelXml), toAddPaths[i],
                            XPathConstants.NODESET);
                    // Connectors added for these channels are disabled
                    String[] disabledChannels = {"PRACTICESUITE", "ORM HTTPS SENDER",
                            "OUTBOUND DBXML TO HL7 XML DFT P03 DBXML TO HL7 XML CLINICAID BILLING",
                            "ADT A04, A08 DBXML TO HL7 XML VER 2.5.1", "SIU DESTINATION",
                            "SIU S12, S14, S15, S17 DBXML TO HL7 XML", "MFN M02 DBXML TO HL7 XML", "MFN M02 TO DBXML",
                            "MFN M02 DESTINATION",
                            "OUTBOUND DBXML TO HL7 XML ORM O01 DBXML TO HL7 XML CLINICAID ELIGIBILITY",
                            "ORM O01 DBXML TO HL7 XML AUTHPAL", "ORM O01 TO DBXML AUTHPAL", "ORU R01 TO DBXML AUTHPAL",
                            "ORM DESTINATION AUTHPAL", "DFT P03 CLINICAID BILLING - LIVE",
                            "DFT P03 CLINICAID BILLING - DEMO", "ORM O01 CLINICAID ELIGIBILITY", "ACR OUTBOUND"};
                    Boolean disableConnector = false;
                    for (int j = 0; j < disabledChannels.length; j++) {
                        // This is a substring match, so a path that contains a listed name
                        // anywhere disables the new connector.
                        if (toAddPaths[i].contains(disabledChannels[j])) {
                            disableConnector = true;
                            break;
                        }
                    }
                    // Connectors added for these channels go before all other connectors
                    String[] insertFirstChannels = {"CHECK SECURITY TOKEN"};
                    Boolean insertFirst = false;
                    for (int j = 0; j < insertFirstChannels.length; j++) {
                        if (toAddPaths[i].contains(insertFirstChannels[j])) {
                            insertFirst = true;
                            break;
                        }
                    }
                    // Groups that already have connectors are skipped, so running this again does
                    // not add duplicates.
                    if (null == existingConnectors || existingConnectors.getLength() == 0) {
                        log.info("There is no connector in path " + toAddPaths[i]);
                        NodeList backupConnectors = (NodeList) getNode(new FileReader(interfaceBackupLib),
                                interfaceConnectorPaths[i], XPathConstants.NODESET);
                        // A backup path that matches nothing gives an empty list, and the loop
                        // below then does nothing.
                        if (null != backupConnectors) {
                            log.info("BEGIN add each connector from interface list");
                            // These aliases map the class names stored in the backup XML onto the
                            // local Custom classes so fromXML can build them.
                            XStream stream = new XStream(new Xpp3Driver());
                            stream.setMode(1001);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties",
                                    HL7v2DataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties",
                                    HL7v2SerializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties",
                                    HL7v2DeserializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties",
                                    HL7v2BatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties",
                                    HL7v2ResponseGenerationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties",
                                    HL7v2ResponseValidationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLDataTypeProperties",
                                    XMLDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLSerializationProperties",
                                    XMLSerializationPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLBatchProperties",
                                    XMLBatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.raw.RawBatchProperties",
                                    RawBatchPropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.raw.RawDataTypeProperties",
                                    RawDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.json.JSONDataTypeProperties",
                                    JSONDataTypePropertiesCustom.class);
                            stream.alias("com.solvelix.connect.plugins.datatypes.json.JSONBatchProperties",
                                    JSONBatchPropertiesCustom.class);
                            for (int j = 0; j < backupConnectors.getLength(); j++) {
                                Node backupConnector = backupConnectors.item(j);
                                // Each backup connector must have a transportName child. Without
                                // it the cast result is null, the call throws, and the outer catch
                                // stops the whole loop.
                                String transportName = ((Node) getNodeByExpression(backupConnector, "./transportName",
                                        XPathConstants.NODE)).getTextContent();
                                // Aliases are registered on the same stream for every backup
                                // connector and are never removed, so they build up across
                                // iterations. The order of the branches matters because matching
                                // uses contains().
                                if (transportName.contains(RSConstants.TCP_SENDER)) {
                                    stream.alias("com.solvelix.connect.connectors.tcp.TcpDispatcherProperties",
                                            TcpDispatcherPropertiesCustom.class);
                                    stream.alias("com.solvelix.connect.plugins.mllpmode.MLLPModeProperties",
                                            FrameModePropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                    stream.alias("com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties",
                                            JavaScriptDispatcherPropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.FILE_WRITER)) {
                                    stream.alias("com.solvelix.connect.connectors.file.FileDispatcherProperties",
                                            FileDispatcherPropertiesCustom.class);
                                } else if (transportName.contains(RSConstants.HTTP_SENDER)) {
                                    stream.alias("com.solvelix.connect.connectors.http.HttpDispatcherProperties",
                                            HttpDispatcherPropertiesCustom.class);
                                }
                                // Annotations and the converter are registered again on every
                                // iteration.
                                stream.processAnnotations(new Class[]{ConnectorV311.class, StepV311.class,
                                        Transformer.class, FilterV2x.class});
                                stream.registerConverter(new PropertiesConverter());
                                // Mark filter rule data as maps so XStream can read them
                                NodeList ruleData = (NodeList) getNodeByExpression(backupConnector,
                                        "./filter/rules/rule/data", XPathConstants.NODESET);
                                // The rule data elements in the backup document are edited in
                                // place, so the marker stays on those nodes for the rest of this
                                // call.
                                for (int k = 0; k < ruleData.getLength(); k++) {
                                    ((Element) ruleData.item(k)).setAttribute("class", "map");
                                }
                                StringWriter writer = new StringWriter();
                                generateTransformer(backupConnector, writer);
                                ConnectorV311 connector = (ConnectorV311) stream.fromXML(writer.toString());
                                Node newConnector = null;
                                // The anchor is looked up in a fresh parse of the current
                                // channelXml for every backup connector. Each insertion therefore
                                // lands in a new document, and channelXml is rewritten from it
                                // after every connector, so later connectors see the earlier ones
                                // and the incremented nextMetaDataId.
                                Node anchorNode = (Node) getNode(new StringReader(channelXml), anchorPaths[i],
                                        XPathConstants.NODE);
                                // Any version other than V201 or V221 takes the 3x path. Within
                                // it, only V302 and V311 get version-specific edits, and every
                                // other version is serialized unchanged.
                                if (!CURRENT_VERSION.equals(V201) && !CURRENT_VERSION.equals(V221)) {
                                    log.info("Add node for version 3x");
                                    Node nextMetaDataIdNode = anchorNode.getParentNode().getOwnerDocument()
                                            .getElementsByTagName("nextMetaDataId").item(0);
                                    // The id comes from the first nextMetaDataId element in the
                                    // channel document, and that element is then incremented, so
                                    // each added connector gets its own id. For example, a stored
                                    // value of 4 gives this connector id 4 and leaves 5 for the
                                    // next one. The new value persists only because channelXml is
                                    // regenerated below from this same document.
                                    int metaDataId = Integer.parseInt(nextMetaDataIdNode.getTextContent());
                                    ConnectorV311 connector3x = connector;
                                    connector3x.setMetaDataId(metaDataId);
                                    nextMetaDataIdNode.setTextContent(Integer.toString(metaDataId + 1));
                                    if (disableConnector) {
                                        connector3x.setEnabled(false);
                                    }
                                    if (CURRENT_VERSION.equals(V302)) {
                                        log.info("Add node for version 302");
                                        connector3x.setWaitForPrevious(true);
                                        connector3x.setVersion(CURRENT_VERSION);
                                        Document connectorDocument = ((Node) getNode(
                                                new StringReader(stream.toXML(connector3x)), "//*",
                                                XPathConstants.NODE)).getOwnerDocument();
                                        // The V302 output drops these elements and renames
                                        // destinationConnectorProperties to
                                        // queueConnectorProperties. V311 keeps batchProperties,
                                        // validateResponse and the original element name.
                                        removeChildNodeByTagName(connectorDocument, "batchProperties");
                                        removeChildNodeByTagName(connectorDocument, "validateResponse");
                                        removeChildNodeByTagName(connectorDocument, "pluginProperties");
                                        removeChildNodeByTagName(connectorDocument, "includeFilterTransformer");
                                        removeChildNodeByTagName(connectorDocument, "resourceIds");
                                        removeChildNodeByTagName(connectorDocument, "dateFormat");
                                        removeChildNodeByTagName(connectorDocument, "validateMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalIdMapVariable");
                                        renameChildNode(connectorDocument, "destinationConnectorProperties",
                                                "queueConnectorProperties");
                                        // The document's first child is the serialized connector
                                        // root. It is taken from connectorDocument, so the
                                        // removals and the rename above are included.
                                        newConnector = connectorDocument.getFirstChild();
                                    } else if (CURRENT_VERSION.equals(V311)) {
                                        log.info("Add node for version 311");
                                        connector3x.setWaitForPrevious(true);
                                        connector3x.setVersion(CURRENT_VERSION);
                                        Document connectorDocument = ((Node) getNode(
                                                new StringReader(stream.toXML(connector3x)), "//*",
                                                XPathConstants.NODE)).getOwnerDocument();
                                        removeChildNodeByTagName(connectorDocument, "pluginProperties");
                                        removeChildNodeByTagName(connectorDocument, "includeFilterTransformer");
                                        removeChildNodeByTagName(connectorDocument, "resourceIds");
                                        removeChildNodeByTagName(connectorDocument, "dateFormat");
                                        removeChildNodeByTagName(connectorDocument, "validateMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalMessageControlId");
                                        removeChildNodeByTagName(connectorDocument, "originalIdMapVariable");
                                        newConnector = connectorDocument.getFirstChild();
                                    } else {
                                        log.info("Add node for version 331");
                                        newConnector = (Node) getNode(new StringReader(stream.toXML(connector3x)),
                                                "//*", XPathConstants.NODE);
                                    }
                                } else {
                                    log.info("Add node for version 2x");
                                    // When connector is null in this branch, newConnector stays
                                    // null and nothing is inserted for this backup connector.
                                    if (null != connector) {
                                        log.info("There is a connector node in interface backup");
                                        stream.processAnnotations(new Class[]{ConnectorV2x.class});
                                        // Map the 3x dispatcher properties onto 2x connector properties
                                        Properties properties = new Properties();
                                        if (transportName.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                            properties.put("DataType", connector.getTransportName());
                                            properties.put("host", "sink");
                                            properties.put("script",
                                                    ((JavaScriptDispatcherPropertiesCustom) connector.getProperties())
                                                    .getScript());
                                        } else if (transportName.contains(RSConstants.TCP_SENDER)) {
                                            TcpDispatcherPropertiesCustom tcp = (TcpDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("DataType", RSConstants.TCP_SENDER_VER2x);
                                            properties.put("host", tcp.getRemoteAddress());
                                            properties.put("port", tcp.getRemotePort());
                                            // The frame bytes get a "0x" prefix here. charEncoding
                                            // is set to "hex" alongside them.
                                            properties.put("messageEnd",
                                                    "0x"
                                                    + ((FrameModePropertiesCustom) tcp.getTransmissionModeProperties())
                                                    .getEndOfMessageBytes());
                                            properties.put("messageStart",
                                                    "0x"
                                                    + ((FrameModePropertiesCustom) tcp.getTransmissionModeProperties())
                                                    .getStartOfMessageBytes());
                                            properties.put("sendTimeout", tcp.getSendTimeout());
                                            properties.put("charEncoding", "hex");
                                            // The value is inverted: ignoreResponse true is
                                            // written as 0.
                                            properties.put("processHl7AckResponse", tcp.isIgnoreResponse() ? 0 : 1);
                                            properties.put("bufferSize", tcp.getBufferSize());
                                            properties.put("queuePollInterval", "200");
                                            properties.put("rotateQueue",
                                                    tcp.getDestinationConnectorProperties().isRotate());
                                            properties.put("tcpProtocolClassName",
                                                    "org.mule.providers.tcp.protocols.TcpProtocol");
                                            properties.put("segmentEnd", "0x0D");
                                            properties.put("charsetEncoding", tcp.getCharsetEncoding());
                                            // Boolean settings in the 2x properties are written as
                                            // 1 or 0.
                                            properties.put("keepSendSocketOpen", tcp.isKeepConnectionOpen() ? 1 : 0);
                                            properties.put("maxRetryCount",
                                                    tcp.getDestinationConnectorProperties().getRetryCount());
                                            properties.put("ackTimeout", tcp.getResponseTimeout());
                                            properties.put("usePersistentQueues", "0");
                                            properties.put("reconnectMillisecs",
                                                    tcp.getDestinationConnectorProperties().getRetryIntervalMillis());
                                            properties.put("replyChannelId", "sink");
                                            properties.put("queueAckTimeout", tcp.isQueueOnResponseTimeout() ? 1 : 0);
                                            properties.put("template", tcp.getTemplate());
                                            properties.put("recordSeparator", "0x0D");
                                        } else if (transportName.contains(RSConstants.HTTP_SENDER)) {
                                            HttpDispatcherPropertiesCustom http = (HttpDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("DataType", http.getName());
                                            properties.put("dispatcherAuthenticationType",
                                                    http.getAuthenticationType());
                                            properties.put("dispatcherCharset", http.getCharset());
                                            properties.put("dispatcherContent", http.getContent());
                                            properties.put("dispatcherContentType", http.getContentType());
                                            properties.put("dispatcherMethod", http.getMethod());
                                            properties.put("dispatcherMultipart", http.isMultipart() ? 1 : 0);
                                            properties.put("dispatcherPassword", http.getPassword());
                                            properties.put("dispatcherSocketTimeout", http.getSocketTimeout());
                                            properties.put("dispatcherUseAuthentication",
                                                    http.isUseAuthentication() ? 1 : 0);
                                            properties.put("dispatcherUsername", http.getUsername());
                                            properties.put("host", http.getHost());
                                            properties.put("dispatcherParameters", "<properties/>");
                                            properties.put("dispatcherHeaders", "<properties/>");
                                        } else if (transportName.contains(RSConstants.FILE_WRITER)) {
                                            FileDispatcherPropertiesCustom file = (FileDispatcherPropertiesCustom) connector
                                                    .getProperties();
                                            properties.put("host", file.getHost());
                                            properties.put("outputPattern", file.getOutputPattern());
                                            properties.put("outputAppend", file.isOutputAppend() ? 1 : 0);
                                            properties.put("charsetEncoding", file.getCharsetEncoding());
                                            properties.put("template", file.getTemplate());
                                            properties.put("FTPAnonymous", file.isAnonymous() ? 1 : 0);
                                            properties.put("binary", file.isBinary() ? 1 : 0);
                                            properties.put("errorOnExists", file.isErrorOnExists() ? 1 : 0);
                                            properties.put("passive", file.isPassive() ? 1 : 0);
                                            properties.put("password", file.getPassword());
                                            properties.put("username", file.getUsername());
                                            properties.put("secure", file.isSecure() ? 1 : 0);
                                            properties.put("temporary", file.isTemporary() ? 1 : 0);
                                            properties.put("timeout", file.getTimeout());
                                            properties.put("validateConnections",
                                                    file.isValidateConnection() ? 1 : 0);
                                        }
                                        ConnectorV2x connector2x = new ConnectorV2x(connector.getName(), properties);
                                        TransformerV2x transformer2x = new TransformerV2x();
                                        transformer2x.setInboundProtocol(connector.getTransformer().getInboundDataType());
                                        transformer2x
                                                .setOutboundProtocol(connector.getTransformer().getOutboundDataType());
                                        // Inbound properties are built from the connector
                                        // properties together with the inbound serialization
                                        // properties. Outbound properties are built from that
                                        // inbound result, not from the connector properties
                                        // directly.
                                        Properties inboundProperties = syncProperties(properties,
                                                connector.getTransformer().getInboundProperties()
                                                .getSerializationProperties().getProperties());
                                        transformer2x.setInboundProperties(inboundProperties);
                                        transformer2x.setOutboundProperties(syncProperties(inboundProperties,
                                                connector.getTransformer().getOutboundProperties()
                                                .getSerializationProperties().getProperties()));
                                        transformer2x.setSteps(connector.getTransformer().getSteps());
                                        connector2x.setTransformer(transformer2x);
                                        connector2x.setFilter(connector.getFilter());
                                        connector2x.setTransportName(connector.getTransportName());
                                        connector2x.setVersion(CURRENT_VERSION);
                                        // Connectors built from the backup are always added in
                                        // destination mode.
                                        connector2x.setMode(Mode.valueOf("DESTINATION"));
                                        if (disableConnector) {
                                            connector2x.setEnabled(false);
                                        }
                                        newConnector = (Node) getNode(new StringReader(stream.toXML(connector2x)),
                                                "//*", XPathConstants.NODE);
                                    }
                                }
                                // newConnector is non-null on every 3x path and on the 2x path
                                // whenever connector is non-null.
                                if (null != newConnector) {
                                    // importNode copies the line break, so the same text node can
                                    // be reused across the branches below.
                                    Text lineBreak = anchorNode.getOwnerDocument().createTextNode("\n\t");
                                    // The flag must equal "true" exactly, since the comparison is
                                    // case-sensitive. Appending takes priority over insertFirst,
                                    // so a channel listed in insertFirstChannels is still appended
                                    // at the end of the anchor's parent when its flag is "true".
                                    if (appendFlags[i].equals("true")) {
                                        anchorNode.getParentNode()
                                                .appendChild(anchorNode.getOwnerDocument().importNode(newConnector, true));
                                        anchorNode.getParentNode()
                                                .appendChild(anchorNode.getOwnerDocument().importNode(lineBreak, true));
                                    } else if (insertFirst) {
                                        // Both nodes are inserted before the current first child.
                                        // The line break goes in second, so the final order is
                                        // line break, then connector, then the old first child.
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(newConnector, true),
                                                anchorNode.getParentNode().getFirstChild());
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true),
                                                anchorNode.getParentNode().getFirstChild());
                                    } else {
                                        // The connector is inserted before the anchor and the line
                                        // break after that, giving connector, line break, anchor.
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(newConnector, true),
                                                anchorNode);
                                        anchorNode.getParentNode()
                                                .insertBefore(anchorNode.getOwnerDocument().importNode(lineBreak, true),
                                                anchorNode);
                                    }
                                    // channelXml is replaced only after a successful insertion, so
                                    // skipped connectors leave it as it was.
                                    StringWriter channelWriter = new StringWriter();
                                    generateTransformer(anchorNode.getOwnerDocument(), channelWriter);
                                    // This strips every class="map" attribute in the whole
                                    // channel, not only the ones added to the rule data above. It
                                    // also rewrites any version="3.4.2" attribute to
                                    // CURRENT_VERSION, so the serialized connectors carry the
                                    // target version.
                                    channelXml = channelWriter.toString().replaceAll("class=\"map\"", "")
                                            .replaceAll("version=\"3.4.2\"", "version=\"" + CURRENT_VERSION + "\"");
                                }
                                log.info("END add connector from interface backup");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends all remaining groups. The caller receives channelXml as it
                // stood after the last completed insertion, and the error is recorded against
                // channelLib.
                log.error("There is an error in addConnectorByName: " + e.getMessage());
                addErrorList(channelLib, e, RSConstants.ERROR_MERGE, errorList);
            }
        }
        log.info("addConnectorByName method END");
        return channelXml;
    }
}
