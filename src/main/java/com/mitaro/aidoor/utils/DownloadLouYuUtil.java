package com.mitaro.aidoor.utils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 楼宇信息下载: DownloadUtil's download (and its cancel flag and OnDownloadListener) for a request
 * that carries the user's name and the building group.
 */
public class DownloadLouYuUtil extends DownloadUtil {
    private static DownloadLouYuUtil downloadLouYuUtil;

    public static DownloadLouYuUtil get() {
        if (downloadLouYuUtil == null) {
            downloadLouYuUtil = new DownloadLouYuUtil();
        }
        return downloadLouYuUtil;
    }

    public void download(String url, String username, String gid, String destFileDir, String destFileName, boolean iscover, OnDownloadListener listener) {
        FormBody body = new FormBody.Builder().add("username", username).add("gid", gid).build();
        download(new Request.Builder().post(body).url(url).build(), destFileDir, destFileName, iscover, listener);
    }
}
