// Small working replacement for the HPRT printer SDK (HPRTAndroidSDK), which no registry serves: only the members this app calls.
package HPRTAndroidSDK;

import print.Print;

public class HPRTPrinterHelper {

    // ESC E n
    public static int SetBoldMode(boolean bold) throws Exception {
        return Print.WriteData(new byte[] {0x1B, 0x45, (byte) (bold ? 1 : 0)});
    }
}
