package com.rs;
import com.rs.model.Channel;
import com.rs.model.ChannelGroup;
import com.sun.rowset.CachedRowSetImpl;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.xml.xpath.XPathConstants;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All state is static and shared across calls. The error, dependency, group and channel lists only
 * grow, and the two migrated flags decide whether the XML-based group export runs.
 */
public class AutomationUpgradeSolvelixCode {
    private static String CURRENT_VERSION = "";

    private static String V342 = "3.4.2";

    private static Logger log = null;

    private static ArrayList<RSError> errorList = new ArrayList<RSError>();

    private static ArrayList<RSDependency> listDependencies = new ArrayList<RSDependency>();

    private static ArrayList<ChannelGroup> listChannelGroups = new ArrayList<ChannelGroup>();

    private static ArrayList<Channel> listProcessedChannels = new ArrayList<Channel>();

    private static boolean isChannelGroupMigrated = false;

    private static boolean isChannelDependenciesMigrated = false;

    private static void handleExistingChannelDependencies(Connection sourceConn, String sourceDBUrl, String targetDBUrl) throws Exception {
        log.info("handleExistingChannelDependencies method BEGIN");
        Connection targetConn = null;

        // The database copy steps run only when CURRENT_VERSION equals V342. For any other value
        // these methods only log.
        if (CURRENT_VERSION.equals(V342)) {
            try {
                Statement stmt = null;
                ResultSet rs = null;
                CachedRowSet crs = new CachedRowSetImpl();
                String sql = "SELECT * FROM CONFIGURATION WHERE \"NAME\" = 'channelDependencies' AND CATEGORY = 'core';";

                queryInDB(sourceConn, stmt, rs, crs, sql);
                Object[][] arguments = new Object[crs.size()][3];
                int index = 0;
                boolean hasValue = false;
                boolean isExisted = false;
                if (crs.size() > 0) {
                    isExisted = true;
                    while (crs.next()) {
                        // "<set/>" is an empty dependency set and is not copied. Such rows leave
                        // their slot in arguments unfilled.
                        if (!crs.getString("VALUE").equalsIgnoreCase("<set/>")) {
                            if (!hasValue) {
                                hasValue = true;
                            }

                            arguments[index][0] = crs.getString("CATEGORY");
                            arguments[index][1] = crs.getString("NAME");
                            arguments[index][2] = crs.getString("VALUE");
                            index++;
                        }
                    }
                }

                targetConn = createDBConnection(targetDBUrl, errorList);
                queryInDB(targetConn, stmt, rs, crs, sql);
                // The target is written only when it has no channelDependencies row and the source
                // holds at least one non-empty set.
                if (crs.size() == 0 && hasValue) {
                    String procSql = "";
                    if (!isExisted) {
                        procSql = "INSERT INTO CONFIGURATION(?, ?, ?);";
                    } else {
                        procSql = "UPDATE CONFIGURATION SET CATEGORY = ? , \"NAME\" = ?, \"VALUE\" = ? WHERE \"NAME\" = 'channelDependencies' AND CATEGORY = 'core';";
                    }
                    processQuery(procSql, targetConn, arguments, 3);
                    isChannelDependenciesMigrated = true;
                } else {
                    // Only the target's first matching row is checked. An empty set there leaves
                    // the flag false, so dependencies are still taken from the exported XML.
                    if (crs.size() > 0) {
                        crs.next();
                        if (!crs.getString("VALUE").equalsIgnoreCase("<set/>")) {
                            isChannelDependenciesMigrated = true;
                        }
                    }

                }
            } catch (Exception ex) {
                log.error("There is an error in handleExistingChannelDependencies: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.DB_CHANNELGROUP, listErrors, RSConstants.ERROR_DESC_DB_CHANNELGROUP,
                        2);
                errorList.add(error);
            } finally {
                if (targetConn != null)
                    targetConn.close();
            }
        }
        log.info("handleExistingChannelDependencies method END");
    }

