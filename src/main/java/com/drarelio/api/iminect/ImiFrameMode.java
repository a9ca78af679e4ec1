/*
 * Describes a stream mode as pixel format, resolution and frame rate; format and resolution can be
 * changed through setters, while the frame rate is set only by the four-argument constructor.
 */
package com.drarelio.api.iminect;

public class ImiFrameMode {

	private int bitsPerPixel;

	private ImiPixelFormat format;

	public int getFramerate() {
		return framerate;
	}

	private int framerate;

	private int resolutionX;

	private int resolutionY;

	/**
	 * Leaves the format null and every number 0.
	 */
	public ImiFrameMode() {

	}

	public int getBitsPerPixel() {
		return bitsPerPixel;
	}

	public ImiPixelFormat getFormat() {
		return format;
	}

	/**
	 * Nothing checks the resolution values, so 0 or negative sizes are stored and returned as
	 * given.
	 */
	public int getResolutionX() {
		return resolutionX;
	}

	public int getResolutionY() {
		return resolutionY;
	}

	/**
	 * format
	 * @param format
	 */
	public void setFormat(ImiPixelFormat format) {
		this.format = format;
	}

	/**
	 * resolutionX
	 * @param resolutionX
	 */
	public void setResolutionX(int resolutionX) {
		this.resolutionX = resolutionX;
	}

	/**
	 * resolutionY
	 * @param resolutionY
	 */
	public void setResolutionY(int resolutionY) {
		this.resolutionY = resolutionY;
	}

	/**
	 * 帧模式参数构造函数
	 * @param format
	 * @param resolutionX
	 * @param resolutionY
	 * @param framerate
	 */
	public ImiFrameMode(ImiPixelFormat format, int resolutionX,
			int resolutionY , int framerate) {
		this.format = format;
		this.resolutionX = resolutionX;
		this.resolutionY = resolutionY;
		this.framerate = framerate;
	}
}
