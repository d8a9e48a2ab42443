package com.selvitia.camera.medialib.download;

/**
 * The SJ8 Pro serves its files over HTTP like the other cameras, so its download manager is
 * SDownloadManager itself.
 */
public class SDownloadManagerSJ8Pro extends SDownloadManager {
}
