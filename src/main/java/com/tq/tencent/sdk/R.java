package com.tq.tencent.sdk;

public final class R {
	/** Attribute declarations.

			<p>Includes the following attribute declarations:</p>
			<ul>
				<li>{@link #childMarginH}
				<li>{@link #childMarginV}
				<li>{@link #maxHeight}
			</ul>
			
	 */
	public static final class attr {
		/**
		 * The InviteContactsViewGroup and MaxHeightScrollView arrays in R.styleable repeat these
		 * IDs, so they must change together.
		 */
		public static final int childMarginH=0x7f010000;
		public static final int childMarginV=0x7f010001;
		public static final int maxHeight=0x7f010002;
	}

	/** Color palette definitions.

			<p>Includes the following color definitions:</p>
			<ul>
				<li>{@link #qz_child_bg_normal}
				<li>{@link #qz_child_bg_pressed}
				<li>{@link #qz_child_nick_color}
				<li>{@link #qz_edit_item_color}
				<li>{@link #qz_game_detail}
				<li>{@link #qz_game_name}
				<li>{@link #qz_group_nick_color}
				<li>{@link #qz_layout_bg}
				<li>{@link #qz_tips_num}
			</ul>
			
	 */
	public static final class color {
		/**
		 * Numbers run 0x7f050000 to 0x7f050008 for nine colors. They are not in name order, and
		 * qz_group_nick_color sits last but is 0x7f050001.
		 */
		public static final int qz_child_bg_normal=0x7f050007;
		public static final int qz_child_bg_pressed=0x7f050008;
		public static final int qz_child_nick_color=0x7f050002;
		public static final int qz_edit_item_color=0x7f050006;
		public static final int qz_game_detail=0x7f050005;
		public static final int qz_game_name=0x7f050004;
		public static final int qz_layout_bg=0x7f050003;
		public static final int qz_tips_num=0x7f050000;
		public static final int qz_group_nick_color = 0x7f050001;
	}

	/** Drawable resource definitions.

			<p>Includes the following drawable definitions:</p>
			<ul>
				<li>{@link #ad_close}
				<li>{@link #i}
				<li>{@link #sdk_add_contact_normal}
				<li>{@link #sdk_add_contact_pressed}
				<li>{@link #sdk_arrow}
				<li>{@link #sdk_arrow_select}
				<li>{@link #sdk_btn_add_contact}
				<li>{@link #sdk_btn_bg_click}
				<li>{@link #sdk_btn_bg_normal}
				<li>{@link #sdk_btn_check}
				<li>{@link #sdk_btn_check_normal}
				<li>{@link #sdk_btn_check_on}
				<li>{@link #sdk_child_bg}
				<li>{@link #sdk_default_head}
				<li>{@link #sdk_divider_horizontal_dark}
				<li>{@link #sdk_edit_bg}
				<li>{@link #sdk_edit_contact_item_bg}
				<li>{@link #sdk_qzone_btn_check}
				<li>{@link #sdk_qzone_checked}
				<li>{@link #sdk_qzone_normal}
				<li>{@link #sdk_splash_qqhall_bg}
				<li>{@link #sdk_splash_qqhall_logo}
				<li>{@link #sdk_splash_qzone}
				<li>{@link #sdk_splash_word}
				<li>{@link #sdk_title_bg}
				<li>{@link #sdk_title_btn_bg}
				<li>{@link #sdk_weibo_btn_check}
				<li>{@link #sdk_weibo_checked}
				<li>{@link #sdk_weibo_normal}
			</ul>
			
	 */
	public static final class drawable {
		/**
		 * Numbered 0x7f020000 upward in name order, 29 entries ending at 0x7f02001c. Each value
		 * must match the compiled resource table, or a lookup finds the wrong drawable or none.
		 */
		public static final int ad_close=0x7f020000;
		public static final int i=0x7f020001;
		public static final int sdk_add_contact_normal=0x7f020002;
		public static final int sdk_add_contact_pressed=0x7f020003;
		public static final int sdk_arrow=0x7f020004;
		public static final int sdk_arrow_select=0x7f020005;
		public static final int sdk_btn_add_contact=0x7f020006;
		public static final int sdk_btn_bg_click=0x7f020007;
		public static final int sdk_btn_bg_normal=0x7f020008;
		public static final int sdk_btn_check=0x7f020009;
		public static final int sdk_btn_check_normal=0x7f02000a;
		public static final int sdk_btn_check_on=0x7f02000b;
		public static final int sdk_child_bg=0x7f02000c;
		public static final int sdk_default_head=0x7f02000d;
		public static final int sdk_divider_horizontal_dark=0x7f02000e;
		public static final int sdk_edit_bg=0x7f02000f;
		public static final int sdk_edit_contact_item_bg=0x7f020010;
		public static final int sdk_qzone_btn_check=0x7f020011;
		public static final int sdk_qzone_checked=0x7f020012;
		public static final int sdk_qzone_normal=0x7f020013;
		public static final int sdk_splash_qqhall_bg=0x7f020014;
		public static final int sdk_splash_qqhall_logo=0x7f020015;
		public static final int sdk_splash_qzone=0x7f020016;
		public static final int sdk_splash_word=0x7f020017;
		public static final int sdk_title_bg=0x7f020018;
		public static final int sdk_title_btn_bg=0x7f020019;
		public static final int sdk_weibo_btn_check=0x7f02001a;
		public static final int sdk_weibo_checked=0x7f02001b;
		public static final int sdk_weibo_normal=0x7f02001c;
	}

