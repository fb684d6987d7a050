/*
 * Holds v311 data pruner settings as strings, starting from fixed defaults plus day and time
 * values that depend on the locale. Setters for interval, block size, event age and time check
 * their input and quietly keep the current value on bad input. Archive enabling, archiver options
 * and day of week are stored as given.
 */
package com.rs.model.v311;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;

import javax.swing.text.DateFormatter;

import org.apache.commons.lang3.StringUtils;

public class DataPrunerModel {
  private String archiveEnabled;
  private String archiverOptions;
  private String dayOfWeek;
  private String interval;
  private String pruneEvents;
  private String pruningBlockSize;
  private String maxEventAge;
  private String time;

  public DataPrunerModel() {
    super();

    archiveEnabled = "false";
    // Default archiver options as an XML string: destination content and encryption both false,
    // and empty root folder and file pattern elements.
    archiverOptions = "<com.solvelix.connect.util.messagewriter.MessageWriterOptions>" + "  <destinationContent>false</destinationContent>" + "  <encrypt>false</encrypt>" + "  <rootFolder></rootFolder>" + "  <filePattern></filePattern>" + "</com.solvelix.connect.util.messagewriter.MessageWriterOptions>";
    interval = "weekly";
    pruneEvents = "true";
    pruningBlockSize = "0";
    maxEventAge = "7";

    DateFormatSymbols dfs = new DateFormatSymbols();
    // Index 1 equals Calendar.SUNDAY, so the default day is Sunday's name in the default locale.
    dayOfWeek = dfs.getWeekdays()[1]; // First value in this array is simply "", so we use index at 1 as the default.
    // Index 1 equals Calendar.PM, so the default time in an English locale is "11:30 PM".
    time = String.format("11:30 %s", dfs.getAmPmStrings()[1]);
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
    // Null or empty input is skipped, and so is the exact lowercase "disabled". "monthly" or
    // "Disabled" would be stored.
    if (StringUtils.isNotEmpty(interval)) {
      // "disabled" keeps the previous interval setting
      if (!"disabled".equals(interval)) {
        this.interval = interval;
      }
    }
  }

  public String getPruneEvents() {
    return pruneEvents;
  }

  public String getPruningBlockSize() {
    return pruningBlockSize;
  }

  public void setPruningBlockSize(String pruningBlockSize) {
    // Digits only: "100" is accepted, while "-1", "2.5", " 5" or null leave the block size as it
    // was.
    if (StringUtils.isNotEmpty(pruningBlockSize) && StringUtils.isNumeric(pruningBlockSize)) {
      this.pruningBlockSize = pruningBlockSize;
    }
  }

  public String getMaxEventAge() {
    return maxEventAge;
  }

  public void setMaxEventAge(String maxEventAge) {
    // Same digit-only rule: "14" replaces "7", and "14 days" is ignored.
    if (StringUtils.isNotEmpty(maxEventAge) && StringUtils.isNumeric(maxEventAge)) {
      this.maxEventAge = maxEventAge;
    }
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    try {
      // The parse only validates the text. If stringToValue throws for text it cannot read with
      // this pattern, the catch keeps the old time. Otherwise the input string itself is stored.
      final String defaultPattern = "hh:mm aa";
      SimpleDateFormat dateFormat = new SimpleDateFormat(defaultPattern);
      DateFormatter dateFormatter = new DateFormatter(dateFormat);
      dateFormatter.stringToValue(time);
      this.time = time;
    } catch (Exception ex) {
      // invalid time, keep the current value
    }
  }

}
