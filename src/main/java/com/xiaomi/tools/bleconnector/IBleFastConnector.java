/*
 * Fast-connect contract: connect reports through BleFastConnectResponse, while the restore and
 * retry commands report through BLEBytesWriteResponse.
 */
package com.xiaomi.tools.bleconnector;

public interface IBleFastConnector {
    void connect(BleFastConnector1.BleFastConnectResponse response);

    void sendRestoreCommand(BLEBytesWriter.BLEBytesWriteResponse response);

    void sendRetryCommand(BLEBytesWriter.BLEBytesWriteResponse response);
}
