/*
 * Menu screens are drawn on top of BasePanel: dialogs, quest and event panels, tooltips, item
 * slots, shortcut lists, and the training and aptitude panels. Each method draws and hit-tests
 * touch input in the same frame, so a button method returns whether it was touched this frame.
 * Actions are passed on by writing a key code into GameCanvas.pendingKey: 131072 confirms and
 * 524288 is the code bound to the back soft button. Scrolling methods publish view and content
 * sizes through the static ScrollPhysics fields, and selection state such as selectedRow and
 * tabIndex persists between frames.
 */
package unnamed;
import java.util.Vector;

public class MenuScreen extends BasePanel {
	public static final char[] SYMBOLS = { '+', '-', '*', '#', '/', ',', '%', ':' };
	public static final int[] colors = { 16711680, 16101403, 16776960, 640000 };
	private GameCanvas game;
	PanelState panelState;
	public int state;
	int counter;
	int limit;
	short panelX;
	byte[][] byteTable;
	short[][][] shortTable;
	public byte iconOffset;
	boolean flag;

	// Frame built from a corner image, horizontal and vertical edge images and a tiled centre.
	public void drawFrame(final int x, final int y, final int width, final int height, final GameImage corner, final GameImage horizontal, final GameImage vertical, final GameImage center) {
		// The centre is inset by the horizontal edge image's size on every side. For example, a
		// width of 100 with an 8 px edge leaves 84 px of tiled centre.
		final int w0 = corner.getWidth();
		final int h0 = corner.getHeight();
		final int w2 = horizontal.getWidth();
		final int h3 = horizontal.getHeight();
		// The centre is filled first so that the edges and corners drawn afterwards paint over its
		// borders.
		fillTiled(center, x + w2, y + h3, width - w2 * 2, height - h3 * 2);
		// The top and bottom edges use frames 0 and 1 and span the width minus two corner widths.
		drawHorizontalEdge(horizontal, 0, x + w0, y, width - w0 * 2, true);
		drawHorizontalEdge(horizontal, 1, x + w0, y + height - h3, width - w0 * 2, true);
		drawVerticalEdge(vertical, 2, x, y + h0, height - h0 * 2, true);
		drawVerticalEdge(vertical, 0, x + width - w2, y + h0, height - h0 * 2, true);
		// Corners go last so they cover the ends of the edge strips.
		drawCorners(corner, x, y, width, height);
	}

	public void fillRect(final int x, final int y, final int w, final int h, final boolean fill) {
		drawBox(x, y, w, h);
	}

	public void drawTitledPanel(final int y, final int width, final int height, final String text, final boolean dark) {
		// The panel starts 20 px above y and is centred horizontally; the extra 40 px of height
		// gives 20 px above and below. For a 640 px screen and width 400, left is 120.
		final int top = y - 20;
		final int left = (GameCanvas.screenWidth - width) / 2;
		drawDialogBackground(left, top, width, height + 40);
		// A close tap at the top-right corner queues the same key as the back soft buttons in
		// drawChoices and drawCaption.
		if (closeButtonPressed(left + width, top)) {
			GameCanvas.pendingKey = 524288;
		}
		final int X1 = left + 5;
		final int Y2 = top + 10;
		if (text != null) {
			drawOutlinedText(text, GameCanvas.screenWidth / 2, Y2, 1877247, 0, 17);
		}
	}

	@Override
	public void onShow(final GameGraphics g) {
		drawBackground2();
		drawRadialMenu();
		GameCanvas.overlay.show(100, 40);
	}

	@Override
	public void drawSkillSlot(final SkillInfo sk, final int Y) {
		// A state of -1 marks a plain text row. Otherwise an icon slot is drawn, using frame 41
		// when the state is 1 and 10 when it is not.
		if (sk.state != -1) {
			drawIcon(10, Y, 0, (sk.state == 1) ? 41 : 10, 17);
			// The skill icon sheet is cut into 10 equal-width frames, and iconIndex picks one.
			final GameImage img = BasePanel.getUiImage(36);
			ImageUtil.drawImageFrame(GameCanvas.graphics, img, sk.iconIndex, 25, Y + 4, img.getWidth() / 10, 20);
		} else {
			setColor(textColor);
			drawStringAt(5, Y, sk.name, 20);
		}
	}

