/*
 * Lists the polling modes, each paired with a display name, and maps a display name back to its
 * constant; XStream reads and writes it under the alias "pollingType".
 */
package com.rs.model.v332;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias(value = "pollingType")
public enum PollingType {
    INTERVAL("Interval"), TIME("Time"), CRON("Cron");

    private String displayName;

    private PollingType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The match is exact and case-sensitive, so "interval" or null returns null rather than
     * INTERVAL.
     */
    public static PollingType fromDisplayName(String pollingType) {
        for (PollingType val : PollingType.values()) {
            if (val.getDisplayName().equals(pollingType)) {
                return val;
            }
        }

        return null;
    }
}
