package com.tq.tencent.sdk;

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
public final class R$color {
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
