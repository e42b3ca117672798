package com.tq.tencent.sdk;

/** Style resource definitions.

	<p>Includes the following style definitions:</p>
	<ul>
		<li>{@link #qz_title}
		<li>{@link #qz_title_button}
	</ul>
	
*/
public final class R$style {
	/**
	 * qz_title_button takes 0x7f070000 and qz_title takes 0x7f070001.
	 */
	public static final int qz_title=0x7f070001;
	public static final int qz_title_button=0x7f070000;
}
