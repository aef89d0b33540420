package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Function;

import ni.ipmilib.utils.IpmiPayloadResponse;

/*
 * Stand-in for the IPMI library's link to a node's BMC. Each request is one UDP datagram holding
 * its name, sent to BMC_ADDRESS:BMC_PORT; the reply is hex bytes, the completion code first.
 * Each call hands its result or its failure to the handler before it returns.
 */
public class IpmiInterface {
	public Properties nodeProperties;

	public void setNodeProperties(Properties nodeProperties) {
		this.nodeProperties = nodeProperties;
	}

	public void connect(NodeCommEventHandler handler) {
		request("connect", handler, reply -> null);
	}

	public void disconnect(NodeCommEventHandler handler) {
		handler.handleEvent(null, null);
	}

	// The first data byte holds the additional device support bits of Get Device ID.
	public void getNodeCapabilities(NodeCommEventHandler handler) {
		request("getNodeCapabilities", handler, reply -> {
			NodeCapabilities capabilities = new NodeCapabilities();
			if ((reply[1] & 0x80) != 0) { // chassis device
				capabilities.addCapability(NodeCapabilityType.POWER_ON);
				capabilities.addCapability(NodeCapabilityType.SOFT_POWER_OFF);
				capabilities.addCapability(NodeCapabilityType.HARD_POWER_OFF);
			}
			if ((reply[1] & 0x04) != 0) // SEL device
				capabilities.addCapability(NodeCapabilityType.MONITORING_SEL_STATUS);
			return capabilities;
		});
	}

	public void getDeviceModel(NodeCommEventHandler handler) {
		request("getDeviceModel", handler, reply -> new String(reply, 1, reply.length - 1, StandardCharsets.US_ASCII));
	}

	// The whole reply, completion code first.
	public void getTMMKeyStatus(NodeCommEventHandler handler) {
		request("getTMMKeyStatus", handler, reply -> reply);
	}

	public void sendRequest(String name, NodeCommEventHandler handler) {
		request(name, handler, reply -> new IpmiPayloadResponse(Arrays.copyOfRange(reply, 1, reply.length)));
	}

	private void request(String name, NodeCommEventHandler handler, Function<byte[], Object> result) {
		byte[] reply;
		try {
			reply = send(name);
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(result.apply(reply), null);
	}

	// Gives the reply of a request that completed with code 00.
	public byte[] send(String name) throws PluginOperationFailedException {
		String address = nodeProperties.getProperty(EntityProperty.BMC_ADDRESS.toString());
		int port = Integer.parseInt(nodeProperties.getProperty(EntityProperty.BMC_PORT.toString()));
		String[] hex;
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(1000 * Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString())));
			byte[] request = name.getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(request, request.length, new InetSocketAddress(address, port)));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			socket.receive(answer);
			hex = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.US_ASCII).trim().split("\\s+");
		} catch (IOException e) {
			throw new PluginOperationFailedException("No reply from the BMC at " + address + ":" + port + " to " + name + ": " + e.getMessage());
		}
		byte[] reply = new byte[hex.length];
		for (int i = 0; i < hex.length; i++)
			reply[i] = (byte) Integer.parseInt(hex[i], 16);
		if (reply[0] == (byte) 0xC1)
			throw new PluginOperationFailedException(name + " is not supported by the BMC", PluginOperationFailureReason.CAPABILITY_NOT_SUPPORTED);
		if (reply[0] != 0)
			throw new PluginOperationFailedException(name + " failed with completion code " + hex[0]);
		return reply;
	}
}
