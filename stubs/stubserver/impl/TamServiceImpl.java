// Stand-in for the training-activity server (TamService): activities with the users who may see them, and the sign-ins launched for them.
package stubserver.impl;

import com.galmetra.android.defaults.tam.model.domain.LaunchSignInfo;
import com.galmetra.android.defaults.tam.model.domain.TamActivityInfo;
import com.galmetra.android.defaults.tam.model.service.TamService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

public class TamServiceImpl implements TamService {

	/** 签到积分上限 */
	static final int MAX_SCORE = 10;

	private final Map<String, TamActivityInfo> activities = new HashMap<String, TamActivityInfo>();
	private final Map<String, List<String>> members = new HashMap<String, List<String>>();
	private final List<LaunchSignInfo> signs = new ArrayList<LaunchSignInfo>();

	public TamServiceImpl() {
		for (JsonElement e : Store.seed("tam").getAsJsonObject().getAsJsonArray("activities")) {
			JsonObject a = e.getAsJsonObject();
			TamActivityInfo info = Store.GSON.fromJson(a, TamActivityInfo.class);
			activities.put(info.getId(), info);
			members.put(info.getId(), Store.GSON.<List<String>>fromJson(a.get("users"), new TypeToken<List<String>>() {}.getType()));
		}
	}

	private TamActivityInfo activity(String activityId) {
		TamActivityInfo info = activities.get(activityId);
		if (info == null) {
			throw Store.refuse("活动不存在");
		}
		return info;
	}

	private boolean isMember(String activityId) {
		String userId = Store.currentUserId();
		return userId != null && members.get(activityId).contains(userId);
	}

	@Override
	public TamActivityInfo getActivityInfo(String activityId, boolean needAuthority) {
		TamActivityInfo info = activity(activityId);
		if (needAuthority && !isMember(activityId)) {
			throw Store.refuse("您无权查看该活动");
		}
		return info;
	}

	@Override
	public String publishSignInfoV2(LaunchSignInfo signInfo) {
		activity(signInfo.getActivityId());
		if (!isMember(signInfo.getActivityId())) {
			throw Store.refuse("您无权在该活动发起签到");
		}
		if (signInfo.getStartTime() == null || signInfo.getEndTime() == null || signInfo.getEffectiveTime() <= 0
				|| Math.abs(signInfo.getEndTime().getTime() - signInfo.getStartTime().getTime() - signInfo.getEffectiveTime() * 60000L) > 60000L) {
			throw Store.refuse("签到有效时间不正确");
		}
		if (signInfo.getScore() < 0 || signInfo.getScore() > MAX_SCORE) {
			throw Store.refuse("签到积分须在0到" + MAX_SCORE + "之间");
		}
		for (LaunchSignInfo sign : signs) {
			if (sign.getActivityId().equals(signInfo.getActivityId()) && sign.getEndTime().after(signInfo.getStartTime())) {
				throw Store.refuse("该活动已有进行中的签到");
			}
		}
		signInfo.setSignId("s" + (signs.size() + 1));
		signs.add(signInfo);
		return signInfo.getSignId();
	}
}
