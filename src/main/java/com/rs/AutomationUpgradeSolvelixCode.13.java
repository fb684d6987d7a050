package com.rs;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Automatically upgrades the Solvelix code to the latest version
 * 
 */
public class AutomationUpgradeSolvelixCode
{
    /**
     * Empty until set elsewhere; while it is empty no version branch below matches, so
     * version-specific nodes are not built.
     */
    private static String CURRENT_VERSION = "";

    private static String V201 = "2.0.1.5164";    
    private static String V221 = "2.2.1.5861";
    private static String V302 = "3.0.2";
    private static String V311 = "3.1.1";    
    private static String V332 = "3.3.2";
    private static String V342 = "3.4.2";

    /**
     * Every public method logs at entry, so this must be assigned before any of them is called.
     */
    private static Logger log = null;
    
    /**
     * Shared by all calls; the upgrade methods catch their own exceptions and record them here
     * instead of throwing, returning the export as last serialised.
     */
    private static ArrayList<RSError> errorList = new ArrayList<RSError>();
    
    private static ArrayList<RSDependency> listDependencies = new ArrayList<RSDependency>();

    /**
     * Index-aligned with listCurrentChannelIds: the id at position k belongs to the channel name
     * at position k.
     */
    private static ArrayList<String> listCurrentChannels = new ArrayList<String>();
    private static ArrayList<String> listCurrentChannelIds = new ArrayList<String>();