	@Override
	public void drawDialog(final DialogData dialog) {
		// Nothing is drawn unless the dialog has lines.
		if (dialog.lines != null) {
			drawMenuBox((dialog.text != null) ? dialog.text : new String[] { dialog.title }, false);
			final int Y1 = contentTop + 5;
			final int Y2 = GameCanvas.screenHeight - Y1 - bottomMargin;
			// t is the number of rows that fit in the space between the top margin and the bottom
			// margin. With Y2 = 300 and fontHeight 18, rows are 20 px, so t = 15. If len is 20, 15
			// rows are drawn and maxScroll is 6.
			final int t = Y2 / (GameCanvas.fontHeight + 2);
			final int len = dialog.lines.length;
			final int tolen = (len > t) ? t : len;
			dialog.maxScroll = (byte) ((len > t) ? (len - t + 1) : 1);
			final int s = GameCanvas.fontHeight + 2;
			ScrollPhysics.viewSize = Y2;
			ScrollPhysics.contentSize = tolen * s;
			beginScroll(0);
			for (int i = 0; i < tolen; ++i) {
				// Rows start at scrollOffset, so scrollOffset must stay at or below len - tolen,
				// or the array index runs past the end.
				drawTextColored(dialog.lines[dialog.scrollOffset + i], 25, i * s + Y1, textColor);
			}
			endScroll();
			drawChoices(dialog, true);
		}
	}

	@Override
	public void drawEventPanel(final DialogData dialog, final int status) {
		final int X = panelX + 20;
		final int Y1 = contentTop;
		drawSingleLine("任务详情", true);
		final int listlen = (dialog.lines != null) ? dialog.lines.length : 0;
		// Status 26 is the timed mode. Every 12 ticks the countdown drops by one and never goes
		// below 0.
		if (status == 26) {
			if (GameCanvas.tick % 12 == 0) {
				// On the step where the countdown goes from 1 to 0, a confirm key is queued,
				// unless the canvas is busy.
				if (dialog.countdown == 1 && !GameCanvas.busy) {
					GameCanvas.pendingKey = 131072;
				}
				final int remaining;
				if (dialog.countdown <= 0) {
					remaining = 0;
				} else {
					remaining = dialog.countdown - 1;
					dialog.countdown = remaining;
				}
				dialog.countdown = remaining;
			}
			// While time remains, the title shows the seconds left in brackets.
			drawSingleLine(String.valueOf(dialog.title) + ((dialog.countdown <= 0) ? "" : ("(" + dialog.countdown + "s)")), false);
			if (dialog.lines != null) {
				drawLines(dialog.lines, X, Y1, GameCanvas.fontHeight * 5, textColor);
			}
		} else if (dialog.text != null) {
			drawLines(dialog.text, X, Y1, GameCanvas.fontHeight * 5, textColor);
		}
		if (dialog.text != null) {
			ScrollPhysics.viewSize = GameCanvas.fontHeight * 5;
			ScrollPhysics.contentSize = dialog.text.length * GameCanvas.fontHeight;
		}
		final int s2 = GameCanvas.fontHeight + 2;
		// The list begins five rows below the top of the content. visibleRows is how many rows fit
		// between there and 24 px above the bottom.
		int Y3 = Y1 + (s2 * 5 + 5);
		visibleRows = (byte) ((GameCanvas.screenHeight - 24 - Y3) / s2);
		int h;
		// Outside the timed mode, lines are drawn starting from selectedIndex. h counts the rows
		// used, so tasks stop once visibleRows is reached.
		if (status != 26 && dialog.lines != null) {
			final byte S = dialog.selectedIndex;
			setColor(textColor);
			h = 0;
			for (int j = 0; j < listlen && j + S < listlen; ++j) {
				drawTextColored(dialog.lines[j + S], X, Y3, GameCanvas.graphics.getColor());
				Y3 += s2;
				++h;
			}
		} else {
			Y3 += 10;
			h = 5;
		}
		int tasklen = dialog.tasks.size();
		if (tasklen > 0) {
			int j;
			// Because tasklen was just set to tasks.size(), the clamp caps the start at 0. The end
			// is shifted by the same amount, so the loop covers every task.
			if (status == 26) {
				j = dialog.selectedIndex;
				if (j > dialog.tasks.size() - tasklen) {
					j = dialog.tasks.size() - tasklen;
				}
				tasklen += j;
			} else {
				j = 0;
			}
			for (; j < tasklen; ++j) {
				if (status != 26 && h >= visibleRows) {
					break;
				}
				final ItemInfo t2 = (ItemInfo) dialog.tasks.elementAt(j);
				// When the list scrolls, the cursor row is derived from the scroll position. For
				// example, listlen 10, selectedIndex 3 and visibleRows 8 give c = 0. In the timed
				// mode, or when everything fits, c is simply selectedIndex.
				int c = listlen - dialog.selectedIndex - (visibleRows - 1);
				if (status == 26 || listlen + tasklen <= visibleRows) {
					c = dialog.selectedIndex;
				}
				if (j == c) {
					drawCursor(X, Y3 - 2);
				}
				drawTextColored(t2.text, X + 3, Y3 + 3, textColor);
				// Tapping a task selects it and confirms it at once. In scrolling mode the stored
				// index is j + 1, matching the offset used for c.
				if (GameCanvas.isTouched(X, Y3, GameCanvas.screenWidth - X, GameCanvas.fontHeight + 2)) {
					if (status != 26 && listlen + tasklen > visibleRows) {
						dialog.selectedIndex = (byte) (j + 1);
					} else {
						dialog.selectedIndex = (byte) j;
					}
					GameCanvas.pendingKey = 131072;
				}
				h = (status != 26) ? h + 1 : h;
				Y3 += s2;
			}
		}
		final int X2 = GameCanvas.screenWidth - 15;
		final int tempmax = tasklen + listlen;
		// temp2 is the number of rows that overflow, or -1 when all rows fit, so the scroll bar
		// range is 0 in that case. For example, 3 tasks plus 10 lines with 8 visible rows gives a
		// range of 6.
		final int temp2 = (tempmax > visibleRows) ? tempmax - visibleRows : -1;
		if (1 != 0) {
			drawScrollBar(X2, 170, 110, dialog.selectedIndex, temp2 + 1);
		}
		drawChoices(dialog, true);
	}

