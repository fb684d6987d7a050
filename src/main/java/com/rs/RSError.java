package com.rs;

import java.util.ArrayList;

/**
 * One reported failure: a code, the messages collected for it, the channel (or a description of
 * the failed step) and a priority, which may be null. The message list is kept by reference so
 * callers can append to it.
 */
public class RSError {
	private String errorCode;
	private ArrayList<String> errorMessages;
	private String channelName;
	private Integer priority;

	public RSError(String errorCode, ArrayList<String> errorMessages, String channelName, Integer priority) {
		this.errorCode = errorCode;
		this.errorMessages = errorMessages;
		this.channelName = channelName;
		this.priority = priority;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public ArrayList<String> getErrorMessages() {
		return errorMessages;
	}

	public String getChannelName() {
		return channelName;
	}

	public Integer getPriority() {
		return priority;
	}
}
