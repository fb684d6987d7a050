/*
 * Pairs a channel name with two lists of other channel names, one for dependents and one for
 * dependencies, held without changes.
 */
package com.rs;

import java.util.ArrayList;

public class RSDependency {
	private String channelName;
	private ArrayList<String> dependentNames;
	private ArrayList<String> dependencyNames;
	
	/**
	 * Both lists are stored as passed, not copied, so later changes by the caller show through the
	 * getters; null is accepted.
	 */
	public RSDependency(String channelName,ArrayList<String> dependentNames,ArrayList<String> dependencyNames) {
		super();
		this.channelName = channelName;
		this.setDependentName(dependentNames);
		this.setDependencyName(dependencyNames);
	}
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public ArrayList<String> getDependentName() {
		return dependentNames;
	}
	public void setDependentName(ArrayList<String> dependentNames) {
		this.dependentNames = dependentNames;
	}
	public ArrayList<String> getDependencyName() {
		return dependencyNames;
	}
	public void setDependencyName(ArrayList<String> dependencyNames) {
		this.dependencyNames = dependencyNames;
	}	
}
