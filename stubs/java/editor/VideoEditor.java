// Stand-in for the video editor SDK: trim, merge and raw commands, run by the ffmpeg program.
package editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoEditor {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final int FPS = 30;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video-editor");
        t.setDaemon(true);
        return t;
    });

    private VideoEditor() {
    }

    public static class ExportConfig {
        private final String outputPath;
        private int outputWidth;
        private int outputHeight;

        public ExportConfig(String outputPath) {
            this.outputPath = outputPath;
        }

        public void setOutputWidth(int width) {
            outputWidth = width;
        }

        public void setOutputHeight(int height) {
            outputHeight = height;
        }
    }

    /** Writes the clip's range, cropped if a crop is set, to the config's output path. */
    public static void trim(VideoClip clip, ExportConfig config, ProgressCallback cb) {
        WORKER.execute(() -> {
            List<String> cmd = new ArrayList<>();
            if (clip.getStart() > 0) {
                cmd.addAll(Arrays.asList("-ss", String.valueOf(clip.getStart())));
            }
            cmd.addAll(Arrays.asList("-i", clip.getPath()));
            double total = clip.getLength();
            if (total > 0) {
                cmd.addAll(Arrays.asList("-t", String.valueOf(clip.getLength())));
            } else {
                total = probe(clip.getPath()).duration - clip.getStart();
            }
            if (clip.cropFilter() != null) {
                cmd.addAll(Arrays.asList("-vf", clip.cropFilter()));
            }
            finish(cmd, config.outputPath, total, cb);
        });
    }

    /** Joins the clips one after the other, each scaled and padded to the output size. */
    public static void merge(List<VideoClip> clips, ExportConfig config, ProgressCallback cb) {
        WORKER.execute(() -> {
            List<String> cmd = new ArrayList<>();
            StringBuilder graph = new StringBuilder();
            StringBuilder pairs = new StringBuilder();
            int w = config.outputWidth;
            int h = config.outputHeight;
            double total = 0;
            for (int i = 0; i < clips.size(); i++) {
                Info info = probe(clips.get(i).getPath());
                if (i == 0 && (w <= 0 || h <= 0)) {
                    w = info.width;
                    h = info.height;
                }
                w = Math.max(2, w / 2 * 2);
                h = Math.max(2, h / 2 * 2);
                total += info.duration;
                cmd.addAll(Arrays.asList("-i", clips.get(i).getPath()));
                graph.append(String.format(Locale.US,
                        "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,"
                                + "setsar=1,fps=%d,format=yuv420p[v%d];",
                        i, w, h, w, h, FPS, i));
                graph.append(info.audio
                        ? String.format(Locale.US, "[%d:a]", i)
                        : String.format(Locale.US, "anullsrc,atrim=0:%.3f,", info.duration));
                graph.append(String.format(Locale.US,
                        "aformat=sample_rates=44100:channel_layouts=stereo[a%d];", i));
                pairs.append(String.format(Locale.US, "[v%d][a%d]", i, i));
            }
            graph.append(pairs).append("concat=n=").append(clips.size()).append(":v=1:a=1[v][a]");
            cmd.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[v]", "-map", "[a]"));
            finish(cmd, config.outputPath, total, cb);
        });
    }

    /** Runs "ffmpeg -y" plus args split on whitespace; the last argument is the output. duration is in ms. */
    public static void execute(String args, long duration, ProgressCallback cb) {
        WORKER.execute(() -> {
            String[] parts = args.trim().split("\\s+");
            List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-nostdin"));
            cmd.addAll(Arrays.asList(parts));
            report(cmd, parts[parts.length - 1], duration / 1000.0, cb);
        });
    }

    /** Adds encoders (mp4 only; other formats use ffmpeg's defaults) and the output, then runs. */
    private static void finish(List<String> args, String out, double total, ProgressCallback cb) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-nostdin"));
        cmd.addAll(args);
        if (out.toLowerCase(Locale.US).endsWith(".mp4")) {
            cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac"));
        }
        cmd.add(out);
        report(cmd, out, total, cb);
    }

    private static void report(List<String> cmd, String out, double total, ProgressCallback cb) {
        boolean ok;
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            try (BufferedReader in = reader(p.getInputStream())) {
                StringBuilder line = new StringBuilder();
                for (int c; (c = in.read()) != -1; ) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        double sec = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        cb.onProgress((float) (total > 0 ? Math.min(1.0, sec / total) : sec));
                    }
                    line.setLength(0);
                }
            }
            File file = new File(out);
            ok = p.waitFor() == 0 && file.isFile() && file.length() > 0;
        } catch (IOException | RuntimeException e) {
            ok = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ok = false;
        }
        if (ok) {
            cb.onSuccess();
        } else {
            cb.onFailure();
        }
    }

    private static final class Info {
        double duration;
        int width;
        int height;
        boolean audio;
    }

    /** Reads duration, displayed size of the first video stream and audio presence with ffprobe. */
    private static Info probe(String path) {
        Info info = new Info();
        int rotation = 0;
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=codec_type,width,height:stream_side_data=rotation",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            try (BufferedReader in = reader(p.getInputStream())) {
                for (String l; (l = in.readLine()) != null; ) {
                    String v = l.substring(l.indexOf('=') + 1).trim();
                    if (l.equals("codec_type=audio")) {
                        info.audio = true;
                    } else if (l.startsWith("width=") && info.width == 0) {
                        info.width = Integer.parseInt(v);
                    } else if (l.startsWith("height=") && info.height == 0) {
                        info.height = Integer.parseInt(v);
                    } else if (l.startsWith("rotation=")) {
                        rotation = Integer.parseInt(v);
                    } else if (l.startsWith("duration=") && !v.equals("N/A")) {
                        info.duration = Double.parseDouble(v);
                    }
                }
            }
            p.waitFor();
        } catch (IOException | RuntimeException e) {
            // Unknown fields stay 0 / false; ffmpeg then reports its own error.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (Math.abs(rotation) % 180 == 90) {
            int t = info.width;
            info.width = info.height;
            info.height = t;
        }
        return info;
    }

    private static BufferedReader reader(InputStream in) {
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
