/*
 * Downloads a URL to a file asynchronously with OkHttp, streaming the body in 2048-byte chunks and
 * reporting progress, success or failure through OnDownloadListener. One lazily created instance
 * owns a single OkHttpClient. The static downloading flag is set from status when each download
 * starts and is checked before every chunk is written. Setting it false from elsewhere stops the
 * loop, cancels the call, deletes the partial file and reports failure. Listener methods run on
 * OkHttp's callback thread, not on the caller's thread.
 */
package com.mitaro.aidoor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载工具类
 */

public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;
    /**
     * Static, so every download shares it: the value set by the latest download call is the one
     * every running loop reads.
     */
    public  static  boolean downloading=false;

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    protected DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * @param url             下载连接
     * @param destFileDir     储存下载文件的目录
     * @param destFileName    保存的文件名
     * @param status          为false时停止下载
     * @param listener        下载监听
     */
    public void download(final String url, final String destFileDir, final String destFileName,boolean status, final OnDownloadListener listener) {
        // Request.Builder defaults to GET; a URL that OkHttp cannot parse throws here, before
        // anything is enqueued.
        download(new Request.Builder().url(url).build(), destFileDir, destFileName, status, listener);
    }

    protected void download(Request request, final String destFileDir, final String destFileName,boolean status, final OnDownloadListener listener) {
        // Set before enqueue so the loop sees the caller's status; passing false aborts at the
        // first chunk.
        downloading =status;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancelled calls arrive here; no file has been
                // opened yet.
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only exactly 200 counts: 204 or 404, for example, goes to the else branch and
                // reports failure.
                if (response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    File file = new File(destFileDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // FileOutputStream below overwrites any existing file with this name.
                    File loadFile = new File(file, destFileName);
                    try {
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        fos = new FileOutputStream(loadFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            if (downloading){
                                fos.write(buf, 0, len);
                                sum += len;
                                // With no content length (-1) the progress stays at 0.
                                int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                                // Progress is truncated, not rounded: 1536 of 4096 bytes gives
                                // 0.375 * 100 = 37.
                                listener.onDownloading(progress);
                            }else {
                                // Cancelling stops OkHttp reading more; the flag stays false, so
                                // the check after the loop deletes the file.
                                call.cancel();
                                break;
                            }
                        }
                        fos.flush();
                        //下载完成；中途停止时删除不完整的文件并报告失败
                        if (downloading) {
                            listener.onDownloadSuccess();
                        } else {
                            loadFile.delete();
                            listener.onDownloadFailed();
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a read error or a directory that could not
                        // be created, reports failure without deleting the partial file.
                        listener.onDownloadFailed();
                    } finally {
                        // Each stream is closed in its own try, so a failure closing one does not
                        // skip the other.
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException ignored) {
                        }
                    }
                } else {
                    // The body is never read on this path, so the response is closed explicitly.
                    response.close();
                    listener.onDownloadFailed();
                }
            }
        });
    }


    /**
     * onDownloading may repeat the same percentage for several chunks, and it stays 0 when the
     * length is unknown.
     */
    public interface OnDownloadListener {

        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
