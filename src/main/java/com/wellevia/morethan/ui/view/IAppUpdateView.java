package com.wellevia.morethan.ui.view;

import java.io.File;

/**
 * View callbacks for downloading an app update and handing the downloaded file over for install.
 */
public interface IAppUpdateView {

    /**
     * start download
     */
    void startDownload();

    /**
     * @param progress download progress
     */
    void inProgress(int progress);

    /**
     * on download completed
     */
    void onDownloadComplete();

    /**
     * start install after download completed
     */
    void onStartInstall(File downFile);

    /**
     * do sth while error
     */
    void onError();

}
