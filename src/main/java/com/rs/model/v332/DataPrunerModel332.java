/*
 * Holds one set of data pruner settings, mostly as strings with defaults on the fields, plus a
 * polling properties object. The block size and maximum event age setters keep the current value
 * unless the input is a non-empty run of digits. The prune events setter reduces its input to
 * "true" or "false". The remaining setters store whatever they are given.
 */
package com.rs.model.v332;

import com.solvelix.connect.donkey.model.channel.PollConnectorProperties;
import com.rs.RSConstants;

import org.apache.commons.lang3.StringUtils;

public class DataPrunerModel332 {

    private String archiveEnabled = "false";
    /**
     * The archiver options are kept as a serialized XML fragment rather than as an object, so
     * callers must read and write the XML text.
     */
    private String archiverOptions = "<com.solvelix.connect.util.messagewriter.MessageWriterOptions>  <destinationContent>false</destinationContent>  <encrypt>false</encrypt></com.solvelix.connect.util.messagewriter.MessageWriterOptions>";
    private PollConnectorProperties pollingProperties;
    private String pruneEvents = "true";
    private String maxEventAge = "7";
    private String pruningBlockSize = RSConstants.DEFAULT_PRUNING_BLOCK_SIZE;
    private String archiverBlockSize = RSConstants.DEFAULT_ARCHIVING_BLOCK_SIZE;
    /**
     * Unlike the plain "true"/"false" strings in the other flags, this one is held as an
     * XML-wrapped boolean.
     */
    private String includeAttachments = "<boolean>false</boolean>";
    private String enabled = "true";

    public String getArchiveEnabled(){
        return this.archiveEnabled;
    }

    public void setArchiveEnabled(String archiveEnabled){
        this.archiveEnabled = archiveEnabled;
    }

    public String getArchiverOptions(){
        return this.archiverOptions;
    }

    public void setArchiverOptions(String archiverOptions){
        this.archiverOptions = archiverOptions;
    }

    public String getPruneEvents(){
        return this.pruneEvents;
    }

    public void setPruneEvents(String pruneEvents){
        // Boolean.parseBoolean ignores case, so "TRUE" is stored unchanged; otherwise only "1"
        // becomes "true" and anything else, such as "0" or "yes", becomes "false".
        if (!Boolean.parseBoolean(pruneEvents)){
            if (pruneEvents.equals("1")){
                pruneEvents = "true";
            } else {
                pruneEvents = "false";
            }
        }

        this.pruneEvents = pruneEvents;
    }

    public String getMaxEventAge(){
        return this.maxEventAge;
    }

    public void setMaxEventAge(String maxEventAge){
        // StringUtils.isNumeric accepts only digits, so "30" replaces the value while "-1", "7.5"
        // or "" are ignored and the previous value stays.
        if (StringUtils.isNotEmpty(maxEventAge) && StringUtils.isNumeric(maxEventAge)){
            this.maxEventAge = maxEventAge;
        }
    }

    public String getArchiverBlockSize(){
        return this.archiverBlockSize;
    }

    public void setArchiverBlockSize(String archiverBlockSize){
        // Same digits-only rule as the event age: a rejected value leaves the earlier block size
        // in place.
        if (StringUtils.isNotEmpty(archiverBlockSize) && StringUtils.isNumeric(archiverBlockSize)){
            this.archiverBlockSize = archiverBlockSize;
        }
    }

    public String getIncludeAttachments(){
        return this.includeAttachments;
    }

    public void setIncludeAttachments(String includeAttachments){
        this.includeAttachments = includeAttachments;
    }

    public String getEnabled(){
        return this.enabled;
    }

    public void setEnabled(String enabled){
        this.enabled = enabled;
    }

    public PollConnectorProperties getPollingProperties(){
        return this.pollingProperties;
    }

    public void setPollingProperties(PollConnectorProperties pollingProperties){
        this.pollingProperties = pollingProperties;
    }

    public String getPruningBlockSize(){
        return this.pruningBlockSize;
    }

    public void setPruningBlockSize(String pruningBlockSize){
        // Same digits-only rule; a rejected value leaves the current block size, initially the
        // shared constant, unchanged.
        if (StringUtils.isNotEmpty(pruningBlockSize) && StringUtils.isNumeric(pruningBlockSize)){
            this.pruningBlockSize = pruningBlockSize;
        }
    }

}
