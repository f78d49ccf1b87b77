package com.cytara.mahjongmaster;

/**
 * A text image for the native engine: its size and its ARGB pixels row by row.
 */
public class ImageInfo {
    public int m_nWidth;
    public int m_nHeight;
    public int[] m_arrPixel;

    public ImageInfo(int nWidth, int nHeight, int[] arrPixel) {
        m_nWidth = nWidth;
        m_nHeight = nHeight;
        m_arrPixel = arrPixel;
    }
}
