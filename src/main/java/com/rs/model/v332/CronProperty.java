package com.rs.model.v332;

/**
 * One cron schedule of a polling task: a quartz-style expression and a description of it.
 */
public class CronProperty {

    private String description;
    private String expression;

    public CronProperty(String description, String expression) {
        this.description = description;
        this.expression = expression;
    }

    public String getDescription() {
        return description;
    }
}
