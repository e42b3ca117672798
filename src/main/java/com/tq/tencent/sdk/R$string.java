package com.tq.tencent.sdk;

/** String definitions.

		<p>Includes the following string definitions:</p>
		<ul>
			<li>{@link #GFAN_BACK}
			<li>{@link #GFAN_OK}
			<li>{@link #app_name}
			<li>{@link #editex}
			<li>{@link #hello}
			<li>{@link #sdk_appid_empty}
			<li>{@link #sdk_appkey_empty}
			<li>{@link #sdk_choose_person_tips1}
			<li>{@link #sdk_choose_person_tips2}
			<li>{@link #sdk_dialog_cancel}
			<li>{@link #sdk_dialog_ok}
			<li>{@link #sdk_edit_hints}
			<li>{@link #sdk_first_getproxy}
			<li>{@link #sdk_game_detail_test}
			<li>{@link #sdk_game_name_test}
			<li>{@link #sdk_goodsid_error}
			<li>{@link #sdk_install_dialog_title}
			<li>{@link #sdk_invite_contacts_tips}
			<li>{@link #sdk_invite_empty}
			<li>{@link #sdk_invite_max}
			<li>{@link #sdk_logining}
			<li>{@link #sdk_need_loginer}
			<li>{@link #sdk_need_new_loginer}
			<li>{@link #sdk_no_sdcard_error}
			<li>{@link #sdk_oauth_empty}
			<li>{@link #sdk_oauth_error}
			<li>{@link #sdk_openapi_error_tips}
			<li>{@link #sdk_openapi_errorcode_tips}
			<li>{@link #sdk_openappid_not_same_error}
			<li>{@link #sdk_return_qqhoall_error}
			<li>{@link #sdk_return_qzone_error}
			<li>{@link #sdk_select_empty}
			<li>{@link #sdk_share_not_choose}
			<li>{@link #sdk_share_tips}
			<li>{@link #sdk_start_qqhoall_error}
			<li>{@link #sdk_start_qzone_error}
			<li>{@link #sdk_title_apprequest}
			<li>{@link #sdk_title_apprequest_btn}
			<li>{@link #sdk_title_back}
			<li>{@link #sdk_title_choose_person}
			<li>{@link #sdk_title_confirm_btn}
			<li>{@link #sdk_title_freegift}
			<li>{@link #sdk_title_freegift_btn}
			<li>{@link #sdk_title_invite}
			<li>{@link #sdk_title_invite_btn}
			<li>{@link #sdk_title_share}
			<li>{@link #sdk_title_share_btn}
			<li>{@link #sdk_title_share_success}
			<li>{@link #yhOL}
		</ul>
		
 */
public final class R$string {
		/**
		 * 49 strings from 0x7f060000 to 0x7f060030, not in name order. For example,
		 * sdk_title_confirm_btn is 0x7f060006, while sdk_appid_empty is 0x7f06002d. Every value
		 * must match the compiled resource table, because getString with a stale ID fails or
		 * returns another text.
		 */
		public static final int GFAN_BACK=0x7f060005;
		public static final int GFAN_OK=0x7f060004;
		public static final int app_name=0x7f060001;
		public static final int editex=0x7f060003;
		public static final int hello=0x7f060000;
		public static final int sdk_appid_empty=0x7f06002d;
		public static final int sdk_appkey_empty=0x7f06002e;
		public static final int sdk_choose_person_tips1=0x7f060011;
		public static final int sdk_choose_person_tips2=0x7f060012;
		public static final int sdk_dialog_cancel=0x7f060028;
		public static final int sdk_dialog_ok=0x7f060027;
		public static final int sdk_edit_hints=0x7f060014;
		public static final int sdk_first_getproxy=0x7f06002f;
		public static final int sdk_game_detail_test=0x7f060016;
		public static final int sdk_game_name_test=0x7f060015;
		public static final int sdk_goodsid_error=0x7f06002c;
		public static final int sdk_install_dialog_title=0x7f060026;
		public static final int sdk_invite_contacts_tips=0x7f060013;
		public static final int sdk_invite_empty=0x7f060018;
		public static final int sdk_invite_max=0x7f060019;
		public static final int sdk_logining=0x7f060024;
		public static final int sdk_need_loginer=0x7f060029;
		public static final int sdk_need_new_loginer=0x7f06002a;
		public static final int sdk_no_sdcard_error=0x7f060025;
		public static final int sdk_oauth_empty=0x7f06001e;
		public static final int sdk_oauth_error=0x7f06002b;
		public static final int sdk_openapi_error_tips=0x7f06001c;
		public static final int sdk_openapi_errorcode_tips=0x7f06001b;
		public static final int sdk_openappid_not_same_error=0x7f060030;
		public static final int sdk_return_qqhoall_error=0x7f060021;
		public static final int sdk_return_qzone_error=0x7f060020;
		public static final int sdk_select_empty=0x7f06001a;
		public static final int sdk_share_not_choose=0x7f06001f;
		public static final int sdk_share_tips=0x7f060017;
		public static final int sdk_start_qqhoall_error=0x7f060023;
		public static final int sdk_start_qzone_error=0x7f060022;
		public static final int sdk_title_apprequest=0x7f060010;
		public static final int sdk_title_apprequest_btn=0x7f06000f;
		public static final int sdk_title_back=0x7f06001d;
		public static final int sdk_title_choose_person=0x7f060007;
		public static final int sdk_title_confirm_btn=0x7f060006;
		public static final int sdk_title_freegift=0x7f06000e;
		public static final int sdk_title_freegift_btn=0x7f06000d;
		public static final int sdk_title_invite=0x7f06000c;
		public static final int sdk_title_invite_btn=0x7f06000b;
		public static final int sdk_title_share=0x7f060009;
		public static final int sdk_title_share_btn=0x7f060008;
		public static final int sdk_title_share_success=0x7f06000a;
		public static final int yhOL=0x7f060002;
	}
