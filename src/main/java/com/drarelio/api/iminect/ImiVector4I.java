package com.drarelio.api.iminect;

/**
 * A depth-image point as the native library hands it out.
 */
public class ImiVector4I {
}