	/** Resource name definitions.

			<p>Includes the following resource definitions:</p>
			<ul>
				<li>{@link #Button1}
				<li>{@link #Button2}
				<li>{@link #MyViewGroup}
				<li>{@link #RelativeLayout1}
				<li>{@link #RelativeLayoutTitle}
				<li>{@link #ScollView01}
				<li>{@link #addImageButton}
				<li>{@link #checkBox1}
				<li>{@link #checkBox2}
				<li>{@link #copy1}
				<li>{@link #editText1}
				<li>{@link #expand_list}
				<li>{@link #imageView1}
				<li>{@link #imageView2}
				<li>{@link #logo}
				<li>{@link #share2Text}
				<li>{@link #splashDefault}
				<li>{@link #textChild}
				<li>{@link #textContact}
				<li>{@link #textGroup}
				<li>{@link #textView1}
				<li>{@link #textView2}
				<li>{@link #textView3}
				<li>{@link #textView4}
			</ul>
			
	 */
	public static final class id {
		/**
		 * 24 view IDs from 0x7f080000 to 0x7f080017, not in name order. Layouts and findViewById
		 * rely on these exact values, so keep them in step with the compiled resources.
		 */
		public static final int Button1=0x7f08000f;
		public static final int Button2=0x7f08000e;
		public static final int MyViewGroup=0x7f080008;
		public static final int RelativeLayout1=0x7f080005;
		public static final int RelativeLayoutTitle=0x7f080007;
		public static final int ScollView01=0x7f080006;
		public static final int addImageButton=0x7f080009;
		public static final int checkBox1=0x7f080003;
		public static final int checkBox2=0x7f080014;
		public static final int copy1=0x7f080017;
		public static final int editText1=0x7f08000a;
		public static final int expand_list=0x7f080012;
		public static final int imageView1=0x7f080001;
		public static final int imageView2=0x7f08000b;
		public static final int logo=0x7f080016;
		public static final int share2Text=0x7f080013;
		public static final int splashDefault=0x7f080015;
		public static final int textChild=0x7f080002;
		public static final int textContact=0x7f080000;
		public static final int textGroup=0x7f080004;
		public static final int textView1=0x7f080010;
		public static final int textView2=0x7f080011;
		public static final int textView3=0x7f08000c;
		public static final int textView4=0x7f08000d;
	}

	/** Layout definitions.

			<p>Includes the following layout definitions:</p>
			<ul>
				<li>{@link #main}
				<li>{@link #sdk_edit_contact_item}
				<li>{@link #sdk_edit_contact_item_tips}
				<li>{@link #sdk_expand_childs}
				<li>{@link #sdk_expand_groups}
				<li>{@link #sdk_invite_contacts}
				<li>{@link #sdk_invite_expand}
				<li>{@link #sdk_share}
				<li>{@link #sdk_splash_qqhall}
				<li>{@link #sdk_splash_qzone}
			</ul>
			
	 */
	public static final class layout {
		/**
		 * Ten layouts, 0x7f030000 to 0x7f030009, in name order.
		 */
		public static final int main=0x7f030000;
		public static final int sdk_edit_contact_item=0x7f030001;
		public static final int sdk_edit_contact_item_tips=0x7f030002;
		public static final int sdk_expand_childs=0x7f030003;
		public static final int sdk_expand_groups=0x7f030004;
		public static final int sdk_invite_contacts=0x7f030005;
		public static final int sdk_invite_expand=0x7f030006;
		public static final int sdk_share=0x7f030007;
		public static final int sdk_splash_qqhall=0x7f030008;
		public static final int sdk_splash_qzone=0x7f030009;
	}

	/** Resource name definitions.

			<p>Includes the following resource definitions:</p>
			<ul>
				<li>{@link #qqgame_login}
			</ul>
			
	 */
	public static final class raw {
		/**
		 * The only raw resource, 0x7f040000.
		 */
		public static final int qqgame_login=0x7f040000;
	}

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
	public static final class string {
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

	/** Style resource definitions.

		<p>Includes the following style definitions:</p>
		<ul>
			<li>{@link #qz_title}
			<li>{@link #qz_title_button}
		</ul>
		
	*/
	public static final class style {
		/**
		 * qz_title_button takes 0x7f070000 and qz_title takes 0x7f070001.
		 */
		public static final int qz_title=0x7f070001;
		public static final int qz_title_button=0x7f070000;
	}

	/** Attribute declarations.

			<p>Includes the following attribute declarations:</p>
			<ul>
				<li>{@link #InviteContactsViewGroup_childMarginH}
				<li>{@link #InviteContactsViewGroup_childMarginV}
				<li>{@link #MaxHeightScrollView_maxHeight}
			</ul>
			
	 */
	public static final class styleable {
		/** Offset of childMarginH in the {@link #InviteContactsViewGroup} array. */
		public static final int InviteContactsViewGroup_childMarginH = 0;
		/** Offset of childMarginV in the {@link #InviteContactsViewGroup} array. */
		public static final int InviteContactsViewGroup_childMarginV = 1;
		/**
		 * Holds R.attr.childMarginH and childMarginV, in that order. The _childMarginH and
		 * _childMarginV offsets above index into it, so reordering breaks obtainStyledAttributes
		 * reads.
		 */
		public static final int[] InviteContactsViewGroup = {
			0x7f010000, 0x7f010001
		};
		/** Offset of maxHeight in the {@link #MaxHeightScrollView} array. */
		public static final int MaxHeightScrollView_maxHeight = 0;
		/**
		 * Holds only R.attr.maxHeight, at offset 0.
		 */
		public static final int[] MaxHeightScrollView = {
			0x7f010002
		};
	}
}
