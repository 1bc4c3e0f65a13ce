package com.dorsaza.upos.sdk.printer.template;

/**
 * 1 位黑白 BMP：输入为逐行紧挨着打包的位（高位在前，行间不补齐），置位为白色；
 * 输出文件头 14 字节、信息头 40 字节、调色板（0 黑、1 白），像素行从下往上、每行补齐到 4 字节。
 */
class BmpEncoder {
    private static final int HEADER_SIZE = 14 + 40 + 8;

    byte[] encode(byte[] bits, int width, int height) {
        int rowSize = (width + 31) / 32 * 4;
        int imageSize = rowSize * height;
        byte[] bmp = new byte[HEADER_SIZE + imageSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        writeInt(bmp, 2, bmp.length);
        writeInt(bmp, 10, HEADER_SIZE);
        writeInt(bmp, 14, 40);
        writeInt(bmp, 18, width);
        writeInt(bmp, 22, height);
        bmp[26] = 1; // planes
        bmp[28] = 1; // bits per pixel
        writeInt(bmp, 34, imageSize);
        writeInt(bmp, 46, 2); // colours used
        bmp[58] = (byte) 0xFF; // palette entry 1: white
        bmp[59] = (byte) 0xFF;
        bmp[60] = (byte) 0xFF;
        for (int y = 0; y < height; y++) {
            int rowStart = HEADER_SIZE + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int bit = y * width + x;
                if ((bits[bit / 8] & (0x80 >>> (bit % 8))) != 0) {
                    bmp[rowStart + x / 8] |= (byte) (0x80 >>> (x % 8));
                }
            }
        }
        return bmp;
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) (value >> 16);
        buffer[offset + 3] = (byte) (value >> 24);
    }
}
