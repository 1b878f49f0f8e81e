/*
 * Menu screen with four views chosen by state: 0 the button menu, 1 the high-score table, 2 the
 * about text and 3 the scrollable rules. An exit confirmation dialog overlays any view and takes
 * every key while shown. handleKey changes state, selection and scroll offset and marks redraw.
 * paint draws the current view from the AssetStore images, fonts and texts, then clears both
 * redraw flags. refresh builds the menu labels from the game's credits and must run before the
 * menu is painted or keyed, since both read items.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.BitmapFont;
import engine.GameDisplay;
import engine.GameScreen;

final class MenuScreen implements GameScreen {

	private String[] items;
	/**
	 * confirmChoice is 0 for "Yes" and 1 for "No" in the exit dialog.
	 */
	private int selectedIndex, confirmChoice, state, rankX, centerX, nameX, scoreX;
	/**
	 * redraw or needsClear makes the next paint clear to white; confirming routes every key to the
	 * dialog.
	 */
	private boolean redraw, needsClear, confirming;
	private GameDisplay engine;
	private AssetStore assets;
	private RouletteGame gameScreen;
	private Image buttonImage;
	private int buttonState;
	private int rulesTop;
	/**
	 * Zero or negative: how far the rules text is shifted up.
	 */
	private int scrollOffset;
	private int rulesViewHeight;
	private int rulesContentHeight;
	private int scrollStep;

	MenuScreen(GameDisplay engine, AssetStore assets) {
		this.engine = engine;
		this.assets = assets;

		centerX = assets.width / 2;
		// Created once and reused each time play is chosen.
		gameScreen = new RouletteGame(engine, assets, this);
		buttonImage = assets.buttons2Image;
		buttonState = 0;
		rankX = 20;
		nameX = 25;
		// Score column x is 176*7/9+7 = 143 at the fixed width.
		scoreX = assets.width * 7 / 9 + 7;
		engine.scheduleTimer(this, 50, 500);
	}

	/**
	 * From the menu this exits. From any other view it returns to the menu, and leaving the high
	 * scores puts the selection on that entry (index 1).
	 */
	private void returnToMenu() {
		redraw = true;

		if (state == 0) {
			engine.exit();
		} else {
			if (state == 1) {
				selectedIndex = 1;
			}

			System.gc();
			state = 0;
			needsClear = true;
		}
	}

	public final boolean handleKey(int key) {
		if (!confirming) {
			// Key -85 leaves the current view, or exits from the menu, in every state.
			if (key == -85) {
				returnToMenu();
				return true;
			}

			switch (state) {
			case 0: {
				switch (key) {
				// move selection up, wrapping to the last item
				case -84:
					if (selectedIndex > 0) {
						--selectedIndex;
						return true;
					}

					selectedIndex = items.length - 1;
					return true;
				case -82:
					redraw = true;
					if (state == 0) {
						switch (selectedIndex) {
						case 0:
							engine.setScreen(gameScreen);
							return true;
						case 1:
							state = 1;
							return true;
						case 2:
							state = 2;
							return true;
						case 3:
							// Scroll limits are computed once on entry, from the lines that paint
							// draws.
							scrollStep = assets.fontTextBold.getHeight() * 3;
							scrollOffset = 0;
							rulesTop = 90;
							rulesViewHeight = 100;
							// Content height is the wrapped line count times the line height,
							// using the same text, font and width (width − 30) that paint wraps
							// with, so the limits match what is drawn.
							rulesContentHeight = GameDisplay.wrapText(assets.rulesText, assets.fontTextBoldSelected, assets.width - 30).size() * assets.fontTextBoldSelected.getHeight();
							state = 3;
							return true;
						case 4:
							// Opens the exit dialog with "Yes" focused.
							confirmChoice = 0;
							confirming = true;
							return true;
						default:
							return true;
						}
					}

					if (selectedIndex == 0) {
						return true;
					}

					returnToMenu();
					return true;
				// move selection down, wrapping to the first item
				case -81:
					// In the menu this means "not on the last item"; otherwise the selection wraps
					// to 0.
					if (selectedIndex == 0 || state == 0 && selectedIndex < items.length - 1) {
						++selectedIndex;
						return true;
					}

					selectedIndex = 0;
					return true;
				default:
					return false;
				}
			}
			// Any key other than -85 returns to the menu without moving the selection.
			case 1:
				redraw = true;
				state = 0;
				return true;
			case 2:
			case 3:
				// Scrolling down stops at offset view − content once another step would lift the
				// text's bottom above the window's bottom. With view 100, content 160 and step 36,
				// the offsets go 0, −36, then −60 instead of −72. Content no taller than the view
				// never scrolls.
				if (key == -81) {
					if (rulesTop + scrollOffset - scrollStep + rulesContentHeight <= rulesTop + rulesViewHeight) {
						if (rulesContentHeight > rulesViewHeight) {
							scrollOffset = rulesViewHeight - rulesContentHeight;
						}
					} else {
						scrollOffset -= scrollStep;
					}
				} else if (key == -84) {
					// Scrolling up clamps at 0: from −60 the offset goes to −24, then to 0 rather
					// than 12.
					if (rulesTop + scrollOffset + scrollStep > rulesTop) {
						scrollOffset = 0;
					} else {
						scrollOffset += scrollStep;
					}
				} else {
					returnToMenu();
				}
				break;
			default:
				return true;
			}

			redraw = true;
			return true;
		} else {
			// -81 and -84 move focus between the two choices, clamped to 0 and 1; every key is
			// consumed while the dialog shows.
			if (key == -81) {
				confirmChoice = Math.min(confirmChoice + 1, 1);
			} else if (key == -84) {
				confirmChoice = Math.max(confirmChoice - 1, 0);
			} else if (key == -82) {
				confirming = false;
				// Choice 0 is "Yes" and exits. "No" closes the dialog, and needsClear makes the
				// next paint erase it.
				if (confirmChoice == 0) {
					engine.exit();
				}

				needsClear = true;
			}

			return true;
		}
	}

	public final void onShow(GameDisplay d) {
	}

	public final void refresh() {
		// The first label depends on whether the game has credits. Both lists have five entries,
		// matching cases 0 to 4 in handleKey.
		this.items = this.gameScreen.credits > 0 ? AssetStore.splitList("PLAY GAME\u00acHIGH SCORES\u00acABOUT\u00acRULES\u00acEXIT") : AssetStore.splitList("NEW GAME\u00acHIGH SCORES\u00acABOUT\u00acRULES\u00acEXIT");
		this.redraw = true;
	}

	public final void onResume() {
		this.redraw = true;
	}

	private void drawBackground(Graphics g) {
		g.drawImage(assets.logoImage, assets.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
	}

	public final void paint(Graphics g) {
		int i;
		// 16777215 is white. The screen is cleared only when a flag asks; otherwise drawing goes
		// over the previous frame.
		if (this.redraw || this.needsClear) {
			g.setColor(16777215);
			g.fillRect(0, 0, engine.viewWidth, engine.viewHeight);
		}

		switch (this.state) {
			case 0: {
				drawBackground(g);

				for (i = 0; i < this.items.length; ++i) {
					if (i == this.selectedIndex) {
						// Buttons sit 26 pixels apart from y 60, and the selected one uses the
						// blinking image.
						g.drawImage(this.buttonImage, this.assets.width / 2, 60 + i * 26, Graphics.HCENTER | Graphics.TOP);
					} else {
						g.drawImage(this.assets.buttons0Image, this.assets.width / 2, 60 + i * 26, Graphics.HCENTER | Graphics.TOP);
					}

					// The label is centred vertically in the button by half the difference between
					// the button and font heights.
					this.assets.fontButton.drawText(g, this.items[i], this.assets.width / 2, 60 + (this.assets.buttons0Image.getHeight() - this.assets.fontButton.getHeight()) / 2 + i * 26, false);
				}
				break;
			}
			case 1: {
				assets.fontContentBold.drawText(g, " High Scores", centerX, 4, false);
				g.setColor(0);
				g.drawLine(11, 24, assets.width, 24);
				assets.fontContentBold.drawText(g, "Player", nameX, 27, true);
				assets.fontContentBold.drawText(g, "Score", scoreX, 27, false);

				for (i = 0; i < assets.highScores.length; ++i) {
					// One row per stored entry, 10 pixels apart from y 50.
					assets.fontTextBoldSelected.drawStringAligned(g, "" + (i + 1), rankX, 50 + i * 10, 1, false);
					assets.fontTextBoldSelected.drawText(g, assets.highScoreNames[i], nameX, 50 + i * 10, true);
					assets.fontTextBoldSelected.drawText(g, "$" + AssetStore.formatMoney(assets.highScores[i]), scoreX, 50 + i * 10, false);
				}

				g.drawImage(assets.buttons2Image, assets.width / 2, 175, Graphics.HCENTER | Graphics.TOP);
				assets.fontButton.drawText(g, "Back", assets.width / 2, 175 + (assets.buttons2Image.getHeight() - assets.fontButton.getHeight()) / 2, false);
				break;
			}
			case 2: {
				drawBackground(g);
				assets.fontContentBold.drawText(g, "ABOUT", assets.width / 2, 65, false);
				engine.drawText(GameDisplay.wrapText(assets.aboutText, assets.fontTextBoldSelected, assets.width - 20), assets.fontTextBoldSelected, assets.width - 20, 10, 95, false);
				break;
			}
			case 3: {
				// Wrapped again on each paint with the same arguments used for rulesContentHeight.
				Vector v = GameDisplay.wrapText(assets.rulesText, assets.fontTextBoldSelected, assets.width - 30);
				drawBackground(g);
				assets.fontContentBold.drawText(g, "RULES", assets.width / 2, 65, false);
				// The clip confines the lines to the window at rulesTop, so lines scrolled out of
				// it are cut off.
				g.setClip(0, rulesTop, engine.viewWidth, rulesViewHeight);

				for (i = 0; i < v.size(); ++i) {
					assets.fontTextBoldSelected.drawStringAligned(g, (String) v.elementAt(i), 10, rulesTop + scrollOffset + assets.fontTextBoldSelected.getHeight() * i, -1, true);
				}

				// scroll bar beside the rules text
				int right = 166;
				int top = rulesTop;
				int width = 6;
				int height = rulesViewHeight;
				int bottom = top + height;
				int thumbHeight;
				if (rulesContentHeight > rulesViewHeight) {
					// The thumb is the view's share of the track inset by 4 pixels, at least 1;
					// with view 100 and content 160 it is 96*100/160 = 60.
					thumbHeight = Math.max((height - 4) * rulesViewHeight / rulesContentHeight, 1);
				} else {
					thumbHeight = height - 4;
				}

				int thumbOffset;
				// The thumb position scales the offset over the free track: with the numbers
				// above, offset −60 gives 36*60/60 = 36, the bottom of the track. The division is
				// skipped when content equals the view.
				if (rulesContentHeight != rulesViewHeight) {
					thumbOffset = Math.abs((bottom - 2 - top - 2 - thumbHeight) * scrollOffset / (rulesContentHeight - rulesViewHeight));
					thumbOffset = Math.max(thumbOffset, 0);
				} else {
					thumbOffset = 0;
				}

				// The full clip is restored before the bar is drawn and stays set for the dialog.
				g.setClip(0, 0, engine.viewWidth, engine.viewHeight);
				g.setColor(4796451);
				g.drawRect(right, top, width, height);
				g.setColor(10386538);
				g.fillRect(right + 1, top + 1, width - 1, height - 1);
				g.setColor(4796451);
				g.fillRect(right + 2, top + 2 + thumbOffset, 3, thumbHeight);
				break;
			}
		}

		// Drawn last so it overlays the current view.
		if (this.confirming) {
			drawDialog(g, "Confirm", "Are you sure you want to exit?", 0, new String[]{"Yes", "No"}, this.confirmChoice);
		}

		this.needsClear = false;
		this.redraw = false;
	}

	/**
	 * Box height is 27, plus 10 per wrapped message line, plus 13 per choice and 4 more. With one
	 * line and two choices that is 67, so boxTop is (204 − 67) / 2 = 68 and the returned bottom is
	 * 135.
	 */
	private int drawDialog(Graphics g, String title, String message, int yStart, String[] choices, int focusedChoice) {
		int margin = 10;
		g.setClip(0, 0, this.assets.width, this.assets.height);
		Vector v = GameDisplay.wrapText(message, this.assets.fontText, this.assets.width - 28);
		int boxHeight = 27 + v.size() * 10;
		if (choices.length > 0) {
			boxHeight += choices.length * 13 + 4;
		}

		int boxTop = (this.assets.height - boxHeight) / 2;
		int boxWidth = this.assets.width - margin - margin;
		g.setColor(0);
		// Three stacked rounded rectangles, each inset by 2 pixels, form the border and the fill.
		g.fillRoundRect(margin - 2, boxTop - 2, boxWidth + 5, boxHeight + 4, 15, 15);
		g.setColor(16777215);
		g.fillRoundRect(margin, boxTop, boxWidth + 1, boxHeight, 15, 15);
		g.setColor(2570333);
		g.fillRoundRect(margin + 2, boxTop + 2, boxWidth - 3, boxHeight - 4, 15, 15);
		this.assets.fontTextBold.drawText(g, title, this.assets.width / 2, boxTop + 6, false);
		this.engine.drawText(v, this.assets.fontText, this.assets.width - 28, 14, boxTop + 20, false);

		int i;
		for (i = 0; i < choices.length; ++i) {
			// Choice rows are 13 pixels apart, counted up from the box bottom so the last choice
			// sits lowest.
			int rowY = boxTop + boxHeight - 16 - (choices.length - i) * 13 + this.assets.fontText.getHeight();
			if (i == focusedChoice) {
				g.setColor(16566784);
				g.fillRect(14, rowY - 3, this.assets.width - 28, 12);
			}

			BitmapFont font;
			if (i == focusedChoice) {
				font = this.assets.fontTextBoldSelected;
			} else {
				font = this.assets.fontTextBold;
			}

			font.drawText(g, choices[i], this.assets.width / 2, rowY - 2, false);
		}

		return boxTop + boxHeight;
	}

	// alternates the highlighted button image to make the selection blink
	public final boolean update(int data) {
		// Returns true only in the menu state.
		switch (this.state) {
			case 0: {
				if (this.buttonState == 1) {
					this.buttonImage = this.assets.buttons2Image;
					this.buttonState = 0;
				} else if (this.buttonState == 0) {
					this.buttonImage = this.assets.buttons1Image;
					this.buttonState = 1;
				}

				return true;
			}
			default: {
				return false;
			}
		}
	}
}
