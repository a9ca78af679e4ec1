/*
 * Wraps a native recorder handle: create, then attachstream, start, stop and destroy. Each call
 * passes the native status to NativeMethods.checkReturnStatus.
 */
package com.drarelio.api.iminect;

public class ImiRecordStream {
    private int recordStreamHandle;

    private ImiRecordStream() {
    }

    /**
     * The new instance is passed to imiCreateRecorder together with the uri. Every later call
     * reads recordStreamHandle through getRecordStreamHandle.
     */
    public static ImiRecordStream create(String uri) {
        ImiRecordStream recordStream = new ImiRecordStream();
        NativeMethods.checkReturnStatus(NativeMethods.imiCreateRecorder(uri, recordStream));
        return recordStream;
    }

    public void attachstream(int collectID, ImiDataType dataType, boolean bStartRead) {
        NativeMethods.checkReturnStatus(NativeMethods.imiRecorderAttachStream(getRecordStreamHandle(), collectID, dataType.toNative(), bStartRead));
    }

    /**
     * After destroy, the instance still holds its handle value. Later calls pass that value to
     * native code again.
     */
    public void destroy() {
        NativeMethods.checkReturnStatus(NativeMethods.imiDestroyRecorder(getRecordStreamHandle()));
    }

    public int getRecordStreamHandle() {
        return this.recordStreamHandle;
    }

    public void start() {
        NativeMethods.checkReturnStatus(NativeMethods.imiRecorderStart(getRecordStreamHandle()));
    }

    public void stop() {
        NativeMethods.checkReturnStatus(NativeMethods.imiRecorderStop(getRecordStreamHandle()));
    }
}
