package com.rs;
import com.solvelix.connect.connectors.js.JavaScriptReceiverPropertiesCustom;
import com.solvelix.connect.connectors.js.JavaScriptReceiverPropertiesV302Custom;
import com.solvelix.connect.connectors.js.PollConnectorPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypePropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationPropertiesCustom;
import com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationPropertiesCustom;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.transform.Transformer;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * CURRENT_VERSION selects the output format for each upgrade step. errorList collects
 * per-interface failures instead of throwing them to the caller.
 */
public class AutomationUpgradeSolvelixCode {
	// Static property
	private static Logger log = null;
	private static String CURRENT_VERSION = "";
	private static ArrayList<RSError> errorList = new ArrayList<RSError>();

	private static String V302 = "3.0.2";
	private static String V311 = "3.1.1";
	private static String V332 = "3.3.2";
	private static String V342 = "3.4.2";
	/**
	 * Upgrade Properties of SourceConnector IF source connector name :"INBOUND
	 * ASYNC FAILURE PROCESSOR"
	 * 
	 * @param interfaceBackupPath
	 * @param mergedChannel
	 * @return
	 */
	public static String upgradeSourceConnectorInboundAsyncFailure(String interfaceBackupPath, String mergedChannel,
			String interfaceName) {

		log.info("upgradeDeployScriptInboundHL7Async method BEGIN");
		if (validateStringInput(mergedChannel, interfaceBackupPath)) {
			try {
				// The translate call upper-cases the channel name, so the match ignores letter
				// case.
				String filterRootPath = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND ASYNC FAILURE PROCESSOR']/ancestor::channel/sourceConnector";
				Node channelFilterNode = (Node) getNode(new FileReader(interfaceBackupPath), filterRootPath,
						XPathConstants.NODE);

				// look for a JavaScript Reader source connector in the merged
				// channel
				String connectorPath = null;
				if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)) {
					connectorPath = "//channel/sourceConnector/transportName/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'JAVASCRIPT READER']";
				} else {
					connectorPath = "//sourceConnector/transportName/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'JAVASCRIPT READER']";
				}
				Node currentReaderTransport = (Node) getNode(new StringReader(mergedChannel), connectorPath,
						XPathConstants.NODE);

				// This only acts when the backup has the failure-processor channel and the merged
				// channel has no JavaScript Reader source yet. Otherwise the merged channel is
				// returned as given, so a second run changes nothing.
				if (null != channelFilterNode && null == currentReaderTransport) {
					log.info("Channel INBOUND ASYNC FAILURE PROCESSOR in interface backup is existing");

					XStream xstream = new XStream(new Xpp3Driver());
					xstream.setMode(XStream.NO_REFERENCES);

					xstream.alias("com.solvelix.connect.connectors.js.JavaScriptReceiverProperties",
							JavaScriptReceiverPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DataTypeProperties",
							HL7v2DataTypePropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2SerializationProperties",
							HL7v2SerializationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2DeserializationProperties",
							HL7v2DeserializationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2BatchProperties",
							HL7v2BatchPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseGenerationProperties",
							HL7v2ResponseGenerationPropertiesCustom.class);
					xstream.alias("com.solvelix.connect.plugins.datatypes.hl7v2.HL7v2ResponseValidationProperties",
							HL7v2ResponseValidationPropertiesCustom.class);
					xstream.alias("sourceConnector", ConnectorV311.class);
					xstream.processAnnotations(new Class[] { StepV311.class, Transformer.class, FilterV2x.class });
					xstream.registerConverter(new PropertiesConverter());

					// mark filter rule data as <data class="map">
					NodeList dataList = (NodeList) getNodeByExpression(channelFilterNode, "./filter/rules/rule/data",
							XPathConstants.NODESET);
					// Tagging each rule data element with class="map" lets XStream read it as a
					// map. The attribute is removed from the output again after toXML.
					for (int i = 0; i < dataList.getLength(); i++) {
						((Element) dataList.item(i)).setAttribute("class", "map");
					}

					StringWriter documentOutputString = new StringWriter();
					generateTransformer(channelFilterNode, documentOutputString);

					ConnectorV311 connector = (ConnectorV311) xstream.fromXML(documentOutputString.toString());
					// The cast assumes the backup connector carries JavaScriptReceiverProperties.
					// Any other type throws here, and the error is recorded by the catch below.
					JavaScriptReceiverPropertiesCustom jsProperties = (JavaScriptReceiverPropertiesCustom) connector
							.getProperties();
					PollConnectorPropertiesCustom pollProperties = jsProperties.getPollConnectorProperties();

					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)) {
						// This sets a JVM-wide system property, and it stays set after the method
						// returns.
						System.setProperty("SOLVELIX_VERSION", CURRENT_VERSION);

						// Only the fields copied below are carried over. Everything else keeps the
						// defaults of the new objects.
						ConnectorV311 newConnector = new ConnectorV311(connector.getName());
						newConnector.setMetaDataId(connector.getMetaDataId());

						JavaScriptReceiverPropertiesV302Custom t = new JavaScriptReceiverPropertiesV302Custom();

						t.getPollConnectorProperties().setPollingFrequency(pollProperties.getPollingFrequency());
						t.getPollConnectorProperties().setPollingHour(pollProperties.getPollingHour());
						t.getPollConnectorProperties().setPollingMinute(pollProperties.getPollingMinute());
						t.getPollConnectorProperties().setPollingType(pollProperties.getPollingType());
						t.setScript(jsProperties.getScript());
						newConnector.setProperties(t);

						newConnector.setTransformer(connector.getTransformer());
						newConnector.setFilter(connector.getFilter());
						newConnector.setMode(connector.getMode());
						newConnector.setEnabled(connector.isEnabled());
						newConnector.setWaitForPrevious(connector.isWaitForPrevious());
						newConnector.setTransportName(connector.getTransportName());

						// The name is re-aliased so toXML writes the V302 properties under the
						// JavaScriptReceiverProperties class name.
						xstream.alias("com.solvelix.connect.connectors.js.JavaScriptReceiverProperties",
								JavaScriptReceiverPropertiesV302Custom.class);

						// substitute new sourceConnector into interface channel
						String expression = "(?ms)<sourceConnector[ ]*(version=\"[\\d\\.]+\")?[ ]*>.*</sourceConnector>";
						StringBuilder result = new StringBuilder(mergedChannel);
						Pattern p = Pattern.compile(expression);
						Matcher matcher = p.matcher(result);
						if (matcher.find()) {
							// The markers added before parsing are stripped again, and the version
							// attribute written by XStream is rewritten to 3.0.2.
							result.replace(matcher.start(), matcher.end(), xstream.toXML(newConnector)
									.replaceAll("version=\"3.3.2\"", "version=\"3.0.2\"").replaceAll("class=\"map\"", ""));
						}
						return result.toString();
					} else {
						xstream.registerConverter(new PropertiesConverter());
						xstream.alias("sourceConnector", ConnectorV2x.class);

						Properties connectorProperties = new Properties();
						connectorProperties.put("DataType", connector.getTransportName());

						connectorProperties.put("host", "sink");

						connectorProperties.put("pollingType", pollProperties.getPollingType());
						connectorProperties.put("pollingTime", pollProperties.getPollingHour());
						connectorProperties.put("pollingFrequency", pollProperties.getPollingFrequency());
						connectorProperties.put("script", jsProperties.getScript());

						ConnectorV2x connectorV2x = new ConnectorV2x(connector.getName(), connectorProperties);

						TransformerV2x transformerV2x = new TransformerV2x();
						transformerV2x.setSteps(connector.getTransformer().getSteps());
						transformerV2x.setInboundTemplate(connector.getTransformer().getInboundTemplate());
						transformerV2x.setOutboundTemplate(connector.getTransformer().getOutboundTemplate());
						transformerV2x.setInboundProtocol(connector.getTransformer().getInboundDataType());
						transformerV2x.setOutboundProtocol(connector.getTransformer().getOutboundDataType());

						Properties transformerProperties = new Properties();
						transformerProperties
								.putAll(connector.getTransformer().getInboundProperties().getSerializationProperties().getProperties());
						transformerProperties.put("convertLFtoCR", true);
						transformerV2x.setInboundProperties(transformerProperties);

						transformerProperties
								.putAll(connector.getTransformer().getOutboundProperties().getSerializationProperties().getProperties());
						transformerProperties.put("convertLFtoCR", true);
						transformerV2x.setOutboundProperties(transformerProperties);

						connectorV2x.setFilter(connector.getFilter());
						connectorV2x.setTransformer(transformerV2x);
						connectorV2x.setTransportName(connector.getTransportName());
						connectorV2x.setMode(connector.getMode());
						connectorV2x.setEnabled(connector.isEnabled());
						connectorV2x.setVersion(CURRENT_VERSION);

						// The 3.1.1 version attribute and the map markers are removed from the
						// serialized connector.
						return xstream.toXML(connectorV2x).replaceAll("version=\"3.1.1\"", "").replaceAll("class=\"map\"",
								"");

					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDeployScriptInboundHL7Async: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}

		}

		log.info("upgradeDeployScriptInboundHL7Async method BEGIN");
		return mergedChannel;
	}

	/**
	 * Append additional configuration into deploy script
	 *
	 * @param interfaceBackupPath
	 *            File Path of interface backup
	 * @param mergedChannel
	 *            Merged channel XML content
	 * @return {String}
	 */
	public static String upgradeDeployScriptInboundAsyncFailure(String interfaceBackupPath, String mergedChannel,
			String interfaceName) {

		log.info("upgradeDeployScriptInboundAsyncFailure method BEGIN");
		if (validateStringInput(interfaceBackupPath, mergedChannel)) {
			try {
				String interfacePath = "//serverConfiguration/channels/channel/name/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = 'INBOUND ASYNC FAILURE PROCESSOR']/ancestor::channel/deployScript";
				// The pattern spans the whole destinationId/channelPort block, through the brace
				// after throw(destinationIdError). It is used to extract the block from the backup
				// and also to check whether the merged channel already has it, so repeated runs do
				// not add it twice.
				String expresion = "(?ms)var[ /t]+destinationId.*var[ /t]+destinationIdError.*var[ /t]+channelPort.*var[ /t]+channelPortError.*COMMON_UTIL_GetChannelId.*if[ /t]*\\(destinationIdError[ /t]*==[ /t]*''\\).*if[ /t]*\\(channelPortError[ /t]*==[ /t]*''\\).*globalChannelMap.*else.*throw\\(channelPortError\\);.*else.*throw\\(destinationIdError\\);[ \\t\\r\\n]*\\}{1}";
				Node deployScriptFrArr = (Node) getNode(new FileReader(interfaceBackupPath), interfacePath,
						XPathConstants.NODE);
				// With no deployScript in the backup, the merged channel is returned unchanged.
				if (null == deployScriptFrArr) {
					log.info("There is no deployScript in interface backup file");
					return mergedChannel;
				}

				// #Get value of deployScript in
				// "INBOUND ASYNC FAILURE PROCESSOR"
				String value = deployScriptFrArr.getTextContent();
				Pattern pattern = Pattern.compile(expresion);
				Matcher matcher = pattern.matcher(value);
				String scriptToAppend = null;
				if (matcher.find()) {
					log.info("Current version: " + CURRENT_VERSION);

					// For these versions the merged channel is a channel document, and the block
					// is put in front of its deployScript text. In the else branch the whole
					// merged string is treated as script text and the block is put in front of it.
					if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
						Node unconfigDeployScriptNode = (Node) getNode(new StringReader(mergedChannel),
								"//channel/deployScript", XPathConstants.NODE);

						if (null != unconfigDeployScriptNode
								&& !pattern.matcher(unconfigDeployScriptNode.getTextContent()).find()) {
							log.info("Append value of deployScript in interface backup into current channel");

							scriptToAppend = matcher.group();
							unconfigDeployScriptNode
									.setTextContent(scriptToAppend + "\n" + unconfigDeployScriptNode.getTextContent());

							StringWriter textWriter = new StringWriter();
							// The whole owner document is serialized, not just the deployScript
							// node.
							generateTransformer(unconfigDeployScriptNode.getOwnerDocument(), textWriter);
							return textWriter.toString();

						} else {
							log.info("upgradeDeployScriptInboundAsyncFailure method END");
							return mergedChannel;

						}
					} else {
						if (!Pattern.compile(expresion).matcher(mergedChannel).find()) {
							log.info("Append value of deployScript in interface backup into current channel");
							log.info("upgradeDeployScriptInboundAsyncFailure method END");
							return matcher.group() + "\n" + mergedChannel;
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDeployScriptInboundAsyncFailure: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("upgradeDeployScriptInboundAsyncFailure method END");
		return mergedChannel;
	}

	/**
	 * Copy the "ORU DESTINATION" filter rule from the interface backup into
	 * the filters of every destination other than the last destination
	 * 
	 * @param mergedChannel
	 * @param interfaceName
	 * @param interfaceBackupPath
	 * @return
	 */
	public static String addResendFilter(String mergedChannel, String interfaceName, String interfaceBackupPath,
			String[] targetFilterRuleXPathArr, String[] sourceFilterRuleXPathArr, String[] sourceDestinationNodeXPathArr,
			String[] targetDestinationNodeXPathArr, String[] targetDestinationNodeNextFilterXPathArr) {

		log.info("addFilteredCaseFilter method BEGIN");
		if (validateStringInput(mergedChannel, interfaceBackupPath)
				&& validateStringArrInput(targetFilterRuleXPathArr, sourceFilterRuleXPathArr, sourceDestinationNodeXPathArr,
						targetDestinationNodeXPathArr, targetDestinationNodeNextFilterXPathArr)) {
			try {
				// The XPath arrays are read in parallel by index. Each of them must be at least as
				// long as targetDestinationNodeXPathArr.
				for (int i = 0; i < targetDestinationNodeXPathArr.length; i++) {
					NodeList targetFilterNodeList = (NodeList) getNode(new StringReader(mergedChannel),
							targetFilterRuleXPathArr[i], XPathConstants.NODESET);
					Node sourceFilterNode = (Node) getNode(new FileReader(interfaceBackupPath),
							sourceFilterRuleXPathArr[i], XPathConstants.NODE);

					// The method returns early when a target path finds nothing. Edits from
					// earlier indexes are already in mergedChannel and are kept.
					if (null == targetFilterNodeList || targetFilterNodeList.getLength() == 0) {
						log.info("There is no child node in: " + mergedChannel);
						log.info("transformXml method END");
						return mergedChannel;
					}

					Node destinationNode = (Node) getNodeByExpression(sourceFilterNode,
							String.format(sourceDestinationNodeXPathArr[i], "ORU DESTINATION"), XPathConstants.NODE);
					if (null != destinationNode) {

						for (int flag = 0; flag < targetFilterNodeList.getLength(); flag++) {
							// Filters whose text mentions LAST DESTINATION (any case) are left
							// untouched.
							if (!targetFilterNodeList.item(flag).getTextContent().matches("(?i).*LAST DESTINATION.*")) {

								Node nextFilterNode = (Node) getNodeByExpression(targetFilterNodeList.item(flag),
										targetDestinationNodeNextFilterXPathArr[i], XPathConstants.NODE);

								// The existing rule is removed first, so a repeated run replaces
								// it instead of duplicating it.
								if (null != nextFilterNode) {
									nextFilterNode.getParentNode().removeChild(nextFilterNode);
								}

								Node nextFilterNewNode = (Node) getNodeByExpression(
										targetFilterNodeList.item(flag), targetDestinationNodeXPathArr[i],
										XPathConstants.NODE);
								// The target node is assumed to exist; if it does not, the
								// exception is recorded by the catch. importNode makes a deep
								// copy, because the source node belongs to the backup document.
								nextFilterNewNode.appendChild(nextFilterNewNode.getOwnerDocument().importNode(destinationNode, true));

								NodeList operator = (NodeList) getNodeByExpression(nextFilterNewNode,
										"./ancestor::filter/rules/rule/operator", XPathConstants.NODESET);
								// The first rule gets operator NONE and every later rule gets AND,
								// so all rules of the filter must hold together.
								for (int flagNode = 0; flagNode < operator.getLength(); flagNode++) {
									if (flagNode == 0) {
										operator.item(flagNode).setTextContent("NONE");
									} else {
										operator.item(flagNode).setTextContent("AND");
									}

								}
							}

						}
					}
					// The result is serialized after every index, and the next index parses it
					// again, so each index sees the edits of the ones before it.
					StringWriter textWriter = new StringWriter();
					generateTransformer(targetFilterNodeList.item(0).getOwnerDocument(), textWriter);
					mergedChannel = textWriter.toString();
				}

			} catch (Exception e) {
				log.error("There is an error in addFilteredCaseFilter: " + e.getMessage());
				addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}

		log.info("addFilteredCaseFilter method END");
		return mergedChannel;
	}

	/**
	 * Add transformer steps from the interface backup where the current
	 * channel has none
	 * 
	 * @return String
	 */
	public static String addTransformerIfEmpty(String mergedChannel, String interfaceName, String interfaceBackupPath,
			String[] targetTransformerXPathArr, String[] targetTransformerChannelXPathArr, String[] sourceTransformerReplaceXPathArr, String[] appendAtEndArr) {
		
		// Invalid input returns the channel unchanged, without logging and without an error entry.
		if (StringUtils.isEmpty(mergedChannel) || StringUtils.isEmpty(interfaceBackupPath) || ArrayUtils.isEmpty(targetTransformerXPathArr)
				|| ArrayUtils.isEmpty(sourceTransformerReplaceXPathArr) || ArrayUtils.isEmpty(targetTransformerChannelXPathArr)) {
			return mergedChannel;
		}
		
		
		log.info("addTransformerIfEmpty method BEGIN");
		try {
			boolean flagBefore  = false;
			Node currentTransformerNode = null;
			Node rootNode = (Node) getNode(new StringReader(mergedChannel), "//*", XPathConstants.NODE);
			
			for (int i = 0; i < targetTransformerChannelXPathArr.length; i++) {
				currentTransformerNode = (Node) getNodeByExpression(rootNode, targetTransformerChannelXPathArr[i], XPathConstants.NODE);
				
				// A step is added only when the target channel path finds nothing, meaning the
				// step is absent.
				if (currentTransformerNode == null) {
					Node targetTransformerNodeFromInterface = (Node) getNode(new FileReader(interfaceBackupPath),
							targetTransformerXPathArr[i], XPathConstants.NODE);
							
					if (null != targetTransformerNodeFromInterface) {

						currentTransformerNode = (Node) getNodeByExpression(rootNode, sourceTransformerReplaceXPathArr[i], XPathConstants.NODE);

						if (currentTransformerNode != null) {

							log.info("addTransformerIfEmpty:  Add targetTransformerNodeFromInterface");

							// When appendAtEndArr is "true", or the container has no children, the
							// step goes at the end.
							if (!appendAtEndArr[i].equals("true") && currentTransformerNode.getFirstChild() != null) {
								
								if(flagBefore) {
									currentTransformerNode.insertBefore(currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
											currentTransformerNode.getFirstChild());
								}
								else {
									// Otherwise the step is inserted before the node that precedes
									// the last child. If that node is null, DOM insertBefore
									// appends at the end instead.
									currentTransformerNode.insertBefore(currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
											currentTransformerNode.getLastChild().getPreviousSibling());
								}
							} else {
								currentTransformerNode.appendChild(
										currentTransformerNode.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true));
							}

							log.info("addTransformerIfEmpty:  Re-index sequence number of step after adding");

							// Renumber all steps from 0.
							NodeList allStepNode = (NodeList) getNodeByExpression(currentTransformerNode,
									RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);

							int newStepsIndex = 0;

							// All steps are renumbered 0..n-1 in document order, and newStepsIndex
							// ends as the step count. For example, three steps become 0, 1, 2 with
							// a count of 3.
							for (int j = 0; j < allStepNode.getLength(); j++) {
								newStepsIndex++;
								allStepNode.item(j).setTextContent("" + j);
							}

							// The added step is the only one: take templates,
							// data types and properties from the interface
							// backup as well
							if (newStepsIndex == 1) {
								Document destinationDocument = currentTransformerNode.getOwnerDocument();
								Node targetInboundTemplate = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundTemplate",
										XPathConstants.NODE);
								Node targetOutboundTemplate = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundTemplate",
										XPathConstants.NODE);

								if (targetInboundTemplate != null && targetOutboundTemplate != null) {
									log.info("Add inboundTemplate /outbound Template ");
									// The templates are appended, not replaced, and only when the
									// backup has both of them.
									currentTransformerNode.getParentNode().appendChild(
											destinationDocument.importNode(targetInboundTemplate, true));
									currentTransformerNode.getParentNode().appendChild(
											destinationDocument.importNode(targetOutboundTemplate, true));
								}

								Node targetInboundDataType = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundDataType",
										XPathConstants.NODE);
								Node targetOutboundDataType = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundDataType",
										XPathConstants.NODE);

								if (targetInboundDataType != null && targetOutboundDataType != null) {
									log.info("Add new inboundDataType/outboundDataType ");
									// replaceChild needs the current transformer to already hold
									// this element. If it does not, the call throws and the error
									// is recorded.
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetInboundDataType, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./inboundDataType",
													XPathConstants.NODE));
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetOutboundDataType, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./outboundDataType",
													XPathConstants.NODE));

								}

								Node targetInboundProperties = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./inboundProperties",
										XPathConstants.NODE);
								Node targetOutboundProperties = (Node) getNodeByExpression(
										targetTransformerNodeFromInterface.getParentNode().getParentNode(), "./outboundProperties",
										XPathConstants.NODE);

								if (targetInboundProperties != null && targetOutboundProperties != null) {
									log.info("Add new inboundProperties/outboundProperties ");
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetInboundProperties, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./inboundProperties",
													XPathConstants.NODE));
									currentTransformerNode.getParentNode().replaceChild(
											destinationDocument.importNode(targetOutboundProperties, true),
											(Node) getNodeByExpression(currentTransformerNode.getParentNode(), "./outboundProperties",
													XPathConstants.NODE));

								}

							}

						}
					}

				}
				// rootNode stays the same document across indexes, so the edits from every index
				// add up in the serialized output.
				StringWriter textWriter = new StringWriter();
				generateTransformer(rootNode, textWriter);
				mergedChannel = textWriter.toString();
				
			}
		} catch (Exception e) {
			log.error("There is an error in addTransformerIfEmpty: " + e.getMessage());
			addErrorList(interfaceName, e, RSConstants.ERROR_MERGE, errorList);
		}

		log.info("addTransformerIfEmpty method END");
		return mergedChannel;
	}

}
