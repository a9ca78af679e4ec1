package com.drarelio.api.iminect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns depth and IR frames into RGB888 images (three bytes a pixel) for saving as pictures.
 */
public class Utils {

    /**
     * Depth is 16 bits a pixel in millimetres, shown as grey up to 8 m (0 stays black). With
     * userIndex the low 3 bits hold the user and the depth is the upper 13 bits. nearBright makes
     * near points bright.
     */
    public static ByteBuffer depth2RGB888(ImiDevice.ImiFrame frame, boolean nearBright, boolean userIndex) {
        ByteBuffer src = frame.getData().duplicate().order(ByteOrder.nativeOrder());
        int pixels = frame.getWidth() * frame.getHeight();
        ByteBuffer out = ByteBuffer.allocateDirect(pixels * 3);
        for (int i = 0; i < pixels; i++) {
            int depth = src.getShort(i * 2) & 0xFFFF;
            if (userIndex) {
                depth >>= 3;
            }
            int grey = depth == 0 ? 0 : Math.min(255, depth * 255 / 8000);
            if (nearBright && depth != 0) {
                grey = 255 - grey;
            }
            out.put((byte) grey).put((byte) grey).put((byte) grey);
        }
        out.flip();
        return out;
    }

    /**
     * IR is 8 bits a pixel when eightBit is set, else 16 bits of which the top 10 carry the value.
     */
    public static ByteBuffer ir2RGB888(ImiDevice.ImiFrame frame, boolean eightBit) {
        ByteBuffer src = frame.getData().duplicate().order(ByteOrder.nativeOrder());
        int pixels = frame.getWidth() * frame.getHeight();
        ByteBuffer out = ByteBuffer.allocateDirect(pixels * 3);
        for (int i = 0; i < pixels; i++) {
            int grey = eightBit ? src.get(i) & 0xFF : Math.min(255, (src.getShort(i * 2) & 0xFFFF) >> 2);
            out.put((byte) grey).put((byte) grey).put((byte) grey);
        }
        out.flip();
        return out;
    }
}
