/*
 * Holds one status file with its name, path and an optional thumbnail that is set after
 * construction. The video flag starts from whether the file name ends in .mp4 and can be changed
 * later with setVideo.
 */
package status.saver.storysaver.model;

import android.graphics.Bitmap;

import java.io.File;

public class MediaItem
{
    private final File file;
    private final String path;
    private boolean isVideo;
    private Bitmap thumbnail;
    private final String title;
    private static final String MP4 = ".mp4";

    public MediaItem(File file, String title, String path)
    {
        this.file = file;
        this.title = title;
        this.path = path;
        // Case-sensitive, so a name such as clip.MP4 starts as not a video.
        this.isVideo = file.getName().endsWith(MP4);
    }

    public File getFile()
    {
        return this.file;
    }

    public String getPath()
    {
        return this.path;
    }

    public Bitmap getThumbnail()
    {
        return this.thumbnail;
    }

    public String getTitle()
    {
        return this.title;
    }

    public boolean isVideo()
    {
        return this.isVideo;
    }

    public void setThumbnail(Bitmap thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public void setVideo(boolean isVideo)
    {
        this.isVideo = isVideo;
    }
}
