// Small working replacement for the GP printer SDK (com.gprinter.command), which no registry serves: only the members this app calls.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum FONT {
        FONTA(0), FONTB(1);

        private final byte value;

        FONT(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    public enum ENABLE {
        OFF(0), ON(1);

        private final byte value;

        ENABLE(int value) {
            this.value = (byte) value;
        }

        public byte getValue() {
            return value;
        }
    }

    private final Vector<Byte> command = new Vector<Byte>();

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    // ESC @
    public void addInitializePrinter() {
        add((byte) 0x1B, (byte) 0x40);
    }

    // ESC a n
    public void addSelectJustification(JUSTIFICATION just) {
        add((byte) 0x1B, (byte) 0x61, just.getValue());
    }

    // ESC ! n
    public void addSelectPrintModes(FONT font, ENABLE bold, ENABLE doubleHeight,
                                    ENABLE doubleWidth, ENABLE underline) {
        int n = 0;
        if (font == FONT.FONTB) {
            n |= 0x01;
        }
        if (bold == ENABLE.ON) {
            n |= 0x08;
        }
        if (doubleHeight == ENABLE.ON) {
            n |= 0x10;
        }
        if (doubleWidth == ENABLE.ON) {
            n |= 0x20;
        }
        if (underline == ENABLE.ON) {
            n |= 0x80;
        }
        add((byte) 0x1B, (byte) 0x21, (byte) n);
    }

    // ESC E n
    public void addTurnEmphasizedModeOnOrOff(ENABLE enable) {
        add((byte) 0x1B, (byte) 0x45, enable.getValue());
    }

    // GBK bytes, no line feed
    public void addText(String text) {
        if (text != null) {
            add(text.getBytes(Charset.forName("GBK")));
        }
    }

    // LF
    public void addPrintAndLineFeed() {
        add((byte) 0x0A);
    }

    // ESC d n
    public void addPrintAndFeedLines(byte n) {
        add((byte) 0x1B, (byte) 0x64, n);
    }

    // ESC p m t1 t2 (cash drawer pulse)
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add((byte) 0x1B, (byte) 0x70, foot.getValue(), t1, t2);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
