// Stand-in for BGAQRCode's BarcodeType (not served): which codes a scanner view decodes.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, QR_CODE, CUSTOM
}
