/*
 * Stand-in for the host server's (Solvelix) class of the same name, with only the members this
 * program calls and the fields XStream writes for the data pruner's polling settings.
 */
package com.solvelix.connect.donkey.model.channel;

import java.util.ArrayList;
import java.util.List;

import com.rs.model.v332.CronProperty;
import com.rs.model.v332.PollConnectorPropertiesAdvanced;
import com.rs.model.v332.PollingType;

public class PollConnectorProperties {

    private PollingType pollingType;
    private int pollingHour;
    private int pollingMinute;
    private List<CronProperty> cronJobs;
    private PollConnectorPropertiesAdvanced pollConnectorPropertiesAdvanced;

    public PollConnectorProperties() {
        cronJobs = new ArrayList<CronProperty>();
    }

    public void setPollingType(PollingType pollingType) {
        this.pollingType = pollingType;
    }

    public void setPollingHour(int pollingHour) {
        this.pollingHour = pollingHour;
    }

    public void setPollingMinute(int pollingMinute) {
        this.pollingMinute = pollingMinute;
    }

    public void setPollConnectorPropertiesAdvanced(PollConnectorPropertiesAdvanced pollConnectorPropertiesAdvanced) {
        this.pollConnectorPropertiesAdvanced = pollConnectorPropertiesAdvanced;
    }
}
