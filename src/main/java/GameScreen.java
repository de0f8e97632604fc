/*
 * Draws every screen of a board game on a 240 by 260 canvas and plays the banner animation at the
 * end of a turn. The constructor decodes a UTF-8 text resource into numbered label lines in the
 * shared GameState. renderScreen then draws the screen chosen by that state's screenId, using the
 * labels, the images array and the board positions. Other code shares the GameState fields
 * (drawing, ticks, selection, stateChanged, currentState), and endTurn advances ticks and repaints
 * so that renderScreen shows the animated banner.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import engine.ui.canvas.BaseCanvas;
import engine.ui.scroll.ScrollView;
import engine.ui.text.TextUtil;

public final class GameScreen extends BaseCanvas {
    /**
     * Shared game state taken from GameMidlet; the constructor stores this canvas back into it as
     * gameCanvas.
     */
    private GameState state;

    public GameScreen(MIDlet midlet) {
        super(midlet);
        loadResources("data://res.dat");
        this.state = GameMidlet.gameState;
        this.state.gameCanvas = this;
        try {
            byte[] bytes = readResource("/text.dat");
            String text;
            if (bytes == null) {
                text = "";
            } else {
                // Decode the UTF-8 text resource, replacing malformed sequences with '?'
                StringBuffer buffer = new StringBuffer();

                int i;
                for(i = 0; i < bytes.length; ++i) {
                    char c;
                    // The byte masks are signed: -128 is 0x80, -32 is 0xE0, -16 is 0xF0, -8 is
                    // 0xF8 and -64 is 0xC0. A clear top bit means a one-byte ASCII character.
                    if ((bytes[i] & -128) == 0) {
                        c = (char)bytes[i];
                        buffer.append(c);
                    } else if ((bytes[i] & -32) == -64) {
                        // The length check comes before any continuation byte is read. On failure
                        // only the lead byte becomes '?'; the loop then examines the following
                        // bytes one by one, and each stray continuation byte reaches the final
                        // else and also becomes '?'.
                        if (bytes.length > i + 1 && (bytes[i + 1] & -64) == -128) {
                            c = (char)((bytes[i] & 31) << 6 | bytes[i + 1] & 63);
                            buffer.append(c);
                            ++i;
                        } else {
                            buffer.append("?");
                        }
                    } else if ((bytes[i] & -16) == -32) {
                        if (bytes.length > i + 2 && (bytes[i + 1] & -64) == -128 && (bytes[i + 2] & -64) == -128) {
                            c = (char)((bytes[i] & 15) << 12 | (bytes[i + 1] & 63) << 6 | bytes[i + 2] & 63);
                            buffer.append(c);
                            i += 2;
                        } else {
                            buffer.append("?");
                        }
                    } else if ((bytes[i] & -8) == -16) {
                        if (bytes.length > i + 3 && (bytes[i + 1] & -64) == -128 && (bytes[i + 2] & -64) == -128 && (bytes[i + 3] & -64) == -128) {
                            // A code point above 0xFFFF takes two chars, a surrogate pair.
                            int codePoint = (bytes[i] & 7) << 18 | (bytes[i + 1] & 63) << 12 | (bytes[i + 2] & 63) << 6 | bytes[i + 3] & 63;
                            // For example F0 9F 98 80 gives 0x1F600. The high surrogate is 0xD800
                            // + (0xF600 >> 10) = 0xD83D and the low one is 0xDC00 + 0x200 =
                            // 0xDE00.
                            buffer.append((char)(0xD800 + ((codePoint - 0x10000) >> 10)));
                            buffer.append((char)(0xDC00 + (codePoint & 0x3FF)));
                            i += 3;
                        } else {
                            buffer.append("?");
                        }
                    } else if ((bytes[i] & -4) == -8) {
                        if (bytes.length > i + 4 && (bytes[i + 1] & -64) == -128 && (bytes[i + 2] & -64) == -128 && (bytes[i + 3] & -64) == -128 && (bytes[i + 4] & -64) == -128) {
                            c = (char)((bytes[i] & 3) << 24 | (bytes[i + 1] & 63) << 18 | (bytes[i + 2] & 63) << 12 | (bytes[i + 3] & 63) << 6 | bytes[i + 4] & 63);
                            buffer.append(c);
                            i += 4;
                        } else {
                            buffer.append("?");
                        }
                    } else if ((bytes[i] & -2) == -4) {
                        if (bytes.length > i + 5 && (bytes[i + 1] & -64) == -128 && (bytes[i + 2] & -64) == -128 && (bytes[i + 3] & -64) == -128 && (bytes[i + 4] & -64) == -128 && (bytes[i + 5] & -64) == -128) {
                            c = (char)((bytes[i] & 3) << 30 | (bytes[i + 1] & 63) << 24 | (bytes[i + 2] & 63) << 18 | (bytes[i + 3] & 63) << 12 | (bytes[i + 4] & 63) << 6 | bytes[i + 5] & 63);
                            buffer.append(c);
                            i += 5;
                        } else {
                            buffer.append("?");
                        }
                    } else {
                        // Reached by continuation bytes that have no lead byte and by the bytes
                        // 0xFE and 0xFF.
                        buffer.append("?");
                    }
                }

                text = buffer.toString();
            }

            // nameTable is indexed by label number everywhere in this class. Labels 21, 22 and 23
            // are wrapped to 220 pixels and stored as the tables that screens 5, 12 and 7 scroll
            // through in drawMenuList.
            this.state.nameTable = TextUtil.split(text, "\n");
            this.state.textTable = TextUtil.wrap(textFont, this.state.nameTable[21], 220);
            this.state.itemTable = TextUtil.wrap(textFont, this.state.nameTable[22], 220);
            this.state.infoTable = TextUtil.wrap(textFont, this.state.nameTable[23], 220);
        } catch (IOException ex) {
        }
    }

    /**
     * drawing acts as a re-entry guard. It is set on entry and cleared at the end, so a call
     * that arrives while a frame is being drawn returns without drawing.
     */
    public final void renderScreen(Graphics graphics) {
        if (this.state.drawing) {
            return;
        }
        this.state.drawing = true;
        // screenId selects which screen is drawn; only case 1 draws the board.
        if (this.state.screenReady) {
            switch(this.state.screenId) {
                case 1:
                    // While the leave confirmation is open it replaces the whole board, just as
                    // screen 9 does.
                    if (this.state.confirmingLeave) {
                        drawLeavePrompt(graphics);
                    } else {
                        // Black fill, then the board image at the top-left corner (anchor 20 is
                        // TOP|LEFT).
                        fillScreen(graphics, 0);
                        drawImage(graphics, images[8], 0, 0, 20);
                        int[] positions = this.state.board.positions;

                        // Squares of the 16-wide padded board; 14 marks an empty square
                        for(int square = 51; square <= 203; ++square) {
                            if (positions[square] != 14) {
                                byte row = 0;
                                // For example, square 51 gives column 0, rank 0, and square 203
                                // gives 203 % 16 - 3 = 8 and (203 - 48) / 16 = 9. That is 9
                                // columns by 10 ranks, placed on screen at a 19-pixel pitch from
                                // (39, 38).
                                int column = square % 16 - 3;
                                int rank = (square - 48) / 16;
                                // pieceTypes turns the square's contents into a piece number from
                                // 0 to 13. When playerFirst is false, the number goes through
                                // GameLoop.wrapIndex before the sprite is chosen.
                                int piece = BoardTables.pieceTypes[positions[square]];
                                if (!this.state.playerFirst) {
                                    piece = GameLoop.wrapIndex(piece);
                                }

                                byte frame = 0;
                                // Pieces 0 to 6 use sprite row 0 and pieces 7 to 13 use row 1. Any
                                // other number keeps frame 0 in row 0.
                                switch(piece) {
                                    case 0:
                                        frame = 0;
                                        break;
                                    case 1:
                                        frame = 1;
                                        break;
                                    case 2:
                                        frame = 6;
                                        break;
                                    case 3:
                                        frame = 2;
                                        break;
                                    case 4:
                                        frame = 5;
                                        break;
                                    case 5:
                                        frame = 3;
                                        break;
                                    case 6:
                                        frame = 4;
                                        break;
                                    case 7:
                                        frame = 7;
                                        row = 1;
                                        break;
                                    case 8:
                                        frame = 8;
                                        row = 1;
                                        break;
                                    case 9:
                                        frame = 13;
                                        row = 1;
                                        break;
                                    case 10:
                                        frame = 9;
                                        row = 1;
                                        break;
                                    case 11:
                                        frame = 12;
                                        row = 1;
                                        break;
                                    case 12:
                                        frame = 10;
                                        row = 1;
                                        break;
                                    case 13:
                                        frame = 11;
                                        row = 1;
                                        break;
                                    default:
                                        break;
                                }

                                // Each sprite cell is 17 by 18 and the source x is frame % 7 * 17.
                                // For example piece 9 gives frame 13, which maps to x 102, y 18.
                                drawRegion(graphics, images[10], 39 + column * 19, 38 + rank * 19, frame % 7 * 17, row * 18, 17, 18);
                                resetClip(graphics);
                            }
                        }

                        // selectedIndex 1 marks the hovered square. Value 2 marks the destination
                        // of the last move in history, and the count check keeps it from reading
                        // entry -1.
                        if (this.state.selectedIndex == 1) {
                            drawCursor(this.state.hoverIndex, graphics, true);
                        }

                        if (this.state.selectedIndex == 2 && this.state.board.history.count != 0) {
                            drawCursor(this.state.board.history.entries[this.state.board.history.count - 1].to, graphics, true);
                        }

                        if (this.state.loop.boardReady) {
                            // Unlike drawCursor, this marker does not blink. It sits one pixel up
                            // and left of the piece cell.
                            drawImage(graphics, images[14], 39 + this.state.loop.cursorX * 19 - 1, 38 + this.state.loop.cursorY * 19 - 1, 20);
                        }

                        // The banner appears only while endTurn holds stateChanged true and
                        // currentState is not -1.
                        if (GameState.stateChanged && GameState.currentState != -1) {
                            int banner = 0;
                            // States 1 to 4 select banner rows 0 to 3; any other state uses row 0.
                            switch(GameState.currentState) {
                                case 1:
                                    banner = 0;
                                    break;
                                case 2:
                                    banner = 1;
                                    break;
                                case 3:
                                    banner = 2;
                                    break;
                                case 4:
                                    banner = 3;
                                    break;
                                default:
                                    banner = 0;
                            }

                            // Banners 0 and 1 are drawn at y 142 above a frame and a portrait.
                            // Banners 2 and 3 have no portrait and sit higher, at y 102.
                            if (banner != 2 && banner != 3) {
                                drawImage(graphics, images[6], 76, 167, 36);
                                // The portrait index comes from state, and board.isRed picks which
                                // of the two is shown.
                                if (!this.state.board.isRed()) {
                                    drawImage(graphics, images[this.state.opponentPortrait], 80, 162, 36);
                                } else {
                                    drawImage(graphics, images[this.state.otherPortrait], 80, 162, 36);
                                }

                                // The banner alternates between the left and right 136-pixel
                                // halves of its row every three ticks, giving a
                                // two-frame animation.
                                if (GameState.ticks % 6 > 2) {
                                    drawRegion(graphics, images[16], 52, 142, 0, banner * 56, 136, 56);
                                } else {
                                    drawRegion(graphics, images[16], 52, 142, 136, banner * 56, 136, 56);
                                }
                            } else if (GameState.ticks % 6 > 2) {
                                drawRegion(graphics, images[16], 52, 102, 0, banner * 56, 136, 56);
                            } else {
                                drawRegion(graphics, images[16], 52, 102, 136, banner * 56, 136, 56);
                            }

                            resetClip(graphics);
                        }
                    }
                    break;
                default:
                    break;
                case 3:
                    // Centred in the 240 by 260 area; for example a 100-pixel-wide image starts at
                    // x (240 - 100) >> 1 = 70.
                    fillScreen(graphics, 16777215);
                    drawImage(graphics, images[4], (240 - imageWidth(images[4])) >> 1, (260 - imageHeight(images[4])) >> 1, 20);
                    break;
                case 4:
                    drawImage(graphics, images[12], 0, 0, 20);
                    // The label is centred at x 120 (anchor 17 is TOP|HCENTER). The two arrow
                    // images sit 2 pixels outside its ends and are centred on the font height.
                    // With a 100-pixel label, the left arrow's right edge (anchor 24, TOP|RIGHT)
                    // is at 68 and the right arrow starts at 172.
                    drawOutlinedText(graphics, this.state.nameTable[this.state.selection], 120, 208, 17, 16777215, 0);
                    drawImage(graphics, images[0], ((240 - stringWidth(this.state.nameTable[this.state.selection], graphics.getFont())) >> 1) - 2, 208 + ((fontHeight(graphics.getFont()) - imageHeight(images[0])) >> 1), 24);
                    drawImage(graphics, images[1], ((240 + stringWidth(this.state.nameTable[this.state.selection], graphics.getFont())) >> 1) + 2, 208 + ((fontHeight(graphics.getFont()) - imageHeight(images[1])) >> 1), 20);
                    drawSoftKeys(graphics, 1);
                    break;
                case 5:
                    drawBackground(graphics);
                    drawMenuList(graphics, this.state.textTable);
                    drawSoftKeys(graphics, 2);
                    break;
                case 6:
                    drawBackground(graphics);
                    // The label is right-aligned at x 115 and the value chosen by soundOn is
                    // left-aligned from x 125, which leaves a 10-pixel gap.
                    drawOutlinedText(graphics, this.state.nameTable[24], 115, 130, 24, 16777215, 0);
                    if (GameState.soundOn) {
                        drawOutlinedText(graphics, this.state.nameTable[25], 125, 130, 20, 16777215, 0);
                    } else {
                        drawOutlinedText(graphics, this.state.nameTable[26], 125, 130, 20, 16777215, 0);
                    }

                    drawSoftKeys(graphics, 4);
                    break;
                case 7:
                    drawBackground(graphics);
                    drawMenuList(graphics, this.state.infoTable);
                    drawSoftKeys(graphics, 2);
                    break;
                case 8:
                    drawBackground(graphics);
                    // Anchor 33 (BOTTOM|HCENTER) ends label 11 at y 130 and anchor 17 starts label
                    // 31 there, so the two lines stack around the middle.
                    drawOutlinedText(graphics, this.state.nameTable[11], 120, 130, 33, 16777215, 0);
                    drawOutlinedText(graphics, this.state.nameTable[31], 120, 130, 17, 16777215, 0);
                    break;
                case 9:
                    drawLeavePrompt(graphics);
                    break;
                case 10:
                    drawImage(graphics, images[12], 0, 0, 20);
                    // The prompt blinks: shown for 8 ticks, hidden for 8.
                    if (GameState.ticks % 16 < 8) {
                        drawOutlinedText(graphics, this.state.nameTable[9], 120, 173, 17, 16777215, 0);
                    }
                    break;
                case 11:
                    drawImage(graphics, images[13], 0, 0, 20);
                    drawOutlinedText(graphics, this.state.nameTable[10], 120, 130, 17, 16777215, 0);
                    drawSoftKeys(graphics, 4);
                    break;
                case 12:
                    drawBackground(graphics);
                    drawMenuList(graphics, this.state.itemTable);
                    drawSoftKeys(graphics, 2);
                    break;
                case 13:
                    fillScreen(graphics, 0);
                    int option = 0;
                    // selection 0 to 2 selects labels 17 to 19; any other value falls back to
                    // label 0.
                    switch(this.state.selection) {
                        case 0:
                            option = 17;
                            break;
                        case 1:
                            option = 18;
                            break;
                        case 2:
                            option = 19;
                            break;
                        default:
                            option = 0;
                            break;
                    }

                    drawImage(graphics, images[5], 0, 130, 6);
                    // The highlight moves in thirds of the width: selection 0, 1 and 2 give x 0,
                    // 80 and 160. Anchor 6 is VCENTER|LEFT, centring both images on y 130.
                    drawImage(graphics, images[7], this.state.selection * 240 / 3, 130, 6);
                    drawOutlinedText(graphics, this.state.nameTable[option], 120, 208, 17, 16777215, 0);
                    drawImage(graphics, images[0], ((240 - stringWidth(this.state.nameTable[option], graphics.getFont())) >> 1) - 2, 208 + ((fontHeight(graphics.getFont()) - imageHeight(images[0])) >> 1), 24);
                    drawImage(graphics, images[1], ((240 + stringWidth(this.state.nameTable[option], graphics.getFont())) >> 1) + 2, 208 + ((fontHeight(graphics.getFont()) - imageHeight(images[1])) >> 1), 20);
                    drawSoftKeys(graphics, 1);
                    break;
                case 14:
                    drawBackground(graphics);
                    drawOutlinedText(graphics, this.state.nameTable[20], 120, 130, 17, 16777215, 0);
                    drawSoftKeys(graphics, 4);
                    break;
            }

            // Runs after every screen, including unknown screenIds that draw nothing.
            resetClip(graphics);
        } else {
            // Until screenReady is set, only label 12 is drawn and the clip is not reset.
            drawOutlinedText(graphics, state.nameTable[12], 120, 130, 17, 16777215, 0);
        }

        if (this.state.showingNotice) {
            // Two full-width bands form the notice box: a black one of font height plus 8, then a
            // white one of font height plus 4 inside it, leaving a 2-pixel black border above and
            // below.
            fillColoredRect(graphics, 0, ((260 - fontHeight(graphics.getFont())) >> 1) - 4, 240, fontHeight(graphics.getFont()) + 8, 0);
            fillColoredRect(graphics, 0, ((260 - fontHeight(graphics.getFont())) >> 1) - 2, 240, fontHeight(graphics.getFont()) + 4, 16777215);
            byte message;
            // Notice 16 shows message 16; every other notice shows message 15.
            if (this.state.noticeId == 16) {
                message = 16;
            } else {
                message = 15;
            }

            // Anchor 0 is treated as TOP|LEFT, so the x offset is computed here to centre the
            // message.
            drawOutlinedText(graphics, this.state.nameTable[message], (240 - stringWidth(this.state.nameTable[message], graphics.getFont())) >> 1, (260 - fontHeight(graphics.getFont())) >> 1, 0, 16777215, 0);
        }

        // Reached on every path through the method, so the guard is released after each completed
        // frame.
        this.state.drawing = false;
    }

    private static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        // Covers the whole 240 by 260 drawing area.
        fillArea(graphics, 0, 0, 240, 260);
    }

    private static void drawBackground(Graphics graphics) {
        drawImage(graphics, images[13], 0, 0, 20);
    }

    /**
     * This draws the visible window of lines starting at selection, the scroll position, then
     * draws the scroll bar.
     */
    private void drawMenuList(Graphics graphics, String[] lines) {
        // The first visible line is state.selection, so selection doubles as the scroll position
        // here. pageLines is published for other code; for example a 16-pixel font gives a
        // 17-pixel line and 179 / 17 = 10 lines.
        graphics.setFont(textFont);
        ScrollView.setViewport(9, 46, 230, 179);
        GameState.pageLines = 179 / (fontHeight(graphics.getFont()) + 1);
        int first = state.selection;
        int lineHeight = fontHeight(graphics.getFont()) + 1;
        int end = first + 179 / lineHeight;
        int last = Math.min(end, lines.length);
        int y = ScrollView.top;
        // lineHeight is always one more than the font height, so this works out to 1 >> 1 = 0.
        int offset = (lineHeight - fontHeight(graphics.getFont())) >> 1;
        // The loop always spans a full page. Rows past the end of lines are skipped, but y still
        // advances.
        for (int i = first; i < end; i++) {
            if (i < last) {
                drawOutlinedText(graphics, lines[i], ScrollView.left, y + offset, 20, 16777215, 0);
            }
            y += lineHeight;
        }
        // The scroll bar gets its own 3-pixel-wide viewport at the right edge and is given the
        // total line count, the current position and the line height.
        ScrollView.setViewport(237, 41, 3, 179);
        ScrollView.drawScrollBar(graphics, lines.length, state.selection, fontHeight(graphics.getFont()) + 1, 0, 9131033, 16777164, 16777164, false, 10);
    }

    private final void drawLeavePrompt(Graphics graphics) {
        // drawOutlinedText restores whatever colour it finds, so this colour stays set after the
        // prompt.
        graphics.setColor(16777215);
        drawOutlinedText(graphics, state.nameTable[14], 120, 131, 17, 16777215, 0);
        drawSoftKeys(graphics, 4);
    }

    private static void drawSoftKeys(Graphics graphics, int keys) {
        // 1 draws the left soft key at the bottom-left (anchor 36, BOTTOM|LEFT), 2 draws the right
        // one at the bottom-right (anchor 40, BOTTOM|RIGHT), and 4 draws both. Any other value
        // draws nothing.
        switch(keys) {
            case 1:
                drawImage(graphics, images[3], 2, 260, 36);
                return;
            case 2:
                drawImage(graphics, images[2], 238, 260, 40);
                return;
            default:
                return;
            case 4:
                drawImage(graphics, images[3], 2, 260, 36);
                drawImage(graphics, images[2], 238, 260, 40);
        }
    }

    public final void pause() {
        // Only the shared GameMidlet flag changes; the flag is read elsewhere.
        GameMidlet.paused = true;
    }

    public final void resume() {
        GameMidlet.paused = false;
    }

    /**
     * This plays the banner animation on the calling thread and does nothing until the board is
     * ready. ticks steps up to 20 with a repaint and a 100 ms pause per step, and the method
     * returns only when that finishes.
     */
    public final void endTurn() {
        if (!state.loop.boardReady) {
            return;
        }
        // Makes renderScreen draw the banner for the current state on each repaint below.
        GameState.stateChanged = true;

        // If ticks is already 20 or more, the loop is skipped and only one repaint happens.
        while(GameState.ticks < 20) {
            ++GameState.ticks;
            refresh();

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ex) {
            }
        }

        refresh();
        // States 3 and 4 are kept after the animation; any other state is cleared to -1.
        if (GameState.currentState != 3 && GameState.currentState != 4) {
            GameState.currentState = -1;
        }

        // Cleared last, so repaints after this no longer show the banner.
        GameState.stateChanged = false;
    }

    private static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outlineColor) {
        // Draws the text four times in black, each one pixel up, down, left and right, then once
        // in the given colour on top. The caller's colour is restored at the end.
        int previous = graphics.getColor();
        graphics.setColor(0);
        drawString(graphics, text, x, y - 1, anchor);
        drawString(graphics, text, x, y + 1, anchor);
        drawString(graphics, text, x - 1, y, anchor);
        drawString(graphics, text, x + 1, y, anchor);
        graphics.setColor(color);
        drawString(graphics, text, x, y, anchor);
        graphics.setColor(previous);
    }

    private void drawCursor(int square, Graphics graphics, boolean highlight) {
        // This uses the same square-to-screen mapping as the board loop. The marker shows only
        // while ticks % 6 is 3, 4 or 5.
        int column = square % 16 - 3;
        int rank = (square - 48) / 16;
        // Blink the marker
        if (GameState.ticks % 6 > 2) {
            drawImage(graphics, images[14], 39 + column * 19 - 1, 38 + rank * 19 - 1, 20);
        }
    }
}
