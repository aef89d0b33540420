package com.intel.dcm.intf.plugin.helpers;

// Stand-in for the console's plug-in API: one option of a node property.
public class Option {
	private final OptionType type;
	private final String value;

	public Option(OptionType type, String value) {
		this.type = type;
		this.value = value;
	}

	public OptionType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + "=" + value;
	}
}
