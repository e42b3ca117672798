package com.tq.tencent.sdk;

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
public final class R$drawable {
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
