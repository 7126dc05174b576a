// Stand-in for the home server (HomeService): each user's app list, the promotion banner, course topics and the app reminder counts.
package stubserver.impl;

import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.ems.model.domian.EmsExam;
import com.galmetra.android.defaults.ems.model.service.EmsService;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;
import com.galmetra.android.defaults.home.model.service.HomeService;
import com.galmetra.android.defaults.qsm.model.service.QsmService;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class HomeServiceImpl implements HomeService {

	/** 专题（种子） */
	static class Topic {
		String id, name;
		List<String> courseIds;
	}

	private final List<MobileApp> apps;
	private final Map<String, List<String>> userApps;
	private final List<JsonObject> promotions;
	private final List<Topic> topics;
	/** 用户 -> 应用编码 -> 本服务端记下的提醒数（消息、问答） */
	private final Map<String, Map<String, Long>> reminders;

	public HomeServiceImpl() {
		JsonObject seed = Store.seed("home").getAsJsonObject();
		apps = Store.GSON.fromJson(seed.get("apps"), new TypeToken<List<MobileApp>>() {}.getType());
		userApps = Store.GSON.fromJson(seed.get("userApps"), new TypeToken<Map<String, List<String>>>() {}.getType());
		promotions = Store.GSON.fromJson(seed.get("promotions"), new TypeToken<List<JsonObject>>() {}.getType());
		topics = Store.GSON.fromJson(seed.get("topics"), new TypeToken<List<Topic>>() {}.getType());
		reminders = Store.GSON.fromJson(seed.get("reminders"), new TypeToken<Map<String, Map<String, Long>>>() {}.getType());
	}

	@Override
	public Map<String, Long> loadReminderByAppCode(List<String> appCodes) {
		String userId = Store.userId();
		Map<String, Long> result = new LinkedHashMap<String, Long>();
		for (String code : appCodes) {
			long count = 0;
			if ("ems_my_exam".equals(code)) {
				count = remainExams();
			} else if ("qsm_user".equals(code)) {
				count = Store.service(QsmService.class).loadOpenSurveyIds().size();
			} else if (reminders.containsKey(userId) && reminders.get(userId).containsKey(code)) {
				count = reminders.get(userId).get(code);
			}
			result.put(code, count);
		}
		return result;
	}

	/** 可参加的考试：在考试时间内，未参加，或未通过/未提交而可重考 */
	private long remainExams() {
		long now = System.currentTimeMillis();
		long count = 0;
		for (EmsExam exam : Store.service(EmsService.class).loadExamsAfter(0).getResults()) {
			boolean again = Boolean.TRUE.equals(exam.getAutoRejoin()) && exam.getRemainJoinCount() != null
					&& exam.getRemainJoinCount() > 0
					&& ("unpassed".equals(exam.getStatus()) || "join_unsubmit".equals(exam.getStatus()));
			if (exam.getStartTime() < now && now < exam.getEndTime() && ("unjoined".equals(exam.getStatus()) || again)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public List<MobileApp> loadMobileApps() {
		List<String> codes = userApps.get(Store.userId());
		List<MobileApp> list = new ArrayList<MobileApp>();
		for (MobileApp app : apps) {
			if (codes != null && codes.contains(app.getAppCode())) {
				list.add(app);
			}
		}
		return list;
	}

	/** 推广项：种子中的 image 为 files/ 下的文件名，linkPage 为服务器 page/ 下的页面 */
	@Override
	public List<PopularizeInfo> loadPopularizeInfos() {
		Store.userId();
		String base = Store.fileUrl("");
		base = base.substring(0, base.length() - "files/".length());
		List<PopularizeInfo> list = new ArrayList<PopularizeInfo>();
		for (JsonObject seed : promotions) {
			JsonObject item = seed.deepCopy();
			if (item.has("image")) {
				item.addProperty("imagePath", Store.fileUrl(item.remove("image").getAsString()));
			}
			if (item.has("linkPage")) {
				item.addProperty("linkUrl", base + "page/" + item.remove("linkPage").getAsString());
			}
			list.add(Store.GSON.fromJson(item, PopularizeInfo.class));
		}
		return list;
	}

	/** 专题的课程，由课程服务按当前用户取得；取不到的课程不列出 */
	@Override
	public List<ElsCourse> loadTopicCourses(String topicId) {
		Store.userId();
		for (Topic topic : topics) {
			if (topic.id.equals(topicId)) {
				List<ElsCourse> list = new ArrayList<ElsCourse>();
				for (String courseId : topic.courseIds) {
					try {
						ElsCourse course = Store.service(ElsService.class).getCourseInfoById(courseId);
						if (course != null) {
							list.add(course);
						}
					} catch (RuntimeException e) {
						// 用户看不到的课程
					}
				}
				return list;
			}
		}
		throw Store.refuse("topic not found");
	}
}
