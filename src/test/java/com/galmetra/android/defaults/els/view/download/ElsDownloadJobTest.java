package com.galmetra.android.defaults.els.view.download;

import static com.galmetra.android.defaults.els.ElsTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.ServerTestSupport;
import com.galmetra.android.defaults.els.ctrl.ElsSyncCtrl;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.dao.ElsScoDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.util.ElsVideoUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailDownloadActivity;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.uc.model.domain.UserInfo;
import com.galmetra.android.defaults.util.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Store;

/**
 * J15 章节下载，以及下载状态、断点续传、共用文件的删除、已下载课程按课程分组
 */
@RunWith(RobolectricTestRunner.class)
public class ElsDownloadJobTest {
	private final ElsDownloadDao dao = new ElsDownloadDao();

	@Before
	public void setUp() {
		ServerTestSupport.loginAs("student1");
		ElsDownloadCenter.downloadingScoList.clear();
	}

	@Test
	public void downloadChapterThenPlayOfflineAndDelete() throws Exception {
		new ElsSyncCtrl().syncCourseAndRecord();
		new ElsDetailCtrl().initCourse("c1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// 下载页签：非WiFi时确认后下载，完成后队列为空、章节已下载，文件加密保存
		ElsDetailDownloadActivity tab = Robolectric.buildActivity(ElsDetailDownloadActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.els_course_detail_download_listview);
		row(list, 0).findViewById(R.id.els_detail_download_btn).performClick();
		assertEquals("当前为非WiFi网络，下载将消耗流量，是否继续？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ElsDownloadCenter.downloadingScoList.isEmpty() && dao.getUserElsScoDownloadByScoId("c1s1") != null);
		assertEquals("0", text(tab.findViewById(R.id.els_detail_download_notify)));
		assertEquals("已下载", text(row(list, 0).findViewById(R.id.els_detail_download_btn)));
		String path = dao.getUserElsScoDownloadByScoId("c1s1").getVideoLocalPath();
		byte[] original = Files.readAllBytes(new File("stubs/stubserver/files/video1.mp4").toPath());
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(path).toPath())));

		// 已下载：课程 -> 章节（1/4），离线播放时解密，退出后再加密
		ElsDownloadedActivity downloaded = Robolectric.buildActivity(ElsDownloadedActivity.class).setup().get();
		ListView courses = (ListView) downloaded.findViewById(R.id.els_downloaded_course_list);
		assertEquals("已下载1个章节", text(row(courses, 0).findViewById(R.id.els_download_item_info)));
		shadowOf(courses).performItemClick(0);
		ElsDownloadedDetailActivity detail = Robolectric.buildActivity(ElsDownloadedDetailActivity.class,
				shadowOf(downloaded).getNextStartedActivity()).setup().get();
		assertEquals("已下载1个章节，共4个章节", text(detail.findViewById(R.id.els_download_course_detail_count)));
		shadowOf((ListView) detail.findViewById(R.id.els_download_sco_list)).performItemClick(0);
		ElsPlayerActivity player = Robolectric.buildActivity(ElsPlayerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(path, shadowOf(player.player).getVideoPath());
		assertArrayEquals(original, Files.readAllBytes(new File(path).toPath()));
		player.findViewById(R.id.els_sco_exit_btn).performClick();
		idle();
		assertFalse(Arrays.equals(original, Files.readAllBytes(new File(path).toPath())));

		// 编辑、全选、删除：只有本用户持有时文件一并删除
		for (int id : new int[] { R.id.els_download_course_delete_btn, R.id.els_download_select_all, R.id.els_download_delete_btn }) {
			detail.findViewById(id).performClick();
		}
		assertEquals(View.GONE, detail.findViewById(R.id.els_download_include_delete_btn).getVisibility());
		assertFalse(new File(path).exists());
		assertNull(dao.getUserElsScoDownloadByScoId("c1s1"));
	}

