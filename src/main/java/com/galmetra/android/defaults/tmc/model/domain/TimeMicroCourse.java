/*
 * Carries one micro course (id, title, cover URL, HTML intro, study page URL) as a read-only value
 * that can pass between Android components in a Parcel. writeToParcel and CREATOR.createFromParcel
 * work as a pair: they must write and read the five strings in the same order, or the values land
 * in the wrong fields.
 */
package com.galmetra.android.defaults.tmc.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微课：标题、封面、简介（HTML）；detailUrl 为微课的学习页面地址
 */
public class TimeMicroCourse implements Parcelable {

	private String id;
	private String courseTitle;
	private String coverImgUrl;
	private String instruction;
	private String detailUrl;

	public String getId() {
		return id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getCoverImgUrl() {
		return coverImgUrl;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(courseTitle);
		dest.writeString(coverImgUrl);
		dest.writeString(instruction);
		dest.writeString(detailUrl);
	}

	public static final Parcelable.Creator<TimeMicroCourse> CREATOR = new Parcelable.Creator<TimeMicroCourse>() {

		@Override
		public TimeMicroCourse createFromParcel(Parcel in) {
			// Fields are assigned directly here, since the class has no setters.
			TimeMicroCourse course = new TimeMicroCourse();
			course.id = in.readString();
			course.courseTitle = in.readString();
			course.coverImgUrl = in.readString();
			course.instruction = in.readString();
			course.detailUrl = in.readString();
			return course;
		}

		@Override
		public TimeMicroCourse[] newArray(int size) {
			return new TimeMicroCourse[size];
		}
	};
}
