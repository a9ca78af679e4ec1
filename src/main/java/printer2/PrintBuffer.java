/*
 * Byte-buffer helper whose appendBytes builds a fresh array rather than growing one in place.
 */
package printer2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintBuffer {
	private Context context = null;

	private List<String> lines = new ArrayList<String>();

	private List<String> items = new ArrayList<String>();

	private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	private String text = "";


	/**
	 * 追加字节
	 * @param target
	 * @param targetLen
	 * @param source
	 * @param sourceIndex
	 * @param len
	 * @return
	 */
	public byte[] appendBytes(byte[] target,int targetLen, byte[] source, int sourceIndex, int len) {
		// For example, a 3-byte target with targetLen 3, source [9,8,7,6], sourceIndex 1 and len 2
		// gives [t0,t1,t2,8,7]. A null target leaves the first targetLen bytes zero, and
		// out-of-range lengths make arraycopy throw.
		byte[] temp = new byte[targetLen + len];
		//1.原型复制到目标类型中(src:复制源,srcPos:从何处复制,后面的长度N字节)
		if (target != null) System.arraycopy(target, 0, temp, 0, targetLen);
		//2.源型复制到目标类型中(src:复制源,srcPos:从何处复制,后面的长度N字节)
		System.arraycopy(source, sourceIndex, temp, targetLen, len);
		return temp;
	}
}
