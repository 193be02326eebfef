// Stand-in for OkGo 3's com.lzy.okgo.callback.FileCallback: streams the body into a file, reporting progress.
// Without a folder it saves to <external storage>/download; without a name it uses the URL's last path segment.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private static final long REFRESH_MS = 300;
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String dir = destFileDir;
        if (dir == null || dir.isEmpty()) {
            dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "download" + File.separator;
        }
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            // The name is taken from the URL's last path segment only; OkGo 3 first reads a
            // Content-Disposition header.
            List<String> segments = response.request().url().pathSegments();
            name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
            if (name.isEmpty()) name = "nofilename";
        }
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);

        ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= REFRESH_MS) {
                    lastPost = now;
                    postProgress(current, total);
                }
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        postProgress(current, current);
        return file;
    }

    private void postProgress(long current, long total) {
        final Progress p = new Progress();
        p.currentSize = current;
        p.totalSize = total;
        p.fraction = total > 0 ? (float) current / total : 0f;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(p);
            }
        });
    }
}