	public void drawChoices(final DialogData dialog, final boolean cansel) {
		// Options are shown only when cansel is true or a current dialog exists. Otherwise only
		// the back caption is drawn.
		if (dialog.options.size() > 0 && (cansel || DialogData.current != null)) {
			final int dh = GameCanvas.screenHeight / 8;
			int Y = 50;
			for (byte i = 0; i < dialog.options.size(); ++i) {
				final int index = i;
				// When a current dialog exists, bit i of its optionMask decides whether option i
				// is shown; a mask of 5 shows options 0 and 2. Hidden options take up no vertical
				// space.
				if (DialogData.current == null || (DialogData.current.optionMask & 1 << index) > 0) {
					final ItemInfo info = (ItemInfo) dialog.options.elementAt(index);
					// selectedOption is set before runAction so the action can read which option
					// fired.
					if (softButton(info.text, 18, Y, 262144)) {
						dialog.selectedOption = (byte) index;
						runAction(dialog, info.action);
					}
					Y += dh;
				}
			}
			// The back button queues key 524288 when tapped.
			softButton("返回", 18, GameCanvas.screenHeight - 50, 524288);
		} else {
			drawCaption((String) null, "返回");
		}
	}

	@Override
	public void drawQuestPanel(final DialogData dialog, final boolean task, final boolean cansel) {
		// Text is required, and in task mode portraits must also be loaded; otherwise the menu is
		// closed.
		if ((!task || GameCanvas.portraits != null) && dialog.text != null) {
			GameCanvas.dialogScroll = 0;
			prepareDialog();
			// At most six text rows are shown. The panel height adds 50 px plus 30 px per option,
			// and the panel is centred vertically.
			final int count = Math.min(6, dialog.text.length);
			final int right = this.iconOffset - 20;
			final int m = GameCanvas.fontHeight * count + 50 + dialog.options.size() * 30;
			ScrollPhysics.viewSize = GameCanvas.fontHeight * count;
			ScrollPhysics.contentSize = dialog.text.length * GameCanvas.fontHeight;
			final int cy = (GameCanvas.screenHeight - m) / 2;
			drawTitledPanel(cy, 400, m, dialog.title, (!cansel || dialog.note != null && !dialog.note.equals("")));
			// The portrait is drawn only when selectedIndex is a valid index into portraits.
			if (task && dialog.selectedIndex >= 0 && GameCanvas.portraits != null && dialog.selectedIndex < GameCanvas.portraits.length) {
				GameCanvas.portraits[dialog.selectedIndex].draw(GameCanvas.screenWidth / 5 + right - 10, cy + 10);
			}
			final int w = right - 30;
			drawLines(dialog.text, (GameCanvas.screenWidth - 400) / 2 + 15, cy + 17, GameCanvas.fontHeight * count, textColor);
			final int Y2 = (GameCanvas.screenWidth - 400) / 2;
			final int y1 = cy + (GameCanvas.fontHeight * count + 50);
			final int width = 400 - 40;
			if (dialog.options.size() > 0) {
				for (byte i = 0; i < dialog.options.size(); ++i) {
					// The first tap selects an option, and a second tap on the already selected
					// option queues the confirm key.
					if (textButton(((ItemInfo) dialog.options.elementAt(i)).text, Y2 + 20, y1 + i * 30, width, i == dialog.selectedOption)) {
						if (dialog.selectedOption != i) {
							dialog.selectedOption = i;
						} else {
							GameCanvas.pendingKey = 131072;
						}
					}
				}
			}
		} else {
			game.closeMenu();
		}
	}

