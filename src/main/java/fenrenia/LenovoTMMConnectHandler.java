/*
 * Drives a node's connection setup as a state machine. Each IPMI request is sent with this handler
 * as its callback, and handleEvent advances phase according to the reply. After connecting and
 * reading node capabilities, one route queries BMC capabilities and, when the reply qualifies,
 * enables NM and reads license data; the other route checks the device model and the TMM key
 * status. Both routes converge on reading the Node Manager version. They then report success to
 * externalEventHandler, or store failedException and disconnect so that the DISCONNECT phase
 * reports the failure.
 */
package fenrenia;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import ni.immlib.ImmCommandExecutor;
import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.lenovolib.LenovoCommands;

import nm20plugin.Nm20ConnectHandler;

//Connect handler of the plugin
public class LenovoTMMConnectHandler extends Nm20ConnectHandler {
    
    //To hold current connect phase
    ConnectPhase phase;

    /**
     * Node whose flags IMM3Support, TMMKeyPresent and NMInitFinished are written by the phases
     * below during connection.
     */
    PluginLenovoTMMImpl node;
    
    /**
     * Both helpers are built on the inherited ipmiInterface, so their requests go over the
     * connection that start opens.
     */
    private ImmCommandExecutor immCommandExecutor;
    private LenovoCommands lenovoCommands;

    public LenovoTMMConnectHandler(NodeCommEventHandler eventHandler, PluginLenovoTMMImpl pluginInstance) {
        super(eventHandler, pluginInstance.nmCommands);
        node = pluginInstance;
        immCommandExecutor = new ImmCommandExecutor(ipmiInterface);
        lenovoCommands = new LenovoCommands(ipmiInterface);

    }
    
    @Override
    public int start() {

        // Phase is set before the request so that the callback lands in the CONNECT case; start
        // returns 0 at once and the result comes back through handleEvent.
        phase = ConnectPhase.CONNECT;
        ipmiInterface.connect(this);
        return 0; 
    }

