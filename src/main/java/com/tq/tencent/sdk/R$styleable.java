package com.tq.tencent.sdk;

/** Attribute declarations.

		<p>Includes the following attribute declarations:</p>
		<ul>
			<li>{@link #InviteContactsViewGroup_childMarginH}
			<li>{@link #InviteContactsViewGroup_childMarginV}
			<li>{@link #MaxHeightScrollView_maxHeight}
		</ul>
		
 */
public final class R$styleable {
		/** Offset of childMarginH in the {@link #InviteContactsViewGroup} array. */
		public static final int InviteContactsViewGroup_childMarginH = 0;
		/** Offset of childMarginV in the {@link #InviteContactsViewGroup} array. */
		public static final int InviteContactsViewGroup_childMarginV = 1;
		/**
		 * Holds R$attr.childMarginH and childMarginV, in that order. The _childMarginH and
		 * _childMarginV offsets above index into it, so reordering breaks obtainStyledAttributes
		 * reads.
		 */
		public static final int[] InviteContactsViewGroup = {
			0x7f010000, 0x7f010001
		};
		/** Offset of maxHeight in the {@link #MaxHeightScrollView} array. */
		public static final int MaxHeightScrollView_maxHeight = 0;
		/**
		 * Holds only R$attr.maxHeight, at offset 0.
		 */
		public static final int[] MaxHeightScrollView = {
			0x7f010002
		};
	}
