package com.drarelio.api.iminect;

/**
 * A skeleton or world-space point as the native library hands it out.
 */
public class ImiVector4 {
}
