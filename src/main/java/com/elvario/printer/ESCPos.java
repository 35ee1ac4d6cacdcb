/*
 * Turns print operations into ESC/POS command bytes and writes them at once to the Communicator
 * passed to the constructor. Each method sends one or a few complete commands and keeps no state
 * of its own. Styles, size, alignment and spacing therefore persist on the printer until another
 * command changes them, and the caller decides the order. The public constants supply argument
 * bytes for the barcode, QR, alignment and underline methods. IOExceptions from the Communicator
 * reach the caller unchanged, possibly after part of a command was already written.
 */
package com.elvario.printer;

import java.io.IOException;

public class ESCPos {

    /**
     * Values for printBarcode's width argument, whose own comment gives the 1 to 6 range.
     */
    public static int BARCODE_WIDTH1 = 1;
    public static int BARCODE_WIDTH2 = 2;
    public static int BARCODE_WIDTH3 = 3;
    public static int BARCODE_WIDTH4 = 4;
    public static int BARCODE_WIDTH5 = 5;
    public static int BARCODE_WIDTH6 = 6;

    /**
     * Values for printBarcode's textPosition argument, which is sent after GS H.
     */
    public static int HRI_NO = 48;
    public static int HRI_ABOVE = 49;
    public static int HRI_BELOW = 50;
    public static int HRI_ABOVE_BELOVE = 51;

    /**
     * Values for printBarcode's textPrint argument. It is sent after GS f, so it selects the font
     * of the barcode text rather than whether the text prints.
     */
    public static int BARCODE_FONT_A = 0;
    public static int BARCODE_FONT_B = 1;

    /**
     * Symbology codes for printBarcode's type. printBarcode follows the type with a length byte,
     * so these are the codes for the length-prefixed form of GS k.
     */
    public static int UPC_A = 65;
    public static int UPC_E = 66;
    public static int EAN13 = 67;
    public static int EAN8 = 68;
    public static int CODE39 = 69;
    public static int ITF = 70;
    public static int CODABAR = 71;
    public static int CODE93 = 72;
    public static int CODE128 = 73;

    public static int JUSTIFY_LEFT = 0;
    public static int JUSTIFY_CENTER = 1;
    public static int JUSTIFY_RIGHT = 2;

    public static int UNDERLINE_NO = 0;
    public static int UNDERLINE = 1;
    public static int UNDERLINE_DOUBLE = 2;

    /**
     * Module sizes for printQR's module argument.
     */
    public static int QR_MODULE1 = 1;// minimum 1
    public static int QR_MODULE2 = 2;
    public static int QR_MODULE3 = 3;
    public static int QR_MODULE4 = 4;
    public static int QR_MODULE5 = 5;
    public static int QR_MODULE6 = 6;
    public static int QR_MODULE7 = 7;
    public static int QR_MODULE8 = 8;
    public static int QR_MODULE9 = 9;
    public static int QR_MODULE10 = 10;
    public static int QR_MODULE11 = 11;
    public static int QR_MODULE12 = 12;
    public static int QR_MODULE13 = 13;
    public static int QR_MODULE14 = 14;
    public static int QR_MODULE15 = 15;
    public static int QR_MODULE16 = 16;//maximum
    /**
     * Error correction levels for printQR's error argument.
     */
    public static int QR_ERROR_L = 48;
    public static int QR_ERROR_M = 49;
    public static int QR_ERROR_Q = 50;
    public static int QR_ERROR_H = 51;

    /**
     * Receives every command byte; it is set once in the constructor.
     */
    private Communicator printer;


    private int type;

    /**
     * ESC @ returns the printer to its power-on settings, so call it before setting styles rather
     * than after.
     */
    public void escInit() throws IOException {
        //0x1b
        printer.write(27);
        //0x40
        printer.write("@".getBytes());
    }