    private static boolean isChannelDependenciesMigrated = false;


    
	/**
	 * Applies regex rules to the text of nodes in an export. Rule i uses expression[i], find[i]
	 * and replace[i], so expression and replace must be at least as long as find. Rules whose node
	 * is not found are skipped.
	 */
	public static String upgradeDestinationScript(String export, String channelName,
			String[] expression, String[] find, String[] replace) 
	{
		log.info("upgradeDestinationScript method BEGIN");
		String updatedExport = export;

        if (!StringUtils.isEmpty(export)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(find)
				&& ArrayUtils.isNotEmpty(replace)) {
			try {
				Node sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);
				DOMSource domSource = null;
				quired: for (int i = 0; i < find.length; i++) {
					Node originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					if (originalNode != null) {
						String EXPORT_V332 = originalNode.getTextContent();
						// find[i] is a regex and replace[i] a replacement string, so "$1" in
						// replace inserts a group and a literal "$" or "\" must be escaped.
						EXPORT_V332 = EXPORT_V332.replaceAll(find[i], replace[i]);
						originalNode.setTextContent(EXPORT_V332);
						StringWriter exportWriter = new StringWriter();
						// Re-serialised after each applied rule, so if a later rule throws, the
						// returned export still holds every rule applied before it.
						generateTransformer(sourceInterface, exportWriter);
						updatedExport = exportWriter.toString();
					}	
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeDestinationScript: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeDestinationScript method END");
		return updatedExport;
	}

	/**
	 * Like upgradeDestinationScript, but rule i is skipped when condition[i] already matches the
	 * node text, so a condition that matches the replaced text keeps a rerun from applying the
	 * edit twice.
	 */
	public static String upgradeScriptWithCondition(String export,
			String channelName, String[] expression, String[] find,
			String[] replace, String[] condition) 
	{
		log.info("upgradeScriptWithCondition method BEGIN: " + channelName);
		String updatedExport = export;

        if (!StringUtils.isEmpty(export)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(find)
				&& ArrayUtils.isNotEmpty(replace)
				&& ArrayUtils.isNotEmpty(condition)) {
			try {
				Node sourceInterface = getNode(new StringReader(updatedExport),
						"//*", XPathConstants.NODE);
				
				DOMSource domSource = null;
				quired: for (int i = 0; i < find.length; i++) {
					Node originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					
					if (originalNode != null) {
						String EXPORT_V332 = originalNode.getTextContent();
						Pattern p = Pattern.compile(condition[i]);
						Matcher m = p.matcher(EXPORT_V332);
						boolean isConditionPassed = false;
						// Only whether a match exists matters; the loop stops at the first one.
						while (m.find()) {
							isConditionPassed = true;
							break;
						}

						// When required to update script
						if (!isConditionPassed) {
							if (channelName.contains("Check Solvelix Health") && find[i].contains("(?ims).*") || find[i].contains("(?s).*"))
							{
								// A DOTALL ".*" pattern can consume the whole text, and replaceAll
								// would then also match the empty string at the end, e.g.
								// "abc".replaceAll("(?s).*", "X") gives "XX"; replaceFirst gives
								// "X".
								EXPORT_V332 = EXPORT_V332.replaceFirst(find[i],replace[i]);
							}
							else
							{	
								EXPORT_V332 = EXPORT_V332.replaceAll(find[i], replace[i]);
							}
							originalNode.setTextContent(EXPORT_V332);
							StringWriter exportWriter = new StringWriter();
							generateTransformer(sourceInterface, exportWriter);
							updatedExport = exportWriter.toString();
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in upgradeScriptWithCondition: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("upgradeScriptWithCondition method END");
		return updatedExport;
	}

	/**
	 * Replaces a node's text with the text of a node taken from the interface XML file, unless
	 * condition[i] already matches the current text.
	 */
	public static String overrideScriptWithCondition(String export,
			String channelName, String xmlInterfacePath, String[] expression,
			String[] condition, String[] interfaceExpression) 
	{
		log.info("overrideScriptWithCondition method BEGIN: " + channelName);
		String updatedExport = export;

		if (!StringUtils.isEmpty(export)
				&& !StringUtils.isEmpty(xmlInterfacePath)
				&& ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(condition)
				&& ArrayUtils.isNotEmpty(interfaceExpression)) {
			try {
				Node sourceInterface = getNode(new StringReader(updatedExport),
						"//*", XPathConstants.NODE);
				Node originalNode = null;
				Node interfaceNode = null;
				DOMSource domSource = null;
				quired: for (int i = 0; i < condition.length; i++) {
					log.info("Get existDestinationScript start");
					originalNode = getNodeByExpression(sourceInterface,
							expression[i], XPathConstants.NODE);
					log.info("Get existDestinationScript end");
					if (originalNode != null) {
						String export_v332 = originalNode.getTextContent();
						Pattern p = Pattern.compile(condition[i]);
						Matcher m = p.matcher(export_v332);
						boolean isConditionPassed = false;
						while (m.find()) {
							isConditionPassed = true;
							break;
						}

						// When required to update script
						if (!isConditionPassed) {
							// interfaceExpression[i] is evaluated against the interface file, not
							// the export, and that file is read again for each rule that needs it.
							interfaceNode = getNode(new FileReader(
									xmlInterfacePath), interfaceExpression[i],
									XPathConstants.NODE);
							log.info("Get Node interface");
							if (interfaceNode != null) {
								log.info("overrideScriptWithCondition: Update latest code from interface");
								// setTextContent drops any child elements of the target and leaves
								// a single text node.
								originalNode.setTextContent(interfaceNode
										.getTextContent());
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface,
										exportWriter);
								updatedExport = exportWriter.toString();
							} else {
								log.info("Unable to get Node interface");
							}
						}
					}
				}
			} catch (Exception e) {
				log.error("There is an error in overrideScriptWithCondition: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
		}
		log.info("overrideScriptWithCondition method END");
		return updatedExport;
	}

	/**
	 * Sets a node's text to updateValue[i] literally (not as a regex) unless skipCondition[i]
	 * already matches the current text. allowedChannels is indexed by i, so it needs one entry per
	 * expression.
	 */
	public static String upgradeSourceConnectorProperties(String export, String channelName, 
		String[] expression, String[] updateValue, String[] skipCondition, String[] allowedChannels)
	{
		log.info("upgradeSourceConnectorProperties method BEGIN");
		String updatedExport = export;
		if (!StringUtils.isEmpty(export) && ArrayUtils.isNotEmpty(expression)
				&& ArrayUtils.isNotEmpty(skipCondition)
				&& ArrayUtils.isNotEmpty(updateValue)) {
			try {			
				Node sourceInterface = null;
				Node originalNode = null;
				DOMSource domSource = null;
				sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);

				quired: for (int i = 0; i < expression.length; i++) {	
					// An empty allowedChannels entry applies the rule to every channel.
					if (StringUtils.isEmpty(allowedChannels[i]) || channelName.equals(RSConstants.ALLOWPARALLEL) || channelName.equals(allowedChannels[i]))
					{		
						originalNode = getNodeByExpression(sourceInterface,
								expression[i], XPathConstants.NODE);
					
						if (null != originalNode) {
							String export_v332 = originalNode.getTextContent();
							Pattern p = Pattern.compile(skipCondition[i]);
							Matcher m = p.matcher(export_v332);
							boolean skipUpdate = false;
							while (m.find()) {
								skipUpdate = true;
								break;
							}
					
							// When required to update script
							if (!skipUpdate) {
								originalNode.setTextContent(updateValue[i]);
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface, exportWriter);
								updatedExport = exportWriter.toString();
							}
						}
					}
					else
					{
						// If channel is not allowed, exit loop
						break quired;
					}
				}
			} 
			catch (Exception e) 
			{
				log.error("There is an error in upgradeSourceConnectorProperties: "+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}	
		}
		log.info("upgradeSourceConnectorProperties method END");
		return updatedExport;
	}

    /**
     * Appends a new child, built from a value in the interface file, to a node of the export, only
     * for rules whose allowedChannels entry equals channelName exactly.
     */
    public static String addSourceConnectorProperties(String export, String channelName, String xmlInterfacePath, 
        String[] expressionSourceCon, String[] appendValue, String[] expressionFromNodeToModify, String[] allowedChannels) 
    {    	
        log.info("upgradeSourceConnectorProperties method BEGIN");
        String updatedExport = export;

        if (!StringUtils.isEmpty(export) && !StringUtils.isEmpty(channelName) && !StringUtils.isEmpty(xmlInterfacePath)
        		 && ArrayUtils.isNotEmpty(expressionSourceCon)
        		 && ArrayUtils.isNotEmpty(appendValue)
        		 && ArrayUtils.isNotEmpty(expressionFromNodeToModify)
        		 && ArrayUtils.isNotEmpty(allowedChannels)) {
	        try {	        		        	
	        	Node sourceInterface = null;
	        	String newNodeXml = "";
	        	// 2.0.1 and 2.2.1 exports get a named property element, e.g. appendValue "x" with
	        	// interface text "1" gives <property name="x">1</property>; 3.0.2, 3.1.1 and 3.3.2
	        	// get <processingThreads>1</processingThreads>.
	        	String propertyFormat="<property name=\"%s\">%s</property>";
	        	String formatProcessingThreads = "<processingThreads>%s</processingThreads>";

	        	sourceInterface = getNode(new StringReader(export),"//*", XPathConstants.NODE);
				        			        					
				Node targetNode = null;
				if (sourceInterface != null)
				{
					for( int i =0; i < expressionSourceCon.length; i++){
						//Perform the appendValue if allowedChannels matches to channelName
						if (channelName.equals(allowedChannels[i]))
						{         		
							Node appendNode = getNode(new FileReader(xmlInterfacePath), expressionSourceCon[i],XPathConstants.NODE);
							targetNode = getNodeByExpression(sourceInterface, expressionFromNodeToModify[i], XPathConstants.NODE);                        
							if (null == appendNode || null == targetNode)
							{
								continue;
							}
							String appendVal = appendNode.getTextContent();				
							// An empty value in the interface file adds nothing.
							if (!StringUtils.isEmpty(appendVal)) {         		
								if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221))
								{
									newNodeXml = String.format(propertyFormat, appendValue[i], appendVal);        			
								}
								else if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332))
								{
									newNodeXml = String.format(formatProcessingThreads, appendVal);
								}
								// The snippet is parsed into its own document, so it has to be
								// imported into the export's document before appending; DOM
								// rejects a node owned by another document.
								appendNode = getNode(new StringReader(newNodeXml),"//*", XPathConstants.NODE);
								targetNode.appendChild(targetNode.getOwnerDocument().importNode(appendNode,true));							
								StringWriter exportWriter = new StringWriter();
								generateTransformer(sourceInterface,exportWriter);
								updatedExport = exportWriter.toString();
							}
						}
					}
				}
	        }
            catch (Exception e) {
                log.error("There is an error in upgradeSourceConnectorProperties: " + e.getMessage());
                addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
            }	        
        }

        log.info("upgradeSourceConnectorProperties method END");
        return updatedExport;
    }
    
    /**
     * Rewrites every version="3.0.2", "3.1.1" or "3.3.2" anywhere in the export text to "3.4.2";
     * 2.x version attributes are left as they are.
     */
    private static String migrateClassInfo(String export) throws Exception
    {
        log.info("migrateClassInfo method BEGIN");
        String updatedExport = export;

        try {
            updatedExport = export.replaceAll("version=\"3.0.2\"","version=\"3.4.2\"");
            updatedExport = updatedExport.replaceAll("version=\"3.1.1\"","version=\"3.4.2\"");
            updatedExport = updatedExport.replaceAll("version=\"3.3.2\"","version=\"3.4.2\"");
        } 
        catch (Exception e)
        {
            log.error("There is an error in migrateClassInfo: " + e.getMessage());
            ArrayList<String> errDescList = new ArrayList<String>();
            errDescList.add(e.getMessage());
            RSError rsError = new RSError(RSConstants.ERROR_MERGE, errDescList, RSConstants.ERROR_DESC_MIRGATECLASSINFO,2);
            errorList.add(rsError);
        }
        
        log.info("migrateClassInfo method END");
        return updatedExport;
    }      
    
	/**
	 * For rule i, adds the interface step at interfacePath[i] to each container matched by
	 * containerPath[i] that has no node at path[i], so a rerun does not add a second copy.
	 * insertToFirstStep needs one entry per rule.
	 */
	public static String multipleAddTransformerIfEmpty(String export, String channelName, String xmlInterfacePath,
			String[] interfacePath, String[] containerPath, String[] path, 
			String[] transformerNamePath, String[] stepNamePath, String[] insertToFirstStep)
	{
		String updatedExport = export;
		
		if (!StringUtils.isEmpty(export)
				&& !StringUtils.isEmpty(xmlInterfacePath)
				&& ArrayUtils.isNotEmpty(containerPath)
				&& ArrayUtils.isNotEmpty(interfacePath)
				&& ArrayUtils.isNotEmpty(path)
				&& ArrayUtils.isNotEmpty(stepNamePath)
				&& ArrayUtils.isNotEmpty(transformerNamePath)) {
			log.info("multipleAddTransformerIfEmpty method BEGIN");
			try {
				Node sourceInterface = null;
				Node originalTargetParent = null;
				Node interfaceNode = null;
				DOMSource domSource = null;
				NodeList listOf_originalTransformerContainerNode = null;
				Node originalTransformerContainerNode = null;

				sourceInterface = getNode(new StringReader(export),
						"//*", XPathConstants.NODE);
				
				Node existTransformerNode = null;
				Node targetTransformerNodeFromInterface = null;
				Node targetTransformerNodeFromExport = null;
				// Never changed, so the step is always inserted before the last child
		        int insertAtFirstChild = 0;

				quired: for (int i = 0; i < containerPath.length; i++) 
				{					
					// For transformerContainerpath, we get the transformer containers
					listOf_originalTransformerContainerNode = (NodeList) getNodeByExpression(
							sourceInterface, containerPath[i],
							XPathConstants.NODESET);
					
					if (listOf_originalTransformerContainerNode != null && listOf_originalTransformerContainerNode.getLength() > 0)
					{
						
						for (int x = 0; x < listOf_originalTransformerContainerNode.getLength(); x++)
						{
							originalTransformerContainerNode = listOf_originalTransformerContainerNode.item(x);
							// The step is only added when existTransformerNode is null
							existTransformerNode = getNodeByExpression(originalTransformerContainerNode,
									path[i], XPathConstants.NODE);
														
							// Get the transformer step from the interface file
							interfaceNode = getNode(new FileReader(
									xmlInterfacePath), interfacePath[i],
									XPathConstants.NODE);

							Node stepNameNode = getNodeByExpression(
									originalTransformerContainerNode, stepNamePath[i], XPathConstants.NODE);
							
							targetTransformerNodeFromInterface = interfaceNode;
							if (null == existTransformerNode && interfaceNode != null && stepNameNode != null)
							{
								//get the name on specific node path
								String stepName = stepNameNode.getTextContent();
								targetTransformerNodeFromExport = getNodeByExpression(
										originalTransformerContainerNode,transformerNamePath[i], XPathConstants.NODE);
								if (targetTransformerNodeFromExport != null)
								{
									log.info("multipleAddTransformerIfEmpty:  Add targetTransformerNodeFromInterface");								
									//Append the step, or insert it among the existing steps
									if (insertToFirstStep[i].equals("true") || targetTransformerNodeFromExport.getFirstChild() == null) {
										targetTransformerNodeFromExport.appendChild(targetTransformerNodeFromExport.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true));
									} else {
										if (insertAtFirstChild != 0) {
											targetTransformerNodeFromExport.insertBefore(
													targetTransformerNodeFromExport.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
													targetTransformerNodeFromExport.getFirstChild());
										} else {
											// The step goes before the child preceding the last
											// one; in indented XML the last child is usually
											// whitespace. With a single child, getPreviousSibling
											// is null and insertBefore appends.
											targetTransformerNodeFromExport.insertBefore(
													targetTransformerNodeFromExport.getOwnerDocument().importNode(targetTransformerNodeFromInterface, true),
													targetTransformerNodeFromExport.getLastChild().getPreviousSibling());
										}
									}
									
									//Fix Sequence Number of the transformer steps
									log.info("multipleAddTransformerIfEmpty:  Re-index sequence number of step after adding");
									// Renumbers all steps 0, 1, 2, … in document order, e.g. three
									// steps get 0, 1, 2; smallestStepSequenceNumber ends equal to
									// the step count.
									NodeList listOfSteps = (NodeList) getNodeByExpression(targetTransformerNodeFromExport,RSConstants.path_Step_SequenceNumber, XPathConstants.NODESET);
									Node stepWithSmallestSequenceNode = null;
									int smallestStepSequenceNumber = 0; 
									for (int p = 0; p < listOfSteps.getLength(); p++) 
									{
										Node stepNode = listOfSteps.item(p);
										smallestStepSequenceNumber++;									
										stepNode.setTextContent(Integer.toString(p));
									}
									
									// With a single step, copy templates, data types and properties from the interface
									if(smallestStepSequenceNumber == 1){	
										
										Document ownerDoc = targetTransformerNodeFromExport.getOwnerDocument();
										
										// Looked up two levels above the interface step. Each
										// in/out pair is copied only when both halves exist;
										// templates are appended, while data types and properties
										// replace the export's existing children, which must be
										// present for replaceChild.
										Node inTemplate = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundTemplate", XPathConstants.NODE);
										Node outTemplate = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundTemplate", XPathConstants.NODE);
										
										if (inTemplate != null && outTemplate != null){
											log.info("Add inboundTemplate /outbound Template ");	
											targetTransformerNodeFromExport.getParentNode().appendChild(ownerDoc.importNode(inTemplate, true));
											targetTransformerNodeFromExport.getParentNode().appendChild(ownerDoc.importNode(outTemplate, true));
										}

										Node inboundDataType = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundDataType", XPathConstants.NODE);
										Node outboundDataType = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundDataType", XPathConstants.NODE);
										
										if (inboundDataType != null && outboundDataType != null){
											log.info("Add new inboundDataType/outboundDataType ");																
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(inboundDataType, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./inboundDataType", XPathConstants.NODE));									
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(outboundDataType, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./outboundDataType", XPathConstants.NODE));
										}									
										
										Node inboundProperties = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./inboundProperties", XPathConstants.NODE);
										Node outboundProperties = getNodeByExpression(interfaceNode.getParentNode().getParentNode(), "./outboundProperties", XPathConstants.NODE);
										
										if (inboundProperties != null && outboundProperties != null) {
											log.info("Add new inboundProperties/outboundProperties ");																
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(inboundProperties, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./inboundProperties", XPathConstants.NODE));									
											targetTransformerNodeFromExport.getParentNode().replaceChild(ownerDoc.importNode(outboundProperties, true), getNodeByExpression(targetTransformerNodeFromExport.getParentNode(), "./outboundProperties", XPathConstants.NODE));
										}									
		
									}
								}
							}								
						}
					}
					// Serialised once per rule even when no container changed.
					StringWriter exportWriter = new StringWriter();
					generateTransformer(sourceInterface, exportWriter);
					updatedExport = exportWriter.toString();
				}
			} catch (Exception e) {
				log.error("There is an error in multipleAddTransformerIfEmpty: "
						+ e.getMessage());
				addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
			}
			log.info("multipleAddTransformerIfEmpty method END");
		}
		return updatedExport;
	}   
      
    /**
     * Rebuilds dependency and dependent ids for channelName from listDependencies by matching
     * names against listCurrentChannels. Does nothing once isChannelDependenciesMigrated is true.
     */
    public static String upgradeChannelDependentsDependencies(String export, String channelName, boolean isDependency) {
        log.info("upgradeChannelDependentsDependencies method BEGIN");
        String updatedExport = export;
        
        if (!StringUtils.isEmpty(export) && !StringUtils.isEmpty(channelName) && isChannelDependenciesMigrated == false) 
        {
                     
            try {
                Node listDependenciesNode = null;
                int isDependencyIds = 0;
                int isDependentIds = 0;
             
                quired: for (int i = 0; i < listDependencies.size(); i++) {

                	RSDependency rsDependency = listDependencies.get(i);
                	isDependencyIds = 0;
                	isDependentIds = 0;
                	// For every channel on the list, get the channel name that can match to channelName parameter
                    if (rsDependency.getChannelName().equals(channelName)) {

                        Node dependencyIds = null;
                        Node dependentIds = null;
                        // Example: dependency names ["A"], current channels ["A","B"], ids
                        // ["id1","id2"] give <dependencyIds><string>id1</string></dependencyIds>.
                        // Names with no current channel are dropped; a name listed twice
                        // contributes both ids.
                        String newNodeDependencies = "<dependencyIds>";

                        ArrayList<String> dependencyName =  rsDependency.getDependencyName();
                        ArrayList<String> dependentName =  rsDependency.getDependentName();
                        
                        for(int j = 0; j < dependencyName.size(); j++ )
                        {
                        	for (int k = 0; k < listCurrentChannels.size(); k++)
                            {
                        		if (dependencyName.get(j).equals(listCurrentChannels.get(k)))
                        		{
                        			newNodeDependencies = newNodeDependencies + "<string>" + listCurrentChannelIds.get(k) + "</string>";
                        			if (isDependencyIds == 0)
                        			{
                        				isDependencyIds = 1;
                        			}
                        		}
                        	}    
                        }
                        newNodeDependencies = newNodeDependencies + "</dependencyIds>";
                        
                        String newNodeDependents = "<dependentIds>";
                        
                        for(int j = 0; j < dependentName.size(); j++ )
                        {
                        	
                        	for (int k = 0; k < listCurrentChannels.size(); k++)
                            {
                        		if (dependentName.get(j).equals(listCurrentChannels.get(k)))
                        		{
                        			newNodeDependents = newNodeDependents + "<string>" + listCurrentChannelIds.get(k) + "</string>";
                        			if (isDependentIds == 0)
                        			{
                        				isDependentIds = 1;
                        			}
                        		}
                        	}    
                        }
                        newNodeDependents = newNodeDependents + "</dependentIds>";

	                    // Edits the export as text: the empty self-closed tag is replaced if
	                    // present in exactly that form, otherwise the element is inserted before
	                    // every "</channel>", since String.replace changes all occurrences.
	                    if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
	                    		 || CURRENT_VERSION.equals(V342) || isDependency)
	                    {
	                    		if(isDependencyIds != 0)
		                    	{
	                    			if (updatedExport.contains("<dependencyIds/>"))
		                    		{
	                    				updatedExport = updatedExport.replace("<dependencyIds/>", newNodeDependencies);
		                    		}
	                    			else
	                    			{
	                    				updatedExport = updatedExport.replace("</channel>", newNodeDependencies + "</channel>");
	                    			}	                    			
		                    	}

		                    	if (isDependentIds != 0)
		                    	{
		                    		if (updatedExport.contains("<dependentIds/>"))
		                    		{

	                    				updatedExport = updatedExport.replace("<dependentIds/>", newNodeDependents);
		                    		}
	                    			else
	                    			{
	                    				updatedExport = updatedExport.replace("</channel>", newNodeDependents + "</channel>");
	                    			}	
		                    	}
	                    }
	                    else if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221) && !isDependency)
	                    {	
	                    	// Here the result is only the generated fragments, not the export, and
	                    	// "" when no id was found.
	                    	if (isDependencyIds != 0 && isDependentIds != 0)
	                    	{	
                    			updatedExport = newNodeDependencies + newNodeDependents;
	                    	}
	                    	else if(isDependencyIds != 0)
	                    	{
	                    		updatedExport = newNodeDependencies;
	                    	}
	                    	else if(isDependentIds != 0)
	                    	{
	                    		updatedExport = newNodeDependents;
	                    	}
	                    	else
	                    	{
	                    		updatedExport = "";
	                    	}
	                    }
                    }	                    

                }       
            } catch (Exception e) {

                log.error("There is an error in upgradeChannelDependentsDependencies: " + e.getMessage());
                addErrorList(channelName, e, RSConstants.ERROR_MERGE, errorList);
            }
            
        }
        
        log.info("upgradeChannelDependentsDependencies method BEGIN");
        return updatedExport;       
    }   

}