	public void showMessage(final String text) {
		drawCaption(title, text);
	}

	// Text is split at '&' into a left, a centred and a right-aligned part.
	public void drawSplitText(final String text, final int X, final int Y) {
		// For "A&B&C", A is left-aligned at X, B is centred on the screen and C is right-aligned
		// at screenWidth - 44. For "A&B", B is right-aligned. With no '&' at all, sp2 is -1, so
		// the whole text is right-aligned.
		final int sp2 = text.indexOf('&');
		if (sp2 != -1) {
			drawTextColored(text.substring(0, sp2), X, Y, GameCanvas.graphics.getColor());
		}
		final int sp3 = text.indexOf('&', sp2 + 1);
		if (sp3 == -1) {
			drawTextAligned(text.substring(sp2 + 1, text.length()), GameCanvas.screenWidth - 44, Y, 24, GameCanvas.graphics.getColor());
		} else {
			drawTextAligned(text.substring(sp2 + 1, sp3), GameCanvas.screenWidth / 2, Y, 17, GameCanvas.graphics.getColor());
			drawTextAligned(text.substring(sp3 + 1, text.length()), GameCanvas.screenWidth - 44, Y, 24, GameCanvas.graphics.getColor());
		}
	}

	public void drawCenteredLabel(final String name, int X, final int Y, final int align) {
		// The bar is 40 px wider than the text. Align 24 puts X at its right edge and align 17
		// puts X at its centre; any other value puts X at its left edge.
		final int w = TextUtil.stringWidth(name) + 40;
		if (align == 24) {
			X -= w;
		} else if (align == 17) {
			X -= w / 2;
		}
		drawStretchBar(X, Y, w, getImage(91), getImage(92));
		drawShadedText(name, w / 2 + X, Y + 3, 17, 14077348);
	}

	public void drawText(final String text, final int X, final int Y, final boolean sel) {
		if (text != null) {
			drawLabelText(text, X, Y, 20, (sel ? highlightColor : textColor));
		}
	}

	@Override
	public void drawCaption(final String caption, final String menuright) {
		// The caption is stored in title so that showMessage can reuse it. A caption equal to the
		// menu literal is stored but gets no button.
		this.title = caption;
		if (this.title != null && !GameData.sameText(caption, "菜单")) {
			softButton(this.title, 18, 50, 262144);
		}
		if (menuright != null) {
			softButton(menuright, 18, GameCanvas.screenHeight - 50, 524288);
		}
	}

	public void drawLabeledRow(final String varname, final String value, final int X, final int Y, final boolean selected) {
		final int start = 20;
		if (varname != null) {
			drawLabelText(varname, X, Y, start, (selected ? highlightColor : textColor));
		}
		// The value is centred at three quarters of the screen width minus 30, and the framed
		// toggle spans the right half of the row.
		drawShadedText(value, GameCanvas.screenWidth * 3 / 4 - 30, Y, 17, (selected ? highlightColor : textColor));
		drawFramedButton(selected, GameCanvas.screenWidth / 2 - 20, Y + 3, GameCanvas.screenWidth / 2 - 40);
	}

