/*
 * Holds data pruner settings as strings, with defaults set in the field initializers and the
 * constructor. The setters for interval, block size, max age and time check their input and keep
 * the old value when it is rejected, so an invalid input never clears a default. Archive flag,
 * archiver options and day of week are stored without any check.
 */
package com.rs;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

import javax.swing.text.DateFormatter;

import org.apache.commons.lang3.StringUtils;

public class DataPrunerModel {

	private String archiveEnabled = "false";
	private String archiverOptions = "<com.solvelix.connect.util.messagewriter.MessageWriterOptions>"
			+ "  <destinationContent>false</destinationContent>" + "  <encrypt>false</encrypt>"
			+ "  <rootFolder></rootFolder>" + "  <filePattern></filePattern>"
			+ "</com.solvelix.connect.util.messagewriter.MessageWriterOptions>";
	private String dayOfWeek;
	private String interval = "weekly";
	private String pruneEvents = "true";
	private String pruningBlockSize = "0";
	private String maxEventAge = "7";
	private String time;

	/**
	 * getWeekdays is indexed by Calendar day constants, so index 1 is Sunday; getAmPmStrings index
	 * 1 is the PM marker. Both come from the default locale, so the default time reads like "11:30
	 * PM".
	 */
	public DataPrunerModel() {
		DateFormatSymbols dfs = new DateFormatSymbols();
		this.dayOfWeek = dfs.getWeekdays()[1];
		this.time = String.format("11:30 %s", dfs.getAmPmStrings()[1]);

	}

	public String getArchiveEnabled() {
		return archiveEnabled;
	}

	public void setArchiveEnabled(String archiveEnabled) {
		this.archiveEnabled = archiveEnabled;
	}

	public String getArchiverOptions() {
		return archiverOptions;
	}

	public void setArchiverOptions(String archiverOptions) {
		this.archiverOptions = archiverOptions;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		// A null, empty or "disabled" value is ignored, so the interval stays at its current
		// value, "weekly" by default.
		if (StringUtils.isNotEmpty(interval) && !"disabled".equals(interval)) {
			this.interval = interval;
		}
	}

	public String getPruneEvents() {
		return pruneEvents;
	}

	public String getPruningBlockSize() {
		return pruningBlockSize;
	}

	public void setPruningBlockSize(String pruningBlockSize) {
		// isNumeric accepts only digits, so "-5", "1.5" and " 10" are rejected and the previous
		// value is kept.
		if (StringUtils.isNotEmpty(pruningBlockSize) && StringUtils.isNumeric(pruningBlockSize)) {
			this.pruningBlockSize = pruningBlockSize;
		}
	}

	public String getMaxEventAge() {
		return maxEventAge;
	}

	public void setMaxEventAge(String maxEventAge) {
		if (StringUtils.isNotEmpty(maxEventAge) && StringUtils.isNumeric(maxEventAge)) {
			this.maxEventAge = maxEventAge;
		}
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		try {
			// The "aa" marker must be present, so "23:30" fails while "11:30 PM" parses; parsing
			// uses the default locale, like the constructor's default.
			SimpleDateFormat pattern = new SimpleDateFormat("hh:mm aa");
			DateFormatter formatter = new DateFormatter(pattern);
			formatter.stringToValue(time);
			this.time = time;
		} catch (Exception ex) {
			// a time that does not parse leaves the current value
		}
	}

}
