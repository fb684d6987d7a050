package com.rs;

import com.solvelix.connect.connectors.file.FileDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.http.HttpDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptDispatcherPropertiesCustom;
import com.solvelix.connect.connectors.tcp.FrameModePropertiesCustom;
import com.solvelix.connect.connectors.tcp.MLLPModePropertiesCustom;
import com.solvelix.connect.connectors.tcp.TcpDispatcherPropertiesCustom;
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
     * Static, so errors build up across calls and across channels until the list is cleared.
     */
    private static ArrayList<RSError> errorList = new ArrayList<>();
    /**
     * Selects the output format in addConnectorIfEmpty and is written into each generated
     * connector's version.
     */
    private static String CURRENT_VERSION = "";
    /**
     * Starts as null, so it has to be assigned before any method here logs.
     */
    private static Logger log = null;
    private static String V201 = "2.0.1.5164";
    private static String V221 = "2.2.1.5861";
    private static String V302 = "3.0.2";
    private static String V311 = "3.1.1";
    
    // --------------------- Add a connector to the current project if it's empty ---------------------
    public static String addConnectorIfEmpty(String currentXmlChannel, String channelName, String backupXmlChannel, String[] currentXPaths, String[] backupXPaths, String[] listOfPaths, String[] currentXPaths2) {
        // Copies each connector missing from the current channel out of the backup file and
        // converts it to the format of CURRENT_VERSION. The four path arrays are read in parallel
        // by index i, so they need at least as many entries as currentXPaths. currentXmlChannel is
        // XML text, while backupXmlChannel is a file path passed to FileReader. Returns the
        // updated XML, or the input unchanged when validation fails.
        log.info("addConnectorIfEmpty method BEGIN");
        if (validateStringInput(currentXmlChannel, backupXmlChannel) == false || validateStringArrInput(currentXPaths, backupXPaths, listOfPaths, currentXPaths2) == false) {
            log.info("addConnectorIfEmpty method END");
            return currentXmlChannel;
        }

        Node currentNode = null;
        Node backupNode = null;
        // xml is re-serialized after every insertion, so each later XPath lookup and each later
        // nextMetaDataId read sees the connectors already added in this call.
        String xml = currentXmlChannel;
        try {
            for (int i = 0; i < currentXPaths.length; i++) {
                currentNode = getNode(new StringReader(xml), currentXPaths[i], XPathConstants.NODE);
                //There are some connectors that need to be disabled, check if current connector is on that list
                String[] arr = {"PRACTICESUITE", "ORM HTTPS SENDER", "OUTBOUND DBXML TO HL7 XML DFT P03 DBXML TO HL7 XML CLINICAID BILLING", "ADT A04, A08 DBXML TO HL7 XML VER 2.5.1",
                        "SIU DESTINATION", "SIU S12, S14, S15, S17 DBXML TO HL7 XML", "MFN M02 DBXML TO HL7 XML", "MFN M02 TO DBXML", "MFN M02 DESTINATION",
                        "OUTBOUND DBXML TO HL7 XML ORM O01 DBXML TO HL7 XML CLINICAID ELIGIBILITY", "ORM O01 DBXML TO HL7 XML AUTHPAL", "ORM O01 TO DBXML AUTHPAL",
                        "ORU R01 TO DBXML AUTHPAL", "ORM DESTINATION AUTHPAL", "ACR OUTBOUND", "NETDIRECTOR OUTBOUND"};
                Boolean disableConnector = false;
                for (int ii = 0; ii < arr.length; ii++) {
                    // This is a substring test on the whole XPath expression, not an exact
                    // connector-name match, so a longer name containing a listed entry is also
                    // disabled.
                    if (currentXPaths[i].contains(arr[ii])) {
                        disableConnector = true;
                        break;
                    }
                }

                //There are connectors that need to be first in the list, check if current connector is on that list
                String[] arr2 = {"CHECK SECURITY TOKEN"};
                Boolean insertOnFirst = false;
                for (int ii = 0; ii < arr2.length; ii++) {
                    if (currentXPaths[i].contains(arr2[ii])) {
                        insertOnFirst = true;
                        break;
                    }
                }

                //Empty connector on the CURRENT PROJECT
                if (null == currentNode) {
                    log.info("There is no connector in path " + currentXPaths[i]);
                    //Get connector from INTERFACE BACKUP
                    backupNode = getNode(new FileReader(backupXmlChannel), backupXPaths[i], XPathConstants.NODE);

                    if (null != backupNode) {
                        log.info("BEGIN add connector from interface backup");
                        StringWriter sw = null;
                        ConnectorV311 connectorToAdd = null;
                        // A new XStream is built for each connector because the dispatcher aliases
                        // below depend on that connector's transport type.
                        XStream xstream = new XStream(new Xpp3Driver());
                        xstream.setMode(XStream.NO_REFERENCES);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties", com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLDataTypeProperties", com.solvelix.connect.plugins.datatypes.xml.XMLDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLSerializationProperties", com.solvelix.connect.plugins.datatypes.xml.XMLSerializationPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.xml.XMLBatchProperties", com.solvelix.connect.plugins.datatypes.xml.XMLBatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.raw.RawBatchProperties", com.solvelix.connect.plugins.datatypes.raw.RawBatchPropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.raw.RawDataTypeProperties", com.solvelix.connect.plugins.datatypes.raw.RawDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.json.JSONDataTypeProperties", com.solvelix.connect.plugins.datatypes.json.JSONDataTypePropertiesCustom.class);
                        xstream.alias("com.solvelix.connect.plugins.datatypes.json.JSONBatchProperties", com.solvelix.connect.plugins.datatypes.json.JSONBatchPropertiesCustom.class);

                        //Aliases for nodes into Properties tag
                        String responseConnectorType = ((Node) getNodeByExpression(backupNode, "./transportName", XPathConstants.NODE)).getTextContent();
                        // The checks run in order and the first contained name wins. A transport
                        // name matching none of them gets no dispatcher alias.
                        if (responseConnectorType.contains(RSConstants.TCP_SENDER)) {
                            xstream.alias("com.solvelix.connect.connectors.tcp.TcpDispatcherProperties", TcpDispatcherPropertiesCustom.class);
                            xstream.alias("com.solvelix.connect.plugins.mllpmode.MLLPModeProperties", MLLPModePropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.JAVASCRIPT_WRITER)) {
                            xstream.alias("com.solvelix.connect.connectors.js.JavaScriptDispatcherProperties", JavaScriptDispatcherPropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.FILE_WRITER)) {
                            xstream.alias("com.solvelix.connect.connectors.file.FileDispatcherProperties", FileDispatcherPropertiesCustom.class);
                        } else if (responseConnectorType.contains(RSConstants.HTTP_SENDER)) {
                            xstream.alias("com.solvelix.connect.connectors.http.HttpDispatcherProperties", HttpDispatcherPropertiesCustom.class);
                        }
                        xstream.processAnnotations(new Class[]{ConnectorV311.class, StepV311.class, Transformer.class, FilterV2x.class});
                        xstream.registerConverter(new PropertiesConverter());

                        //Add a "map" class attribute to the filter rule data nodes
                        NodeList dataNodeList = (NodeList) getNodeByExpression(backupNode, "./filter/rules/rule/data", XPathConstants.NODESET);
                        for (int j = 0; j < dataNodeList.getLength(); j++) {
                            ((Element) dataNodeList.item(j)).setAttribute("class", "map");
                        }
                        sw = new StringWriter();
                        generateTransformer(backupNode, sw);

                        //Convert the <connector> node to a ConnectorV311
                        connectorToAdd = (ConnectorV311) xstream.fromXML(sw.toString());
                        Node nodeToImport = null;

                        // The anchor comes from a fresh parse of xml. Edits go into its owner
                        // document and only reach xml through the re-serialization further down,
                        // so the anchor must be resolved from the latest xml.
                        Node anchorNode = getNode(new StringReader(xml), currentXPaths2[i], XPathConstants.NODE);
                        // Version strings must match exactly, so only these two full build strings
                        // take the 2.x path. Every other value, including an empty
                        // CURRENT_VERSION, goes to the 3.x branch.
                        if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221)) {
                            log.info("Add node for version 2x");
                            // When fromXML returns null, nodeToImport stays null and nothing is
                            // inserted. The 3.x branch has no such check.
                            if (null != connectorToAdd) {
                                log.info("There is a connector node in interface backup");
                                // The 2.x annotations are added to the same instance that still
                                // carries the 3.1.1 aliases.
                                xstream.processAnnotations(new Class[]{ConnectorV2x.class});
                                Properties props = new Properties();
                                if (responseConnectorType.contains(RSConstants.JAVASCRIPT_WRITER)) {
                                    props.put("DataType", ((ConnectorV311) connectorToAdd).getTransportName());
                                    props.put("host", "sink");
                                    props.put("script", ((JavaScriptDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getScript());
                                } else if (responseConnectorType.contains(RSConstants.TCP_SENDER)) {
                                    props.put("DataType", RSConstants.TCP_SENDER_VER2x);
                                    props.put("host", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getRemoteAddress());
                                    props.put("port", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getRemotePort());
                                    // The frame bytes get a 0x prefix to go with charEncoding
                                    // "hex", so "AB" becomes "0xAB".
                                    props.put("messageEnd", "0x" + ((FrameModePropertiesCustom) ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getTransmissionModeProperties()).getEndOfMessageBytes());
                                    props.put("messageStart", "0x" + ((FrameModePropertiesCustom) ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getTransmissionModeProperties()).getStartOfMessageBytes());
                                    props.put("sendTimeout", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getSendTimeout());
                                    props.put("charEncoding", "hex");
                                    // The flag is inverted, so ignoreResponse true is written as
                                    // 0. The other booleans in these maps are written as 1 for
                                    // true and 0 for false.
                                    props.put("processHl7AckResponse", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isIgnoreResponse() ? 0 : 1);
                                    props.put("bufferSize", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getBufferSize());
                                    props.put("queuePollInterval", "200");
                                    props.put("rotateQueue", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getDestinationConnectorProperties().isRotate());
                                    props.put("tcpProtocolClassName", "org.mule.providers.tcp.protocols.TcpProtocol");
                                    props.put("segmentEnd", "0x0D");
                                    props.put("charsetEncoding", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getCharsetEncoding());
                                    props.put("keepSendSocketOpen", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isKeepConnectionOpen() ? 1 : 0);
                                    props.put("maxRetryCount", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getDestinationConnectorProperties().getRetryCount());
                                    props.put("ackTimeout", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getResponseTimeout());
                                    props.put("usePersistentQueues", "0");
                                    props.put("reconnectMillisecs", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getDestinationConnectorProperties().getRetryIntervalMillis());
                                    props.put("replyChannelId", "sink");
                                    props.put("queueAckTimeout", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isQueueOnResponseTimeout() ? 1 : 0);
                                    props.put("template", ((TcpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getTemplate());
                                    props.put("recordSeparator", "0x0D");
                                } else if (responseConnectorType.contains(RSConstants.HTTP_SENDER)) {
                                    props.put("DataType", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getName());
                                    props.put("dispatcherAuthenticationType", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getAuthenticationType());
                                    props.put("dispatcherCharset", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getCharset());
                                    props.put("dispatcherContent", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getContent());
                                    props.put("dispatcherContentType", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getContentType());
                                    props.put("dispatcherMethod", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getMethod());
                                    props.put("dispatcherMultipart", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isMultipart() ? 1 : 0);
                                    props.put("dispatcherPassword", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getPassword());
                                    props.put("dispatcherSocketTimeout", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getSocketTimeout());
                                    props.put("dispatcherUseAuthentication", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isUseAuthentication() ? 1 : 0);
                                    props.put("dispatcherUsername", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getUsername());
                                    props.put("host", ((HttpDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getHost());
                                    props.put("dispatcherParameters", "<properties/>");
                                    props.put("dispatcherHeaders", "<properties/>");
                                } else if (responseConnectorType.contains(RSConstants.FILE_WRITER)) {
                                    props.put("host", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getHost());
                                    props.put("outputPattern", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getOutputPattern());
                                    props.put("outputAppend", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isOutputAppend() ? 1 : 0);
                                    props.put("charsetEncoding", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getCharsetEncoding());
                                    props.put("template", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getTemplate());
                                    props.put("FTPAnonymous", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isAnonymous() ? 1 : 0);
                                    props.put("binary", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isBinary() ? 1 : 0);
                                    props.put("errorOnExists", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isErrorOnExists() ? 1 : 0);
                                    props.put("passive", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isPassive() ? 1 : 0);
                                    props.put("password", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getPassword());
                                    props.put("username", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getUsername());
                                    props.put("secure", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isSecure() ? 1 : 0);
                                    props.put("temporary", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isTemporary() ? 1 : 0);
                                    props.put("timeout", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).getTimeout());
                                    props.put("validateConnections", ((FileDispatcherPropertiesCustom) ((ConnectorV311) connectorToAdd).getProperties()).isValidateConnection() ? 1 : 0);
                                }
                                ConnectorV2x connector = new ConnectorV2x(((ConnectorV311) connectorToAdd).getName(), props);
                                TransformerV2x tv2 = new TransformerV2x();
                                tv2.setInboundProtocol(((ConnectorV311) connectorToAdd).getTransformer().getInboundDataType());
                                tv2.setOutboundProtocol(((ConnectorV311) connectorToAdd).getTransformer().getOutboundDataType());
                                // The outbound properties are synced against the inbound result,
                                // not against props, so the inbound call must run first.
                                Properties inboundProps = syncProperties(props, ((ConnectorV311) connectorToAdd).getTransformer().getInboundProperties().getSerializationProperties().getProperties());
                                tv2.setInboundProperties(inboundProps);
                                tv2.setOutboundProperties(syncProperties(inboundProps, ((ConnectorV311) connectorToAdd).getTransformer().getOutboundProperties().getSerializationProperties().getProperties()));
                                tv2.setSteps(((ConnectorV311) connectorToAdd).getTransformer().getSteps());
                                connector.setTransformer(tv2);
                                connector.setFilter(((ConnectorV311) connectorToAdd).getFilter());
                                connector.setTransportName(((ConnectorV311) connectorToAdd).getTransportName());
                                connector.setVersion(CURRENT_VERSION);
                                // valueOf throws if Mode has no DESTINATION constant.
                                connector.setMode(Mode.valueOf("DESTINATION"));
                                if (disableConnector) {
                                    connector.setEnabled(false);
                                }
                                nodeToImport = (Node) getNode(new StringReader(xstream.toXML(connector)), "//*", XPathConstants.NODE);
                            }
                        } else {
                            log.info("Add node for version 3x");
                            // Takes the first nextMetaDataId element of the current project, gives
                            // its value to the new connector and stores value + 1. For example, 7
                            // becomes the connector's id and 8 is left for the next one. A missing
                            // element or non-numeric text throws, and the catch below ends the
                            // whole loop.
                            Node nextMetaDataIdNode = anchorNode.getParentNode().getOwnerDocument().getElementsByTagName("nextMetaDataId").item(0);
                            int nextMetaDataIdCurrentProject = Integer.parseInt(nextMetaDataIdNode.getTextContent());
                            ((ConnectorV311) connectorToAdd).setMetaDataId(nextMetaDataIdCurrentProject);
                            nextMetaDataIdNode.setTextContent(Integer.toString(nextMetaDataIdCurrentProject + 1));
                            if (disableConnector) {
                                ((ConnectorV311) connectorToAdd).setEnabled(false);
                            }

                            // 3.0.2 drops two more elements than 3.1.1 (batchProperties and
                            // validateResponse). It also renames destinationConnectorProperties to
                            // queueConnectorProperties.
                            if (CURRENT_VERSION.equals(V302)) {
                                log.info("Add node for version 302");

                                ((ConnectorV311) connectorToAdd).setWaitForPrevious(true);
                                ((ConnectorV311) connectorToAdd).setVersion(CURRENT_VERSION);
                                Document npDoc = ((Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE)).getOwnerDocument();
                                removeChildNodeByTagName(npDoc, "batchProperties");
                                removeChildNodeByTagName(npDoc, "validateResponse");
                                removeChildNodeByTagName(npDoc, "pluginProperties");
                                removeChildNodeByTagName(npDoc, "includeFilterTransformer");
                                removeChildNodeByTagName(npDoc, "resourceIds");
                                removeChildNodeByTagName(npDoc, "dateFormat");
                                removeChildNodeByTagName(npDoc, "validateMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalIdMapVariable");
                                removeChildNodeByTagName(npDoc, "queueBufferSize");
                                renameChildNode(npDoc, "destinationConnectorProperties", "queueConnectorProperties");
                                // The first child of the serialized document is taken as the
                                // connector element.
                                nodeToImport = npDoc.getFirstChild();
                            } else if (CURRENT_VERSION.equals(V311)) {
                                log.info("Add node for version 311");

                                ((ConnectorV311) connectorToAdd).setWaitForPrevious(true);
                                ((ConnectorV311) connectorToAdd).setVersion(CURRENT_VERSION);
                                Document npDoc = ((Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE)).getOwnerDocument();

                                removeChildNodeByTagName(npDoc, "pluginProperties");
                                removeChildNodeByTagName(npDoc, "includeFilterTransformer");
                                removeChildNodeByTagName(npDoc, "resourceIds");
                                removeChildNodeByTagName(npDoc, "dateFormat");
                                removeChildNodeByTagName(npDoc, "validateMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalMessageControlId");
                                removeChildNodeByTagName(npDoc, "originalIdMapVariable");
                                removeChildNodeByTagName(npDoc, "queueBufferSize");
                                nodeToImport = npDoc.getFirstChild();
                            } else {
                                // Catches every version other than V302 and V311, an empty
                                // CURRENT_VERSION included. The serialized connector is kept
                                // without removing any elements.
                                log.info("Add node for version 332 / 342");

                                ((ConnectorV311) connectorToAdd).setWaitForPrevious(true);
                                ((ConnectorV311) connectorToAdd).setVersion(CURRENT_VERSION);
                                nodeToImport = (Node) getNode(new StringReader(xstream.toXML(connectorToAdd)), "//*", XPathConstants.NODE);
                            }
                        }

                        if (null != nodeToImport) {
                            // The "\n\t" text node only sets layout, and it is always placed next
                            // to the inserted connector.
                            Text carriageReturnNode = anchorNode.getOwnerDocument().createTextNode("\n\t");
                            // Only the exact string "true" appends at the end of the parent. Any
                            // other value, including "TRUE", inserts at the front or before the
                            // anchor.
                            if (listOfPaths[i].equals("true")) {
                                //Add the connector to the end of the list
                                anchorNode.getParentNode().appendChild(anchorNode.getOwnerDocument().importNode(nodeToImport, true));
                                //Add a TEXT  NODE (\n)
                                anchorNode.getParentNode().appendChild(anchorNode.getOwnerDocument().importNode(carriageReturnNode, true));
                            } else {
                                // Both calls insert before the current first child, so the result
                                // is the text node followed by the connector. The anchor branch
                                // gives the connector, then the text node, then the anchor.
                                if (insertOnFirst) {
                                    //Add the connector to the beginning of the list
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(nodeToImport, true), anchorNode.getParentNode().getFirstChild());
                                    //Add a TEXT  NODE (\n)
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(carriageReturnNode, true), anchorNode.getParentNode().getFirstChild());
                                } else {
                                    //Add the connector before the anchor node
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(nodeToImport, true), anchorNode);
                                    //Add a TEXT  NODE (\n)
                                    anchorNode.getParentNode().insertBefore(anchorNode.getOwnerDocument().importNode(carriageReturnNode, true), anchorNode);
                                }
                            }

                            sw = new StringWriter();
                            generateTransformer(anchorNode.getOwnerDocument(), sw);
                            // Both replacements run over the whole document, not just the inserted
                            // connector. Every class="map" is dropped, including the ones added to
                            // the filter data above, and every version="3.4.2" is rewritten to
                            // CURRENT_VERSION.
                            xml = sw.toString().replaceAll("class=\"map\"", "").replaceAll("version=\"3.4.2\"", "version=\"" + CURRENT_VERSION + "\"");
                        }
                        log.info("END add connector from interface backup");
                    }
                }
            }
        } catch (Exception ex) {
            log.error("There is an error in addConnectorIfEmpty: " + ex.getMessage());
            addErrorList(channelName, ex, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("addConnectorIfEmpty method END");
        return xml;
    }
}
