package com.selvitia.camera.amba;

/**
 * Hears that a file pulled with command 1285 has been sent: the "get_file_complete" notice with
 * the md5 sum and the number of bytes sent.
 */
public interface DownBitmapEvent {

    void onSCEvent(String md5sum, long size);
}