    private static void handleExistingChannelGroups(Connection sourceConn, String sourceDBUrl, String targetDBUrl) throws Exception {
        log.info("handleExistingChannelGroups method BEGIN");
        Connection targetConn = null;

        // Like the dependency step, this runs only for V342; otherwise isChannelGroupMigrated
        // stays false and groups come from the XML.
        if (CURRENT_VERSION.equals(V342)) {
            try {
                Statement stmt = null;
                ResultSet rs = null;
                CachedRowSet crs = new CachedRowSetImpl();
                String sql = "SELECT * FROM CHANNEL_GROUP";

                queryInDB(sourceConn, stmt, rs, crs, sql);
                Object[][] arguments = new Object[crs.size()][4];
                int index = 0;
                boolean hasValue = false;
                while (crs.size() > 0 && crs.next()) {
                    if (!hasValue) {
                        hasValue = true;
                    }

                    arguments[index][0] = crs.getString("ID");
                    arguments[index][1] = crs.getString("NAME");
                    arguments[index][2] = crs.getString("REVISION");
                    arguments[index][3] = crs.getString("CHANNEL_GROUP");
                    index++;
                }

                targetConn = createDBConnection(targetDBUrl, errorList);
                queryInDB(targetConn, stmt, rs, crs, sql);
                // Rows are copied only into an empty target table. If the target already has any
                // group, the flag is set anyway, so later code treats groups as migrated and skips
                // the XML export.
                if (crs.size() == 0 && hasValue) {
                    // No column list is given, so the four values must follow the target table's
                    // column order: ID, NAME, REVISION, CHANNEL_GROUP, as read above.
                    processQuery("INSERT INTO CHANNEL_GROUP VALUES(?, ?, ?, ?)", targetConn, arguments, 4);
                    isChannelGroupMigrated = true;
                } else {
                    if (crs.size() > 0) {
                        isChannelGroupMigrated = true;
                    }

                }
            } catch (Exception ex) {
                log.error("There is an error in handleExistingChannelGroups: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.DB_CHANNELGROUP, listErrors, RSConstants.ERROR_DESC_DB_CHANNELGROUP,
                        2);
                errorList.add(error);
            } finally {
                if (targetConn != null)
                    targetConn.close();
            }
        }
    }

    /**
     * The method to add channel to an ArrayList which store a list of channel
     * for exporting all channel in interface to file
     * 
     * @param channelFileName
     *            The file path of selected channel
     * @param channelName
     *            The channel name
     */
    private static void addToChannelArrayList(String channelFileName, String channelName) {
        Channel channelTemp = null;
        boolean isExisted = false;

        // A channel is identified by name only. A repeat with a new file path updates the stored
        // path instead of adding a second entry.
        for (int i = 0; i < listProcessedChannels.size(); i++) {
            channelTemp = listProcessedChannels.get(i);
            if (channelTemp.getName().equals(channelName)) {
                if (channelTemp.getFilePath().equals(channelFileName)) {
                    isExisted = true;
                } else {
                    channelTemp.setFilePath(channelFileName);
                    listProcessedChannels.set(i, channelTemp);
                }

                break;
            }
        }

        if (!isExisted) {
            // The id is left empty; later lookups match channels by name.
            Channel channel = new Channel("", channelName);
            channel.setFilePath(channelFileName);
            listProcessedChannels.add(channel);
        }
    }

