/*
 * Manages chapter video downloads as an in-memory queue mirrored in the database.
 * launchDownloadSco completes at once if the final file already exists; otherwise it marks the
 * item WAITING and hands it to a single worker thread, so downloads run one at a time in
 * submission order. download streams into the temp file, resuming from the saved byte count, and
 * stops early once another thread moves the item away from DOWNLOADING, which is how pause and
 * delete take effect. finish renames and encrypts the file. done stores DONE, then on the main
 * thread removes the item from the queue and updates chapter objects and download screens.
 */
package com.galmetra.android.defaults.els.ctrl.download;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.dao.ElsScoDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.util.ElsVideoUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailDownloadActivity;
import com.galmetra.android.defaults.els.view.download.ElsDownloadingActivity;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.storage.ApplicationCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载中心：章节视频的下载队列。
 * 视频逐个下载到应用目录的 "<路径>.mp4temp"，完成后改名、加密并标记为DONE；
 * 暂停为CANCEL并保存已下载的大小，继续下载时从该大小处断点续传（HTTP Range）；服务器无法提供文件时为ERROR。
 * 队列（downloadingScoList）只在主线程中修改。
 */
public class ElsDownloadCenter {

	/** 未完成的下载 */
	public static List<ElsScoDownload> downloadingScoList = new ArrayList<ElsScoDownload>();

