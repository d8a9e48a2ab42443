package com.selvitia.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video file in the phone album. It is passed to the preview in an Intent, so it is
 * Parcelable.
 */
public class AlbumItemModel implements Parcelable {

    /**
     * These values match the album types: 1 for photos, 2 for videos.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private int type;

    public AlbumItemModel(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    /**
     * The write order must match the read order in AlbumItemModel(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.type);
    }

    protected AlbumItemModel(Parcel in) {
        this.path = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<AlbumItemModel> CREATOR = new Creator<AlbumItemModel>() {
        @Override
        public AlbumItemModel createFromParcel(Parcel source) {
            return new AlbumItemModel(source);
        }

        @Override
        public AlbumItemModel[] newArray(int size) {
            return new AlbumItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
