package fenrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bmc.BmcStandIn;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import java.io.StringReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LenovoTMMConnectHandlerTest extends PluginTest {
	/**
	 * The middle data byte has bit 0 clear; the refused test sets that bit.
	 */
	private static final String IMM3 = "getBmcCapabilities = 00 00 10 00\n";
	// "Lenovo X50"
	private static final String LENOVO_MODEL = "getDeviceModel = 00 4C 65 6E 6F 76 6F 20 58 35 30\n";

	private PluginMgmt plugin;
	private BmcStandIn bmc;
	private PluginLenovoTMMImpl node;
	private Object result;
	private Throwable error;

	@Before
	public void takeService() throws Exception {
		plugin = startPlugin();
	}

	@After
	public void stopBmc() {
		if (bmc != null)
			bmc.close();
	}

	// Starts a BMC that answers connect and the given replies, and connects a node to it.
	private void connect(String replies) throws Exception {
		Properties answers = new Properties();
		// connect = 00 lets the IPMI connect step succeed, so each test lists only the replies for
		// the steps it checks.
		answers.load(new StringReader("connect = 00\n" + replies));
		stopBmc();
		bmc = new BmcStandIn(0, answers);
		// run loops until the socket is closed, so it needs its own thread while this one waits
		// for replies.
		new Thread(bmc).start();
		connectTo(bmc.getPort());
	}

	private void connectTo(int port) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("BMC_ADDRESS", InetAddress.getLoopbackAddress().getHostAddress());
		properties.setProperty("BMC_PORT", String.valueOf(port));
		// The link waits this many seconds for each reply, which keeps the missing-BMC test short.
		properties.setProperty("REQUESTED_TIMEOUT", "1");
		node = (PluginLenovoTMMImpl) plugin.getNodeMgmtInstance(properties);
		node.connect((result, error) -> {
			this.result = result;
			this.error = error;
			return 0;
		});
	}

	/**
	 * The reason is null where the failure carried none.
	 */
	private PluginOperationFailureReason reason() {
		return ((PluginOperationFailedException) error).getOperationFailureReason();
	}

	@Test
	public void imm3NodeWithLicenceConnects() throws Exception {
		// Licence data ending 03 gives the TMM key, and with scanNmSdr answered, a version byte of
		// 07 is expected to read as 5.0.
		connect(IMM3 + "getLicenseData = 00 01 00 00 03\nscanNmSdr = 00\ngetNodeManagerVersion = 00 57 01 00 07 00 00 00 00");
		assertEquals(true, result);
		assertTrue(node.IMM3Support);
		assertTrue(node.TMMKeyPresent);
		assertTrue(node.NMInitFinished.get());
		assertEquals("5.0", node.nmCommands.nmVersion);
	}

	@Test
	public void lenovoModelWithTmmKeyConnects() throws Exception {
		// getBmcCapabilities gets C1 here, so the model decides; key status 00 00 means the key is
		// present, and version byte 06 reads as 4.0.
		connect(LENOVO_MODEL + "getTMMKeyStatus = 00 00\ngetNmMEConfig = 00 57 01 00 06 00 00 00 00");
		assertEquals(true, result);
		assertFalse(node.IMM3Support);
		assertTrue(node.TMMKeyPresent);
		assertEquals("4.0", node.nmCommands.nmVersion);
	}

	@Test
	public void otherModelIsRefused() throws Exception {
		// Bit 0 set: not an IMM3, so the model decides. "X50"
		connect("getBmcCapabilities = 00 00 11 00\ngetDeviceModel = 00 58 35 30");
		assertEquals(false, result);
		assertFalse(node.IMM3Support);
		assertEquals("The device can't be added with this connector", error.getMessage());
	}

	@Test
	public void oldNodeManagerIsRefused() throws Exception {
		// Key status 00 01 means no key, and version byte 04 is refused.
		connect(LENOVO_MODEL + "getTMMKeyStatus = 00 01\ngetNmMEConfig = 00 57 01 00 04 00 00 00 00");
		assertEquals(false, result);
		assertFalse(node.TMMKeyPresent);
		assertEquals(PluginOperationFailureReason.WRONG_VERSION, reason());
	}

	@Test
	public void versionFailureIsToleratedUnlessUnsupported() throws Exception {
		// D5 is a failure but not C1, so the connect still succeeds, with NMInitFinished false.
		connect(IMM3 + "getLicenseData = 00 01 00 00 02\ngetNmMEConfig = D5");
		assertEquals(true, result);
		assertFalse(node.TMMKeyPresent);
		assertFalse(node.NMInitFinished.get());

		// With only the IMM3 reply, getLicenseData gets C1.
		connect(IMM3);
		assertEquals(false, result);
		assertEquals(PluginOperationFailureReason.CAPABILITY_NOT_SUPPORTED, reason());
	}

	@Test
	public void missingBmcIsRefused() throws Exception {
		// Binding and closing a socket yields a port that nothing answers on, so the request times
		// out.
		DatagramSocket unused = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		int port = unused.getLocalPort();
		unused.close();
		connectTo(port);
		assertEquals(false, result);
		assertTrue(error instanceof PluginOperationFailedException);
	}
}
