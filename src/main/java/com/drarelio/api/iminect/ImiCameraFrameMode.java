/*
 * Describes a camera stream mode as pixel format, width, height and frame rate, which are set only
 * by the four-argument constructor; the empty constructor leaves the format null and the numbers
 * 0.
 */
package com.drarelio.api.iminect;

public class ImiCameraFrameMode {
	private int mFps;
	private int mResolutionX;
	private int mResolutionY;
	private ImiCameraPixelFormat mPixelFormat;

	public ImiCameraFrameMode(){

	}
	public int getFps() {
		return mFps;
	}

	/**
	 * getHeight reads resolutionY and getWidth reads resolutionX.
	 */
	public int getHeight() {
		return mResolutionY;
	}

	public ImiCameraPixelFormat getPixelFormat() {
		return mPixelFormat;
	}

	public int getWidth() {
		return mResolutionX;
	}
	
	public ImiCameraFrameMode(ImiCameraPixelFormat pixelFormat,
			int resolutionX,int resolutionY,int fps){
		mPixelFormat = pixelFormat;
		mResolutionX = resolutionX;
		mResolutionY = resolutionY;
		mFps = fps;
	}
}
