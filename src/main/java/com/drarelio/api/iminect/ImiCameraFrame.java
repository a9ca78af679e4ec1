/*
 * Holds one camera frame's pixel buffer and its metadata (length, size, frame number, timestamp,
 * rate, format codes) behind read-only getters; only the handle is assigned in this class, and no
 * field has a setter.
 */
package com.drarelio.api.iminect;

import java.nio.ByteBuffer;

public class ImiCameraFrame {

	private int bitPerPixel; //每个像素的比特位数
	private int mFps;
	private long mFrameHandle;
	private int mFrameNum;
	private int mHeight;
	private ByteBuffer mData;
	private int mPixelFormat; //像素类型
	private int rotationAngle;
	private int mSize;        //帧缓存中Data真正长度
	private long mTimeStamp;
	private int mWidth;
	private int pictureMode;
	
	/**
	 * The int handle widens into the long field, so handles outside the int range cannot be passed
	 * in here.
	 */
	private ImiCameraFrame(final int frameHandle){
		this.mFrameHandle = frameHandle;
	}

	public int getBitPerPixel() {
		return bitPerPixel;
	}

	/**
	 * Returns the held buffer itself, so a relative read by one caller moves the position that
	 * every other holder sees.
	 */
	public ByteBuffer getData() {
		return mData;
	}

	public int getFps() {
		return mFps;
	}

	public long getFrameHandle() {
		return mFrameHandle;
	}

	public int getFrameNum() {
		return mFrameNum;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getPictureMode() {
		return pictureMode;
	}

	public int getPixelFormat() {
		return mPixelFormat;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public int getSize() {
		return mSize;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public int getWidth() {
		return mWidth;
	}
}
