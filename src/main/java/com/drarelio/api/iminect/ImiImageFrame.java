/*
 * Carries one image frame: a pixel buffer with its length, size, frame number, timestamp, rate and
 * rotation, an integer data-type code, and an array of skeleton records. Fields are read through
 * getters only, and the private constructor sets only the handle.
 */
package com.drarelio.api.iminect;

import java.nio.ByteBuffer;

public class ImiImageFrame {

    private ImiSkeletonData[] skeletonDatas;
    //每个像素的比特位数
    private int bitPerPixel;
    //帧率。指拍摄影片时每秒钟拍摄的画面数目
    private int fps;
    //视频流句柄，多视频流操作时区分不同的视频流
    private long mFrameHandle;
    //当前帧ID
    private int frameNum;
    //分辨率，图像高度
    private int height;
    //分辨率，图像宽度
    private int width;
    /**
     * ImiDataType --
     * COLOR_DATA：彩色数据
     * DEPTH_DATA：深度数据
     * DEPTH_SKELETON_DATA：深度模式下的骨骼数据
     * USER_INDEX_SKELETON_DATA：用户索引骨骼数据
     * SKELETON_DATA：骨骼数据
     */
    private int type;
    private ByteBuffer mData;
    //旋转角度
    private int rotationAngle;
    //帧缓存中Data真正长度
    private int size;
    //时间戳
    private long timeStamp;

    private ImiImageFrame(final int frameHandle){
        this.mFrameHandle = frameHandle;
    }

    public int getBitPerPixel() {
        return bitPerPixel;
    }

    public ByteBuffer getData() {
        return mData;
    }

    public int getFps() {
        return fps;
    }

    public long getFrameHandle() {
        return mFrameHandle;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns the held array itself, so changes a caller makes to its elements are seen through
     * the frame.
     */
    public ImiSkeletonData[] getSkeletonData(){
        return skeletonDatas;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns the raw code; ImiDataType.fromNative turns it into a constant and throws
     * NoSuchElementException for a value that enum does not list.
     */
    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }
}