    @Override
    public int handleEvent(Object unknown, Throwable e) 
    {
        // Every request passes this handler as its callback and sets phase first, so the next call
        // to this method handles that request's reply. Returns 0 in all cases.
        switch (phase) {
        case CONNECT: 
        	{
	            if (e != null) { // error
	                // A connect failure is reported straight to the caller without going through
	                // DISCONNECT.
	                externalEventHandler.handleEvent(false, e);
	            } 
	            else 
	            {
	                phase = ConnectPhase.GET_NODE_CAPABILITIES;
	                nm15Commands.getIpmiInstance().getNodeCapabilities(this);
	            }
	            break;
	        }

        case GET_NODE_CAPABILITIES: 
        	{
	            // An error here is only logged; the reply is still cast and stored, and the
	            // sequence continues.
	            if (e != null) { // error
	                PluginLogger.error("Get IPMI Capabilities failed with error: " + e.toString());
	            }
	
	            NodeCapabilities ipmiNodeCapabilities = (NodeCapabilities) unknown;
	            nm15Commands.setIpmiNodeCapabilities(ipmiNodeCapabilities);
	            
                try {
	                phase = ConnectPhase.GET_BMC_CAPABILITIES;
	                // If the BMC capability query throws synchronously, the handler falls back to
	                // the model-check route instead.
	                immCommandExecutor.getBmcCapabilities(this);
                } 
                catch (PluginIllegalArgumentException e1) 
                {
	                phase = ConnectPhase.GET_MODEL;
	                ipmiInterface.getDeviceModel(this);
                }
                break;
	        }
        case GET_BMC_CAPABILITIES:
        	{
	        	if(e == null)
	        	{
	        		IpmiPayloadResponse resp = (IpmiPayloadResponse) unknown;
	        		byte[] data = resp.getAddData();

	        		// Requires a 3-byte reply whose second byte has bit 4 set and bit 0 clear:
	        		// 0x30 & 0x11 = 0x10 passes, while 0x31 & 0x11 = 0x11 fails. Any error or
	        		// other reply drops through to the model check below.
	        		if(data.length == 3 && (data[1] & 0x11) == 0x10) //IMM3 supported
        			{
        				node.IMM3Support = true;
		                try {
		                    phase = ConnectPhase.ENABLE_NM;
		                    immCommandExecutor.enableNM(this);
		                } catch (PluginIllegalArgumentException e1) {
		                    phase = ConnectPhase.GET_NM_VERSION;
		                    if (nm15Commands.scanNmSdr() == false) {
		                        nm15Commands.getNmMEConfig(this);
		                    } else {
		                        nm15Commands.getNodeManagerVersion(this);
		                    }
		                }
		                // This break leaves the switch, so the IMM3 route skips the model check.
		                break;
        			}
	        	}

        		phase = ConnectPhase.GET_MODEL;
                ipmiInterface.getDeviceModel(this);
                break;
	        }
        case ENABLE_NM:
	    	// The outcome of the enable request is not inspected; the key flag is cleared so that
	    	// only a matching license reply below can set it.
	    	node.TMMKeyPresent = false;
	    	
            try {
                phase = ConnectPhase.GET_LICENSE_DATA;
                lenovoCommands.getLicenseData(this);
            } catch (PluginIllegalArgumentException e1) {
                phase = ConnectPhase.GET_NM_VERSION;
                if (nm15Commands.scanNmSdr() == false) {
                    nm15Commands.getNmMEConfig(this);
                } else {
                    nm15Commands.getNodeManagerVersion(this);
                }
            }
	    	break;
        case GET_LICENSE_DATA:
    		if(e == null)
	    	{
	    		IpmiPayloadResponse resp = (IpmiPayloadResponse) unknown;
	    		byte[] data = resp.getAddData();
	    		
	    		// Only a 4-byte reply whose last byte is 0x03 marks the key present; errors and
	    		// other replies leave the flag false.
	    		if(data.length == 4 && data[3] == 0x03)
	    			node.TMMKeyPresent = true;
	    		
	    	}
    		
            phase = ConnectPhase.GET_NM_VERSION;
            // When scanNmSdr returns false, getNmMEConfig is sent, otherwise
            // getNodeManagerVersion; either reply is handled in GET_NM_VERSION.
            if (nm15Commands.scanNmSdr() == false) {
                nm15Commands.getNmMEConfig(this);
            } else {
                nm15Commands.getNodeManagerVersion(this);
            }
    		
	    	
	    	break;
	    	
        case GET_MODEL:
        	{
        		if(e != null) // error
	            {
	                failedException = e;
	                phase = ConnectPhase.DISCONNECT;
	                ipmiInterface.disconnect(this);
	            } 
	            else 
	            {
	            	String model = ((String)unknown).trim();
	            	// Accepts a trimmed model that contains the tested text in any letter case and
	            	// ends in "50". For a 6-character model ending in 50, lastIndexOf gives 4 and
	            	// length - 2 is 4, so it matches. An empty string gives -1 against -2 and is
	            	// rejected.
	            	if(model.toUpperCase().contains("LENOVO") && model.lastIndexOf("50") == model.length() -2)
	            	{
	            		phase = ConnectPhase.CHECK_TMM_KEY;
	            		ipmiInterface.getTMMKeyStatus(this);
	            	}
	            	else
	            	{
	            		// The failure is stored here and reported only once the disconnect reply
	            		// reaches DISCONNECT.
	            		failedException = new PluginOperationFailedException("The device can't be added with this connector");
		                phase = ConnectPhase.DISCONNECT;
		                ipmiInterface.disconnect(this); 
	            	}
	            }
                break;
        	}
	    case CHECK_TMM_KEY:
	    	{
		    	if(e != null) // error
		    	{
		    		failedException = new PluginOperationFailedException("Could not get TSMP Key state, this may not be a Lenovo platform");
                    phase = ConnectPhase.DISCONNECT;
                    ipmiInterface.disconnect(this);
                    break;
		    	}
		    	
		    	byte[] ret = (byte[])unknown;
		    	// The key counts as present only when the first two bytes are both 0; a reply of
		    	// one byte or less leaves the flag as it was.
		    	if(ret.length > 1)
		    	{
		    		if(ret[0] == 0 && ret[1] == 0)
		    			node.TMMKeyPresent = true;
		    		else
		    		{
		    			node.TMMKeyPresent = false;
		    			PluginLogger.warn("Get TMM Key retuned status:" + ret[1]);
		    		}
		    	}
	    		phase = ConnectPhase.GET_NM_VERSION;
	            if (nm15Commands.scanNmSdr() == false) {
	                nm15Commands.getNmMEConfig(this);
	            } else {
	                nm15Commands.getNodeManagerVersion(this);
	            }
		    	break;
	    	}
    	case GET_NM_VERSION: 
    		{
	            if (e != null) // error
	            {
	            	/*
	            	 * Only unsupported capability or unexpected errors abort the connection;
	            	 * other operation failures are tolerated and the initialization continues.
        			 */
            		if(e.getClass() != PluginOperationFailedException.class || ((PluginOperationFailedException) e).getOperationFailureReason() == PluginOperationFailureReason.CAPABILITY_NOT_SUPPORTED)
            		{
		                failedException = e;
		                phase = ConnectPhase.DISCONNECT;
		                ipmiInterface.disconnect(this); 
		                break;
            		}
            		else 
            		{
            			PluginLogger.warn("get NM Version failed, maybe the system is in S5 state");
            			node.NMInitFinished.set(false);
            		}
	            } 
	            else {
	                final IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse) unknown;
	                byte[] data = ipmiPayloadRes.getAddData();
	                
	                // The reply must hold exactly the IANA id bytes plus 5 more; the version byte
	                // sits right after the IANA id.
	                if (ipmiPayloadRes.getAddDataLength() != (ianaIdBytesLen + 5)) {
	                    debugPrint(ipmiPayloadRes.toString());
	                    debugPrint("Additional data result unexpected!");
	                    failedException = new PluginOperationFailedException("Additional data result unexpected!");
	                    phase = ConnectPhase.DISCONNECT;
	                    ipmiInterface.disconnect(this); 
	                    break;
	                }
					int offset = ianaIdBytesLen;
                    switch (data[offset]) {
                        case 5:
                            nm15Commands.setNmVersion("3.0");
                            break;
                        case 6:
                            nm15Commands.setNmVersion("4.0");
                            break;
                        case 7:
                            nm15Commands.setNmVersion("5.0");
                            break;

                        default:
                            // Bytes are signed, so raw values 0x80 and above read as negative and
                            // are rejected here too, while 8 to 127 are treated as 5.0. The early
                            // return skips setConnectionState and the success report.
                            if (data[offset] < 5) {
                                phase = ConnectPhase.DISCONNECT;
                                failedException = new PluginOperationFailedException("This is not an Intel(R) Node Manager V3.0 or V4.0 or V5.0 Platform.", PluginOperationFailureReason.WRONG_VERSION); 
                                nm15Commands.getIpmiInstance().disconnect(this);
                                return 0;
                            }
                            nm15Commands.setNmVersion("5.0");
                    }

	            }
	    
	            // Reached on a parsed version or a tolerated failure; the connection is marked up
	            // before the success callback.
	            nm15Commands.setConnectionState(true);
	            externalEventHandler.handleEvent(true, null);
	            break;
        	}
        	
        case DISCONNECT: 
        	{
	            // Every failure routed through a disconnect ends here and reports whatever was
	            // stored in failedException.
	            externalEventHandler.handleEvent(false, failedException);
	            break;
	        }
	    default:
	    	break;
        }
        
        return 0;
    }
}
