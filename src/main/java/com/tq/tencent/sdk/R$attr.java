package com.tq.tencent.sdk;

/** Attribute declarations.

		<p>Includes the following attribute declarations:</p>
		<ul>
			<li>{@link #childMarginH}
			<li>{@link #childMarginV}
			<li>{@link #maxHeight}
		</ul>
		
 */
public final class R$attr {
		/**
		 * The InviteContactsViewGroup and MaxHeightScrollView arrays in R$styleable repeat these
		 * IDs, so they must change together.
		 */
		public static final int childMarginH=0x7f010000;
		public static final int childMarginV=0x7f010001;
		public static final int maxHeight=0x7f010002;
	}