	@Override
	public void drawSingleLine(final String text, final boolean dbottom) {
		drawMenuBox(new String[] { text }, dbottom);
	}

	public void drawBottomBar(final boolean money) {
		final int color = textColor;
		final int bottom = this.panelX + 10;
		final int Y = GameCanvas.screenHeight - 45;
		// Points are shown only for menuType 4.
		if (money) {
			switch (game.menuType) {
			case 4: {
				drawShadedText("积分: " + game.points, bottom, Y - GameCanvas.fontHeight / 2, 40, color);
				break;
			}
			default:
				break;
			}
		}
		// Three soft-key icons, with ids 1, 2 and 0, are placed a quarter of the screen width
		// apart.
		final int lw = GameCanvas.screenWidth / 4;
		drawSoftKeyIcon(bottom, Y, 1);
		drawSoftKeyIcon(bottom + lw, Y, 2);
		drawSoftKeyIcon(lw * 2 + bottom, Y, 0);
	}

	@Override
	public void drawTooltip(final String[] text, final int X, final int Y) {
		if (text != null) {
			// The width is the widest line plus 10. text[0] is read first, so an empty array
			// throws.
			int width = TextUtil.stringWidth(text[0]) + 10;
			for (int i = 0; i < text.length; ++i) {
				if (width < TextUtil.stringWidth(text[i]) + 10) {
					width = TextUtil.stringWidth(text[i]) + 10;
				}
			}
			int height = text.length * GameCanvas.fontHeight + 6;
			int cx = X - width / 2;
			if (cx + width > GameCanvas.screenWidth) {
				cx = GameCanvas.screenWidth - width;
			} else if (cx < 0) {
				cx = 0;
			}
			final int top;
			// The tip goes above Y when Y is in the lower half and the tip is shorter than half
			// the screen; otherwise it goes below the pointer. For example, with a screen height
			// of 360, Y = 250 and a height of 60, top = 185.
			if (Y > GameCanvas.screenHeight / 2 && height < GameCanvas.screenHeight / 2) {
				top = Y - (height + 5);
			} else {
				top = pointerSize + 2 + Y;
			}
			// 12 px of padding is added, and the box starts 6 px outside the text on each side.
			width += 12;
			height += 12;
			drawBox(cx - 6, top - 6, width, height);
			for (int i = 0; i < text.length; ++i) {
				drawTextColored(text[i], cx + 5, top + 2 + GameCanvas.fontHeight * i, paletteColor(11));
			}
		}
	}

	public void drawMenuBox(final String[] names, final boolean ishSize) {
		beginPanel();
		drawPanelBackground();
		// A single name gives a title bar with centred text; several names give tabs.
		if (names.length == 1) {
			drawTitleBar();
			beginClip(0);
			drawTextColored(names[0], ImageUtil.alignX(GameCanvas.screenWidth / 2, TextUtil.stringWidth(names[0]), 17), 4, 16777215);
			endClip();
		} else {
			// Switching tabs resets ScrollPhysics so the new tab starts unscrolled.
			final byte temp = drawTabs(names, tabIndex);
			if (temp != tabIndex) {
				ScrollPhysics.reset();
			}
			tabIndex = temp;
		}
		if (ishSize) {
			final short X = this.panelX;
			drawPanelBox(X, 40, GameCanvas.screenWidth - X - 20, GameCanvas.screenHeight - 40 - 20);
		}
		endPanel();
	}

	@Override
	public boolean drawSlot(final int bx, final int by) {
		final GameImage img = getUiImage(20);
		ImageUtil.drawImage(GameCanvas.graphics, img, bx, by, 20);
		// The hit area is a buttonSize square at the slot's top-left corner.
		return GameCanvas.isTouched(bx, by, buttonSize, buttonSize);
	}

	@Override
	public boolean checkWideButton(final int x, final int y, final int width, final boolean parked) {
		drawPanelBox(x, y, width, 24);
		// The touch area is 35 px tall and starts 5 px higher, so it is larger than the 24 px box
		// that is drawn.
		return GameCanvas.isTouchedHeld(x, y - 5, width, 35, parked);
	}

