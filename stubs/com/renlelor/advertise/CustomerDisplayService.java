// Plain stand-in for the customer display app's MessageCenter service (a second screen app): it does no real display, it keeps every Info it receives.
package com.renlelor.advertise;

import com.renlelor.aidlservice.Info;
import com.renlelor.aidlservice.MessageCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** MessageCenter service that records the Info objects sent to it. */
public class CustomerDisplayService extends MessageCenter.Stub {
    private final List<Info> received = Collections.synchronizedList(new ArrayList<Info>());

    /** Every Info received so far, oldest first. */
    public List<Info> getReceived() {
        return received;
    }

    @Override
    public Info getInfo() {
        synchronized (received) {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }

    @Override
    public Info addInfo(Info info) {
        received.add(info);
        return info;
    }
}
