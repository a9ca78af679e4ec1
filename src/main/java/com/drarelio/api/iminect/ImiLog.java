/*
 * Passes log messages through a level filter to either a caller-supplied LogImpl or the Android
 * Log class. The settings are static fields shared by every caller: an on/off switch, the current
 * level and the optional sink. The one- and two-argument methods fill in LOG_TAG and a null
 * throwable and hand off to the three-argument methods. Those check the switch and the level,
 * append the current millisecond time to the tag, and fall back to Log when the sink throws.
 */
package com.drarelio.api.iminect;

import android.util.Log;

import java.util.NoSuchElementException;

public final class ImiLog {
	public static final String LOG_TAG = "@@@@@";
    /**
     * Logging starts on at debug level, so only verbose messages are dropped until the level
     * changes.
     */
    private static boolean ENABLE_LOG = true;
    private static ImiLogLevel CURRENT_LOG_LEVEL = ImiLogLevel.LOG_LEVEL_DEBUG;
    /**
     * Null sends every message straight to android.util.Log.
     */
    private static LogImpl mLogImpl = null;
    public interface LogImpl{
    	public void d(String tag, String message, Throwable tr);
    	public void e(String tag, String message, Throwable tr);
    	public void i(String tag, String message, Throwable tr);
    	public void v(String tag, String message, Throwable tr);
    	public void w(String tag, String message, Throwable tr);
    }
    /**
     * Higher values let more through: a message is written when the current level's value is at
     * least that of the message's own level.
     */
    public enum ImiLogLevel {
        LOG_LEVEL_ERROR(0x01),
        LOG_LEVEL_WARN(0x02),
        LOG_LEVEL_INFO(0x03),
        LOG_LEVEL_DEBUG(0x04),
        LOG_LEVEL_VERBOSE(0x05);

        private final int mValue;

        private ImiLogLevel(int value) {
            mValue = value;
        }

        public static ImiLogLevel fromNative(int value) {
            for (ImiLogLevel i : values()) {
                if (i.toNative() == value) {
                    return i;
                }
            }
            // Values outside 1 to 5, such as 0 or 6, throw NoSuchElementException.
            throw new NoSuchElementException();
        }

        public int toNative() {
            return mValue;
        }
    };
    
    /**
     * Passing null returns output to Android Log; the change applies to every later call in the
     * process.
     */
    public static void setLogImpl(final LogImpl logImpl) {
    	mLogImpl = logImpl;
	}

    public static void setLogEnable(boolean enable) {
        ENABLE_LOG = enable;
    }

    public static boolean isLogEnabled() {
        return ENABLE_LOG;
    }

    public static ImiLogLevel getLogLevel() {
        return CURRENT_LOG_LEVEL;
    }

    /**
     * A null level makes the next log call throw NullPointerException when it reads the level's
     * value.
     */
    public static void setLogLevel(ImiLogLevel logLevel) {
        CURRENT_LOG_LEVEL = logLevel;
    }

    public static void d(String message) {
        d(LOG_TAG, message, null);
    }

    public static void e(String message) {
        e(LOG_TAG, message, null);
    }

    public static void i(String message) {
        i(LOG_TAG, message, null);
    }
    
    public static void v(String message) {
        v(LOG_TAG, message, null);
    }

    public static void w(String message) {
        w(LOG_TAG, message, null);
    }
    
    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void i(String tag, String message) {
        i(tag, message, null);
    }
    
    public static void v(String tag, String message) {
        v(tag, message, null);
    }

    public static void w(String tag, String message) {
        w(tag, message, null);
    }

    public static void d(String tag, String message, Throwable tr) {
        // With the level at INFO (3), debug (4) fails this test, while error (1), warn (2) and
        // info (3) pass.
        if(ENABLE_LOG && CURRENT_LOG_LEVEL.toNative() >= ImiLogLevel.LOG_LEVEL_DEBUG.toNative()){
        	try {
        		if(mLogImpl != null) {
        			// The tag gets the millisecond time in brackets, so the default tag becomes
        			// @@@@@ followed by the bracketed time.
        			mLogImpl.d(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		} else {
            		Log.d(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		}
			} catch (Exception e) {
				// Only Exception is caught, so an Error from the sink still propagates; the
				// fallback reads the clock again, so its time can differ from the failed
				// attempt's.
				Log.d(tag + "[" + System.currentTimeMillis() + "]", message, tr);
			}
        }
    }

    public static void e(String tag, String message, Throwable tr){

        // ERROR has the lowest value, so errors are written at every level while logging is
        // enabled.
        if(ENABLE_LOG && CURRENT_LOG_LEVEL.toNative() >= ImiLogLevel.LOG_LEVEL_ERROR.toNative()){
        	try {
        		if(mLogImpl != null) {
        			mLogImpl.e(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		} else {
            		Log.e(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		}
			} catch (Exception e) {
				Log.e(tag + "[" + System.currentTimeMillis() + "]", message, tr);
			}
        }
    }
    
    public static void i(String tag, String message, Throwable tr){
        if(ENABLE_LOG && CURRENT_LOG_LEVEL.toNative() >= ImiLogLevel.LOG_LEVEL_INFO.toNative()){
        	try {
        		if(mLogImpl != null) {
        			mLogImpl.i(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		} else {
            		Log.i(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		}
			} catch (Exception e) {
				Log.i(tag + "[" + System.currentTimeMillis() + "]", message, tr);
			}
        }
    }
    
    public static void v(String tag, String message, Throwable tr){
        // Passes only at VERBOSE, the highest value.
        if(ENABLE_LOG && CURRENT_LOG_LEVEL.toNative() >= ImiLogLevel.LOG_LEVEL_VERBOSE.toNative()){
        	try {
        		if(mLogImpl != null) {
        			mLogImpl.v(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		} else {
            		Log.v(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		}
			} catch (Exception e) {
				Log.v(tag + "[" + System.currentTimeMillis() + "]", message, tr);
			}
        }
    }    
    
    public static void w(String tag, String message, Throwable tr){
        if(ENABLE_LOG && CURRENT_LOG_LEVEL.toNative() >= ImiLogLevel.LOG_LEVEL_WARN.toNative()){
        	try {
        		if(mLogImpl != null) {
        			mLogImpl.w(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		} else {
            		Log.w(tag + "[" + System.currentTimeMillis() + "]", message, tr);
        		}
			} catch (Exception e) {
				Log.w(tag + "[" + System.currentTimeMillis() + "]", message, tr);
			}
        }
    }
}