	@Override
	public boolean checkRoundButton(final int x, final int y, final boolean parked) {
		final GameImage b2 = getImage(54);
		ImageUtil.drawImage(GameCanvas.graphics, b2, x, y, 3);
		// A 60×60 area centred on the image is tested with isTouched when parked and with
		// isTouchedHeld otherwise.
		return parked ? GameCanvas.isTouched(x - 30, y - 30, 60, 60) : GameCanvas.isTouchedHeld(x - 30, y - 30, 60, 60, parked);
	}

	// Draws the image on both ends of the span; when animated the two sides pulse outwards.
	public boolean drawToggle(final GameImage lr, final boolean tran, final int x, final int y, final int sw) {
		int tn = 0;
		if (tran) {
			// tn alternates between 0 and 2 every three ticks, so the two images move 2 px outward
			// and back.
			tn = GameCanvas.tick / 3 % 2 * 2;
		}
		// The hit area extends 20 px beyond the span on each side and 5 px above and below the
		// image.
		final boolean parked = GameCanvas.isTouched(x - 20, y - 5, sw + 40, lr.getHeight() + 10);
		drawImageAt(lr, x - tn, y + 8, 32768);
		drawImageAt(lr, tn + (x + sw), y + 8, 65536);
		return parked;
	}

	@Override
	public boolean drawItemSlot(final Item2 item, final String descript, final int X, final int Y, final int color, final boolean draggable, final String desripsuffix, final String noitem) {
		final boolean parked = drawSlot(X, Y);
		String meening;
		// A null item or type 0 shows descript, and type -1 shows noitem. Real items show their
		// name and icon. A suffix of "NUM" shows the count; any other suffix is appended to the
		// name.
		if (item != null && item.type != 0) {
			if (item.type == -1) {
				meening = noitem;
			} else {
				meening = item.getName();
				short num;
				if (desripsuffix != null) {
					if (desripsuffix.equals("NUM")) {
						num = item.count;
					} else {
						meening = String.valueOf(meening) + desripsuffix;
						num = -1;
					}
				} else {
					num = -1;
				}
				drawItemCell(X, Y, item.iconId, item.iconFrame, qualityColor(item.quality), item.getStatus(), -1, num);
			}
		} else {
			meening = descript;
		}
		final int left = X + 60 - 10;
		final int top = Y + 5;
		// The method returns true when either the text box or the slot was touched.
		final boolean result = checkWideButton(left, top, TextUtil.stringWidth(meening) + 20, draggable) ? true : parked;
		drawTextColored(meening, X + 60, Y + 5, color);
		if (draggable) {
			drawCursor(X, Y);
		}
		return result;
	}

	@Override
	public boolean checkTextButton(final String text, final int Y) {
		// The button sits at x 18 and fills the space to the left of panelX.
		return textButton(text, 18, Y, panelX - 24, false);
	}

	public boolean checkLabeledButton(final String text, final int X, final int Y, final int w, final boolean light) {
		// The result comes only from the outer framed toggle. The inner box, 60 px narrower and
		// raised 3 px, sits behind the centred text.
		final boolean postion = drawFramedButton(light, X - w / 2, Y, w);
		final int fw = w - 60;
		final int iy = Y - 3;
		checkWideButton(X - fw / 2, iy, fw, light);
		drawTextAligned(text, X, iy, 17, textColor);
		return postion;
	}

	public boolean drawSelectableButton(final String text, final int x, final int y, final int sw, final boolean selc, final boolean lame) {
		beginClip(0);
		// Image 125 is used normally and 127 when selected. The image at the next id serves as the
		// bar's second piece. lame adds a glow around the bar.
		int id = 125;
		if (selc) {
			id = 127;
		}
		final GameImage light = getImage(id);
		if (lame) {
			drawGlow(x - 4, y - 4, sw + 9, light.getHeight() + 8);
		}
		final boolean parked = drawStretchBar(x, y, sw, light, getImage(id + 1));
		drawTextAligned(text, sw / 2 + x, y + 2, 17, paletteColor(11));
		endClip();
		return parked;
	}

	public boolean drawLabelPair(final String plabel, final String var, int x, final int sy, int w, final boolean sel) {
		if (plabel != null) {
			// The label's width is taken off x and w, so the value and the frame fill the rest of
			// the row.
			final int ta = drawLabelText(plabel, x, sy, 20, (sel ? highlightColor : textColor));
			x += ta;
			w -= ta;
		}
		drawShadedText(var, w / 2 + x, sy, 17, (sel ? highlightColor : textColor));
		return drawFramedButton(sel, x, sy + 3, w);
	}

