package com.rs.model.v332;

/**
 * Advanced schedule of a polling task. The day arrays are indexed 1 (Sunday) to 7 (Saturday);
 * index 0 is unused. inactiveDays starts with every day marked inactive, so a weekly schedule runs
 * only on the days set back to false.
 */
public class PollConnectorPropertiesAdvanced {

    private boolean weekly;
    private boolean[] inactiveDays;
    private boolean[] activeDays;
    private String dayOfMonth;
    private boolean allDay;
    private int startingHour;
    private int startingMinute;
    private int endingHour;
    private int endingMinute;

    public PollConnectorPropertiesAdvanced() {
        weekly = true;
        inactiveDays = new boolean[] {false, true, true, true, true, true, true, true};
        dayOfMonth = "1";
        allDay = true;
    }

    public void setWeekly(boolean weekly) {
        this.weekly = weekly;
    }

    public boolean[] getInactiveDays() {
        return inactiveDays;
    }

    public void setActiveDays(boolean[] activeDays) {
        this.activeDays = activeDays;
    }

    public void setDayOfMonth(String dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }
}
