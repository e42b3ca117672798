package com.tq.tencent.sdk;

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
public final class R$id {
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