	public boolean drawFramedButton(final boolean parked, final int x, final int y, final int w) {
		return drawToggle(getUiImage(24), parked, x, y, w);
	}

	public void drawTitleBar() {
		drawStretchBar(0, 0, GameCanvas.screenWidth, getImage(1), getImage(5));
	}

	public void drawPanelBackground() {
		final int X = 6;
		final int Y = 29;
		final GameImage b = getImage(105);
		// The panel is inset 6 px at the sides, starts at y 29 below the title bar and leaves 10
		// px at the bottom.
		final int w = GameCanvas.screenWidth - X * 2;
		final int h = GameCanvas.screenHeight - Y - 10;
		drawCorners(b, X, Y, w, h);
		final int w2 = b.getWidth();
		final int h2 = b.getHeight();
		final int lw = w - w2 * 2;
		final int lh = h - h2 * 2;
		// Edges and centre are drawn only if space remains after the two corners. On a screen too
		// narrow for both corners, only the corners appear.
		if (lw > 0) {
			final GameImage b2 = getImage(106);
			drawHorizontalEdge(b2, 0, X + w2, Y + 1, lw, true);
			drawHorizontalEdge(b2, 1, X + w2, Y + lh + h2 - 1, lw, true);
		}
		if (lh > 0) {
			final GameImage iv = getImage(107);
			drawVerticalEdge(iv, 0, X, Y + h2, lh, true);
			drawVerticalEdge(iv, 2, X + w2 + lw, Y + h2, lh, true);
		}
		if (lw > 0 && lh > 0) {
			fillTiled(getImage(108), X + w2, Y + h2, lw, lh);
		}
	}

	public void drawShortcutSettings() {
		drawMenuBox(Texts.shortcutTabs, true);
		final int TABBAR_Y1 = contentTop + 3;
		final int TABBAR_Y2 = GameCanvas.screenHeight - TABBAR_Y1 - 25;
		final int rowCount = layoutRows(TABBAR_Y1, TABBAR_Y2);
		final int rowStart = TABBAR_Y1 + 4;
		final Vector vecItems = this.game.shortcutLists[tabIndex];
		// If the current tab has no list, the menu is closed and an error message naming the tab
		// is shown instead.
		if (vecItems == null) {
			this.game.closeMenu();
			GameCanvas.showMessage("找不到可设的快捷列表: " + (int) tabIndex);
			return;
		}
		// selectedRow is kept within the list through clampIndex, which protects the index after
		// items are removed.
		selectedRow = GameData.clampIndex(selectedRow, vecItems.size() - 1);
		final int rowY = (TABBAR_Y2 - 6) / rowCount;
		final int rowX = panelX + 10;
		ScrollPhysics.listViewSize = TABBAR_Y2;
		// The content size counts one extra row, which leaves space after the last item.
		ScrollPhysics.listContentSize = (vecItems.size() + 1) * rowY;
		for (int idx = 0; idx < vecItems.size(); ++idx) {
			final int rowYCur = GameCanvas.listScroll + rowStart + idx * rowY;
			// only rows inside the visible list area are drawn
			if (rowY / 2 + rowYCur <= rowStart || rowYCur >= GameCanvas.screenHeight - 30 - rowY / 2) {
				continue;
			}
			final Item2 info = Item2.get(vecItems, idx);
			if (info == null) {
				continue;
			}
			if (rowButton(rowX, rowYCur, GameCanvas.screenWidth - rowX - 30, selectedRow == idx)) {
				selectedRow = idx;
				GameCanvas.onSelect();
			}
			drawItemIcon(rowX + 10, rowYCur + 5, info);
			if (selectedRow == idx) {
				GameCanvas.selectedItem = info;
				game.showTip(info.description, GameCanvas.screenWidth / 2, rowYCur + 5);
			}
		}
		// The scroll target moves toward min(0, visible height - list height). With a visible
		// height of 300, rows of 50 px and 8 items, the target is -100; a list that fits stays at
		// 0.
		GameCanvas.listScrollTarget = scrollTowards(GameCanvas.listScrollTarget, Math.min(0, TABBAR_Y2 - rowY * vecItems.size()));
		drawCaption("设置", "返回");
	}

