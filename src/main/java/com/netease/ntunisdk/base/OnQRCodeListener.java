/*
 * One callback receiving the QR code data as a string.
 */
package com.netease.ntunisdk.base;

public interface OnQRCodeListener {
    void createQRCodeDone(String qrCodeData);
}
