package fenrenia;

import java.util.Timer;

//Power control policy handler of the plugin
public class LenovoTMMSetNodePowerControlPolicyHandler {

    // The policy timer shared by every handler. The Activator creates and cancels it.
    static Timer timer;
}
