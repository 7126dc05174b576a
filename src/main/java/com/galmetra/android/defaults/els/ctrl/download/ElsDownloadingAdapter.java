/*
 * Shows the download center's queue directly: items is the same list object as
 * ElsDownloadCenter.downloadingScoList, so queue changes appear on the next redraw. Deleting goes
 * through the download center, which stops and removes the selected downloads.
 */
package com.galmetra.android.defaults.els.ctrl.download;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.view.download.ElsDownloadingActivity;
import com.galmetra.android.mc.util.ResourcesUtils;

import java.util.List;

/**
 * 下载中列表：下载中心的队列，显示状态与进度
 */
public class ElsDownloadingAdapter extends ElsDownloadListAdapter {

	public ElsDownloadingAdapter(ElsDownloadingActivity activity) {
		// Restoring runs after the shared list is handed to the base class, so restored entries
		// land in the list this adapter shows.
		super(activity, ElsDownloadCenter.downloadingScoList);
		ElsDownloadCenter.restoreDownloadingScoList();
	}

	@Override
	protected String getName(ElsScoDownload item) {
		return item.getScoName();
	}

	@Override
	protected String getInfo(ElsScoDownload item) {
		DownloadState state = item.getDownloadState();
		if (state == DownloadState.DOWNLOADING || state == DownloadState.CANCEL) {
			long size = item.getVideoDownloadSize() == null ? 0 : item.getVideoDownloadSize();
			long total = item.getVideoSize() == null ? 0 : item.getVideoSize();
			// Integer division is used, so 4096 of 10096 bytes gives 409600 / 10096 = 40; a null
			// or zero total shows 0%.
			int percent = total > 0 ? (int) (size * 100 / total) : 0;
			int stateText = state == DownloadState.DOWNLOADING ? R.string.els_download_state_downloading : R.string.els_download_state_pause;
			return ResourcesUtils.getString(stateText, percent + "%");
		}
		// ERROR shows the error text, and every other remaining state, including WAITING and DONE,
		// shows the waiting text.
		return ResourcesUtils.getString(state == DownloadState.ERROR ? R.string.els_download_state_error : R.string.els_download_state_waiting);
	}

	@Override
	protected void delete(List<ElsScoDownload> selected) {
		ElsDownloadCenter.deleteDownloadingSco(selected);
	}
}
