package com.rs;
import com.solvelix.connect.donkey.model.channel.PollConnectorProperties;
import com.rs.model.v332.CronProperty;
import com.rs.model.v332.DataPrunerModel332;
import com.rs.model.v332.PollConnectorPropertiesAdvanced;
import com.rs.model.v332.PollingType;
import com.rs.xstream.PropertiesConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.sql.rowset.CachedRowSet;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class AutomationUpgradeSolvelixCode {
	private static String CURRENT_VERSION = "";
	private static String V302 = "3.0.2";
	private static String V311 = "3.1.1";
	private static String V332 = "3.3.2";
	private static String V342 = "3.4.2";
	private static Logger log = null;
	private static ArrayList<RSError> errorList = new ArrayList<>();

	// Records an error under the channel that the property name refers to; errors of the same channel are grouped
	private static void addErrorList(String propertyName, Exception ex, String errorCode, ArrayList<RSError> errorList)
	{
        String rsErrorCode = null;
        String channelName = propertyName;
        Integer priority = null; 
		if (!propertyName.isEmpty()){
			// Branches are tested in order with a case-insensitive substring match. A name that
			// contains more than one of these constants gets the code of the first branch it
			// matches.
			if (propertyName.toUpperCase().contains(RSConstants.AMD_OUTBOUND)){
				// Import errors get priority 1; every other error code gets priority 2.
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_OUTBOUND;
					priority = 1;
				}
				else
				{
					rsErrorCode = RSConstants.MERGE_AMD_OUTBOUND;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_PATIENT_GATHERER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_PATIENT_GATHERER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_PATIENT_GATHERER;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_PATIENT_PROCESSOR)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_PATIENT_PROCESSOR;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_PATIENT_PROCESSOR;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_STUDY_GATHERER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_STUDY_GATHERER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_STUDY_GATHERER;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_STUDY_PROCESSOR)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_STUDY_PROCESSOR;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_STUDY_PROCESSOR;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_DB_DBXML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_DB_DBXML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_DB_DBXML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_DBXML_HL7XML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_DBXML_HL7XML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_DBXML_HL7XML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_HL7XML_HL7)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_HL7XML_HL7;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_HL7XML_HL7;
					priority = 2;
				}
			}		
			else if (propertyName.toUpperCase().contains(RSConstants.OUTBOUND_HL7XML_JSON)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_OUTBOUND_HL7XML_JSON;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_OUTBOUND_HL7XML_JSON;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML_ASYNC)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HL7_DBXML_ASYNC;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HL7_DBXML_ASYNC;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_AYSNC_FAILURE)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_AYSNC_FAILURE;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_AYSNC_FAILURE;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HL7_DBXML)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HL7_DBXML;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HL7_DBXML;
					priority = 2;
				}
			}
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_DBXML_DB)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_DBXML_DB;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_DBXML_DB;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.INBOUND_HEALTH_CHECK)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_INBOUND_HEALTH_CHECK;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_INBOUND_HEALTH_CHECK;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.CMD_SEND_APPOINTMENT)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_CMD_SEND_APPOINTMENT;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_CMD_SEND_APPOINTMENT;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.CMD_RECEIVE_RECEIPT)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_CMD_RECEIVE_RECEIPT;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_CMD_RECEIVE_RECEIPT;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.HTTP_HL7_RECEIVER)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_HTTP_HL7_RECEIVER;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_HTTP_HL7_RECEIVER;
					priority = 2;
				}
			}				
			else if (propertyName.toUpperCase().contains(RSConstants.AMD_CHECKTOKEN)){
				if (errorCode.equals(RSConstants.ERROR_IMPORT)){
					rsErrorCode = RSConstants.IMPORT_AMD_CHECKTOKEN;
					priority = 1;
				}
				else{
					rsErrorCode = RSConstants.MERGE_AMD_CHECKTOKEN;
					priority = 2;
				}
			}
			else{
				// Every unrecognized name is filed under the same unknown-channel entry, so their
				// messages collect in one RSError.
				rsErrorCode = "500";
				channelName = RSConstants.ERROR_DESC_UNKNOWN_CHANNELNAME;
				priority = 2;
			}
		}
		log.info("errorCode: "+ rsErrorCode + " - Channel: "+ channelName+ " - Priority: "+ priority );
		if (!rsErrorCode.isEmpty()){
			if (!errorList.isEmpty()){
				boolean isExistedChannelNameInErrorList = false;
				for (int i = 0; i < errorList.size(); i++) {
					RSError err = errorList.get(i);
					// Channel names match case-insensitively. An existing entry keeps its first
					// code and priority, and later messages are only appended to it.
					if (StringUtils.isNotBlank(err.getChannelName()) && err.getChannelName().toUpperCase().equals(channelName.toUpperCase())){
						err.getErrorMessages().add(ex.getMessage());
						isExistedChannelNameInErrorList = true;
						break;
					};
				}
				if (!isExistedChannelNameInErrorList)
				{
					 ArrayList<String> errorMessages = new ArrayList<String>();
					 errorMessages.add(ex.getMessage());
					 errorList.add(new RSError(rsErrorCode, errorMessages, channelName, priority));
				}
			}
			else{
				 ArrayList<String> errorMessages = new ArrayList<String>();
				 errorMessages.add(ex.getMessage());
				 errorList.add(new RSError(rsErrorCode, errorMessages, channelName, priority));
			}
		}
	}
	private static void handleDataPruner(String isSolvelixClient, Connection sourceDatabaseConnection,
			Statement sourceDatabaseStmt, ResultSet sourceDatabaseRs, CachedRowSet cs, ArrayList<RSError> errorList) throws Exception
	{
		log.info("Begin handleDataPruner function");
		// Skipped when the current version is already 3.4.2
		if (!CURRENT_VERSION.equals(V342)){
			boolean isSQLServerDatabase = checkIfSQLServerConnection(isSolvelixClient, errorList);
			String category = "Message Pruner";
			// Versions outside this list read their settings from the "Message Pruner" category
			// instead.
			if (CURRENT_VERSION.equals(V302)||CURRENT_VERSION.equals(V311) || CURRENT_VERSION.equals(V332)
					|| CURRENT_VERSION.equals(V342))
			{
				category = "Data Pruner";
			}
			//select all values in DATA PRUNER category
			String getConfigurationQuery = "SELECT * FROM CONFIGURATION WHERE CATEGORY = '"+category +"'";
			queryInDB(sourceDatabaseConnection, sourceDatabaseStmt, sourceDatabaseRs, cs, getConfigurationQuery);
			DataPrunerModel332 dataPruner = new DataPrunerModel332();
			Object[][] updateDataPruner = null;
			if (isSQLServerDatabase)
			{
				// The SQL Server statement binds eight parameters (category and name for the
				// existence check, then value, category and name for the update, then category,
				// name and value for the insert). The other statement binds three, so the row
				// width follows the placeholder count.
				updateDataPruner = new Object[cs.size()][8] ;
			}
			else { 
				updateDataPruner = new Object[cs.size()][3] ;
			}
			int rows = 0;
			// Versions other than 3.3.2 rebuild the settings into the 3.3.2 model. For 3.3.2, rows
			// are copied with each value passed through migrateClassInfo.
			if (!CURRENT_VERSION.equals(V332))
			{
				Method m;
				PollConnectorPropertiesAdvanced advanced = null;
				PollConnectorProperties properties = null;
				Object v312Model = null, v332Model = null;
				System.setProperty("SOLVELIX_VERSION", V342);
				//check if data pruner = disable
				Boolean isDataPrunerEnable = false;
				// Stops at the first "interval" row. The flag becomes true when that value is
				// "disabled", and a true flag skips the rebuild below, leaving dataPruner as newly
				// constructed.
				while(cs.next())
				{
					String prop = cs.getString(2);
					if ("interval".equals(prop))
					{ 
						String propValue = cs.getString(3);
						if ("disabled".equals(propValue))
						{
							isDataPrunerEnable = true;
						}
						break;
					}
				}	
				if(!isDataPrunerEnable){		
					// The first scan moved the cursor, so rewind before reading every row again.
					cs.beforeFirst();
					advanced = new PollConnectorPropertiesAdvanced();
					properties = new PollConnectorProperties();
					while(cs.next())
					{
						String prop = cs.getString(2);
						String propValue = cs.getString(3);
						if ("allowBatchPruning".equals(prop))
						{ 
							// Renamed before capitalizing so the reflective setter becomes
							// setPruneEvents. Likewise "maxEventAge" becomes "MaxEventAge" and
							// calls setMaxEventAge(String).
							prop = "pruneEvents";
						}	
						prop = WordUtils.capitalize(prop);
						try 
						{
							if ((prop.contains(RSConstants.archiveEnabled))
									|| (prop.contains(RSConstants.archiverOptions))
									|| (prop.contains(RSConstants.maxEventAge))
									|| (prop.contains(RSConstants.pruneEvents))
									|| (prop.contains(RSConstants.archiverBlockSize))) 
							{
								m = DataPrunerModel332.class.getMethod(String.format("set%s", prop), String.class);
								m.invoke(dataPruner, propValue);
							}
							if(prop.contains(RSConstants.pruningBlockSize))
							{
								// Parsing happens before the isNumeric check, so a non-numeric
								// value throws here and is only logged by the catch below. Zero
								// leaves the model's value untouched. Values under the minimum
								// become the minimum, and values over the maximum fall back to the
								// default rather than the maximum.
								int propInt = Integer.parseInt(propValue);
								if (StringUtils.isNumeric(propValue))
								{
									if (propInt != 0 ){
										if (propInt < RSConstants.MIN_PRUNING_BLOCK_SIZE_INT) propValue = RSConstants.MIN_PRUNING_BLOCK_SIZE_STR;
										else if (propInt > RSConstants.MAX_PRUNING_BLOCK_SIZE_INT) propValue = RSConstants.DEFAULT_PRUNING_BLOCK_SIZE;
										m = DataPrunerModel332.class.getMethod(String.format("set%s", prop), String.class);
										m.invoke(dataPruner, propValue);
									}
								}
							}
							if(prop.contains(RSConstants.interval)) 
							{
								// Hourly maps to interval polling. Weekly and monthly both map to
								// time-of-day polling with the weekly flag set.
								if (propValue.contains(RSConstants.interval_hourly))
								{
									properties.setPollingType(RSConstants.POLLING_TYPE_INTERVAL);
									advanced.setWeekly(false);
								}
								if (propValue.contains(RSConstants.interval_weekly)
										|| propValue.contains(RSConstants.interval_monthly))
								{
									properties.setPollingType(RSConstants.POLLING_TYPE_TIME);
									advanced.setWeekly(true);
								}
							}
							if (prop.contains(RSConstants.dayOfWeek))
							{
								// Days are indexed 1 (Sunday) to 7 (Saturday); index 0 is not
								// touched here. Each day named in the value is set to false in
								// this array before it is stored as the active days.
								boolean[] activeDays = advanced.getInactiveDays();;
								if (propValue.contains(RSConstants.sunday))
								{						
									activeDays[1] = false;
								}
								if (propValue.contains(RSConstants.monday))
								{						
									activeDays[2] = false;
								}
								if (propValue.contains(RSConstants.tuesday))
								{						
									activeDays[3] = false;
								}
								if (propValue.contains(RSConstants.wednesday))
								{						
									activeDays[4] = false;
								}
								if (propValue.contains(RSConstants.thursday))
								{						
									activeDays[5] = false;
								}
								if (propValue.contains(RSConstants.friday))
								{						
									activeDays[6] = false;
								}
								if (propValue.contains(RSConstants.saturday))
								{						
									activeDays[7] = false;
								}					
								advanced.setActiveDays(activeDays);
							}
							if (prop.contains(RSConstants.dayOfMonth))
							{
								advanced.setDayOfMonth(propValue);
							}
							if (prop.contains(RSConstants.time))
							{
								// Twelve-hour clock with an AM/PM marker: "02:30 PM" gives polling
								// hour 14 and minute 30. The marker is parsed in the default
								// locale.
								SimpleDateFormat sdf = new SimpleDateFormat ("hh:mm a");  
								Date date = sdf.parse(propValue);
								properties.setPollingHour(date.getHours());
								properties.setPollingMinute(date.getMinutes());
							}
						}
						catch (Exception e) {
							log.error("There is an error in handleDataPruner method: "+ e);
						}
					}
					// Attached only after every row has been read, since the interval, day and
					// time rows each fill part of these objects.
					properties.setPollConnectorPropertiesAdvanced(advanced);
					dataPruner.setPollingProperties(properties);
				}
			}
			else
			{
				while(cs.next())
				{
					if (isSQLServerDatabase)
					{
						updateDataPruner[rows][0] = RSConstants.category_DataPruner;
						updateDataPruner[rows][1] = cs.getString("NAME");
						updateDataPruner[rows][2] =  migrateClassInfo(cs.getString("VALUE"));
						updateDataPruner[rows][3] = RSConstants.category_DataPruner;
						updateDataPruner[rows][4] = cs.getString("NAME");
						updateDataPruner[rows][5] = RSConstants.category_DataPruner;
						updateDataPruner[rows][6] = cs.getString("NAME");
						updateDataPruner[rows][7] =  migrateClassInfo(cs.getString("VALUE"));
					}
					else
					{
						updateDataPruner[rows][0] = RSConstants.category_DataPruner;
						updateDataPruner[rows][1] = cs.getString("NAME");
						updateDataPruner[rows][2] = migrateClassInfo(cs.getString("VALUE"));
					}
					rows++;
				}
			}
			// The CachedRowSet keeps its rows after the source connection is closed, so the write
			// below goes through a fresh connection.
			sourceDatabaseConnection.close();
			Connection connect = createDBConnection(isSolvelixClient, errorList);   
			String query = null;
			if (isSQLServerDatabase)
			{
				// Placeholder order must match the column order filled in the 3.3.2 branch and the
				// setObject indices below: 1-2 existence check, 3-5 update value, category and
				// name, 6-8 insert values.
				query = "IF EXISTS (SELECT 1 FROM CONFIGURATION WHERE CATEGORY = ? AND NAME = ?) " +
						"BEGIN " +
						"UPDATE CONFIGURATION " +
						"SET \"VALUE\" = ? " +
						"WHERE CATEGORY = ? AND NAME = ?; " +
						"END " +
						"ELSE " +
						"BEGIN " +
						"INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") " +
						"VALUES(?, ?, ?); " +
						"END";
			}
			else
			{
				// Firebird-style upsert keyed on category and name, so running the migration again
				// overwrites these rows rather than duplicating them.
				query = "UPDATE OR INSERT INTO CONFIGURATION(CATEGORY, NAME, \"VALUE\") VALUES(?, ?, ?) MATCHING (CATEGORY, NAME)";
			}
			PreparedStatement stmt = null;
			try {
				if (CURRENT_VERSION.equals(V332))
				{
					if (isSQLServerDatabase)
					{
						processQuery(query, connect, updateDataPruner,8);
					}
					else
					{
						processQuery(query, connect, updateDataPruner,3);	
					}
				}
				else
				{
					stmt = connect.prepareStatement(query);
					// Each declared field of DataPrunerModel332 becomes one CONFIGURATION row
					// named after the field. Rows are independent, so field order does not matter.
					Field[] fields =DataPrunerModel332.class.getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
						fields[i].setAccessible(true);
						Object value = null;
						if (isSQLServerDatabase)
						{
							stmt.setObject(1,RSConstants.category_DataPruner);
							stmt.setObject(2, fields[i].getName());
							if (fields[i].getName() == "pollingProperties")
							{
								XStream xstream = new XStream(new Xpp3Driver());
								// Without references, each nested object is written out in full.
								// The aliases write these "V332" names into the XML in place of
								// the classes' own package names.
								xstream.setMode(XStream.NO_REFERENCES);
								xstream.alias("com.solvelix.connect.donkey.model.channel.PollConnectorProperties", PollConnectorProperties.class);
								xstream.alias("com.rs.model.V332.PollConnectorPropertiesAdvanced", PollConnectorPropertiesAdvanced.class);
								xstream.alias("com.rs.model.V332.CronProperty", CronProperty.class);
								xstream.alias("com.rs.model.V332.PollingType", PollingType.class);
								xstream.processAnnotations(new Class[] {PollConnectorProperties.class, PollConnectorPropertiesAdvanced.class, CronProperty.class, PollingType.class});
								xstream.registerConverter(new PropertiesConverter());
								PollConnectorProperties pollingProperties = (PollConnectorProperties) fields[i].get(dataPruner);
								value = xstream.toXML(pollingProperties);
							}
							else
							{
								value = fields[i].get(dataPruner).toString();
							}
							stmt.setObject(3, value);
							stmt.setObject(4, RSConstants.category_DataPruner);
							stmt.setObject(5, fields[i].getName());
							stmt.setObject(6, RSConstants.category_DataPruner);
							stmt.setObject(7, fields[i].getName());
							stmt.setObject(8, value);
						}
						else 
						{
							stmt.setObject(1, RSConstants.category_DataPruner);
							if (fields[i].getName() == "pollingProperties")
							{
								XStream xstream = new XStream(new Xpp3Driver());
								xstream.setMode(XStream.NO_REFERENCES);
								xstream.alias("com.solvelix.connect.donkey.model.channel.PollConnectorProperties", PollConnectorProperties.class);
								xstream.alias("com.rs.model.V332.PollConnectorPropertiesAdvanced", PollConnectorPropertiesAdvanced.class);
								xstream.alias("com.rs.model.V332.CronProperty", CronProperty.class);
								xstream.alias("com.rs.model.V332.PollingType", PollingType.class);
								xstream.processAnnotations(new Class[] {PollConnectorProperties.class, PollConnectorPropertiesAdvanced.class, CronProperty.class, PollingType.class});
								xstream.registerConverter(new PropertiesConverter());
								PollConnectorProperties pollingProperties = (PollConnectorProperties) fields[i].get(dataPruner);
								value = xstream.toXML(pollingProperties);
							}
							else
							{
								value = fields[i].get(dataPruner).toString();
							}
							stmt.setObject(2, fields[i].getName());
							stmt.setObject(3, value);
						}
						stmt.addBatch();
					}
					// An exception while binding any field jumps to the catch below before this
					// runs, and then no row of the batch is written.
					stmt.executeBatch();
				}
			} catch (Exception e) {
				ArrayList<String> errorMessages = new ArrayList<String>();
				errorMessages.add(e.getMessage());
				// A pruner failure is reported once, at priority 2, with the message of the
				// exception that stopped the write.
				RSError err = new RSError(RSConstants.DB_PRUNER,errorMessages, RSConstants.ERROR_DESC_DB_PRUNER, 2);
				// Goes to the class-level list, not the errorList parameter.
				AutomationUpgradeSolvelixCode.errorList.add(err);
			}
			finally {
				if (stmt != null) 
					stmt.close();
			}
		}
		log.info("End handleDataPruner function");
	}
	private static void queryInDB(Connection connection, Statement stmt,
			ResultSet rs, CachedRowSet cs, String query) throws SQLException
	{
		log.info("BEGIN queryInDB function");
		try {
			// stmt and rs are local copies of the arguments, so the caller's variables are not
			// updated; only cs carries the result back.
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			cs.close();
			cs.populate(rs);
			// The cursor is left before the first row, so callers start with next().
			cs.beforeFirst();
		} catch (Exception e) {
			log.error("There is an error in queryInDB method: "+ e.getMessage());
			throw e;
		}
		log.info("END queryInDB function");
	}
	private static <T> void putParamIntoContext(Configuration config, T context, int rows) {
		String key;
		Iterator<?> itr = config.getKeys();
		// A rows value of -1 stores every value of a key as a String array. Any other value stores
		// only the first value, as a String.
		if (-1 != rows) {
			while (itr.hasNext()) {
				key = itr.next().toString();
				log.info(String.format("%s: %s", key, config.getList(key).get(0).toString()));
				// Exact class check: any context that is not exactly a VelocityContext is cast to
				// a HashMap.
				if (context.getClass() == VelocityContext.class) 
					((VelocityContext) context).put(key, config.getList(key).get(0).toString());
				else 
					((HashMap<String, String>) context).put(key, config.getList(key).get(0).toString());
			}
		} else {
			while (itr.hasNext()) {
				key = itr.next().toString();
				log.info(String.format("%s: %s", key, config.getStringArray(key)));
				if (context.getClass() == VelocityContext.class) 
					((VelocityContext) context).put(key, config.getStringArray(key));
				else 
					((HashMap<String, String[]>) context).put(key, config.getStringArray(key));
			}
		}
	}
}
