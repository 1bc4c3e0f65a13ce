// Small working replacement for the GP printer SDK (com.gprinter.command), which no registry serves: only the members this app calls.
package com.gprinter.command;

public class LabelCommand {

    // Cash drawer connector pin
    public enum FOOT {
        F2(0), F5(1);

        private final byte value;

        FOOT(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }
}
