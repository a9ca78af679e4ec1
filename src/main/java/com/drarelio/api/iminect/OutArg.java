package com.drarelio.api.iminect;

/**
 * Holder the native calls write their result into; the caller reads mData afterwards.
 */
public class OutArg<T> {
    public T mData;
}
