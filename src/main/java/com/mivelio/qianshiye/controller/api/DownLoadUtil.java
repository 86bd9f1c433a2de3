/*
 * Downloads one URL into a file on a new thread and reports each whole-percent step back through
 * this Handler. When asked, it shows a progress dialog that handleMessage closes on completion or
 * on failure. The Handler posts to the looper of the thread that built it, so build the object on
 * the UI thread for handleMessage to touch the dialog there.
 */
package com.mivelio.qianshiye.controller.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mivelio.qianshiye.model.ui.diy.dialog.MaterialProgressDialog;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads one file on a worker thread. Progress 0..100 arrives here as msg.what (100 once the
 * file is complete), a negative value when the download failed.
 */
public class DownLoadUtil extends Handler {
	private Activity mActivity;
	private MaterialProgressDialog mDialog;

	public DownLoadUtil(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void startDown(final String sUrl, String sTitle, final File mFile, boolean bShowProgress) {
		if (bShowProgress) {
			mDialog = new MaterialProgressDialog(mActivity);
			mDialog.setTitle(sTitle);
			mDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Sends 0 before connecting, so the receiver learns that the download has
					// started.
					sendEmptyMessage(0);
					Response response = new OkHttpClient().newCall(new Request.Builder().url(sUrl).build()).execute();
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// contentLength is -1 when the server sends no length, and in that case
					// progress stays at 0 until the final 100.
					long nTotal = response.body().contentLength();
					InputStream in = response.body().byteStream();
					OutputStream out = new FileOutputStream(mFile);
					try {
						byte[] buf = new byte[8192];
						long nDone = 0;
						int nLast = 0;
						for (int n; (n = in.read(buf)) != -1; ) {
							out.write(buf, 0, n);
							nDone += n;
							// Capped at 99 so that 100 only ever means the file was written in
							// full. For example, 5000 of 10000 bytes gives 50.
							int nProgress = nTotal > 0 ? (int) Math.min(99, nDone * 100 / nTotal) : 0;
							// Sends a message only when the percentage changes, not once for every
							// 8 KB buffer read.
							if (nProgress != nLast) {
								nLast = nProgress;
								sendEmptyMessage(nProgress);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					sendEmptyMessage(100);
				} catch (Exception e) {
					Logs.e(e);
					// Removes a partly written file, so a failed download never leaves a truncated
					// file behind.
					mFile.delete();
					sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Closes the dialog on completion (100) or on failure (negative). mDialog is null when
		// startDown ran without a progress dialog.
		if ((msg.what >= 100 || msg.what < 0) && mDialog != null) {
			mDialog.dismiss();
		}
	}
}
