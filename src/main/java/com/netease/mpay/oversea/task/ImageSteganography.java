/*
 * Hides a UTF-8 string in the low two bits of a bitmap's red, green and blue channels and reads it
 * back. encodeText wraps the text between FOOTER_MARK in front and HEADER_MARK behind. It spreads
 * each byte over four channel values in row-major pixel order and rebuilds an opaque ARGB_8888
 * bitmap. decodeText flattens the pixels to channel bytes, gathers two bits per channel back into
 * bytes, and keeps what lies between the marks. Both sides step through BIT_SHIFTS and BIT_MASKS
 * in the same order, most significant pair first, so they must stay in step.
 */
package com.netease.mpay.oversea.task;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class ImageSteganography {

    public static String HEADER_MARK = "#!@";
    public static String FOOTER_MARK = "@!#";

    /**
     * Channel order for embedding: red (bits 16-23), then green, then blue; alpha is never used.
     */
    private static int[] CHANNEL_SHIFTS = new int[]{16,8,0};
    /**
     * A mask and a shift at the same index pick one two-bit pair of a byte, e.g. index 0 takes
     * bits 7-6 with mask 0xC0 and shift 6.
     */
    private static byte[] BIT_MASKS = new byte[]{(byte)0xC0, 0x30, 0x0C, 0x03};
    private static int[]  BIT_SHIFTS = new int[]{6, 4, 2, 0};

    private static class PayloadBuffer {
        private String text = "";
        private boolean complete = false;

        public PayloadBuffer() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setComplete(boolean complete) {
            this.complete = complete;
        }
    }

    /**
     * Packs three bytes from offset into 0xRRGGBB with the first byte highest, so 0x12, 0x34, 0x56
     * give 0x123456; the & 0xFF stops sign extension for bytes above 0x7F.
     */
    public static int readPixelBits(byte[] buffer, int offset)
    {
        int value = 0;
        for (int i = 0; i < 3; i++)
        {
            value |= (((int)buffer[i + offset]) & 0xFF) << ((2 - i) * 8);
        }
        return (value) & 0x00FFFFFF;
    }

    public static Bitmap encodeText(Bitmap bmpOrigin, String srcText) {

        byte[] bytesText = wrapPayload(srcText);

        // Each payload byte needs four channels and a pixel has three, so e.g. 9 bytes need 12
        // pixels; the figure is only printed, next to the pixel count.
        long maxSpaceNeed = bytesText.length * 4 / 3;
        int width = bmpOrigin.getWidth();
        int height = bmpOrigin.getHeight();
        int[] pix = new int[width * height];
        System.out.println("need space:" + maxSpaceNeed + ", max space:" + pix.length);
        bmpOrigin.getPixels(pix, 0, width, 0, 0, width, height);
        // The density is copied so the new bitmap keeps the source's scale.
        int density = bmpOrigin.getDensity();

        int[] pixels = bytesToPixels(embedBytes(pix, width, height, bytesText));
        int[] colors = new int[width * height];
        int index = 0;
        for (int pix_y = 0; pix_y < height; pix_y++)
        {
            for (int pix_x = 0; pix_x < width; pix_x++, ++index)
            {
                // Alpha is forced to 255, so any transparency in the source is lost in the result.
                int A = 255;
                int R = (pixels[index] >> 16) & 0xff;
                int G = (pixels[index] >> 8) & 0xff;
                int B = pixels[index] & 0xff;

                colors[index] = Color.argb(A, R, G, B);
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        newBitmap.setDensity(density);
        return newBitmap;
    }

    public static String decodeText(Bitmap bmp) {
        PayloadBuffer pb = new PayloadBuffer();
        int[] pix = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pix, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        int[] pixels = pix;

        byte[] bytes = pixelsToBytes(pixels);
        decodePayload(bytes, pb);
        return pb.getText();
    }

    private static void decodePayload(byte[] bytes, PayloadBuffer pb) {
        // Decoding stops once the text collected so far ends with HEADER_MARK, or as soon as the
        // first three bytes differ from FOOTER_MARK.
        Vector vector = new Vector();
        byte byteTemp = 0x0;
        for (int byteIndex = 0, bitWrittenNumber = BIT_SHIFTS.length; byteIndex < bytes.length; byteIndex++) {
            // Shifting left by the index's shift moves the channel's low pair into place, e.g.
            // pair 01 at index 0 becomes 01xxxxxx, and the mask then drops the other bits.
            byte newByte = (byte)(bytes[byteIndex] << BIT_SHIFTS[(bitWrittenNumber)%BIT_SHIFTS.length]);
            byteTemp |= newByte & BIT_MASKS[(bitWrittenNumber++)%BIT_SHIFTS.length];
            if(bitWrittenNumber%BIT_SHIFTS.length==0) {
                vector.addElement(byteTemp);
                byte[] bytea = new byte[1];
                // Each finished byte is also decoded on its own, which is enough to compare the
                // ASCII marks as they arrive.
                bytea[0] = (Byte)vector.elementAt(vector.size() - 1);
                String strTemp = new String(bytea, Charset.forName("UTF-8"));
                byteTemp = 0x0;
                // The test runs on the text before the new byte is appended, so one byte past the
                // end mark has already been read; that is why the last character is cut below.
                if(pb.getText().endsWith(HEADER_MARK)) {
                    byte[] bytesA = new byte[vector.size()];
                    for(int i=0; i< bytesA.length;i++) {
                        bytesA[i] = (Byte)vector.get(i);
                    }
                    // Decoding all collected bytes at once keeps multi-byte UTF-8 characters
                    // whole, unlike the byte-by-byte text.
                    strTemp = new String(bytesA, Charset.forName("UTF-8"));
                    strTemp = strTemp.substring(0, strTemp.length()-1);
                    pb.setText(strTemp);
                    pb.setComplete(true);
                    break; // end
                }
                else {
                    pb.setText(pb.getText() + strTemp);
                    // After three bytes the start must equal FOOTER_MARK; otherwise the image
                    // carries no payload, the text becomes null and decodeText returns null.
                    if(pb.getText().length()==FOOTER_MARK.length()) {
                        if(!FOOTER_MARK.equals(pb.getText())) {
                            pb.setText(null);
                            pb.setComplete(true);
                            break; // not valid keyword
                        }
                    }
                }
            }
        }
        if(pb.getText()!=null) {
            // Strips both marks, so a collected "@!#hi#!@" leaves "hi".
            pb.setText(pb.getText().substring(FOOTER_MARK.length(), pb.getText().length()-HEADER_MARK.length()));
        }
    }

    private static byte[] wrapPayload(String inText) {
        // Front mark, text, end mark, encoded as UTF-8; "hi" becomes the 8 bytes of "@!#hi#!@".
        return new StringBuffer(FOOTER_MARK).append(inText).append(HEADER_MARK).toString().getBytes(Charset.forName("utf-8"));
    }

    /**
     * Flattens each pixel to its red, green and blue bytes in that order, dropping alpha; n pixels
     * give 3n bytes.
     */
    public static byte[] pixelsToBytes(int[] data)
    {
        byte[] values = new byte[data.length * 3];
        for (int i = 0; i < data.length; i++)
        {
            values[i * 3] = (byte)((data[i] >> 16) & 0xFF);
            values[i * 3 + 1] = (byte)((data[i] >> 8) & 0xFF);
            values[i * 3 + 2] = (byte)(data[i] & 0xFF);
        }
        return values;
    }

    /**
     * Walks the pixels row by row and the channels red, green, blue; while payload remains, each
     * channel keeps its top six bits and takes the next two-bit pair, and after that the channels
     * are copied unchanged.
     */
    private static byte[] embedBytes(int[] pixels, int width, int height, byte[] payload) {
        byte[] bytes = new byte[3 * width * height];
        int bytesCounter = 0;
        int bitWrittenNumber = BIT_SHIFTS.length;
        int pixelsPointer = 0;
        boolean isEmbeddedEnded = false;
        int byteMask = 0xFF;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixelIndex = i*width + j;
                for (int channelIndex = 0; channelIndex < 3 ; channelIndex++) {
                    byte dataByte = 0x0;
                    if(!isEmbeddedEnded) {
                        // read old bit
                        int oldBits = byteMask & (pixels[pixelIndex] >> CHANNEL_SHIFTS[channelIndex]);
                        // clear last 2 bits
                        oldBits = oldBits&0xFC;
                        // write new bit
                        dataByte = (byte)((payload[pixelsPointer])>> BIT_SHIFTS[(bitWrittenNumber)%BIT_SHIFTS.length]);
                        // For byte 0x41 (01000001) the pairs written are 01, 00, 00, 01, across
                        // four consecutive channels.
                        byte newBits = (byte)(dataByte&0x3);
                        // bitWrittenNumber starts at 4, so the first pair uses shift 6; every
                        // fourth pair moves on to the next payload byte.
                        if((++bitWrittenNumber)%4==0) {
                            pixelsPointer++;
                        }
                        // Once the last byte is fully written, the rest of the image is copied as
                        // it is.
                        if(pixelsPointer==payload.length) {
                            isEmbeddedEnded = true;
                        }
                        int newPixelValue = newBits | oldBits;
                        dataByte = (byte)newPixelValue;
                    }
                    else {
                        int baseValue = pixels[pixelIndex];
                        dataByte = (byte)((baseValue >> CHANNEL_SHIFTS[channelIndex])&byteMask);
                    }
                    bytes[bytesCounter++] = dataByte;
                }
            }
        }
        return bytes;
    }

    public static int[] bytesToPixels(byte[] data)
    {
        // Three channel bytes make one pixel; embedBytes always returns 3 × width × height bytes,
        // so the counts match.
        int numPixels = data.length / 3;
        // Runs finalizers and requests a garbage collection before the pixel array is allocated.
        System.runFinalization();
        System.gc();
        int[] values = new int[numPixels];

        int readerIndex = 0;
        int writerIndex = 0;
        while (readerIndex < data.length)
        {
            values[writerIndex] = readPixelBits(data, readerIndex);
            readerIndex += 3;
            writerIndex++;
        }
        return values;
    }

}
