package com.tq.tencent.sdk;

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
public final class R$layout {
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
