// Stand-in for the survey server (QsmService): the surveys assigned to each user, open between their start and end time.
package stubserver.impl;

import com.galmetra.android.defaults.qsm.model.service.QsmService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class QsmServiceImpl implements QsmService {

	/** 问卷（种子） */
	static class Survey {
		String id, name;
		long startTime, endTime;
		List<String> userIds;
	}

	private final List<Survey> surveys;

	public QsmServiceImpl() {
		surveys = Store.GSON.fromJson(Store.seed("qsm").getAsJsonObject().get("surveys"),
				new TypeToken<List<Survey>>() {}.getType());
	}

	@Override
	public List<String> loadOpenSurveyIds() {
		String userId = Store.userId();
		long now = System.currentTimeMillis();
		List<String> ids = new ArrayList<String>();
		for (Survey s : surveys) {
			if (s.userIds.contains(userId) && s.startTime <= now && now < s.endTime) {
				ids.add(s.id);
			}
		}
		return ids;
	}
}
