/*
 * Lists the downloaded chapters of one course by chapter name, without an info line. Deleting
 * removes each selected chapter's record through ElsDownloadDao.
 */
package com.galmetra.android.defaults.els.ctrl.download;

import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.view.download.ElsDownloadedDetailActivity;

import java.util.List;

/**
 * 一门课程的已下载章节
 */
public class ElsDownloadedDetailAdapter extends ElsDownloadListAdapter {

	public ElsDownloadedDetailAdapter(ElsDownloadedDetailActivity activity, List<ElsScoDownload> downloadScos) {
		super(activity, downloadScos);
	}

	@Override
	protected String getName(ElsScoDownload item) {
		return item.getScoName();
	}

	@Override
	protected String getInfo(ElsScoDownload item) {
		// Returning null hides the info line on every row.
		return null;
	}

	@Override
	protected void delete(List<ElsScoDownload> selected) {
		ElsDownloadDao dao = new ElsDownloadDao();
		for (ElsScoDownload item : selected) {
			dao.deleteDownloadSco(item);
		}
	}
}
