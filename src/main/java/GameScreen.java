/*
 * Runs one play session on top of a World: it plays animated transitions, tracks lives, score and
 * level, handles pause, and after the game ends collects a six-letter name for a high score. draw
 * calls update once per frame, so the three timers and the name-entry auto-repeat advance at the
 * frame rate while not paused. startTimer, doneTimer and deathTimer each count from 1 up past
 * stepDelay and then trigger a restart, a level change or a life loss; a timer of 0 means idle.
 * handleInput sends keys to the World during play and to the name entry once gameOver is set.
 * Score, lives and game mode are static, so all instances share them and the constructor resets
 * them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

 private static final Font titleFont = FontSet.boldMediumFontThird;
 private static final Font bodyFont = FontSet.boldSmallFontAlt;
 private static final Font scoreFont = FontSet.boldMediumFontFourth;
 private static final Font levelFont = FontSet.boldSmallFont;
 private static final Font hintFont = FontSet.plainMediumFontAlt;


 /**
  * Vertical offset of the two text rows in drawFourLines from the centre line; with an 18-pixel
  * score font it is 18*2/3 = 12.
  */
 private static final int lineGap = GameScreen.scoreFont.getHeight() * 2 / 3;
 /**
  * Number of updates a transition timer runs before it fires, set to screenHeight/8 + 8 so the
  * eight-pixel splash bands sweep the full height; a 320-pixel screen gives 48, and the closing
  * cover then reaches (48-7)*8 = 328 pixels.
  */
 public static int stepDelay;


 private static final int TIMER_ADV_INIT = 1;
 private static final int TIMER_DEATH_INIT = 1;
 /**
  * A new screen starts paused, so update does nothing and the start animation holds at its first
  * frame until resume is called.
  */
 private boolean paused = true;

 //таймер анимации1
 int startTimer = 0;

 //таймер анимации2
 int doneTimer = 0;

 //таймер
 int deathTimer = 0;

 /**
  * Six name letters edited in place during high-score entry; handleKey and drawGameOver use
  * positions 0 to 5.
  */
 private char[] nameChars;

 World world;

 //очки
 static int score;

 //жизни
 static int lives;

 //игра окончена

 boolean gameOver = false;
 static int gameMode;
 static int savedValue;

 // уровень
 int level;
 int cursorBlink = 0;
 int cursorPos = 0;
 int pendingDir = 0;
 int pendingTicks = 0;

 static final int KEY_NONE = 0;

 public GameScreen(int initialLevel) {
  try {
   GameScreen.stepDelay = (GameCanvas.screenHeight / 8) + 8;
   this.nameChars = GameCanvas.getPlayerName();
   GameScreen.gameMode = GameCanvas.gameMode;
   // Starting levels are odd: initial level 0 gives 1, 1 gives 3, 2 gives 5.
   this.level = (initialLevel * 2) + 1;
   GameScreen.score = 0;
   GameScreen.lives = 3;

   this.world = new World(this.level);
   this.startTimer = TIMER_ADV_INIT;
   MenuScreen.firstFrame = true;
  }
  catch(Exception e) {
   GameCanvas.logError("Game.Game", e);
  }
 }

 public final void draw(final Graphics g) {
  // Game state advances once per drawn frame, before anything is painted.
  this.update();

  try {
   int screenW = GameCanvas.screenWidth;
   int screenH = GameCanvas.screenHeight;

   if(!this.gameOver) {
    this.world.draw(g, screenW, screenH);
    g.setColor(150, 137, 17);

    if(this.startTimer > 0) {
     for(int i = 1; i <= 8; i++) {
      // Eight bands of shrinking height above the splash edge give it a stepped look; at
      // startTimer 10, band 1 starts at y 72 and is 8 pixels tall.
      g.setClip(0, (this.startTimer - i) * 8, GameCanvas.screenWidth, (8 - i) + 1);
      g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
     }

     // The splash covers everything below startTimer*8, so as the timer grows the cover slides
     // down and uncovers the level.
     g.setClip(0, this.startTimer * 8, GameCanvas.screenWidth, GameCanvas.screenHeight);
     g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
     this.drawFourLines(g, GameMidlet.levelLabel + " " + this.level, GameMidlet.lifeLabel + " " + GameScreen.lives, GameMidlet.pauseLabel, "");
    }

    if(this.doneTimer > 0) {
     for(int i = 1; i <= 8; i++) {
      g.setClip(0, (this.doneTimer - i) * 8, GameCanvas.screenWidth, i);
      g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
     }

     // Opposite of the start sweep: the solid cover grows from the top, (doneTimer-7)*8 pixels
     // tall, with bands of growing height below it.
     g.setClip(0, 0, GameCanvas.screenWidth, ((this.doneTimer - 8) + 1) * 8);
     g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
     this.drawFourLines(g, GameMidlet.levelLabel, GameMidlet.completeLabel, GameMidlet.pauseLabel, "");
    }

    if(this.deathTimer > 0) {
     for(int i = 1; i <= 8; i++) {
      g.setClip(0, (this.deathTimer - i) * 8, GameCanvas.screenWidth, i);
      g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
     }

     g.setClip(0, 0, GameCanvas.screenWidth, ((this.deathTimer - 8) + 1) * 8);
     g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);

     // lives is only decremented when deathTimer expires, so this shows the count that will
     // remain.
     if(GameScreen.lives > 0) {
      this.drawFourLines(g, GameMidlet.failLabel, GameMidlet.lifeLabel + " " + (GameScreen.lives - 1), GameMidlet.pauseLabel, "");
     } else {
      this.drawFourLines(g, GameMidlet.failLabel, GameMidlet.gameOverLabel, GameMidlet.pauseLabel, "");
     }
    }


    if(this.paused) {
     this.drawThreeLines(g, GameMidlet.pauseLabel, GameMidlet.resumeLabel, GameMidlet.menuLabel);
    }
   }

   if(this.gameOver) {
    this.drawGameOver(g, screenW, screenH);
   }
  }
  catch(Exception e) {
   GameCanvas.logError("Game.draw", e);
  }
 }

 // меню с тремя строками
 public final void drawThreeLines(Graphics g, String center, String leftButton, String rightButton) {
  // A false return from the border drawing skips the text entirely.
  if(!MenuScreen.drawMenuBorder(g, 15, 70, 90)) {
   return;
  }

  g.setColor(0x00000000);
  g.setFont(GameScreen.titleFont);
  g.drawString(center, GameCanvas.screenWidth / 2, 100 - (GameScreen.scoreFont.getHeight() / 2), Graphics.TOP | Graphics.HCENTER);
  g.setFont(GameScreen.bodyFont);
  g.drawString(leftButton, 20, 155, Graphics.BOTTOM | Graphics.LEFT);
  g.drawString(rightButton, (GameCanvas.screenWidth - 15) - 5, 155, Graphics.BOTTOM | Graphics.RIGHT);
 }

 //рисуем меню с 4 строками
 public final void drawFourLines(Graphics g, String lineTop, String lineMiddle, String leftButton, String rightButton) {
  if(!MenuScreen.drawMenuBorder(g, 15, 70, 90)) {
   return;
  }

  g.setColor(0x00000000);
  g.setFont(GameScreen.titleFont);
  // The two rows sit lineGap above and below the single-row position used by drawThreeLines.
  g.drawString(lineTop, GameCanvas.screenWidth / 2, 100 - (GameScreen.scoreFont.getHeight() / 2) - lineGap, Graphics.TOP | Graphics.HCENTER);
  g.drawString(lineMiddle, GameCanvas.screenWidth / 2, 100 - (GameScreen.scoreFont.getHeight() / 2) + lineGap, Graphics.TOP | Graphics.HCENTER);
  g.setFont(GameScreen.bodyFont);
  g.drawString(leftButton, 20, 155, Graphics.BOTTOM | Graphics.LEFT);
  g.drawString(rightButton, (GameCanvas.screenWidth - 15) - 5, 155, Graphics.BOTTOM | Graphics.RIGHT);
 }

 public final void update() {
  if(this.paused) {
   return;
  }

  try {
   // A timer counts only while nonzero; it is started by setting it to 1.
   if(this.startTimer > 0) {
    this.startTimer++;
   }

   if(this.doneTimer > 0) {
    this.doneTimer++;
   }

   if(this.deathTimer > 0) {
    this.deathTimer++;
   }

   if((this.world != null) && !this.paused) {
    this.world.update();
   }

   // Start animation done: the world is restarted as play begins.
   if(this.startTimer > GameScreen.stepDelay) {
    this.startTimer = 0;
    this.world.restart();
   }

   // Death animation done: lives going below 0 ends the game, otherwise the level restarts with a
   // new start animation, so with 3 lives the fourth death ends it.
   if(this.deathTimer > GameScreen.stepDelay) {
    GameScreen.lives--;

    if(GameScreen.lives < 0) {
     this.gameOver = true;
     MenuScreen.firstFrame = true;
    } else {
     this.world.restart();
     this.world.finish();
     this.startTimer = TIMER_ADV_INIT;
    }
    this.deathTimer = 0;
   }

   // A death starts its timer only when no start or death transition runs and the game is not
   // over, so a death during the start sweep is not counted.
   if(this.world.isDead() && (this.deathTimer == 0) && (this.startTimer == 0) && !this.gameOver) {
    MenuScreen.firstFrame = true;
    this.deathTimer = TIMER_DEATH_INIT;
   }

   // The doneTimer != 0 test keeps the countdown running on later updates whatever isLevelDone
   // returns.
   if(this.world.isLevelDone() || (this.doneTimer != 0)) {
    if((this.doneTimer == 0) && !this.gameOver) {
     MenuScreen.firstFrame = true;
     this.doneTimer = TIMER_DEATH_INIT;
     this.world.finish();
    }

    if(this.doneTimer > GameScreen.stepDelay) {
     // Levels go up to 6; completing level 6 ends the game. Reaching level 3 or 5 raises the
     // stored round count for the mode to at least 2 or 3, never lowering it.
     if(this.level < 6) {
      this.level++;
      this.world = null;
      this.world = new World(this.level);
      this.startTimer = TIMER_ADV_INIT;
      if(this.level == 3) {
       GameCanvas.roundCounts[GameScreen.gameMode] = Math.max(GameCanvas.roundCounts[GameScreen.gameMode], 2);
      }
      if(this.level == 5) {
       GameCanvas.roundCounts[GameScreen.gameMode] = Math.max(GameCanvas.roundCounts[GameScreen.gameMode], 3);
      }
     } else {
      this.gameOver = true;
      MenuScreen.firstFrame = true;
     }
     this.doneTimer = 0;
    }
   }

   if(this.pendingDir != GameScreen.KEY_NONE) {
    // Auto-repeat for a held up or down key: the first step happens on the press, the next when
    // pendingTicks reaches 7, then the counter drops to 3 so later steps come every 4 updates.
    if(this.pendingTicks == 7) {
     this.changeLetter(this.pendingDir);
     this.pendingTicks = 3;
    }
    this.pendingTicks++;
   }
  }
  catch(Exception e) {
   GameCanvas.logError("Game.Process", e);
  }
 }

 //экран окончания игры
 public final void drawGameOver(Graphics g, int screenW, int screenH) {
  // The splash image is preferred as background; the world is drawn only when there is no splash.
  if(MenuScreen.splashImage != null) {
   g.drawImage(MenuScreen.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
  } else if(this.world != null) {
   this.world.draw(g, screenW, screenH);
  }

  if(!MenuScreen.drawMenuBorder(g, 15, 60, 120)) {
   return;
  }

  final String gameOverText = GameMidlet.gameOverLabel;
  final String scoreLabel = GameMidlet.scoreLabel;
  final String scoreText = Integer.toString(GameScreen.score);
  g.setColor(0x00000000);
  g.setFont(GameScreen.scoreFont);
  g.drawString(gameOverText, screenW / 2, 85, Graphics.BASELINE | Graphics.HCENTER);
  g.setFont(GameScreen.levelFont);
  g.drawString(scoreLabel, screenW / 2, 107, Graphics.BASELINE | Graphics.HCENTER);
  g.setFont(GameScreen.scoreFont);
  g.drawString(scoreText, screenW / 2, 122, Graphics.BASELINE | Graphics.HCENTER);
  String leftText = GameMidlet.rankingLabel;
  String rightText = GameMidlet.menuLabel;

  if(GameCanvas.isHighScore(GameScreen.score, GameScreen.gameMode)) {
   g.setFont(GameScreen.hintFont);
   g.setColor(0x00000000);
   final int textX = screenW / 2;
   // A prompt wider than screenWidth - 40 scrolls as a marquee instead of being centred.
   if(GameScreen.hintFont.stringWidth(GameMidlet.namePrompt) > ((GameCanvas.screenWidth - 30) - 12) + 2) {
    MenuScreen.drawMarquee(g, GameMidlet.namePrompt, 30 - 9, 134, (GameCanvas.screenWidth - 30) - 12, 20, true);
   } else {
    g.drawString(GameMidlet.namePrompt, textX, 134, Graphics.TOP | Graphics.HCENTER);
   }
   g.setFont(GameScreen.scoreFont);
   final int charWidth = GameScreen.scoreFont.charWidth('W');
   // Six cells, each the width of 'W', are centred on the screen and shifted 4 pixels right.
   final int startX = (screenW / 2) - ((6 * charWidth) / 2) + 4;
   for(int i = 0; i < 6; ++i) {
    g.drawString("" + this.nameChars[i], startX + (i * charWidth), 134 + 15, Graphics.TOP | Graphics.HCENTER);
   }

   // cursorBlink counts draws: the underscore shows for values 1 to 7, is hidden for 8 to 11, and
   // wraps back to 0 at 11.
   ++this.cursorBlink;

   if(this.cursorBlink < 8) {
    g.drawString("_", startX + (this.cursorPos * charWidth), (134 + 15) + 3, Graphics.TOP | Graphics.HCENTER);
   } else if(this.cursorBlink > 10) {
    this.cursorBlink = 0;
   }
   leftText = GameMidlet.confirmLabel;
   rightText = GameMidlet.clearLabel;
  }

  // Soft labels switch to confirm and clear only while a high score is being entered.
  GameCanvas.drawStatusBar(g, leftText, rightText);
 }

 //ввод имени
 private int handleKey(final int keyCode, final int gameAction, final boolean pressed) { // ввод имени игрока
  int code = 0;

  // Releasing any key stops auto-repeat.
  if(!pressed) {
   this.pendingDir = GameScreen.KEY_NONE;
  }

  else {
   if(GameCanvas.isHighScore(GameScreen.score, GameScreen.gameMode)) {
    // The cursor wraps: left from 0 goes to 5, right from 5 goes to 0.
    if(gameAction == Canvas.LEFT) {
     --this.cursorPos;
     if(this.cursorPos < 0) {
      this.cursorPos = 5;
     }
    }

    if(gameAction == Canvas.RIGHT) {
     ++this.cursorPos;
     if(this.cursorPos > 5) {
      this.cursorPos = 0;
     }
    }

    if(gameAction == Canvas.UP) {
     this.pendingDir = 1;
     this.pendingTicks = 0;
     this.changeLetter(this.pendingDir);
    }

    if(gameAction == Canvas.DOWN) {
     this.pendingDir = -1;
     this.pendingTicks = 0;
     this.changeLetter(this.pendingDir);
    }

    // Key code -7 blanks the letter under the cursor; -6 joins the six letters into the name,
    // stores the score and returns 2.
    if(keyCode == -7) {
     this.nameChars[this.cursorPos] = ' ';
    }

    if(keyCode == -6) {
     String playerName = "";

     for(int i = 0; i < 6; ++i) {
      playerName = playerName + this.nameChars[i];
     }
     GameCanvas.addScore(playerName, GameScreen.score, GameScreen.gameMode);
     MenuScreen.firstFrame = true;
     code = 2;
    }
   }

   else {
    // Without a high score, -6 returns 2 and -7 returns 1; 0 means no action for the caller.
    if(keyCode == -6) {
     MenuScreen.firstFrame = true;
     code = 2;
    }

    if(keyCode == -7) {
     code = 1;
    }
   }
  }

  return code;
 }

 // перебор букв A-Z и пробела по кругу
 private void changeLetter(final int dir) {
  // Letters cycle through space and A to Z: space+1 gives '!' and becomes 'A', 'Z'+1 gives '[' and
  // becomes space; going down, space-1 becomes 'Z' and 'A'-1 becomes space. Other characters step
  // without wrapping.
  nameChars[this.cursorPos] += dir;

  if(nameChars[this.cursorPos] == '!') {
   nameChars[this.cursorPos] = 'A';
  }

  if(nameChars[this.cursorPos] == '[') {
   nameChars[this.cursorPos] = ' ';
  }

  if(nameChars[this.cursorPos] == '\u001f') {
   nameChars[this.cursorPos] = 'Z';
  }

  if(nameChars[this.cursorPos] == '@') {
   nameChars[this.cursorPos] = ' ';
  }
 }

 public final int handleInput(final int keyCode, final int gameAction, final boolean pressed) {
  int code = 0;

  if(this.gameOver) {
   code = handleKey(keyCode, gameAction, pressed);
  } else {
   // -6 toggles pause only on press; if that resumes play, the same press also goes on to the
   // world below.
   if(pressed && (keyCode == -6)) {
    togglePause();
   }

   // -7 returns 1 while paused, on press or release alike.
   if((keyCode == -7) && this.paused) {
    code = 1;
   }

   if(!this.gameOver && !this.paused) {
    // обрабатываем нажатие клавиши
    this.world.setInput(gameAction, pressed);
   }
  }

  return code;
 }

 public final int getScore() {
  return GameScreen.score;
 }

 public final void setScore(final int inVal) {
  GameScreen.score = inVal;
 }

 public final void togglePause() {
  if(this.paused) {
   resume();
  } else {
   pause();
  }
 }

 public final void pause() {
  if(this.paused) {
   return;
  }

  this.paused = true;
  // The redraw request is set only when no transition animation is running.
  if((this.startTimer == 0) && (this.doneTimer == 0) && (this.deathTimer <= 0)) {
   MenuScreen.firstFrame = true;
  }
 }

 public final void resume() {
  if(!this.paused) {
   return;
  }
  this.paused = false;
  // Cleared so keys held before pausing do not move the world after resuming.
  this.world.clearInput();
 }

 public final int getGameMode() {
  return GameScreen.gameMode;
 }

 public final boolean isGameOver() {
  return this.gameOver;
 }

 /**
  * Field order here must match loadState exactly; the world data follows the nine header values.
  */
 public final void saveState(final DataOutputStream dos) { //сохраняем данные
  try {
   dos.writeInt(this.level);
   dos.writeInt(GameScreen.lives);
   dos.writeInt(this.getScore());
   dos.writeBoolean(this.paused);
   dos.writeInt(this.startTimer);
   dos.writeInt(this.doneTimer);
   dos.writeInt(this.deathTimer);
   dos.writeInt(GameScreen.gameMode);
   dos.writeInt(GameScreen.savedValue);
   this.world.save(dos);
  }
  catch(IOException e) {
   GameCanvas.logError("SaveGame Failed", e);
  }
 }

 /**
  * On an IOException the error is logged, and fields read before the failure keep their new
  * values.
  */
 public final void loadState(final DataInputStream dis) {
  try {
   this.level = dis.readInt();
   GameScreen.lives = dis.readInt();
   this.setScore(dis.readInt());
   this.paused = dis.readBoolean();
   this.startTimer = dis.readInt();
   this.doneTimer = dis.readInt();
   this.deathTimer = dis.readInt();
   GameScreen.gameMode = dis.readInt();
   GameScreen.savedValue = dis.readInt();
   // The level is rebuilt before its saved world state is read on top of it.
   this.world.loadLevel(this.level);
   this.world.load(dis);
  }
  catch(IOException e) {
   GameCanvas.logError("LoadGame Failed", e);
  }
 }
}
