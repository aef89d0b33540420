package ni.nmlib;

import ni.ipmilib.IpmiInterface;

// Stand-in for the Node Manager library's NM 3.0 commands: the statistics policy IDs it uses.
public class Nm30Commands extends Nm15Commands {
	public byte hpioPowerStatisticsPolicyId;
	public byte nm30_powerStatisticsPolicyId;

	public Nm30Commands(IpmiInterface ipmi) {
		super(ipmi);
	}

	public void shiftPolicyId(byte shift) {
		hpioPowerStatisticsPolicyId += shift;
		nm30_powerStatisticsPolicyId += shift;
	}
}