    /**
     * Clears inverse, bold and underline and restores left alignment with four separate commands.
     * Character size, line spacing and code page stay as they were.
     */
    public void resetToDefault() throws IOException {
        setInverse(false);
        setBold(false);
        setUnderline(ESCPos.UNDERLINE_NO);
        setJustification(ESCPos.JUSTIFY_LEFT);
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII characters print correctly only if
     * that encoding matches the printer's selected code page. The trailing line feed makes the
     * line print.
     */
    public void print(String data) throws IOException {
        printer.write(data.getBytes());
        printer.write(10);
    }

    public void print(byte[] data) throws IOException {
        printer.write(data);
        printer.write(10);
    }

    public void print() throws IOException {
        //0x0a
        printer.write(10);
    }

    /**
     * Unlike print, store adds no line feed, so the text waits in the printer's line buffer until
     * a later feed or print.
     */
    public void store(String data) throws IOException {
        printer.write(data.getBytes());
    }

    public void store(int data) throws IOException {
        printer.write(data);
    }

    /**
     * The count goes out as a single byte.
     */
    public void feed(int count) throws IOException {
        //0x1b
        printer.write(27);
        //0x64
        printer.write("d".getBytes());
        printer.write(count);
    }

    public void reversFeed(int count) throws IOException {
        printer.write(27);
        printer.write("e".getBytes());
        printer.write(count);
    }

    /**
     * Writes the text without a line feed and relies on the feed command to print it.
     */
    public void printAndFeed(String data, int count) throws IOException {
        printer.write(data.getBytes());
        feed(count);
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException. ESC E changes only
     * emphasis, unlike the no-argument setBold further down.
     */
    public void setBold(Boolean on) throws IOException {
        //0x1b
        printer.write(27);
        //0x45
        printer.write("E".getBytes());
        if (on)
            printer.write(1);
        else
            printer.write(0);
    }

    /**
     * The same null rule as setBold applies.
     */
    public void setInverse(Boolean on) throws IOException {
        //0x1d
        printer.write(29);
        //0x42
        printer.write("B".getBytes());
        if (on)
            printer.write(1);
        else
            printer.write(0);
    }

    public void nextLabel() throws IOException {
        //0x1a
        printer.write(26);
        //0x0c
        printer.write(12);
        //0x01
        printer.write(1);
        //0x00
        printer.write(0);
        //0x00
        printer.write(0);
        //0x00
        printer.write(0);
    }

    @SuppressWarnings("unused")
    public void setCharaterTable(int table) throws IOException {
        //0x1b
        printer.write(27);
        //0x74
        printer.write("t".getBytes());
        printer.write(table);
    }

    /**
     * Sends the same three bytes as setCharaterTable, since 0x74 is the code of "t". setCharset is
     * the case with table 0.
     */
    public void setCodePage(int table) throws IOException {
        printer.write(27);
        printer.write(0x74);
        printer.write(table);
    }

    /**
     * Writes five commands in order: text position, text font, height, width, then the barcode.
     * The height and width settings stay in force for later barcodes. The data is preceded by its
     * length, so "12345" sends 5 and then the five characters, and a 0 byte follows.
     */
    public void printBarcode(String data, int type, int high, int width, int textPrint, int textPosition) throws IOException {
        //0x1d
        printer.write(29);

        //select print position of Human readable characters
        //0x48
        printer.write("H".getBytes());
        printer.write(textPosition);

        //select barcode font
        //0x1d
        printer.write(29);
        //0x66
        printer.write("f".getBytes());
        printer.write(textPrint);

        //set barcode height
        //0x1d
        printer.write(29);

        //0x68
        printer.write("h".getBytes());
        printer.write(high);//barcode height 1 - 255

        //set barcode width
        //0x1d
        printer.write(29);
        //0x77
        printer.write("w".getBytes());
        printer.write(width);//barcode width 1 - 6

        //barcode type
        //0x1d
        printer.write(29);
        //0x6b
        printer.write("k".getBytes());
        printer.write(type);
        printer.write(data.length());

        printer.write(data.getBytes());

        printer.write(0);
    }

    /**
     * Stores the data first, then sets error correction and module size, then prints from the
     * stored data, so the four blocks go out together in this order. The store length byte counts
     * the three bytes written after it plus the data: "ABC" gives 6, with the following byte fixed
     * at 0.
     */
    public void printQR(String data, int error, int module) throws IOException {

        printer.write(29);
        printer.write("(k".getBytes());
        printer.write(data.length() + 3);
        printer.write(0);

        printer.write(49);
        printer.write(80);
        printer.write(48);

        printer.write(data.getBytes());

        //error correction
        printer.write(29);
        printer.write("(k".getBytes());
        printer.write(3);
        printer.write(0);
        printer.write(49);
        printer.write(69);
        printer.write(error);

        //module
        printer.write(29);
        printer.write("(k".getBytes());
        printer.write(3);
        printer.write(0);
        printer.write(49);
        printer.write(67);
        printer.write(module);

        //print barcode
        printer.write(29);
        printer.write("(k".getBytes());
        printer.write(3);
        printer.write(0);
        printer.write(49);
        printer.write(81);
        printer.write(48);
    }

    public void cut() throws IOException {
        //0x1d
        printer.write(29);
        //0x56
        printer.write("V".getBytes());
        //0x30
        printer.write(48);
        printer.write(0);
    }

    /**
     * height | width combines correctly only when width is already in the high nibble; for
     * example, width 0x10 and height 0x01 give 0x11.
     */
    @SuppressWarnings("unused")
    public void setCharacterSize(int height, int width) throws IOException {
        //0x1d
        printer.write(29);
        //0x21
        printer.write("!".getBytes());
        // A GS ! replaces the whole size byte, so one command carries both: width in the high
        // nibble, height in the low one, as setCharacterSize(int) describes.
        printer.write(height | width);
    }

    /**
     * setXLarge, setLarge and setMedium send this same GS ! command with the fixed bytes 0x21,
     * 0x20 and 0x01.
     */
    public void setCharacterSize(int size) throws IOException {
        //0x1d
        printer.write(29);
        //0x21
        printer.write("!".getBytes());
        printer.write(size);
    }

    public void setCharset() throws IOException {
        //0x1b
        printer.write(27);
        //0x74
        printer.write("t".getBytes());
        printer.write(0x00);
    }

    public void setXLarge() throws IOException {
        //0x1d
        printer.write(29);
        //0x21
        printer.write(0x21);

        //0x21
        printer.write(0x21);
    }

    public void setLarge() throws IOException {
        //0x1d
        printer.write(29);
        //0x21
        printer.write(0x21);

        //0x20
        printer.write(0x20);
    }

    /**
     * Same bytes as setCharacterSize(int).
     */
    public void setLargeByte(int data) throws IOException {
        //0x1d
        printer.write(0x1d);
        printer.write(0x21);
        printer.write(data);
    }

    public void setMedium() throws IOException {
        //0x1d
        printer.write(29);
        //0x21
        printer.write(0x21);

        //0x01
        printer.write(0x01);
    }

    /**
     * The ESC ! methods from here through setNormal each send a complete mode byte, so each call
     * replaces the previous one's settings rather than adding to them.
     */
    public void setBold() throws IOException {
        //0x1b
        printer.write(0x1b);
        //0x21
        printer.write(0x21);
        //0x08
        printer.write(0x08);
    }

    public void setBoldMedium() throws IOException {
        //0x1b
        printer.write(0x1b);
        //0x21
        printer.write(0x21);
        //0x15
        printer.write(0x15);
    }

    public void setBoldLarge() throws IOException {
        //0x1b
        printer.write(0x1b);
        //0x21
        printer.write(0x21);
        //0x10
        printer.write(0x10);
    }

    /**
     * Like the methods above, but with a mode byte chosen by the caller.
     */
    public void setBoldByte(int data) throws IOException {
        //0x1b
        printer.write(0x1b);
        //0x21
        printer.write(0x21);
        printer.write(data);
    }

    public void setNormal() throws IOException {
        //0x1b
        printer.write(0x1b);
        //0x21
        printer.write(0x21);
        //0x03
        printer.write(0x03);
    }

    /**
     * Feeds before cutting so the printed lines are advanced before the cut.
     */
    public void feedAndCut(int count) throws IOException {
        feed(count);
        cut();
    }

    /**
     * Only sends the request; nothing in this class reads the reply.
     */
    public void status(int n) throws IOException {
        printer.write(0x10);
        printer.write(0x04);
        printer.write(n);
    }

    public void setRotation(int val) throws IOException {
        printer.write(27);
        printer.write("V".getBytes());
        printer.write(val);
    }

    /**
     * The spacing set here stays in force until setLineSpacingDefault sends ESC 2.
     */
    public void setLineSpacing(int val) throws IOException {
        printer.write(0x1b);
        printer.write(0x33);
        printer.write(val);
    }

    public void setLineSpacingDefault() throws IOException {
        printer.write(0x1b);
        printer.write(0x32);
    }

    /**
     * Takes one of the JUSTIFY constants.
     */
    public void setJustification(int justification) throws IOException {
        printer.write(27);
        printer.write("a".getBytes());
        printer.write(justification);
    }

    /**
     * Takes one of the UNDERLINE constants.
     */
    public void setUnderline(int mode) throws IOException {
        printer.write(27);
        printer.write("-".getBytes());
        printer.write(mode);
    }

    public void beep() throws IOException {
        printer.write(0x1B);
        printer.write(0x42);//B
        printer.write(0x04);
        printer.write(0x02);
    }

    /**
     * Keeps the reference only; this class never opens, flushes or closes the Communicator.
     */
    public ESCPos(Communicator outputStream) {
        this.printer = outputStream;
    }


}
