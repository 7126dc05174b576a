-- Local SQLite schema of the app, run by MDLInit when the database is created.
-- [uc]
CREATE TABLE user_info (user_id TEXT PRIMARY KEY, corp_code TEXT, login_name TEXT, user_name TEXT, password TEXT, auto_login INTEGER, last_login_time INTEGER, show_corp_code TEXT, organize_code TEXT, login_server TEXT);
-- [home]
CREATE TABLE IF NOT EXISTS mobile_app (user_id TEXT NOT NULL, app_code TEXT NOT NULL, app_name TEXT, show_order INTEGER, PRIMARY KEY (user_id, app_code));
CREATE TABLE IF NOT EXISTS app_reminder (user_id TEXT NOT NULL, app_code TEXT NOT NULL, reminder_count TEXT, PRIMARY KEY (user_id, app_code));
CREATE TABLE IF NOT EXISTS app_common_info (user_id TEXT NOT NULL, content_key TEXT NOT NULL, content TEXT, PRIMARY KEY (user_id, content_key));
-- [els]
CREATE TABLE IF NOT EXISTS els_course_info (id TEXT PRIMARY KEY, course_title TEXT, tag_name TEXT, score REAL, cover_path TEXT, teacher TEXT, category_id TEXT, category_name TEXT, course_period REAL, video_url TEXT, step_to_get_score TEXT, course_study_type TEXT, course_standard TEXT, need_approval INTEGER, open_dsc INTEGER, all_steps TEXT, page_type TEXT, course_modify_type TEXT, objectives TEXT, outline TEXT, orient_obj TEXT, teacher_introduction TEXT, meaning TEXT);
CREATE TABLE IF NOT EXISTS els_course_study_record (course_id TEXT NOT NULL, user_id TEXT NOT NULL, current_step TEXT, study_rate REAL, study_time INTEGER, min_study_time REAL, last_modify_time INTEGER, end_study_time INTEGER, PRIMARY KEY (course_id, user_id));
CREATE TABLE IF NOT EXISTS els_course_search_key (user_id TEXT NOT NULL, name TEXT NOT NULL, last_time INTEGER, PRIMARY KEY (user_id, name));
CREATE TABLE IF NOT EXISTS els_sco_info (course_id TEXT NOT NULL, sco_id TEXT NOT NULL, sco_name TEXT, show_order TEXT, video_url TEXT, web_url TEXT, lecture_url TEXT, is_chapter INTEGER, min_study_time REAL, PRIMARY KEY (course_id, sco_id));
CREATE TABLE IF NOT EXISTS els_sco_study_record (user_id TEXT NOT NULL, course_id TEXT NOT NULL, sco_id TEXT NOT NULL, total_time INTEGER, current_position INTEGER, study_time INTEGER, study_complete INTEGER, last_modify_time INTEGER, PRIMARY KEY (user_id, course_id, sco_id));
CREATE TABLE IF NOT EXISTS els_comment_reply_draft (user_id TEXT NOT NULL, comment_id TEXT NOT NULL, content TEXT, last_time INTEGER, PRIMARY KEY (user_id, comment_id));
-- [els_study]
CREATE TABLE IF NOT EXISTS els_sco_download (sco_id TEXT NOT NULL, user_id TEXT NOT NULL, course_id TEXT, sco_name TEXT, course_name TEXT, video_url TEXT, video_local_path TEXT, download_time INTEGER, download_state TEXT, video_download_size INTEGER, video_size INTEGER, PRIMARY KEY (sco_id, user_id));
-- [ems]
CREATE TABLE IF NOT EXISTS ems_exam (exam_id TEXT, user_id TEXT, exam_name TEXT, start_time INTEGER, end_time INTEGER, status TEXT, auto_rejoin INTEGER, remain_join_count INTEGER, pass_score REAL, user_score REAL, exit_exam_time INTEGER, PRIMARY KEY (user_id, exam_id));
CREATE TABLE IF NOT EXISTS ems_paper (exam_result_id TEXT PRIMARY KEY, paper_id TEXT, exam_id TEXT, paper_name TEXT, submit_state TEXT, total_score REAL, user_score REAL);
CREATE TABLE IF NOT EXISTS ems_question (exam_result_id TEXT, question_id TEXT, paper_id TEXT, type TEXT, content TEXT, show_order INTEGER, score REAL, user_score REAL, answer TEXT, user_answer TEXT, passed INTEGER, PRIMARY KEY (exam_result_id, question_id));
CREATE TABLE IF NOT EXISTS ems_question_item (item_id TEXT PRIMARY KEY, question_id TEXT, item_key TEXT, content TEXT, show_order INTEGER);
CREATE TABLE IF NOT EXISTS ems_attachment (attachment_id TEXT PRIMARY KEY, object_id TEXT, object_type TEXT, file_name TEXT, url TEXT);
CREATE TABLE IF NOT EXISTS ems_user_answer (exam_result_id TEXT, question_id TEXT, paper_id TEXT, user_id TEXT, type TEXT, show_order INTEGER, score REAL, user_score REAL, answer TEXT, user_answer TEXT, local_answer TEXT, passed INTEGER, PRIMARY KEY (exam_result_id, question_id));
-- [tam]
-- [tmc]
-- [me]
