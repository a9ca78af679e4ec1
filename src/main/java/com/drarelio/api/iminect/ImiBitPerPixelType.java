/*
 * Maps pixel bit-layout codes to enum constants and back: toNative returns the code stored at
 * construction, and fromNative checks every constant for an equal code, returning
 * IMI_BITPERPIXEL_MODE_UNKNOW instead of throwing when none matches.
 */
package com.drarelio.api.iminect;

public enum ImiBitPerPixelType {

	// 未知模式
	IMI_BITPERPIXEL_MODE_UNKNOW(0),

	// RGB模式，一个像素3个数据，一共24个比特位数。
	IMI_BITPERPIXEL_MODE_RGB_24(1),

	// IR 为1个像素占一个数据，一共8个比特位数。
	IMI_BITPERPIXEL_MODE_IR_8(0x10),

	// IR 为1个像素占一个数据，一共16个比特位数。
	IMI_BITPERPIXEL_MODE_IR_16(0x11),

	// DEPTH16模式，一个像素占2个数据，一共16个比特位数。
	IMI_BITPERPIXEL_MODE_DEPTH_16(0x20),

	// DEPTH,IR 16 模式，一个像素占2个数据，一共32个比特位数。
	IMI_BITPERPIXEL_MODE_DEPTH_16_IR_16(0x30),

	// DEPTH 16, IR 8 模式
	IMI_BITPERPIXEL_MODE_DEPTH_16_IR_8(0x31);

	private final int mValue;

	private ImiBitPerPixelType(int value) {
		mValue = value;
	}

	public static ImiBitPerPixelType fromNative(int value) {
		for (ImiBitPerPixelType i : values()) {
			if (i.toNative() == value) {
				return i;
			}
		}
		// Unlisted codes such as 0x12 end up here, and so does UNKNOW's own code 0.
		return IMI_BITPERPIXEL_MODE_UNKNOW;
	}

	public int toNative() {
		return mValue;
	}
}
