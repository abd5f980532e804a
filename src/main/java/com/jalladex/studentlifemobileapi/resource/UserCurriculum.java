/*
 * Describes the user's program of study, with its degree, faculty, year and status, plus
 * extra_info listing the departments, majors and minors it contains.
 */
package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.SubCurriculum;

import java.util.ArrayList;
import java.util.List;

/** A user's program of study. */
public class UserCurriculum extends AbstractResource {

	public String degree_name;
	public String faculty_name;
	public String program_name;
	public int year_of_study;
	public int curriculum_type;
	public String academic_status;
	public ExtraInfo extra_info;

	/**
	 * The three lists start empty rather than null, so code can loop over them on a freshly made
	 * object without a null check.
	 */
	public static class ExtraInfo extends AbstractResource {
		@NonNull
		public List<SubCurriculum> departments = new ArrayList<>();
		@NonNull
		public List<SubCurriculum> majors = new ArrayList<>();
		@NonNull
		public List<SubCurriculum> minors = new ArrayList<>();
	}
}
