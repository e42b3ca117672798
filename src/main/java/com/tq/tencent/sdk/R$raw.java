package com.tq.tencent.sdk;

/** Resource name definitions.

		<p>Includes the following resource definitions:</p>
		<ul>
			<li>{@link #qqgame_login}
		</ul>
		
 */
public final class R$raw {
		/**
		 * The only raw resource, 0x7f040000.
		 */
		public static final int qqgame_login=0x7f040000;
	}
