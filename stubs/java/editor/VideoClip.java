// Stand-in for the video editor SDK's clip: a source file with an optional time range and crop.
package editor;

public class VideoClip {
    private final String path;
    private float start;
    private float length;
    private float[] crop;

    public VideoClip(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Start and length in seconds; a length of 0 or less means "to the end". */
    public void setRange(float start, float length) {
        this.start = Math.max(0f, start);
        this.length = length;
    }

    /** Crop rectangle in source pixels: width, height, then the top-left corner x, y. */
    public void crop(float width, float height, float x, float y) {
        crop = new float[] {width, height, x, y};
    }

    float getStart() {
        return start;
    }

    float getLength() {
        return length;
    }

    /** The ffmpeg crop filter with even sizes, or null when no crop is set. */
    String cropFilter() {
        if (crop == null) {
            return null;
        }
        int w = Math.max(2, (int) (crop[0] / 2) * 2);
        int h = Math.max(2, (int) (crop[1] / 2) * 2);
        int x = Math.max(0, Math.round(crop[2] / 2) * 2);
        int y = Math.max(0, Math.round(crop[3] / 2) * 2);
        return "crop=" + w + ":" + h + ":" + x + ":" + y;
    }
}