	@Test
	public void pausedDownloadResumesFromStoredSizeAndMissingFileIsError() throws Exception {
		// 暂停在1000字节：临时文件中多出的字节不算，前1000字节不再下载
		ElsScoDownload paused = download("c1s2", "video2.mp4", DownloadState.CANCEL, "u1");
		paused.setVideoDownloadSize(1000L);
		paused.setVideoSize(9000L);
		dao.insertElsScoDownload(paused);
		new File(paused.getVideoLocalPath()).getParentFile().mkdirs();
		Files.write(new File(paused.getVideoLocalPath()).toPath(), new byte[1500]);
		ElsDownloadingActivity page = Robolectric.buildActivity(ElsDownloadingActivity.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.els_downloading_sco_list);
		assertEquals("已暂停 11%", text(row(list, 0).findViewById(R.id.els_download_item_info)));
		shadowOf(list).performItemClick(0);
		waitFor(() -> ElsDownloadCenter.downloadingScoList.isEmpty());
		String path = dao.getUserElsScoDownloadByScoId("c1s2").getVideoLocalPath();
		ElsVideoUtils.decipherVideo(path);
		byte[] expected = Files.readAllBytes(new File("stubs/stubserver/files/video2.mp4").toPath());
		Arrays.fill(expected, 0, 1000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));

		// 服务器没有的文件为ERROR；点击下载中的条目暂停：CANCEL并保存已下载的大小
		ElsScoDownload missing = download("x1", "missing.mp4", DownloadState.UN_DOWNLOAD, "u1");
		ElsDownloadCenter.addDownloadingScoQueue(missing);
		ElsDownloadCenter.launchDownloadSco(missing);
		waitFor(() -> dao.getUserElsScoDownloadByScoId("x1").getDownloadState() == DownloadState.ERROR);
		assertEquals("下载失败，点击重试", text(row(list, 0).findViewById(R.id.els_download_item_info)));
		missing.setDownloadState(DownloadState.DOWNLOADING);
		missing.setVideoDownloadSize(10L);
		shadowOf(list).performItemClick(0);
		assertEquals(DownloadState.CANCEL, dao.getUserElsScoDownloadByScoId("x1").getDownloadState());
		assertEquals(10L, (long) dao.getUserElsScoDownloadByScoId("x1").getVideoDownloadSize());
	}

	@Test
	public void downloadedCoursesGroupByCourseAndSharedFileOutlivesOneUser() throws Exception {
		ElsScoDownload mine = download("c1s1", "video1.mp4", DownloadState.DONE, "u1");
		ElsScoDownload theirs = download("c1s1", "video1.mp4", DownloadState.DONE, "u2");
		dao.insertElsScoDownload(mine);
		dao.insertElsScoDownload(theirs);
		dao.insertElsScoDownload(download("c1s2", "video2.mp4", DownloadState.DONE, "u1"));
		dao.insertElsScoDownload(download("c3s1", "video1.mp4", DownloadState.DOWNLOADING, "u1"));
		assertEquals(1, new ElsScoDownloadDao().getDownloadedCourseList().size());
		assertEquals("c1", new ElsScoDownloadDao().getDownloadedCourseList().get(0).getCourseId());

		File video = new File(mine.getVideoLocalPath());
		video.getParentFile().mkdirs();
		Files.write(video.toPath(), new byte[10]);
		dao.deleteDownloadSco(mine);
		assertTrue(video.exists());
		UserInfo u2 = new UserInfo();
		u2.setUserId("u2");
		ApplicationContext.setUser(u2);
		dao.deleteDownloadSco(theirs);
		assertFalse(video.exists());
	}

	private static ElsScoDownload download(String scoId, String file, DownloadState state, String userId) {
		ElsScoDownload d = new ElsScoDownload();
		d.setScoId(scoId);
		d.setUserId(userId);
		d.setCourseId(scoId.substring(0, 2));
		d.setScoName(scoId);
		d.setVideoUrl(Store.fileUrl(file));
		String path = ElsDownloadCenter.getVideoLoaclPathByVideoUrl(d.getVideoUrl());
		d.setVideoLocalPath(state == DownloadState.DONE ? path : path + ".mp4temp");
		d.setDownloadState(state);
		return d;
	}

	private static View row(ListView list, int index) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
