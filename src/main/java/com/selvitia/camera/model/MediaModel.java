/*
 * Describes one media file on the camera: its remote path, the local path it maps to, whether it
 * is a photo or a video, its time and date strings, and its selection and download state. Several
 * setters fill in other fields. setName works out localPath and can mark the file as downloaded,
 * setPath sets the type and, for LYCamera models, the thumbnail URL, and setTime sets the date.
 * setModel must run before setPath for the thumbnail URL to be set, because setPath reads
 * getModel. Items sort newest first by time, are equal when their paths match, and go through a
 * Parcel field by field in a fixed order.
 */
package com.selvitia.camera.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selvitia.camera.ly.LYCamera;
import com.selvitia.camera.utils.FileUtils;
import com.selvitia.camera.utils.StrUtils;

import java.io.File;

public class MediaModel implements Comparable<MediaModel>, Parcelable {
    private Boolean sj8IsGetThumb = false;
    private long sj8FileSize;

    public Boolean getSj8IsGetThumb() {
        return sj8IsGetThumb;
    }

    public void setSj8IsGetThumb(Boolean sj8IsGetThumb) {
        this.sj8IsGetThumb = sj8IsGetThumb;
    }

    public long getSj8FileSize() {
        return sj8FileSize;
    }

    public void setSj8FileSize(long sj8FileSize) {
        this.sj8FileSize = sj8FileSize;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getLocalPath() {
        return localPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setName(String name) {
        this.name = name;
        // Only the last path part is used, lowercased, with ".mov" changed to ".mp4". For example
        // "/DCIM/CLIP_01.MOV" maps to the media folder plus "clip_01.mp4". Here downloaded can
        // only be set to true, never back to false.
        String fileName = new File(name).getName();
        String localPath = FileUtils.getMediaPath()
                + File.separator + fileName.toLowerCase().replace(".mov", ".mp4");
        setLocalPath(localPath);
        if (FileUtils.isFileExist(localPath)) {
            setDownloaded(true);
        }
    }

    public void setPath(String path) {
        this.path = path;
        // The extension runs from the last dot, including the dot. ".MOV" or ".mp4" in any case
        // means video; anything else means image. A path with no dot gives lastIndexOf -1, and
        // substring then throws.
        String type = path.substring(path.lastIndexOf("."), path.length());
        if (type.equalsIgnoreCase(".mp4") || type.equalsIgnoreCase(".mov")) {
            setType(TYPE_VIDEO);
        } else {
            setType(TYPE_IMAGE);
        }

        // Works only if setModel has already stored the LYCamera class name.
        if (TextUtils.equals(getModel(), LYCamera.class.getSimpleName())) {
            setThumbUrl(path + LYCamera.THUMB_SUFFIX);
        }
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        // A null or empty time leaves both time and date as they were.
        if (!TextUtils.isEmpty(time)) {
            // Slashes become dashes and the date is the text before the first space, so
            // "yyyy/MM/dd HH:mm:ss" is stored as "yyyy-MM-dd HH:mm:ss" with the date "yyyy-MM-dd".
            time = time.replaceAll("/", "-");
            String[] arrays = time.split(" ");
            if (arrays.length > 0) {
                setDate(arrays[0].trim());
            } else {
                setDate(time.trim());
            }
            this.time = time;
        }
    }

    public long getTimeFromName() {
        if (!TextUtils.isEmpty(name)) {
            String time = name;
            // After the underscores are removed, the first 14 characters are read as
            // yyyyMMddHHmmss, so "yyyyMMdd_HHmmss.jpg" works. A shorter name throws inside the try
            // and gives 0, as does an empty name.
            time = time.replace("_", "");
            try {
                String year = time.substring(0, 4);
                String month = time.substring(4, 6);
                String day = time.substring(6, 8);
                String h = time.substring(8, 10);
                String m = time.substring(10, 12);
                String s = time.substring(12, 14);
                time = year + "/" + month + "/" + day + "/" + h + "/" + m + "/" + s;
                return StrUtils.stringToTime(time, "yyyy/MM/dd/HH/mm/ss");
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /**
     * Same parse as getTimeFromName but with no catch, so a name shorter than 14 characters throws.
     * Otherwise 0 is returned unless the result starts with "20".
     */
    private long getFileDate(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String f = fileName;
            f = f.replace("_", "");
            String year = f.substring(0, 4);
            String month = f.substring(4, 6);
            String day = f.substring(6, 8);
            String h = f.substring(8, 10);
            String m = f.substring(10, 12);
            String s = f.substring(12, 14);
            f = year + "/" + month + "/" + day + "/" + h + "/" + m + "/" + s;
            if (f.startsWith("20")) {
                return StrUtils.stringToTime(f, "yyyy/MM/dd/HH/mm/ss");
            }
        }
        return 0;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * These match the values kept in type: 0 for images and 1 for videos.
     */
    public static final int TYPE_IMAGE = 0x0000;
    public static final int TYPE_VIDEO = 0x0001;
    /**
     * 名称
     */
    private String name;

    /**
     * url,包含名称
     */
    private String path;

    /**
     * 缩略图URL
     */
    private String thumbUrl;

    /**
     * 大小
     */
    private String size;

    /**
     * 时间,包含时分秒
     */
    private String time;

    /**
     * 日期,年月日
     */
    private String date;

    /**
     * 资源类型,0:图片,1:视频
     */
    private int type;

    /**
     * 所属相机型号
     */
    private String model;

    /**
     * 本地路径
     */
    private String localPath;

    private boolean selected;
    private boolean downloaded;

    public MediaModel() {
    }

    public boolean isVideo() {
        return getType() == TYPE_VIDEO;
    }

    /**
     * Sorts newest first by comparing time strings, which only orders correctly for the same
     * zero-padded format. An empty time compares as smaller than any other, and equal to another
     * empty time.
     */
    @Override
    public int compareTo(MediaModel o) {
        if (TextUtils.isEmpty(getTime())) {
            return TextUtils.isEmpty(o.getTime()) ? 0 : -1;
        } else if (TextUtils.isEmpty(o.getTime())) {
            return 1;
        }
        // The argument is compared to this item, which reverses the natural string order so later
        // times come first.
        return o.getTime().compareTo(getTime());
    }

    @Override
    public boolean equals(Object obj) {
        // Only path decides equality, so two items with the same path are equal even if their
        // other fields differ.
        MediaModel model = (MediaModel) obj;
        return TextUtils.equals(getPath(), model.getPath());
    }

    @Override
    public String toString() {
        // Debug text whose Chinese labels mean date, time, url, thumbnail and type.
        return "日期:" + getDate()
                + "\n时间:" + getTime()
                + "\nurl:" + getPath()
                + "\n缩略图:" + getThumbUrl()
                + "\n类型:" + getType();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Booleans are written as the bytes 1 and 0.
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.size);
        dest.writeString(this.time);
        dest.writeString(this.date);
        dest.writeInt(this.type);
        dest.writeString(this.model);
        dest.writeString(this.localPath);
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeByte(downloaded ? (byte) 1 : (byte) 0);
        dest.writeLong(sj8FileSize);
        dest.writeByte(sj8IsGetThumb ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the same order writeToParcel writes them. selected and downloaded count as
     * true only for the byte 1.
     */
    protected MediaModel(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.thumbUrl = in.readString();
        this.size = in.readString();
        this.time = in.readString();
        this.date = in.readString();
        this.type = in.readInt();
        this.model = in.readString();
        this.localPath = in.readString();
        this.selected = in.readByte() == 1;
        this.downloaded = in.readByte() == 1;
        this.sj8FileSize = in.readLong();
        this.sj8IsGetThumb = in.readByte() == 0 ? false : true;
    }

    /**
     * Parcelable needs this to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final String FINISH = "get_file_finish";
}
