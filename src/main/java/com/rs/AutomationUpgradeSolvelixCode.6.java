package com.rs;
import com.rs.model.v311.AlertAction;
import com.rs.model.v311.AlertActionGroup;
import com.rs.model.v311.AlertActionProtocol;
import com.rs.model.v311.AlertChannels;
import com.rs.model.v311.AlertConnectors;
import com.rs.model.v311.AlertModel;
import com.rs.model.v311.AlertStatus;
import com.rs.model.v311.AlertTrigger;
import com.rs.model.v311.ChannelTrigger;
import com.rs.model.v311.DefaultTrigger;
import com.rs.model.v311.ErrorEventType;
import com.sun.rowset.CachedRowSetImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AutomationUpgradeSolvelixCode {

    /**
     * Versions are compared with equals, so CURRENT_VERSION must match one of the strings below
     * exactly, including the build number on the 2.x ones.
     */
    private static String CURRENT_VERSION = "";
    private static String V201 = "2.0.1.5164";
    private static String V221 = "2.2.1.5861";
    private static String V302 = "3.0.2";
    private static String V311 = "3.1.1";
    private static String V332 = "3.3.2";
    private static String V342 = "3.4.2";
    private static Logger log = null;
    /**
     * Shared across all calls; errors collect here instead of being thrown.
     */
    private static ArrayList<RSError> errorList =  new ArrayList<RSError>();

    // upgradeTransformer method
    public static String upgradeTransformer (String solvelixResult, String errorId, String fileUrl, String[] nodePaths, String[] subNodePaths, String[] replaceExp, String[] searchExp, String[] insertPaths, String[] nodeExp, String[] remarks) {
        log.info("upgradeTransformer method BEGIN");
        // Any empty string or array argument returns the input unchanged.
        if (StringUtils.isEmpty(solvelixResult) || StringUtils.isEmpty(errorId) || StringUtils.isEmpty(fileUrl) || ArrayUtils.isEmpty(nodePaths) || ArrayUtils.isEmpty(subNodePaths) || ArrayUtils.isEmpty(replaceExp) || ArrayUtils.isEmpty(searchExp) || ArrayUtils.isEmpty(insertPaths) || ArrayUtils.isEmpty(nodeExp) || ArrayUtils.isEmpty(remarks)) {
            log.info("upgradeTransform method END");
            return solvelixResult;
        }
        try {
            for (int index = 0; index < nodePaths.length; index++) {    //Find node set of this path
                NodeList nodeList = (NodeList) getNode(new FileReader(fileUrl), nodePaths[index], XPathConstants.NODESET);
                // Paths that select one node or none in the file are skipped.
                if (null == nodeList || nodeList.getLength() <= 1) {
                    continue;
                }   //node set has more than 1 node on here, continue.
                StringWriter output = new StringWriter();
                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(solvelixResult));
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                NodeList dox_solvelix_nodes = (NodeList) getNodeByExpression(doc, nodePaths[index], XPathConstants.NODESET);
                
                //Replace zero-length string 
        	int replaceIndex = -1, searchIndex = -1;
        	for (int i = 0; i < dox_solvelix_nodes.getLength(); i++) {
                    Node thisNode = dox_solvelix_nodes.item(i);
                    String thisNodeTextContent = thisNode.getTextContent();
                    Node parentNode = thisNode.getParentNode();
                    NodeList value_nodes = (NodeList) getNodeByExpression(thisNode, subNodePaths[index], XPathConstants.NODESET);
                    Matcher matcher = Pattern.compile(replaceExp[index]).matcher(thisNodeTextContent);
                    if(matcher.find()) {
                        replaceIndex = i;
                        // remarks[0] is used as a replacement string, so a "$" or "\" in it is
                        // read as a group reference or escape.
                        thisNodeTextContent = thisNodeTextContent.replaceAll(replaceExp[index], remarks[0]);
                        thisNode.setTextContent(thisNodeTextContent);
                        // Needs at least two nodes under subNodePaths[index]; the second one
                        // mirrors the node's new text.
                        value_nodes.item(1).setTextContent(thisNodeTextContent);
                    }
                    Pattern pattern = Pattern.compile(searchExp[index]);
                    Matcher stringMatcher = pattern.matcher(thisNodeTextContent);

                    String backupContent = thisNodeTextContent;
                    Object matchString = null;
                    boolean missingEnd = true;
                    int m1 = -1;
                    int m2 = -1;
                    int count = 0;
                    // The first match only acts when searchExp[1] does not match the text; it then
                    // sets count to 1 and every later match also gets remarks[1] appended. If
                    // searchExp[1] is found, no match in this node changes anything.
                    while (stringMatcher.find()) {
                        searchIndex = i;
                        //at first find empty string.
                        if (count == 0) {
                            if (!Pattern.compile(searchExp[1]).matcher(thisNodeTextContent).find()) {
                                missingEnd = false;
                                count = 1;
                                // Offsets come from the matcher, which scans the text as it was
                                // before any insertion, so the substring is cut from
                                // backupContent; cutting it from the growing thisNodeTextContent
                                // would drift after the first insert.
                                matchString = backupContent.substring(stringMatcher.start(), stringMatcher.end());
                                // String.replace is literal and covers every occurrence, so
                                // remarks[1] lands after each copy of the matched text, and a
                                // later match with the same text adds it again.
                                thisNodeTextContent = thisNodeTextContent.replace((String) matchString, (String) matchString + "\n" + remarks[1]);
                                thisNode.setTextContent(thisNodeTextContent);
                                value_nodes.item(1).setTextContent(thisNodeTextContent);
                            }
                            continue;
                        }
                        //isMatched before 
                        if (missingEnd == false && count == 1) {
                            matchString = backupContent.substring(stringMatcher.start(), stringMatcher.end());
                            thisNodeTextContent = thisNodeTextContent.replace((String) matchString, (String) matchString + "\n" + remarks[1]);
                            thisNode.setTextContent(thisNodeTextContent);
                            value_nodes.item(1).setTextContent(thisNodeTextContent);
                        }
                    }
                }
        	
                //Both of them mismatch, needs insert.
                if (replaceIndex < 0 && searchIndex < 0) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET); //needs insert.
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        insertStepNode(doc, solvelix_newNode_nodes.item(0), insertPaths[index], nodeExp[index], false);
                        // Neither expression matched: both template nodes from the file are
                        // appended to the container, item(0) first, then item(1).
                        insertStepNode(doc, solvelix_newNode_nodes.item(1), insertPaths[index], nodeExp[index], false);
                    }
                }
                if (replaceIndex > -1 && searchIndex > -1) {
                    if (replaceIndex < searchIndex) {
                        Node temp = dox_solvelix_nodes.item(replaceIndex);
                        Node temp2 = dox_solvelix_nodes.item(searchIndex);
                        Node replaceParent = temp.getParentNode();
                        Node searchParent = temp2.getParentNode();
                        Node searchParentCopy = searchParent.cloneNode(true);
                        // Together with the next line this swaps the two steps: a copy of the
                        // search step's parent goes before the replace step's parent, which then
                        // takes the search step's old place. Example: [R, X, S] becomes [S copy,
                        // X, R].
                        replaceParent.getParentNode().insertBefore(searchParentCopy, replaceParent);
                        searchParent.getParentNode().replaceChild(replaceParent, searchParent);
                    }
                }

                //One of above two is false, needs insert.
                if (replaceIndex > -1 && searchIndex < 0) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET);
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        Node newNode = solvelix_newNode_nodes.item(0);
                        Node temp = dox_solvelix_nodes.item(replaceIndex);
                        temp = temp.getParentNode();
                        // Only the replace expression matched: template item(0) goes just before
                        // the step holding the replaced node.
                        temp.getParentNode().insertBefore(doc.importNode(newNode, true), temp);
                    }
                }
                if (replaceIndex < 0 && searchIndex > -1) {
                    NodeList solvelix_newNode_nodes = (NodeList) getNode(new FileReader(fileUrl), insertPaths[index], XPathConstants.NODESET);
                    if (solvelix_newNode_nodes.getLength() > 0) {
                        Node newNode = solvelix_newNode_nodes.item(1);
                        Node temp = dox_solvelix_nodes.item(searchIndex);
                        temp = temp.getParentNode();
                        temp = temp.getParentNode();
                        // Only the search expression matched: template item(1) is appended as the
                        // last child of the container two levels above the matched node.
                        temp.appendChild(doc.importNode(newNode, true));
                    }
                }
                //Re-index for sequence number.
                String xpath = "//destinationConnectors/connector/name/text()[contains(translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ'),'ORU R01 TO DBXML')]/ancestor::connector/transformer/steps/step/sequenceNumber";
                reindexSteps(doc, xpath);
                generateTransformer(doc, output);
                String result = output.toString();
                log.info("upgradeTransform method END");
                // Returns after the first path that passes the check above, so later entries of
                // nodePaths are not visited once one has been processed.
                return result;
            }
        } catch (Exception e) {
            log.error("There is an error in upgradeTransform method: " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }

        log.info("upgradeTransform method END");
        return solvelixResult;
    }

    //insertStepNode method
    private static void insertStepNode(Document doc, Node newNode, String childPath, String directoryPath, boolean inserted) throws Exception {
        log.info("insertStepNode method BEGIN");
        try {
            Node temp = null;
            Node solvelix_result_node = null;
            // An empty directoryPath makes the parent of the node at childPath the container.
            if (!"".equals(directoryPath))
                temp = (Node) getNodeByExpression(doc, directoryPath, XPathConstants.NODE);
            else {
                temp = (Node) getNodeByExpression(doc, childPath, XPathConstants.NODE);
                temp = temp.getParentNode();
            }
            if (null == temp)
                return;
            if (inserted) {
                solvelix_result_node = (Node) getNodeByExpression(doc, childPath, XPathConstants.NODE);
                // When childPath selects nothing, insertBefore with a null reference node appends
                // at the end.
                temp.insertBefore(doc.importNode(newNode, true), solvelix_result_node);
            } else
                temp.appendChild(doc.importNode(newNode, true));
        } catch (Exception e) {
            log.error("There is an error in insertStepNode: " + e.getMessage());
            throw e;
        }
        log.info("insertStepNode method END");
    }

    //reindexSteps method
    private static void reindexSteps(Document doc, String xpath) throws Exception {
        log.info("reindexSteps method END");
        try {
            NodeList mt_sequence_nodes = (NodeList) getNodeByExpression(doc, xpath, XPathConstants.NODESET);
            int len = mt_sequence_nodes.getLength();
            Node mt_node = null;
            for (int i = 0; i < len; i++) {
                mt_node = mt_sequence_nodes.item(i);
                // Numbers restart at 0 in document order, e.g. three steps get 0, 1, 2 whatever
                // they held before.
                mt_node.setTextContent(Integer.toString(i));
            }
        } catch (Exception e) {
            log.error("There is an error in reindexSteps: " + e.getMessage());
            throw e;
        }
        log.info("reindexSteps method END");
    }

    // overridePostProcessingScript method
    public static String overridePostProcessingScript(String fileUrl, String nodePath, String errorId) {
        log.info("overridePostProcessingScript method BEGIN");
        try {
            Node node = (Node) getNode(new FileReader(fileUrl), nodePath, XPathConstants.NODE);
            if (null != node) {
                log.info("There is a node in path " + nodePath);
                log.info("overridePostProcessingScript method END");
                // Returns the file's node text encoded for XML; with no node, or on error, the
                // result is "return;".
                return encodeXml(node.getTextContent());
            }
        } catch (Exception e) {
            log.error("There is an error in overridePostProcessingScript " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("overridePostProcessingScript method END");
        return "return;";
    }

    // processPreprocessingScript method
    public static String processPreprocessingScript(String script, String errorId, String fileUrl, String[] extractLabs, String[] regularExp, String[] extractDelimeter, String[] nodePaths) {
        log.info("processPreprocessingScript method BEGIN");
        if (!validateStringInput(script, fileUrl) || !validateStringArrInput(extractLabs, extractDelimeter) || ArrayUtils.isEmpty(regularExp) || ArrayUtils.isEmpty(nodePaths)) {
            log.info("processPreprocessingScript method END");
            return script;
        }

        try {
            Node solvelix_preprocess_node = null;
            //for version 3.0.2
            if (CURRENT_VERSION.equals(V302)) {
                // For 3.0.2 the script argument is the whole channel XML; only its
                // preprocessingScript text is edited, and the whole document is written back at
                // the end.
                solvelix_preprocess_node = (Node) getNode(new StringReader(script), "//channel/preprocessingScript", XPathConstants.NODE);
                if (null == solvelix_preprocess_node) {
                    log.info("There is no preprecessingScript node in current channel");
                    log.info("processPreprocessingScript method END");
                    return script;
                }
                script = solvelix_preprocess_node.getTextContent();
            }
            Node unionScript_node = (Node) getNode(new FileReader(fileUrl), nodePaths[0], XPathConstants.NODE);
            Matcher m = null;
            m = Pattern.compile(extractDelimeter[1]).matcher(unionScript_node.getTextContent());
            // With neither label present, the block matched by extractDelimeter[1] in the file's
            // script replaces every match of regularExp[0].
            if (!script.contains(extractLabs[0]) && !script.contains(extractLabs[1]) && m.find())
                script = script.replaceAll(regularExp[0], Matcher.quoteReplacement(m.group()));

            // This check runs on the already edited script, so if the block inserted above
            // contains extractLabs[0] but not extractLabs[1], this second replacement also runs.
            m = Pattern.compile(extractDelimeter[0]).matcher(unionScript_node.getTextContent());
            if (script.contains(extractLabs[0]) && !script.contains(extractLabs[1]) && m.find())
                script = script.replaceAll(regularExp[0], Matcher.quoteReplacement(m.group()));
            if (CURRENT_VERSION.equals(V302)) {
                solvelix_preprocess_node.setTextContent(script);
                StringWriter output = new StringWriter();
                Document dox_doc = solvelix_preprocess_node.getOwnerDocument();
                generateTransformer(dox_doc, output);
                script = output.toString();
            }
        } catch (Exception e) {
            log.error("There is an error in processPreprocessingScript " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("processPreprocessingScript method END");
        return script;
    }

    // addStepForAlert method
    public static String addStepForAlert(String solvelixResult, String errorId, String fileUrl, String[] filterPaths, String[] filters, String[] paths) {
        log.info("addStepForAlert method BEGIN");
        if (StringUtils.isEmpty(solvelixResult) || StringUtils.isEmpty(fileUrl) || ArrayUtils.isEmpty(filterPaths) || ArrayUtils.isEmpty(filters) || ArrayUtils.isEmpty(paths)) {
            log.info("addStepForAlert method END");
            return solvelixResult;
        }
        try {
            Element jsonSteg = null;
            NodeList solvelix_filter_nodes = null;
            Document transformerObj = null;
            String filter = "";
            // solvelixResult is reparsed on each pass from the previous pass's output, so later
            // filter paths see the steps added earlier.
            for (int index = 0; index < filterPaths.length; index++) {
                solvelix_filter_nodes = (NodeList) getNode(new StringReader(solvelixResult), filterPaths[index], XPathConstants.NODESET);
                jsonSteg = (Element) getNode(new FileReader(fileUrl), paths[index], XPathConstants.NODE);
                for (int i = 0; i < solvelix_filter_nodes.getLength(); i++) {
                    Element node = (Element) solvelix_filter_nodes.item(i);
                    NodeList node_elements = node.getElementsByTagName("script");
                    // Filters without any script element are left as they are.
                    if (node_elements.getLength() > 0) {
                        Boolean filter_item_found = false;
                        for (int kx = 0; kx < node_elements.getLength(); kx++) {
                            Element e1 = (Element) node_elements.item(kx);
                            filter = e1.getTextContent();
                            if (filter.contains(filters[index])) {
                                filter_item_found = true;
                                break;
                            }
                        }
                        if (!filter_item_found) {
                            if (null != jsonSteg) {
                                Node sq_Node = jsonSteg.getElementsByTagName("sequenceNumber").item(0);
                                // The new step takes the count of existing script elements as its
                                // number, e.g. three scripts give sequenceNumber 3. The value is
                                // set on the shared template before each deep import, so each copy
                                // keeps its own number.
                                sq_Node.setTextContent(String.valueOf(node_elements.getLength()));
                                node.appendChild(node.getOwnerDocument().importNode(jsonSteg, true));
                            }
                        }
                    }
                }
                StringWriter output = new StringWriter();
                transformerObj = solvelix_filter_nodes.item(0).getOwnerDocument();
                generateTransformer(transformerObj, output);
                String result = output.toString();
                solvelixResult = result;
            }
        } catch (Exception e) {
            log.error("There is an error in addStepForAlert: " + e.getMessage());
            addErrorList(errorId, e, RSConstants.ERROR_MERGE, errorList);
        }
        log.info("addStepForAlert method END");
        return solvelixResult;
    }

    //upgradeSolvelixSetting
    private static void upgradeSolvelixSetting(String dbConfig, Connection c , Statement stmt, ResultSet rs, CachedRowSet crs, ArrayList<RSError> connectionErrors) throws Exception {
        log.info("Begin upgradeSolvelixSetting function");
        
        // Settings already at 3.4.2 need no migration.
        if(CURRENT_VERSION.equals(V342)) {
        	log.info("End upgradeSolvelixSetting function");
        	return ;
        }
        
        Connection c1 = null;
        PreparedStatement pstmt = null;
        try {
            boolean isSQLServer = checkIfSQLServerConnection(dbConfig, connectionErrors) ;
            
            String sql = "SELECT * FROM CONFIGURATION";
            Object[][] o = null;
            // Rows are read through the existing connection c into crs and written through a
            // separate autocommit connection c1.
            queryInDB(c, stmt, rs, crs, sql);

            c1 = createDBConnection(dbConfig, connectionErrors);
            c1.setAutoCommit(true);

            if (isSQLServer) {
                // Parameter layout: 1-2 existence check, 3-5 update values, 6-7 update key, 8-10
                // insert values. "VALUE" is quoted because it is a reserved word in SQL.
                sql = "if exists (select 1 from CONFIGURATION where CATEGORY = ? AND NAME = ?) begin UPDATE CONFIGURATION SET CATEGORY = ?, NAME = ?, \"VALUE\" = ? WHERE CATEGORY = ? AND NAME = ?; end else begin INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?); end";
            }
            else {
                // UPDATE OR INSERT ... MATCHING upserts on CATEGORY and NAME with three
                // parameters.
                sql = "UPDATE OR INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?) MATCHING (CATEGORY, NAME)";
            }

            pstmt = c1.prepareStatement(sql);
            while (crs.next()) {
                // Reading stops at the first row whose category is not category_Core, so only the
                // leading run of core rows is migrated; core rows after it are not.
                if (!RSConstants.category_Core.equals(crs.getString(1))) break;
                
                //set original value;
                String category = crs.getString(1);
                String name = crs.getString(2);
                String value = crs.getString(3);
                
                value = migrateClassInfo(value);

                if(isSQLServer) {
                    pstmt.setObject(1, category);
                    pstmt.setObject(2, name);
                    pstmt.setObject(3, category);
                    pstmt.setObject(4, name);
                    pstmt.setObject(5, value);
                    pstmt.setObject(6, category);
                    pstmt.setObject(7, name);
                    pstmt.setObject(8, category);
                    pstmt.setObject(9, name);
                    pstmt.setObject(10, value);
                } else {
                    pstmt.setObject(1, category);
                    pstmt.setObject(2, name);
                    pstmt.setObject(3, value);
                }
                pstmt.addBatch();
            }

            pstmt.executeBatch();
        } catch (Exception e) {
            log.error("There is an error in upgradeSolvelixSetting: " + e.getMessage());
            ArrayList<String> addinfo = new ArrayList<String>();
            addinfo.add(e.getMessage());
            RSError err = new RSError(RSConstants.DB_MIRTHSETTING, addinfo, RSConstants.ERROR_DESC_DB_MIRTHSETTING, 2);
            errorList.add(err);
        } finally {
            if(pstmt != null) {
                pstmt.close();
            }
            // crs belongs to the caller and is closed here, so it cannot be read again after this
            // call.
            crs.close();
            if(null != c1){
                c1.close();
            }
        }
        log.info("End upgradeSolvelixSetting function");
    }
    
    private static void handleAlertConfig(Connection c, Statement stmt, ResultSet rs, CachedRowSet crs, String dbConfig, ArrayList<RSError> connectionErrors) throws Exception {
        log.info("handleAlertConfig method BEGIN");
        Connection c1 = null;
        XStream xstream = null;
        String sql = "";
        try{
            /*
             * TODO Need to verify if below xstream can be applied.  
             */
            xstream = new XStream(new Xpp3Driver());
            // NO_REFERENCES writes repeated objects in full instead of as references, so each
            // alert's XML stands alone.
            xstream.setMode(XStream.NO_REFERENCES);
            xstream.processAnnotations(new Class[] {
                    DefaultTrigger.class, com.rs.model.v311.DataPrunerModel.class, ChannelTrigger.class, 
                    AlertTrigger.class, AlertStatus.class, AlertModel.class, 
                    AlertChannels.class, AlertConnectors.class, AlertActionProtocol.class, 
                    AlertActionGroup.class, AlertAction.class});
            
            System.setProperty("SOLVELIX_VERSION", V342);
            
            sql = "SELECT * FROM ALERT";
            Object[][] insert_objects = null;

            queryInDB(c, stmt, rs, crs, sql);
            // Sized from the source row count before reading; i fills the rows in order.
            insert_objects = new Object[crs.size()][3];
            int i = 0;

            if (CURRENT_VERSION.equals(V302) || CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332) || CURRENT_VERSION.equals(V342)) {
                while (crs.next()) {
                    String id = "";//id
                    String name = "";//name
                    String alertModel = "";
                    id = crs.getString("ID");
                    name = crs.getString("NAME");
                    //Convert from old class name to new class name
                    alertModel = crs.getString("ALERT");
                    alertModel = migrateClassInfo(alertModel);

                    //Capitalizes protocol names, e.g. TCP becomes Tcp.
                    Pattern p = Pattern.compile("(<protocol>)(.*)(</protocol>)", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(alertModel);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        m.appendReplacement(sb, m.group(1) + StringUtils.capitalize(m.group(2).toLowerCase()) + m.group(3));
                    }

                    m.appendTail(sb);
                    alertModel = sb.toString();

                    insert_objects[i][0] = id;
                    insert_objects[i][1] = name;
                    insert_objects[i][2] = alertModel;
                    i++;
                }
            } else if (CURRENT_VERSION.equals(V201) || CURRENT_VERSION.equals(V221)) {
                AlertModel alertModel2 = null;
                String id = "";
                CachedRowSet crs2 = new CachedRowSetImpl();
                HashMap<Integer, Boolean> enabledChannelIds = new HashMap<Integer, Boolean>() {
                    {
                        put(1, true);
                    }
                };

                AlertTrigger alertTrigger2 = null;
                DefaultTrigger defaultTrigger = null;
                defaultTrigger = new DefaultTrigger();
                
                ChannelTrigger channelTrigger2 = null;
                AlertChannels alertChannels = null;
                
                defaultTrigger.setErrorEventTypes(new HashSet<ErrorEventType>() {
                    {
                        add(ErrorEventType.ANY);
                    }
                });

                while (crs.next()) {
                    id = crs.getString("ID");
                    
                    String name = crs.getString("NAME");
                    alertChannels = new AlertChannels();
                    // quotes doubled so the id stays a single SQL string literal
                    String quotedId = id == null ? null : id.replace("'", "''");
                    sql = String.format("SELECT * FROM CHANNEL_ALERT WHERE ALERT_ID = '%s'", quotedId);
                    queryInDB(c, stmt, rs, crs2, sql);
                    while (crs2.next()) {
                        alertChannels.addChannel(crs2.getString("CHANNEL_ID"), enabledChannelIds);
                    }

                    // One DefaultTrigger is shared by all alerts; its channels and regex are
                    // overwritten per row, which holds only because each model is serialized right
                    // after.
                    defaultTrigger.setAlertChannels(alertChannels);

                    sql = String.format("SELECT * FROM ALERT_EMAIL WHERE ALERT_ID = '%s'", quotedId);
                    queryInDB(c, stmt, rs, crs2, sql);

                    List<AlertAction> alertActions = new ArrayList<AlertAction>();
                    while (crs2.next()) {
                        AlertAction alertAction = new AlertAction(AlertActionProtocol.Email, crs2.getString("EMAIL"));
                        alertActions.add(alertAction);
                    }

                    AlertActionGroup alertActionGroup = new AlertActionGroup(alertActions, crs.getString("SUBJECT"), crs.getString("TEMPLATE"));
                    alertModel2 = new AlertModel(id, name, crs.getBoolean("IS_ENABLED"), defaultTrigger, alertActionGroup);
                    // The regex must be set before toXML below, or the previous alert's expression
                    // would be written.
                    defaultTrigger.setRegex(crs.getString("EXPRESSION"));

                    //Serialize the alert model to XML
                    String pulledModel = xstream.toXML(alertModel2);
                    insert_objects[i][0] = id;
                    insert_objects[i][1] = name;
                    insert_objects[i][2] = pulledModel;
                    i++;
                }
                crs2.close();
            }

            c1 = createDBConnection(dbConfig, connectionErrors);
            queryInDB(c1, stmt, rs, crs, "SELECT * FROM ALERT");
            // Rows are inserted only when the target ALERT table is empty, so a rerun does not
            // insert the same ids again.
            if (crs.size() == 0) {
                sql = "INSERT INTO ALERT VALUES(?, ?, ?)";
                processQuery(sql, c1, insert_objects, 3);
            }
        } catch(Exception e){
            log.error("There is an error in handleAlertConfig: " + e.getMessage());

            ArrayList<String> addinfo = new ArrayList<String>();
            addinfo.add(e.getMessage());
            RSError err = new RSError(RSConstants.DB_ALERT, addinfo, RSConstants.ERROR_DESC_DB_ALERT, 2);
            errorList.add(err);
        }finally{
            if(c1 != null){
                c1.close();
            }
        }
        log.info("handleAlertConfig method END");
    }
    
    //insert into database
    private static void processQuery(String sql, Connection c, Object[][] o, int length) throws Exception {
        log.info("processQuery method BEGIN");
        if (null != o) {
        	log.info("BEGIN query in DB");
            PreparedStatement pstmt = c.prepareStatement(sql);
            for (int i = 0; i < o.length; i++) {
                for (int j = 0; j < length; j++) {
                    // Column j of each row binds to parameter j+1; all rows go in one batch, and a
                    // null array sends nothing.
                    pstmt.setObject(j + 1, o[i][j]);
                }
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            pstmt.close();
        }
        log.info("processQuery method END");
    }
}
