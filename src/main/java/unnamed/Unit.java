/*
 * Holds one unit on the map: a foot position in pixels (pixelX, pixelY, at the bottom centre of
 * its hit box), a target position it walks toward, a 64-bit flags word, and a three-short
 * animation state in stats. update() runs once per frame. It counts down pauses, replays the head
 * ReplayRecord while busy, or steps toward targetX/targetY in one of four directions chosen by
 * tryMove. readAction appends records to pendingActions, and startNextAction turns the head
 * record's text into a queue of pose numbers. handleAction approaches the record's target,
 * finishStep feeds the queued poses to setRank one at a time, and abortAction drops the record;
 * its stopMoving call then starts the next record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Unit extends MapObject implements ItemIds, JobConstants
{
  public int							state;
  /**
   * Bit c is tested by hasFlag(c); hasHighFlag(c) tests bit c + 21.
   */
  public long							flags;
  public short							targetX;
  public short							targetY;
  public short							hitWidth;
  public short							hitHeight;
  public byte[]							attrs;
  public byte							kind;
  public byte							variant;
  /**
   * isDead treats zero or less as dead and forces this to 0 once flag 0 is set.
   */
  public byte							lives						= 1;
  protected short						level						= 0;
  public byte							direction					= 2;
  public byte							speed						= 5;
  /**
   * Set to 5 by setState(4); update holds the unit still while it counts down, then calls
   * stopMoving.
   */
  public byte							pauseTicks;
  boolean								fromPlayer;
  public boolean						moving;
  /**
   * Set when startNextAction begins the head record, and cleared by stopMoving only for kind other
   * than 0; while set, update replays that record and requestMove is ignored.
   */
  public boolean						busy;
  public boolean						shown						= false;
  public boolean						awaitingResult;
  public int							energy						= 100;
  /**
   * ReplayRecords waiting to be played; element 0 is the one in progress and stays in the list
   * until abortAction removes it.
   */
  private Vector						pendingActions				= new Vector();
  public Vector							bubbles						= new Vector();
  /**
   * Animation state passed to AnimationLoader; stats[0] holds the current pose number that setRank
   * writes and effectiveRank reads back.
   */
  public short[]						stats						= new short[3];
  public static final byte				gridSize					= GameView.pixelSize;
  public static final byte[]			ATTACK_RANGES				= new byte[]
																	{
																	  40, 40,
																	  60
																	};
  public static final byte[]			ATTACK_WAITS				= new byte[]
																	{
																	  1, 1, 1
																	};
  // Step offsets per direction: 0 up, 1 right, 2 down, 3 left.
  public static final byte[]			DX							= new byte[]
																	{
																	  0, 1, 0,
																	  -1
																	};
  public static final byte[]			DY							= new byte[]
																	{
																	  -1, 0,
																	  1, 0
																	};

  byte									ticks						= 0;
  public Vector							damagePops					= new Vector();

  /**
   * Integer pose numbers parsed from the current record's text and consumed front first by
   * finishStep.
   */
  Vector								actionQueue					= new Vector();
  byte									walkTimer;
  public short							tileX;
  public short							tileY;
  byte									jitterX;
  byte									jitterY;
  boolean								waiting;
  /**
   * Grid cells as [column, row] pairs from GameCanvas.findPath; followPath zeroes each cell it
   * uses, so (0, 0) marks a consumed cell.
   */
  protected byte[][]					path						= (byte[][])null;
  protected boolean						pathing;
  Chaser								shadowSprite				= null;
  Chaser								auraSprite					= null;

  public String							label;

  public Unit(byte ch)
  {
    this.kind = ch;
    this.attrs = new byte[8];
  }

  /**
   * Maps an attrs[0] code to group 0, 1 or 2; setRank adds and effectiveRank subtracts 6 times the
   * group for poses 9 and above, e.g. code 5 gives group 2 and a 12-pose offset.
   */
  public static int frameGroup(int c)
  {
    int n = 0;
    switch (c)
    {
      case 1:
      case 7:
      case 8:
        n = 1;
        break;

      case 2:
      case 5:
      case 6:
        n = 2;
    }
    return n;
  }

  private void startNextAction()
  {
    // Does nothing while a record is already running; the record stays queued until stopMoving
    // clears busy and calls this again.
    if (this.pendingActions.size() > 0)
    {
      ReplayRecord r = (ReplayRecord)this.pendingActions.elementAt(0);
      if (this.busy)
        return;
      // A dead unit discards every pending record instead of playing them.
      if (isDead())
        this.pendingActions.removeAllElements();
      else
      {
        if (r.hasText == 0)
        {
          // Records without text give kind 2 the fixed one-pose queue [3], and other kinds parse
          // the text anyway.
          if (this.kind == 2)
            this.actionQueue.addElement(new Integer(3));
          else
            parseQueue(r.text);
        }
        else
        {
          // Records with text mark awaitingResult so finishStep plays their effect bubbles with
          // the first queued pose.
          this.awaitingResult = true;
          parseQueue(r.text);
        }
        this.busy = true;
      }
    }
  }

  private void handleAction(ReplayRecord r)
  {
    if (r == null)
      return;
    // Records without text put the unit in state 2, records with text in state 3.
    this.state = (r.hasText == 0 ? 2 : 3);

    // A record with text and an effect skips the approach and only advances the pose queue, with
    // no target.
    if ((r.hasText == 1) && (r.effectId > 0))
    {
      finishStep(r, null);
      return;
    }
    Unit target = null;
    // Mode selects the target: 0 the local player, 1 an entry of creatureTable keyed by the
    // decimal ownerId, 2 an index into Monster.monsters, checked against the array length.
    switch (r.mode)
    {
      case 0:
        target = GameCanvas.player;
        this.fromPlayer = true;
        break;
      case 1:
        target = (OtherPlayer)GameCanvas.creatureTable.get("" + r.ownerId);
        break;
      case 2:
        if ((Monster.monsters != null) && (r.ownerId < Monster.monsters.length))
          target = Monster.monsters[r.ownerId];
        break;
      default:
        break;
    }

    // With no target found the record is dropped; abortAction needs the record to still be at
    // index 0 of pendingActions.
    if (target == null)
    {
      abortAction();
      return;
    }

    boolean free = GameCanvas.isRectFree(this.pixelX, this.pixelY, this.hitWidth, this.hitHeight);
    // A blocked hit box ends the record unless the target is the local player.
    if ((!free) && (r.mode != 0))
    {
      abortAction();
      return;
    }

    // The unit approaches when out of range, except when a mode 2 target is already dead; the
    // approach starts only if the current pose allows it (kind 1 below 9, kind 2 not 3, or the
    // animation finished) or the unit is blocked.
    if ((!inRange(target.pixelX, target.pixelY, r.range)) &&
      ((r.mode != 2) || (!target.isDead())))
    {
      if (((this.kind == 1) && (this.stats[0] < 9)) ||
        ((this.kind == 2) && (this.stats[0] != 3)) ||
        (AnimationLoader.isFrameDone(getSprites(), this.stats)) || (!free))
      {
        if (!free)
        {
          // A blocked unit jumps straight onto the target instead of walking.
          teleport(target.pixelX, target.pixelY);
          return;
        }
        int f = this.kind == 2 ? 2 : 1;
        // Kind 2 approaches at twice its computed speed.
        moveTo(target.pixelX, target.pixelY, f * computeSpeed());
        return;
      }
    }
    else
    {
      // The damage pop is added only when the unit reaches its strike pose and the pose queue is
      // empty, i.e. on the final step.
      if (hasRank())
      {
        target.actAt(2201);
        target.tryAttack(this);
        if (this.actionQueue.size() == 0)
          target.addDamagePop(r.state, (int)r.damage);
      }
      faceToward(target.pixelX, target.pixelY);
      // Pinning the walk target to the current spot keeps update's movement branch from stepping
      // away.
      this.targetX = this.pixelX;
      this.targetY = this.pixelY;
    }

    // The next queued pose is taken only once the current one may be left, by the same pose test
    // the approach uses.
    if (((this.kind == 1) && (this.stats[0] < 9)) ||
      ((this.kind == 2) && (this.stats[0] != 3)) ||
      (AnimationLoader.isFrameDone(getSprites(), this.stats)))
      finishStep(r, target);
  }

  private void finishStep(ReplayRecord r, Unit target)
  {
    // The first step of a record with text also shows the effect bubbles, once for this unit and
    // once for the target if one is given.
    if (this.actionQueue.size() > 0)
    {
      if (this.awaitingResult)
      {
        this.awaitingResult = false;
        if (r.effectId > 0)
          speak(r.effectId, r.effectLevel);
        if ((r.targetEffectId > 0) && (target != null))
          target.speak(r.targetEffectId, r.effectVariant);
      }
      int nextFrame = ((Integer)this.actionQueue.elementAt(0)).intValue();
      setRank(nextFrame);
      this.actionQueue.removeElementAt(0);
    }
    else
    {
      // An empty queue ends the record.
      abortAction();
    }
  }

  private void abortAction()
  {
    // Requires at least one pending record; stopMoving below may start the next.
    this.pendingActions.removeElementAt(0);
    this.actionQueue.removeAllElements();
    stopMoving();
  }

  public void update()
  {
    byte speed = computeSpeed();

    // walkTimer counts down only for kind 2, or kind 1 standing on tileY 0.
    if ((this.kind == 2) || ((this.kind == 1) && (this.tileY == 0)))
    {
      if (this.walkTimer > 0)
        this.walkTimer = (byte)(this.walkTimer - 1);
    }

    // A dead unit only takes state 5; all movement and interaction below is skipped for that
    // frame.
    if (isDead())
    {
      setState(5);
      return;
    }
    if (this.pauseTicks > 0)
    {
      this.pauseTicks = (byte)(this.pauseTicks - 1);
      if (this.pauseTicks == 0)
        stopMoving();
    }
    else if ((this.busy) && (this.pendingActions != null) && (this.pendingActions.size() > 0))
    {
      handleAction((ReplayRecord)this.pendingActions.elementAt(0));
    }
    else if (isBoosted())
    {
      if (stepToward(speed, this.targetX, this.targetY))
        stopMoving();
    }
    else if (tryMove(this.targetX, this.targetY, speed, true))
    {
      if (hasFlag(16))
        setState(0);
      else
      {
        // When both axes are at least one step away, the unit moves diagonally at two thirds of
        // its speed on each axis; with speed 6 that is 4 px on x and 4 px on y.
        if ((Math.abs(this.targetX - this.pixelX) >= speed) &&
          (Math.abs(this.targetY - this.pixelY) >= speed))
        {
          if (DX[this.direction] == 0)
            this.pixelX = (short)(this.pixelX +
              (this.pixelX < this.targetX ? 1 : -1) * speed * 2 / 3);
          else
            this.pixelY = (short)(this.pixelY +
              (this.pixelY < this.targetY ? 1 : -1) * speed * 2 / 3);
          this.pixelX = (short)(this.pixelX + DX[this.direction] * speed *
            2 / 3);
          this.pixelY = (short)(this.pixelY + DY[this.direction] * speed *
            2 / 3);
        }
        else
        {
          this.pixelX = (short)(this.pixelX + DX[this.direction] * speed);
          this.pixelY = (short)(this.pixelY + DY[this.direction] * speed);
        }
        setState(1);
      }
    }
    else
    {
      stopMoving();
    }

    // Unless the player has flag 11, any shown unit is offered to considerAction; with flag 11,
    // only kind 2 units whose monster id matches GameCanvas.targetKind are offered, or every kind
    // 2 unit when targetKind is 0.
    if (!GameCanvas.player.hasFlag(11))
    {
      if (isShown())
      {
        GameCanvas.player.considerAction(this.kind, this.typeId, this.pixelX,
          this.pixelY);
      }
    }
    else if ((this.kind == 2) &&
      ((GameCanvas.targetKind == 0) || (Monster.monsterIds[this.variant] == GameCanvas.targetKind)) &&
      (isShown()))
    {
      GameCanvas.player.considerAction(this.kind, this.typeId, this.pixelX,
        this.pixelY);
    }

    // The hit box spans hitWidth centred on pixelX and rises hitHeight above pixelY, converted to
    // screen space by the camera offset.
    if ((GameCanvas.isOverlappingView(this.pixelX - this.hitWidth / 2 -
      TileMap.cameraX, this.pixelY - this.hitHeight - TileMap.cameraY, this.hitWidth,
      this.hitHeight)) && (onSameMap()))
    {
      GameCanvas.cursorFlags = 131072;
    }
  }

  public void addDamagePop(byte amount, int value)
  {
    // Amount 6 adds no pop; the list keeps at most the 10 newest.
    if (amount != 6)
    {
      Particle d = new Particle(value, amount, (byte)0);
      this.damagePops.addElement(d);
      if (this.damagePops.size() > 10)
        this.damagePops.removeElementAt(0);
    }
  }

  public void setTarget(byte event, short x, short y)
  {
    this.targetX = x;
    this.targetY = y;
  }

  public void faceToward(int tx, int ty)
  {
    // Kinds 2 and 3 face only left (3) or right (1). Others pick the dominant axis: dx 10 and dy 4
    // give a horizontal facing.
    if ((this.kind == 2) || (this.kind == 3))
    {
      this.direction = (this.pixelX > tx ? (byte)3 : 1);
    }
    else if (Math.abs(this.pixelX - tx) > Math.abs(this.pixelY - ty))
      this.direction = (this.pixelX > tx ? (byte)3 : 1);
    else
      this.direction = (this.pixelY > ty ? (byte)0 : 2);
  }

  public void addBubble(int message, int category, int frame)
  {
    // Messages of zero or less are ignored; at most the 3 newest bubbles are kept.
    if (message > 0)
    {
      FrameTrigger b = new FrameTrigger(message, (byte)category, (byte)frame);
      this.bubbles.addElement(b);
      if (this.bubbles.size() > 3)
        this.bubbles.removeElementAt(0);
    }
  }

  public void readAction(DataInputStream dis)
    throws IOException
  {
    ReplayRecord r = new ReplayRecord(dis, this.kind, this.typeId,
      frameGroup(this.attrs[0]));

    // A mode 0 record that names a player id other than the local player's is dropped unread.
    if ((r.mode == 0) && (r.ownerId != GameCanvas.player.typeId))
      return;
    this.pendingActions.addElement(r);
    startNextAction();
  }

  /**
   * Splits comma-separated numbers and truncates each to an int, e.g. "3,9.0,12" queues 3, 9, 12.
   * An empty string or a trailing comma adds nothing, while an empty field between commas makes
   * Double.parseDouble throw NumberFormatException.
   */
  public void parseQueue(String s)
  {
    int start = 0;
    int c = s.indexOf(',');
    int rank = 0;
    while (c != -1)
    {
      rank = (int)Double.parseDouble(s.substring(start, c));
      this.actionQueue.addElement(new Integer(rank));
      start = c + 1;
      c = s.indexOf(',', start);
    }
    if (start < s.length())
    {
      rank = (int)Double.parseDouble(s.substring(start));
      this.actionQueue.addElement(new Integer(rank));
    }
  }

  public void requestMove(short x, short y)
  {
    if (this.busy)
    {
      return;
    }

    setTarget((byte)0, x, y);
  }

  public void drawEffects(boolean f)
  {
    // The shadow sprite is created on the first call and only repositioned on later calls; the
    // same holds for the aura, which trails 30 px to the right.
    if (this.attrs[6] > 0)
    {
      if (this.shadowSprite == null)
        this.shadowSprite = new Chaser(2720 + this.attrs[6]);
      else
      {
        this.shadowSprite.spriteId = (short)(2720 + this.attrs[6]);
        this.shadowSprite.updatePosition(this.pixelX, this.pixelY, computeSpeed(),
          f);
      }
    }
    if (hasFlag(12))
    {
      if (this.auraSprite == null)
        this.auraSprite = new Chaser(2521);
      else
        this.auraSprite.updatePosition(this.pixelX + 30, this.pixelY, computeSpeed(),
          f);
    }
  }

  public boolean hasFlag(int c)
  {
    return (this.flags & 1L << c) > 0L;
  }

  // Picks a direction toward (tx, ty) that can be stepped by step pixels.
  public boolean tryMove(int tx, int ty, int step, boolean force)
  {
    if (hasFlag(16))
      return false;
    if ((this.pixelX >= tx + step) && (canStep(3, step, force)))
      this.direction = 3;
    else if ((this.pixelX <= tx - step) && (canStep(1, step, force)))
      this.direction = 1;
    else if ((this.pixelY >= ty + step) && (canStep(0, step, force)))
      this.direction = 0;
    else if ((this.pixelY <= ty - step) && (canStep(2, step, force)))
      this.direction = 2;
    else
      return false;
    return true;
  }

  public boolean canStep(int a, int dist, boolean b)
  {
    // Boosted units always pass true, whatever the caller asked.
    if (isBoosted())
    {
      b = true;
    }
    return GameCanvas.isWalkable(this.pixelX + DX[a] * dist, this.pixelY + DY[a] *
      dist, b);
  }

  public boolean tryAttack(Unit attacker)
  {
    boolean ok = false;
    // Only a live, idle unit of kind 2 reacts: it turns toward the attacker and enters state 4,
    // which pauses it for 5 ticks.
    if ((this.busy) || (this.lives <= 0))
      ok = false;
    else
    {
      if (this.kind == 2)
      {
        faceToward(attacker.pixelX, attacker.pixelY);
        setState(4);
        ok = true;
      }
    }
    return ok;
  }

  public void reset()
  {
    this.pendingActions.removeAllElements();
    this.actionQueue.removeAllElements();
    this.bubbles.removeAllElements();
    this.busy = false;
  }

  public boolean hasHighFlag(int c)
  {
    return (this.flags & 1L << c + 21) > 0L;
  }

  public void drawStatus(int x, int y)
  {
    // The tens digit of attrs[5] selects the frame, e.g. 23 draws frame 1; a value below 10 draws
    // nothing.
    int row = this.attrs[5] / 10;
    if ((GameCanvas.isOnlineMode()) && (row > 0))
      AnimationLoader.drawSpriteAt(GameCanvas.getSpriteById(2211), x, y, row - 1, 0);
  }

  public boolean inRange(int tx, int ty, int range)
  {
    return MathUtil.distance(this.pixelX, this.pixelY, tx, ty) <= range;
  }

  public void actAt(int delay)
  {
    if (delay != 0)
      addBubble(delay, 0, 0);
  }

  public void drawItems(int x, int y)
  {
    if (isDead())
      return;

    // Icons fill slots left to right, 8 per row. The frozen icon takes slot 0 when present, then
    // one icon per set flag from 21 to 54, using index flag - 21. Drawing stops after slot 5, so
    // at most 6 icons appear.
    byte ch = 0;

    if (isFrozen())
    {
      int nx = x + BasePanel.slotSize * (ch % 8);
      int ny = y + ch / 8 * BasePanel.slotSize;
      BasePanel.fillBox(nx - 1, ny - 1, BasePanel.slotInner + 1, BasePanel.slotInner + 1, 0);
      BasePanel.drawSlotIcon(nx, ny, 5, 21, 20);
      ch = (byte)(ch + 1);
    }
    byte c = ch;
    for (int j = 21; j < 55; j++)
    {
      if (hasFlag(j))
      {
        int i = j - 21;
        if (c > 5)
          break;
        int nx = x + BasePanel.slotSize * (c % 8);
        int ny = y + c / 8 * BasePanel.slotSize;
        BasePanel.fillBox(nx - 1, ny - 1, BasePanel.slotInner + 1, BasePanel.slotInner + 1, 0);
        BasePanel.drawSlotIcon(nx, ny, 5, i, 20);
        c = (byte)(c + 1);
      }
    }
  }

  public void moveTo(int x, int y, int r)
  {
    if (isBoosted())
    {
      stepToward(r, x, y);
      return;
    }
    if (hasFlag(16))
      return;
    // Destinations more than two tiles away by Chebyshev distance, e.g. more than 32 px with 16 px
    // tiles, are reached by path; nearer ones are walked directly.
    int threshold = GameView.pixelSize * 2;
    if ((MathUtil.chebyshevDistance(this.pixelX, this.pixelY, x, y) > threshold) &&
      (GameCanvas.isWalkable(x, y, (this.kind == 2) || (isBoosted()))))
    {
      if (this.pathing)
      {
        // An existing path is kept only while its last cell still lies within two tiles of the new
        // destination.
        if ((this.path == null) ||
          (MathUtil.chebyshevDistance(this.path[(this.path.length - 1)][0] *
          GameView.pixelSize, this.path[(this.path.length - 1)][1] * GameView.pixelSize,
          x, y) > threshold))
          this.pathing = false;
        else
          followPath(r);
      }
      if (!this.pathing)
      {
        // findPath gets the start as column and row but the destination as one cell index, column
        // + row * mapColumns.
        this.path = GameCanvas.findPath(this.pixelX / GameView.pixelSize, this.pixelY /
          GameView.pixelSize, x / GameView.pixelSize + y / GameView.pixelSize *
          GameCanvas.gameMap.mapColumns, (this.kind == 2) || (isBoosted()));

        if ((this.path == null) || (this.path.length < 1))
        {
          // When no path exists the unit jumps straight to the destination.
          teleport((short)x, (short)y);
        }
        else
        {
          this.pathing = true;
          // Pinning the target to the current spot makes followPath pick the first path cell on
          // this same call.
          this.targetX = this.pixelX;
          this.targetY = this.pixelY;
          followPath(r);
        }
      }
    }
    else
    {
      this.targetX = (short)x;
      this.targetY = (short)y;
      this.pathing = false;
      this.path = ((byte[][])null);
    }
    // After the target is updated the unit takes one step of r pixels in the chosen direction and
    // shows walk pose 2 for kinds 2 and 3, or 6 otherwise.
    if ((tryMove(this.targetX, this.targetY, r, (this.kind != 0) ||
      (isBoosted()))) && (canStep(this.direction, r, (this.kind != 0) ||
      (isBoosted()))))
    {
      this.pixelX = (short)(this.pixelX + DX[this.direction] * r);
      this.pixelY = (short)(this.pixelY + DY[this.direction] * r);
      setRank((this.kind == 2) || (this.kind == 3) ? 2 : 6);
    }
  }

  public boolean hasRank()
  {
    // Returns true when stats hold the strike pose: for units other than kind 2 whose layer / 100
    // differs from currentMapId / 100 that is pose 9 or above with stats[1] 2 and stats[2] 0,
    // otherwise pose 3 with stats[1] 3 and stats[2] 0.
    if ((this.kind != 2) && (this.layer / 100 != GameCanvas.currentMapId / 100))
    {
      if ((this.stats[0] >= 9) && (this.stats[1] == 2) && (this.stats[2] == 0))
        return true;
    }
    else if ((this.stats[0] == 3) && (this.stats[1] == 3) && (this.stats[2] == 0))
      return true;
    return false;
  }

  public void setState(int state)
  {
    this.state = state;
    switch (this.state)
    {
      case 4:
        this.pauseTicks = 5;
        break;
    }
  }

  public void speak(int id, int level)
  {
    addBubble(id, level, 0);
  }

  public boolean isShown()
  {
    return (!isDead()) && (this.shown);
  }

  public boolean stepToward(int spd, int tx, int ty)
  {
    // Returns true once both axes are within spd (arrived). Otherwise it moves 1/n of the
    // remaining distance with n = max(1, (dx + dy) / spd), e.g. dx 30, dy 10, spd 5 gives n 8 and
    // a 3 px, 1 px step.
    int dx = Math.abs(tx - this.pixelX);
    int dy = Math.abs(ty - this.pixelY);

    if ((dx < spd) && (dy < spd))
      return true;

    int n = Math.max(1, (dx + dy) / spd);

    if (hasFlag(16))
      return false;

    if (dx > dy)
      this.direction = (this.pixelX < tx ? (byte)1 : 3);
    else
      this.direction = (this.pixelY < ty ? (byte)2 : 0);

    this.pixelX = (short)(this.pixelX + dx * (this.pixelX < tx ? 1 : -1) / n);
    this.pixelY = (short)(this.pixelY + dy * (this.pixelY < ty ? 1 : -1) / n);
    setRank(6);
    return false;
  }

  public void teleport(int nx, int ny)
  {
    // Setting the target to the same spot leaves tryMove nothing to do, so the unit stays put.
    this.pixelX = (short)nx;
    this.pixelY = (short)ny;
    this.targetX = (short)nx;
    this.targetY = (short)ny;
  }

  public boolean onSameMap()
  {
    // Compares GameRole's current action type and target id with this unit's kind and typeId.
    return (GameRole.actionType == this.kind) && (GameRole.actionTarget == this.typeId);
  }

  public boolean followPath(int f)
  {
    // Advances only once the unit is within f pixels of its current target. Cells are scanned in
    // order: consumed (0, 0) cells are skipped, cells nearer than f to the target are consumed and
    // passed over, and the first farther cell becomes the new target. Returns true when the last
    // cell is consumed.
    if (this.path == null)
      return true;

    if (MathUtil.chebyshevDistance(this.pixelX, this.pixelY, this.targetX,
      this.targetY) < f)
    {
      for (int i = 0; i < this.path.length; i++)
      {
        if ((this.path[i][0] == 0) && (this.path[i][1] == 0))
        {
          if (i == this.path.length - 1)
            return true;
        }
        else
        {
          // Targets are cell centres, e.g. cell (3, 5) with 16 px tiles gives (56, 88).
          int cx = this.path[i][0] * GameView.pixelSize + GameView.pixelSize / 2;
          int cy = this.path[i][1] * GameView.pixelSize + GameView.pixelSize / 2;

          if (MathUtil.chebyshevDistance(this.targetX, this.targetY, cx, cy) >= f)
          {
            this.path[i][0] = 0;
            this.path[i][1] = 0;

            // For kind 0 facing up or down, a next cell that differs from the current tile in both
            // column and row becomes the target at once and is consumed too, with GameRole.mounted
            // set true.
            if (this.kind == 0)
            {
              GameRole.mounted = false;
              if ((i + 1 < this.path.length) &&
                (this.pixelX / GameView.pixelSize != this.path[(i + 1)][0]) &&
                (this.pixelY / GameView.pixelSize != this.path[(i + 1)][1]) && (this.direction % 2 == 0))
              {
                GameRole.mounted = true;
                this.targetX = (short)(this.path[(i + 1)][0] * GameView.pixelSize + GameView.pixelSize / 2);
                this.targetY = (short)(this.path[(i + 1)][1] * GameView.pixelSize + GameView.pixelSize / 2);
                this.path[(i + 1)][0] = 0;
                this.path[(i + 1)][1] = 0;
                return false;
              }
            }

            this.targetX = (short)cx;
            this.targetY = (short)cy;
            return false;
          }
          if (i == this.path.length - 1)
          {
            this.path[i][0] = 0;
            this.path[i][1] = 0;
            return true;
          }
          this.path[i][0] = 0;
          this.path[i][1] = 0;
        }
      }
    }
    return false;
  }

  public void dropBubbles()
  {
    if (this.bubbles.size() > 0)
    {
      int px = this.pixelX - TileMap.cameraX;
      int py = this.pixelY - TileMap.cameraY;
      if (isBoosted())
        py -= 8;
      // Bubbles are updated in order; the first one that is null or whose update returns true is
      // removed, and the rest are not updated on that call.
      for (int i = 0; i < this.bubbles.size(); i++)
      {
        FrameTrigger c = (FrameTrigger)this.bubbles.elementAt(i);
        if ((c != null) && (!c.update(px, py)))
          continue;
        this.bubbles.removeElementAt(i);
        return;
      }
    }
  }

  public void setRank(int c)
  {
    if ((this.kind == 2) || (this.kind == 3))
    {
      AnimationLoader.setFrames(getSprites(), this.stats, (short)c);
    }
    else if ((this.layer / 100 != GameCanvas.currentMapId / 100))
    {
      // Units on another layer group add the frameGroup offset to poses 9 and above. Lower poses
      // become 3 when attrs[5] is positive and level is at least 3. Then a facing offset is added:
      // up +2, left or right +1. For example, pose 9 with group 1 facing left gives 16.
      if ((c >= 9))
      {
        c = c + 6 * frameGroup(this.attrs[0]);
      }
      else
      {
        if (this.attrs[5] > 0)
        {
          if (this.level >= 3)
          {
            c = 3;
          }
        }
      }
      switch (this.direction)
      {
        case 0:
          c += 2;
          break;
        case 1:
        case 3:
          c++;
          break;
      }
      AnimationLoader.setFrames(getSprites(), this.stats, (short)c);
    }
    else
    {
      // Same-map sprites only have a few poses; map the requested one onto them.
      int tmp;
      // Poses 9 and above become 3 and poses 6 to 8 become 2, negatives pass through. Lower poses
      // keep the current one, unless it is not 0 or 1 or its animation has finished; then pose 1
      // is chosen when randomRange(0, 4) returns 4, and pose 0 otherwise.
      if (c >= 9)
        tmp = 3;
      else if (c >= 6)
        tmp = 2;
      else if (c < 0)
        tmp = c;
      else if (((this.stats[0] != 1) && (this.stats[0] != 0)) ||
        (AnimationLoader.isFrameDone(getSprites(), this.stats)))
        tmp = MathUtil.randomRange(0, 4) == 4 ? 1 : 0;
      else
        tmp = this.stats[0];
      AnimationLoader.setFrames(getSprites(), this.stats, (short)tmp);
    }
  }

  public void tick()
  {
    if (!isDead())
    {
      dropBubbles();
      showHint();
    }
  }

  public void showHint()
  {
    if (GameCanvas.isLocalMode())
      return;
    // Only the lowest set high flag among 0 to 9 is drawn, as that frame of sprite 2206.
    for (int i = 0; i < 10; i++)
    {
      if (hasHighFlag(i))
      {
        SpriteAnimation sprite = GameCanvas.getSpriteById(2206);
        int px = this.pixelX - TileMap.cameraX;
        int py = this.pixelY - TileMap.cameraY;
        AnimationLoader.drawSpriteAt(sprite, px, isBoosted() ? py - 8 : py, i, 0);
        return;
      }
    }
  }

  public void updateDamage()
  {
    if (this.damagePops.size() > 0)
      for (int i = 0; i < this.damagePops.size(); i++)
      {
        Particle d = (Particle)this.damagePops.elementAt(i);
        // Each pop first waits out its frame count. It is then shown once per call, with its
        // direction field raised by 3 each time, until that field reaches 21; from 0 that is 7
        // showings. The i-- keeps the index right after a removal.
        if (d.frame > 0)
        {
          d.frame = (byte)(d.frame - 1);
        }
        else if (d.direction < 21)
        {
          // The pop is drawn 20 px behind the unit's facing on the x axis.
          GameCanvas.itemList.showDamage(this.pixelX - TileMap.cameraX - DX[this.direction] * 20,
            this.pixelY - TileMap.cameraY, d.posX, d.direction, d.speed,
            this.kind == 0);

          d.direction = (byte)(d.direction + 3);
        }
        else
        {
          this.damagePops.removeElementAt(i--);
        }
      }
  }

  public byte computeSpeed()
  {
    int spd = this.speed;
    int max = 7;
    // Level 1 or more with a positive attrs[5] adds 1, but tiles wider than 16 px replace that
    // with speed * 2 - 1 and raise the cap to 14. The halving comes next, then any value above the
    // cap or below zero becomes the cap; for example, speed 5 with 24 px tiles gives 9, halved to
    // 4.
    if ((this.level >= 1) && (this.attrs[5] > 0))
      spd = (byte)(spd + 1);
    if (GameView.pixelSize > 16)
    {
      spd = (byte)(this.speed * 2 - 1);
      max = (byte)(7 * 2);
    }
    if ((hasHighFlag(0)) || (hasFlag(12)))
      spd /= 2;
    if ((spd > max) || (spd < 0))
      spd = (byte)max;
    return (byte)spd;
  }

  public void randomizeJitter()
  {
    this.jitterX = (byte)MathUtil.randomRange(1, 5);
    this.jitterY = 0;
  }

  public boolean isFrozen()
  {
    return hasFlag(5);
  }

  public boolean isBoosted()
  {
    // Requires flag 10, level 3 or more and a positive last digit of attrs[5].
    return (hasFlag(10)) && (this.level >= 3) && (this.attrs[5] % 10 > 0);
  }

  public boolean isDead()
  {
    // Flag 0 sets lives to 0 permanently, even if the flag is cleared later.
    if (hasFlag(0))
      this.lives = 0;
    return this.lives <= 0;
  }

  public boolean isInvisible()
  {
    return hasFlag(6);
  }

  // Red-named (PK) units: the local player may attack them from any mode.
  public boolean isHostile()
  {
    return hasFlag(3);
  }

  public void resetPath()
  {
    this.busy = false;
    this.path = ((byte[][])null);
    // Facing is reset to down (2), and the pending records and queues are emptied through reset().
    this.direction = 2;
    reset();
  }

  public void drawLabel()
  {
    if ((isDead()) || (this.label == null) || (this.label.length() <= 0))
      return;
    int len = this.label.trim().length();
    // The box is centred on the trimmed length, e.g. 5 characters start 2 widths left of pixelX.
    // It sits three widths above the top of the hit box and is one width wider than the text.
    int px = this.pixelX - TileMap.cameraX - len / 2 * GameCanvas.fullCharWidth;
    int py = this.pixelY - TileMap.cameraY - GameCanvas.fullCharWidth * 3 - this.hitHeight;

    byte bg = GameCanvas.labelBg;
    GameCanvas.itemList.drawLabelBox(px, py, (len + 1) * GameCanvas.fullCharWidth, bg);
    BasePanel.drawText(this.label, px + GameCanvas.fullCharWidth / 2, py, 20, 0);
  }

  public void stopMoving()
  {
    this.moving = false;
    this.awaitingResult = false;
    this.pathing = false;
    if (!isDead())
    {
      setState(0);
      // Clearing busy and starting the next record here is what chains queued records, but only
      // for units whose kind is not 0.
      if (this.kind != 0)
      {
        this.busy = false;
        startNextAction();
      }
    }
  }

  public SpriteAnimation getSprites()
  {
    // Kinds 2 and 3, and units whose layer / 100 matches currentMapId / 100, use the sprite with
    // id layer; others use the shared animation indexed by attrs[1].
    if ((this.kind == 2) || (this.kind == 3) ||
      (this.layer / 100 == GameCanvas.currentMapId / 100))
    {
      return GameCanvas.getSpriteById(this.layer);
    }
    return AnimationLoader.animations[this.attrs[1]];
  }

  public int effectiveRank()
  {
    int c = this.stats[0];
    // For kinds 0 and 1 this undoes setRank's offsets, e.g. stored pose 16 facing left gives 15,
    // then 9 with frame group 1.
    if ((this.kind == 0) || (this.kind == 1))
    {
      switch (this.direction)
      {
        case 0:
          c -= 2;
          break;
        case 1:
        case 3:
          c--;
          break;
      }
      if (c >= 9)
        c -= 6 * frameGroup(this.attrs[0]);
    }
    return c;
  }
}