    /**
     * The method to write one file per channel group. This function adds the
     * processed channels' data to each channel group exported from interface
     * 
     * @param fullPath
     *            The folder where the channel group files are written
     * @param writer
     *            FileWriter object
     * @param out
     *            BufferedWriter object
     */
    @SuppressWarnings({ "unchecked" })
    private static void handleChannelGroups(String fullPath, FileWriter writer, BufferedWriter out, StringBuilder builder) {
        Channel channelTemp = null;

        // Runs only when groups were not already present in the target database.
        if (!isChannelGroupMigrated) {
            try {
                addChannelToArrayList();
                Node tempNode = null;
                Node tempNode1 = null;
                Node channelsNode = null;

                XStream xstream = new XStream(new Xpp3Driver());
                // NO_REFERENCES makes XStream write repeated objects in full instead of as
                // reference attributes, so the XML is self-contained.
                xstream.setMode(XStream.NO_REFERENCES);
                xstream.processAnnotations(ChannelGroup.class);
                xstream.alias("channelGroup", ChannelGroup.class);
                ChannelGroup tempGroup;
                ArrayList<Channel> tempChannels;
                for (int j = 0; j < listChannelGroups.size(); j++) {
                    ChannelGroup group = listChannelGroups.get(j);
                    // The copy carries only id, name and description, so the serialized group
                    // starts with no channel entries. Each processed channel's XML is then
                    // appended under ./channels.
                    tempGroup = new ChannelGroup(group.getId(), group.getName(), group.getDescription());
                    tempNode = (Node) getNode(new StringReader(xstream.toXML(tempGroup)), "//*", XPathConstants.NODE);
                    tempChannels = group.getChannels();
                    if (!tempChannels.isEmpty()) {
                        for (int i = 0; i < tempChannels.size(); i++) {
                            channelTemp = tempChannels.get(i);
                            for (int h = 0; h < listProcessedChannels.size(); h++) {
                                Channel processedChannel = listProcessedChannels.get(h);

                                // Channels are matched by name, not id. Every processed channel
                                // with that name is appended.
                                if (channelTemp.getName().equals(processedChannel.getName())) {
                                    tempNode1 = (Node) getNode(new StringReader(processedChannel.getXmlChannelString()), ".//*",
                                            XPathConstants.NODE);
                                    if (tempNode1 != null) {
                                        channelsNode = (Node) getNodeByExpression(tempNode, "./channels", XPathConstants.NODE);
                                        channelsNode.appendChild(channelsNode.getOwnerDocument().importNode(tempNode1, true));
                                    }
                                }
                            }
                        }
                    }

                    StringWriter stringWriter = new StringWriter();
                    generateTransformer(tempNode, stringWriter);
                    String contents = stringWriter.toString();

                    // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so
                    // day 5 appears as "5", not "05". The group name becomes the last part of the
                    // file name.
                    String fileName = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", fullPath,
                            Calendar.getInstance().get(Calendar.DATE), Calendar.getInstance().get(Calendar.MONTH) + 1,
                            Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                            Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND), group.getName());
                    // Assigning writer and out replaces only the local parameters; the caller's
                    // references are unchanged.
                    writer = new FileWriter(fileName);
                    out = new BufferedWriter(writer);
                    out.write(contents);

                    log.info("Updated " + fullPath + " file.");

                    // import.txt is rewritten from the whole builder after every group, so it
                    // always lists every file added so far, including any lines the caller put in
                    // builder.
                    builder.append("importchannelgroup \"" + fileName + "\" force\n");
                    // create import.txt file
                    if (StringUtils.isNotBlank(builder.toString())) {
                        log.info("The value of import.txt file: \n" + builder.toString());
                        FileUtils.writeStringToFile(new File(fullPath + "/import.txt"), builder.toString());
                    } else {
                        log.info("There is no channel group in DB so we don't create the import.txt file");
                    }
                    out.flush();
                }
            } catch (Exception ex) {
                log.error("There is an error in handleChannelGroups: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.ERROR_CHANNEL_GROUPS, listErrors, RSConstants.ERROR_DESC_EXPORT_CHANNELGROUPS,
                        2);
                errorList.add(error);
            }
        }
    }

    /**
     * The method to get all channel groups
     * 
     * @param filePath
     *            The path of exported data from interface
     */
    @SuppressWarnings({ "unchecked" })
    private static void exportChannelGroupsFromInterface(String filePath) {
        log.info("Begin exportChannelGroupsFromInterface function");
        if (!isChannelGroupMigrated) {
            try {
                // The export file is opened again below for the channels section. Each group's
                // channel ids are resolved to names against that section.
                Node rootNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channelGroups", XPathConstants.NODE);

                if (null != rootNode) {
                    NodeList tempNodeList = (NodeList) getNodeByExpression(rootNode, "./channelGroup", XPathConstants.NODESET);
                    if (null != tempNodeList && tempNodeList.getLength() > 0) {
                        Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channels", XPathConstants.NODE);
                        Node tempNode1 = null;
                        NodeList tempNodeList1 = null;
                        ChannelGroup channelGroup = null;
                        ArrayList<Channel> tempChannels = null;
                        Channel tempChannel = null;
                        Node tempNode2 = null;
                        // translate upper-cases only ASCII letters in the stored id, and the
                        // caller upper-cases the looked-up id, so ids match regardless of letter
                        // case. Both alphabets list j before i in the same order, so each letter
                        // still maps to its own capital.
                        String getChannelName = "//channels/channel/id/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::channel/name";
                        String getChannelId = "./channels/channel/id";
                        String getCannelGroupName = "./name";

                        for (int i = 0; i < tempNodeList.getLength(); i++) {
                            tempNode1 = tempNodeList.item(i);
                            channelGroup = new ChannelGroup();
                            tempNode2 = (Node) getNodeByExpression(tempNode1, getCannelGroupName, XPathConstants.NODE);
                            if (tempNode2 != null) {
                                channelGroup.setName(tempNode2.getTextContent());
                            }
                            tempChannels = channelGroup.getChannels();

                            // Ids with no matching channel in the export are skipped, so a group
                            // may end up with fewer channels than it lists.
                            tempNodeList1 = (NodeList) getNodeByExpression(tempNode1, getChannelId, XPathConstants.NODESET);
                            if (tempNodeList1 != null) {
                                for (int j = 0; j < tempNodeList1.getLength(); j++) {
                                    tempNode2 = tempNodeList1.item(j);
                                    tempNode2 = (Node) getNodeByExpression(tempNode,
                                            String.format(getChannelName, tempNode2.getTextContent().toUpperCase()), XPathConstants.NODE);

                                    if (tempNode2 != null) {
                                        // The group's id text is kept in its original case, while
                                        // the name comes from the channel entry.
                                        tempChannel = new Channel(tempNodeList1.item(j).getTextContent(), tempNode2.getTextContent());
                                        tempChannels.add(tempChannel);
                                    }
                                }
                            }
                            channelGroup.setChannels(tempChannels);
                            listChannelGroups.add(channelGroup);
                        }
                    }
                }

            } catch (Exception ex) {
                log.error("There is an error in exportChannelGroupsFromInterface: " + ex.getMessage());
                ArrayList<String> listErrors = new ArrayList<String>();
                listErrors.add(ex.getMessage());
                RSError error = new RSError(RSConstants.ERROR_CHANNEL_GROUPS, listErrors, RSConstants.ERROR_DESC_EXPORT_CHANNELGROUPS,
                        2);
                errorList.add(error);
            }
        }
        log.info("End exportChannelGroupsFromInterface function");
    }

    /**
     * The method to get all channel dependencies of all channels
     * 
     * @param filePath
     *            The path of exported data from interface
     */
    private static void exportChannelDependenciesFromInterface(String filePath, List<RSDependency> dependencies) {
        log.info("Begin exportChannelDependenciesFromInterface function");
        try {
            Node rootNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channelDependencies",
                    XPathConstants.NODE);

            if (null != rootNode) {
                NodeList tempNodeList = (NodeList) getNodeByExpression(rootNode, "./channelDependency", XPathConstants.NODESET);
                if (null != tempNodeList && tempNodeList.getLength() > 0) {
                    Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/channels", XPathConstants.NODE);
                    Node tempNode1 = null;
                    Node tempNode2 = null;
                    Node tempNode3 = null;

                    String getChannelName = "//channels/channel/id/text()[translate(., 'abcdefghjiklmnopqrstuvwxyz', 'ABCDEFGHJIKLMNOPQRSTUVWXYZ') = '%s']/ancestor::channel/name";

                    for (int i = 0; i < tempNodeList.getLength(); i++) {
                        tempNode1 = tempNodeList.item(i);
                        tempNode2 = (Node) getNodeByExpression(tempNode1, "./dependencyId", XPathConstants.NODE);
                        tempNode3 = (Node) getNodeByExpression(tempNode1, "./dependentId", XPathConstants.NODE);
                        if (tempNode2 != null && tempNode3 != null) {

                            tempNode2 = (Node) getNodeByExpression(tempNode, String.format(getChannelName, tempNode2.getTextContent()
                                    .toUpperCase()), XPathConstants.NODE);

                            tempNode3 = (Node) getNodeByExpression(tempNode, String.format(getChannelName, tempNode3.getTextContent()
                                    .toUpperCase()), XPathConstants.NODE);

                            if (tempNode2 != null && tempNode3 != null) {
                                addToChannelDependentDependencies(tempNode2.getTextContent(), tempNode3.getTextContent());
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            log.error("There is an error in exportChannelDependenciesFromInterface: " + ex.getMessage());
            ArrayList<String> listErrors = new ArrayList<String>();
            listErrors.add(ex.getMessage());
            RSError error = new RSError(RSConstants.ERROR_CHANNEL_DEPENDENCIES, listErrors,
                    RSConstants.ERROR_DESC_EXPORT_CHANNELDEPENDENCIES, 2);
            errorList.add(error);
        }
        log.info("End exportChannelDependenciesFromInterface function");
    }

    /**
     * This keeps both directions of a link. The entry for channelName gains channelDependentName
     * as a dependent. The entry for channelDependentName gains channelName as a dependency. A
     * missing entry is created for either side.
     */
    private static void addToChannelDependentDependencies(String channelName, String channelDependentName) {
        boolean isNeedToAddNew = true;
        boolean isNeedToAddNew1 = true;
        RSDependency tempDependency = null;

        // Empty names are ignored, so a link is recorded only when both ids resolved to non-empty
        // channel names.
        if (channelName.isEmpty() || channelDependentName.isEmpty()) {
            return;
        }

        if (listDependencies.size() > 0) {
            // There is no break: every entry whose name matches is updated, not just the first.
            for (int i = 0; i < listDependencies.size(); i++) {
                tempDependency = listDependencies.get(i);
                if (tempDependency.getChannelName().equals(channelName)) {
                    tempDependency.setDependentName(addToArrayList(tempDependency.getDependentName(), channelDependentName));

                    listDependencies.set(i, tempDependency);
                    isNeedToAddNew1 = false;
                }

                if (tempDependency.getChannelName().equals(channelDependentName)) {
                    tempDependency.setDependencyName(addToArrayList(tempDependency.getDependencyName(), channelName));

                    listDependencies.set(i, tempDependency);
                    isNeedToAddNew = false;
                }

            }
        }

        // isNeedToAddNew tracks the dependent channel's entry, and isNeedToAddNew1 tracks the
        // dependency channel's entry.
        if (isNeedToAddNew) {
            ArrayList<String> listDependentName = new ArrayList<String>();
            ArrayList<String> listDependencyName = addToArrayList(new ArrayList<String>(), channelName);
            tempDependency = new RSDependency(channelDependentName, listDependentName, listDependencyName);
            listDependencies.add(tempDependency);
        }

        if (isNeedToAddNew1) {
            ArrayList<String> listDependentName = new ArrayList<String>();
            ArrayList<String> listDependencyName = new ArrayList<String>();

            listDependentName = addToArrayList(listDependentName, channelDependentName);
            tempDependency = new RSDependency(channelName, listDependentName, listDependencyName);
            listDependencies.add(tempDependency);
        }
    }

    /**
     * This returns the same list it was given, with value appended unless it is already present.
     * An empty value or a null list is returned unchanged.
     */
    private static ArrayList<String> addToArrayList(ArrayList<String> list, String value) {
        if (value.isEmpty() || list == null) {
            return list;
        }

        boolean isAdd = true;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).equals(value)) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            list.add(value);
        }

        return list;
    }

    /**
     * The method to return the error Code.
     * 
     * @param parentPath
     *            The full path of folder which you want to write file contain
     *            error code
     * @param errorList
     *            List Error
     * @return value of error code
     */
    private static Integer exportErrorFile(String parentPath, FileWriter writer, BufferedWriter out, StringBuilder builder,
            ArrayList<RSError> errorList) throws Exception {
        log.info("Begin exportErrorFile function");
        // Remains null only if an exception is thrown, and that exception is rethrown.
        Integer errorCode = null;
        Integer oldPriority = null;
        RSError tempError = null;
        try {
            // With no errors the code is 0 and the success line is still written to errorLog.txt.
            if (errorList.isEmpty()) {
                builder.append("Error code: 0 - Successfully migrated settings and channels");
                errorCode = 0;
            } else {
                for (int i = 0; i < errorList.size(); i++) {
                    Integer newPriority = 0;
                    tempError = errorList.get(i);
                    String info = "Error code: " + tempError.getErrorCode();
                    newPriority = tempError.getPriority();

                    if (StringUtils.isNotBlank(tempError.getChannelName())) {
                        info += " - " + tempError.getChannelName();
                    }

                    // The newline goes only between entries, so the file never ends with a
                    // trailing line break.
                    if (i < errorList.size() - 1) {
                        info += "\n";
                    }

                    builder.append(info);
                    if (oldPriority != null && errorCode != null) {
                        if (newPriority < oldPriority) {
                            oldPriority = newPriority;
                            errorCode = Integer.parseInt(tempError.getErrorCode());
                        }
                    } else {
                        oldPriority = newPriority;
                        errorCode = Integer.parseInt(tempError.getErrorCode());
                    }
                }
            }

            log.info("The value of import.txt file: \n" + builder.toString());

            FileUtils.writeStringToFile(new File(parentPath + "/errorLog.txt"), builder.toString());
		} catch (Exception ex) {
		    log.error("There is an error in exportErrorFile: " + ex.getMessage());
		    throw ex;
		}

        log.info("End exportErrorFile function - Return Code: " + errorCode);
        return errorCode;
    }

    /**
     * The method to write the global scripts file. This function exports the
     * global scripts data from interface
     * 
     * @param fullPath
     *            The folder where the global scripts file is written
     * @param filePath
     *            The full path of file, which you want to get data
     * @param writer
     *            FileWriter object
     * @param out
     *            BufferedWriter object
     */
    private static void handleGlobalScripts(String fullPath, String filePath, FileWriter writer, BufferedWriter out, StringBuilder builder,
            String version) {
        log.info("Begin handleGlobalScripts function");
        try {
            Node tempNode = (Node) getNode(new FileReader(filePath), "//serverConfiguration/globalScripts", XPathConstants.NODE);
            if (null != tempNode) {
                StringWriter stringWriter = new StringWriter();
                generateTransformer(tempNode, stringWriter);

                String fileName = "";

                // The file name uses the same date-time pattern as the channel group files, with a
                // fixed label as its last part.
                fileName = String.format("%s/%s_%s_%s_%s_%s_%s_%s.xml", fullPath, Calendar.getInstance().get(Calendar.DATE),
                        Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                        Calendar.getInstance().get(Calendar.SECOND), "Solvelix HL7 Interface Global Scripts 6.0");

                writer = new FileWriter(fileName);
                out = new BufferedWriter(writer);
                String globalScripts = stringWriter.toString();
                // Plain text replacement renames the root element to map. It matches only the
                // exact tags without attributes.
                globalScripts = globalScripts.replace("<globalScripts>", "<map>").replace("</globalScripts>", "</map>");
                out.write(globalScripts);

                log.info("Updated " + fullPath + " file.");

                // This appends an import line and rewrites import.txt with everything in builder,
                // including any channel group lines added earlier.
                builder.append("importscripts \"" + fileName + "\" \n");
                // create import.txt file
                if (StringUtils.isNotBlank(builder.toString())) {
                    log.info("The value of import.txt file: \n" + builder.toString());
                    FileUtils.writeStringToFile(new File(fullPath + "/import.txt"), builder.toString());
                } else {
                    log.info("There is no channel in DB so we don't create the import.txt file");
                }
                out.flush();
            }
        } catch (Exception ex) {
            log.error("There is an error in handleGlobalScripts: " + ex.getMessage());
            ArrayList<String> listErrors = new ArrayList<String>();
            listErrors.add(ex.getMessage());
            RSError error = new RSError(RSConstants.ERROR_GLOBALSCRIPTS, listErrors, RSConstants.ERROR_DESC_GLOBALSCRIPTS,
                    1);
            errorList.add(error);
        }
        log.info("End handleGlobalScripts function");
    }

}
