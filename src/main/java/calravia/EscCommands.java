/*
 * Builds the byte sequences sent to a receipt printer: fixed command arrays for alignment, cutting
 * and status, runs of newlines for feeding, a size command picked from a table, and a joiner. Each
 * static method returns a new array, so callers can buffer the results freely.
 */
package calravia;

public class EscCommands {

    // 居中打印
    public static byte[] centerAlign() {
        return new byte[]{0x1B, 0x61, 0x01};
    }

    // 打印并进纸
    public static byte[] feedLines(int count) {
        // Each byte is 10, a newline, so feedLines(3) gives {10,10,10}. A count of zero gives an
        // empty array, and a negative count throws NegativeArraySizeException.
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = 10;
        }

        return data;
    }
    // 右对齐
    public static byte[] rightAlign() {
        return new byte[]{0x1B, 0x61, 0x02};
    }

    // 切纸
    public static byte[] cutPaper() {
        return new byte[]{0x1D, 0x56, 0x42, 0x00};
    }


    public static byte[] queryStatus() {
        return new byte[]{0x10, 0x04, 0x01, };
    }

    public static byte[] textSize(int size) {
        // Sizes outside 2 to 7, including 1, leave df at 0, so textSize(1) gives {0x1D,0x21,0x00}
        // and textSize(4) gives {0x1D,0x21,0x11}.
        int df = 0;

        switch (size) {
            case 2:
                df = 0x01;
                break;
            case 3:
                df = 0x10;
                break;
            case 4:
                df = 0x11;
                break;
            case 5:
                df = 0x02;
                break;
            case 6:
                df = 0x20;
                break;
            case 7:
                df = 0x22;
                break;
        }

        return new byte[]{0x1D, 0x21, (byte) df};
    }

    /**
     * Joins the arrays in argument order, e.g. concat({1,2},{3}) gives {1,2,3}; a null element
     * throws NullPointerException in the length pass.
     */
    public static byte[] concat(byte[]... arrays) {
// 计算拼接后的长度
        int length = 0;
        for (int i = 0; i < arrays.length; i++) {
            length += arrays[i].length;
        }
// 新建一个长度正好的byte数组
        byte[] bRtn = new byte[length];
// 循环向新数组拷贝数据
        int k = 0;
        for (int i = 0; i < arrays.length; i++) {
            byte[] btArray = arrays[i];
            for (int j = 0; j < btArray.length; j++)
                bRtn[k++] = btArray[j];
        }
// 返回新的拼接后的数组
        return bRtn;
    }

    // 左对齐
    public static byte[] leftAlign() {
        return new byte[]{0x1B, 0x61, 0x00};
    }
}