	public void drawTrainingPanel() {
		this.selectedRow = GameData.clampIndex(this.selectedRow, 4);
		final int x = this.panelX + 10;
		int y = GameCanvas.screenHeight / 4;
		final int w = TextUtil.stringWidth("培养") + 20;
		final int r = GameCanvas.screenHeight / 7;
		for (int i = 0; i < 4; ++i) {
			// stats 4..7 hold the values after training, 0..3 the current ones
			final int grew = GameData.valueAt(game.petStats, i + 4) - GameData.valueAt(game.petStats, i);
			// Gains get colour tag 3 and a plus sign. Losses get tag 1, and the minus sign comes
			// from the number itself.
			final String mark = ((grew >= 0) ? (colorTag(3) + " +") : (colorTag(1) + " ")) + grew;
			this.drawValueRow(x, y, Texts.attributeNames[i], (int) GameData.valueAt(game.petStats, i) + "/" + (int) GameData.valueAt(game.petStats, 8) + mark, false);
			y += r;
		}
		final int CENTER = GameCanvas.screenWidth / 2;
		final int TABBAR_Y1 = GameCanvas.screenHeight / 6;
		for (int i = 0; i < game.trainSlotCount; ++i) {
			final int rowY = TABBAR_Y1 + i * r;
			// Tapping the row that is already selected queues confirm, so the first tap only
			// selects.
			if (this.textButton("培养", CENTER + 30, rowY, w, this.selectedRow == i)) {
				if (this.selectedRow == i) {
					GameCanvas.pendingKey = 131072;
				}
				this.selectedRow = i;
				GameCanvas.onSelect();
			}
			// Row 0 shows trainCost; other rows read trainCosts[i - 1].
			this.drawValueRow(CENTER + w + 30, rowY, "", new StringBuilder().append(" ").append((i == 0) ? (game.trainCost + "  κ010") : ((int) trainCosts[i - 1] + "  κ009")).toString(), false);
			if (this.selectedRow == i) {
				game.showTip(Texts.trainingTips[i], GameCanvas.screenWidth * 3 / 4, rowY);
			}
		}
		this.drawBottomBar(false);
		this.drawCaption("保存", "返回");
	}

	public void drawAptitudePanel() {
		// Only rows 0 and 1 can be selected.
		this.selectedRow = GameData.clampIndex(this.selectedRow, 1);
		final int x = this.panelX + 15;
		final int r = GameCanvas.screenHeight / 6;
		int ty = contentTop + 10;
		this.drawValueRow(x, ty + 5, "当前资质:", game.aptitude, false);
		ty += r;
		final Item2 item = Item2.get(game.aptitudeItems, 0);
		this.drawItemSlot(item, "资质符(自动)", x, ty, textColor, false, (item != null) ? ((int) item.count + "/1") : null, null);
		ty += r;
		this.drawValueRow(x, ty, "消耗金币:", "" + game.aptitudeCost, false);
		ty += r;
		this.drawValueRow(x, ty + 5, "成功率", (int) game.successRate + " %", false);
		ty += r;
		final int w = GameCanvas.screenWidth / 3;
		String mark = null;
		final Item2 item2 = Item2.get(game.aptitudeItems, 1);
		if (item2 != null) {
			// fruitCount is capped at 1 and forced to 0 when the held fruit count is below 1, so
			// the label never shows more fruit than is held.
			if (game.fruitCount > 1) {
				game.fruitCount = 1;
			}
			if (item2.count < 1) {
				game.fruitCount = 0;
			}
			mark = item2.getName() + " " + (int) game.fruitCount + "/1";
		} else {
			mark = "添加安抚果实";
		}
		if (this.checkLabeledButton(mark, x + w / 2, ty, w, this.selectedRow == 1)) {
			this.selectedRow = 1;
		}
		ty += r;
		// The hint text includes the rise and drop ranges read from the game settings.
		this.drawHint("资质影响使魔属性的转换效果." + "提升成功可提高资质" + (int) GameCanvas.settings.riseMin + "-" + (int) GameCanvas.settings.riseMax + "点,失败则下降" + (int) GameCanvas.settings.dropMin + "-" + (int) GameCanvas.settings.dropMax + "点." + "使用安抚果实,提升失败资质不变.(最低资质100)");
		this.drawCaption("提升", "返回");
	}
}
