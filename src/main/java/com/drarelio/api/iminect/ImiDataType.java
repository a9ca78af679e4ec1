/*
 * Pairs each data-kind constant with a code; fromNative matches codes exactly and throws
 * NoSuchElementException when none fits.
 */
package com.drarelio.api.iminect;

import java.util.NoSuchElementException;

public enum ImiDataType {

	// 彩色数据
	COLOR_DATA(0x0000),
	// 深度数据
	DEPTH_DATA(0x0004),
	// 深度的原始数据
	DEPTH_ORG_DATA(0x0005),
	// 深度模式下的骨骼数据
	DEPTH_SKELETON_DATA(0x0008),
	// 用户索引骨骼数据
	USER_INDEX_SKELETON_DATA(0x000C),
	// 骨骼数据
	SKELETON_DATA(0x0010);

	private final int mValue;

	private ImiDataType(int value) {
		mValue = value;
	}

	public static ImiDataType fromNative(int value) {
		for (ImiDataType i : values()) {
			if (i.toNative() == value) {
				return i;
			}
		}
		// Codes between constants, such as 0x0006, are not rounded to a neighbour; they reach this
		// throw.
		throw new NoSuchElementException();
	}

	public int toNative() {
		return mValue;
	}
}
