package com.intel.dcm.intf.plugin.helpers;

// Stand-in for the console's plug-in API: the kinds of option a node property can have.
public enum OptionType {
	MANDATORY, UNIQUE, DEFAULT, HIDDEN, ACCESS_MODE, SELECTION, INTERNAL
}