	/**
	 * There is one worker thread, so while a download runs the next queued download waits until
	 * its loop ends.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Moves queue changes and UI updates from the worker thread back to the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final String TEMP_SUFFIX = ".mp4temp";

	/**
	 * 视频的本地路径（不含下载中的后缀）：应用目录下按地址命名，多个用户共用同一文件
	 */
	public static String getVideoLoaclPathByVideoUrl(String videoUrl) {
		File dir = new File(ApplicationCache.context.getFilesDir(), "els_video");
		return new File(dir, videoUrl.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
	}

	/**
	 * 加入队列；数据库中没有该下载时新增一条
	 */
	public static void addDownloadingScoQueue(ElsScoDownload download) {
		// This prevents a second in-memory entry for the same chapter and user. The database is
		// checked separately by chapter id, and an item whose record already exists keeps its
		// stored state.
		if (find(download) == null) {
			downloadingScoList.add(download);
		}
		ElsDownloadDao dao = new ElsDownloadDao();
		if (dao.getUserElsScoDownloadByScoId(download.getScoId()) == null) {
			download.setDownloadState(DownloadState.WAITING);
			dao.insertElsScoDownload(download);
		}
	}

	/**
	 * 开始（或继续）下载；已有其他用户下载好的同一文件时直接完成
	 */
	public static void launchDownloadSco(ElsScoDownload download) {
		// Works on the queued instance, so state changes reach the object that both the worker and
		// the list read.
		final ElsScoDownload item = queued(download);
		// If the completed file exists at the path without the temp suffix, the item goes straight
		// to done with no network request.
		if (new File(finalPath(item)).isFile()) {
			done(item);
			return;
		}
		// WAITING is set before the item is submitted; download returns at once if the state has
		// changed by the time the worker reaches it.
		setState(item, DownloadState.WAITING);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(item);
			}
		});
	}

	/**
	 * 暂停：CANCEL，保存已下载的大小
	 */
	public static void cancelDownloadSco(ElsScoDownload download) {
		ElsScoDownload item = queued(download);
		// CANCEL on the queued instance makes a waiting item get skipped and a running loop stop
		// at its next state check.
		item.setDownloadState(DownloadState.CANCEL);
		new ElsDownloadDao().updateDownloadCancel(item);
	}

	/**
	 * 是否有正在下载或等待下载的任务
	 */
	public static boolean haseDownloading() {
		for (ElsScoDownload item : downloadingScoList) {
			// Only DOWNLOADING and WAITING count; entries in CANCEL, ERROR or DONE do not.
			if (item.getDownloadState() == DownloadState.DOWNLOADING || item.getDownloadState() == DownloadState.WAITING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除未完成的下载：停止下载，移出队列，删除记录与临时文件（其他用户也在下载时保留文件）
	 */
	public static void deleteDownloadingSco(List<ElsScoDownload> downloads) {
		for (ElsScoDownload download : downloads) {
			ElsScoDownload item = queued(download);
			// CANCEL is set before removal, so a worker holding this same object stops writing at
			// its next check.
			item.setDownloadState(DownloadState.CANCEL);
			downloadingScoList.remove(item);
			new ElsDownloadDao().deleteDownloadSco(item);
		}
	}

	/**
	 * 把当前用户未完成的下载（上次运行留下的）放回队列，运行中断的视为暂停
	 */
	public static void restoreDownloadingScoList() {
		for (ElsScoDownload download : new ElsDownloadDao().getUserElsScoDownloadingList()) {
			if (find(download) == null) {
				// Restored items start as CANCEL, so nothing resumes until launchDownloadSco is
				// called; entries already in the queue stay as they are.
				download.setDownloadState(DownloadState.CANCEL);
				downloadingScoList.add(download);
			}
		}
	}

	/** 队列中的同一下载，不在队列中时为参数本身 */
	private static ElsScoDownload queued(ElsScoDownload download) {
		ElsScoDownload item = find(download);
		return item == null ? download : item;
	}

	private static ElsScoDownload find(ElsScoDownload download) {
		for (ElsScoDownload item : downloadingScoList) {
			// Two downloads match only when both the chapter id and the user id are equal, so two
			// users downloading one chapter give two entries.
			if (item.getScoId().equals(download.getScoId()) && item.getUserId().equals(download.getUserId())) {
				return item;
			}
		}
		return null;
	}

	private static String finalPath(ElsScoDownload item) {
		String path = item.getVideoLocalPath();
		// "/x/a.mp4temp" gives "/x/a", and a path without the suffix is returned unchanged.
		return path.endsWith(TEMP_SUFFIX) ? path.substring(0, path.length() - TEMP_SUFFIX.length()) : path;
	}

	private static void setState(ElsScoDownload item, DownloadState state) {
		item.setDownloadState(state);
		// Keeps the in-memory and stored states in step; the stored state is updated by chapter
		// id.
		new ElsDownloadDao().updateDownloadState(item.getScoId(), state);
	}

	/**
	 * 在下载线程中运行
	 */
	private static void download(ElsScoDownload item) {
		if (item.getDownloadState() != DownloadState.WAITING) {
			// 等待中被暂停或删除
			return;
		}
		// DOWNLOADING is stored before any network work, so a crash from here on leaves that state
		// in the database.
		setState(item, DownloadState.DOWNLOADING);
		ElsScoDownloadDao sizeDao = new ElsScoDownloadDao();
		File temp = new File(item.getVideoLocalPath());
		HttpURLConnection conn = null;
		try {
			temp.getParentFile().mkdirs();
			long stored = item.getVideoDownloadSize() == null ? 0 : item.getVideoDownloadSize();
			// The resume point is the smaller of the stored count and the file's real length, so
			// stored 5000 with a 4096-byte file gives a start of 4096.
			long start = Math.min(stored, temp.length());
			conn = (HttpURLConnection) new URL(item.getVideoUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A Range header is sent only when resuming; a fresh start sends a plain request.
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			// A 416 reply counts as complete only when the resume point equals the known total
			// size. Any other 416 reaches the IOException below, and the item becomes ERROR.
			if (code == 416 && start > 0 && item.getVideoSize() != null && start == item.getVideoSize()) {
				// 上次已下载完整
				finish(item, temp);
				return;
			}
			// A 200 reply carries the whole file and a 206 reply carries only the requested range;
			// any other status is treated as failure.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传，从头下载
				start = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + item.getVideoUrl());
			}
			long length = conn.getContentLengthLong();
			// Content length covers only this reply, so the total is start plus that length:
			// resuming at 4096 with 6000 bytes left gives 10096. An unknown length (-1) leaves the
			// total null.
			item.setVideoSize(length < 0 ? null : start + length);
			item.setVideoDownloadSize(start);
			sizeDao.updateDownloadSize(item);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(temp, "rw");
			try {
				// setLength cuts off bytes past start, which matters when a 200 reply restarts at
				// zero over an older partial file.
				out.setLength(start);
				out.seek(start);
				byte[] buffer = new byte[8192];
				int n;
				// The state is checked before each read, so after a pause or delete at most the
				// buffer already read is written.
				while (item.getDownloadState() == DownloadState.DOWNLOADING && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					// The count grows with each buffer but is stored only at the start, on pause
					// and on error.
					item.setVideoDownloadSize(item.getVideoDownloadSize() + n);
				}
			} finally {
				out.close();
				in.close();
			}
			// If the loop ended while the state was still DOWNLOADING, the stream reached its end
			// normally.
			if (item.getDownloadState() == DownloadState.DOWNLOADING) {
				finish(item, temp);
			} else {
				// 已暂停（或暂停后又重新排队）：保存已下载的大小
				sizeDao.updateDownloadSize(item);
			}
		} catch (IOException e) {
			LoggerUtils.error(e);
			// A download that was already paused keeps CANCEL, and only a running one becomes
			// ERROR. The byte count is stored either way, so a later launch can resume from it.
			if (item.getDownloadState() == DownloadState.DOWNLOADING) {
				setState(item, DownloadState.ERROR);
			}
			sizeDao.updateDownloadSize(item);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void finish(ElsScoDownload item, File temp) {
		File video = new File(finalPath(item));
		// If the rename fails, the temp file stays where it is and the item becomes ERROR.
		if (!temp.renameTo(video)) {
			setState(item, DownloadState.ERROR);
			return;
		}
		// Encryption runs on the renamed file before the item is marked done.
		ElsVideoUtils.encryptVideo(video.getAbsolutePath());
		done(item);
	}

	/**
	 * 下载完成：记录为DONE，移出队列，并更新当前课程的章节与下载数量
	 */
	private static void done(final ElsScoDownload item) {
		// The stored path switches to the final path without the temp suffix.
		item.setVideoLocalPath(finalPath(item));
		item.setDownloadState(DownloadState.DONE);
		new ElsDownloadDao().updateDownloadDone(item.getScoId(), item.getVideoLocalPath());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The item is removed here on the main thread, which keeps to the rule that the
				// queue changes only there.
				downloadingScoList.remove(item);
				List<Object> scos = new ArrayList<Object>();
				if (ElsDetailCtrl.course != null && ElsDetailCtrl.course.getScoList() != null) {
					scos.addAll(ElsDetailCtrl.course.getScoList());
				}
				// 下载页签的列表（与数量在同一页面中，其章节可能是课程重新加载前的对象）
				View notify = ElsDetailDownloadActivity.downloadNotify;
				ListView list = notify == null ? null
						: (ListView) ((View) notify.getParent().getParent()).findViewById(R.id.els_course_detail_download_listview);
				for (int i = 0; list != null && i < list.getCount(); i++) {
					scos.add(list.getItemAtPosition(i));
				}
				for (Object sco : scos) {
					// Chapter objects are updated only when the finished download belongs to the
					// user in ApplicationContext.
					if (sco instanceof ElsSco && ((ElsSco) sco).getScoId().equals(item.getScoId())
							&& item.getUserId().equals(ApplicationContext.getUserId())) {
						((ElsSco) sco).setDownloadState(DownloadState.DONE);
						((ElsSco) sco).setVideoLocalPath(item.getVideoLocalPath());
					}
				}
				// The count and list refresh only when the download tab's list was found; the
				// downloading screen is refreshed in every case.
				if (list != null) {
					ElsDetailDownloadActivity.updateDownloadNotify(downloadingScoList.size());
					list.invalidateViews();
				}
				ElsDownloadingActivity.startRefreshUi();
			}
		});
	}
}
