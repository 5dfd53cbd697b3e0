/*
 * Runs one battle between the player's Role and one to three enemy Roles, with turns driven by
 * draining gauge bars rather than fixed turn order. The constructor lays out the screen and spawns
 * the enemies. After that, update() reads keys for the action ring menu (states 8/13) and for
 * target selection (state 9). paint() both draws and advances the fight: it drains gauges, moves
 * attackers and skill effects, applies damage and pushes the next game state. The integer state
 * and the per-enemy unitStates array carry the hand-off between the two methods. release() unloads
 * the images that setup loaded.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen 
{
	/**
	 * Drawn at originX/originY; its stats hold the HP and MP that changeHpMp clamps and mirrors
	 * into the bottom bars.
	 */
	public Role player;
	/**
	 * Enemy Roles by slot, sized to the starting enemyCount; every enemy is drawn at column baseX
	 * and row baseY[slot] unless it is moving.
	 */
	public Role[] units;
	
	public int baseX = 20;
	public int originX, originY;
	
	/**
	 * Pixels the player's progressRect loses per updateTimer call, forced to at least 1 so the
	 * gauge can empty.
	 */
	public int gaugeStep;
	
	/**
	 * False only while the first tutorial dialogue is showing, so the text is not covered by the
	 * status bar.
	 */
	public boolean showStatusBar;
	
	/**
	 * Per-slot portrait image ids, loaded in setup, shown in the status bar during target
	 * selection and unloaded in release.
	 */
	public int[] imageIds;
	public int backgroundId;
	
	/**
	 * Fixed slot count, min(enemyCount, 3), used by the per-frame loops; unlike enemyCount it does
	 * not shrink as enemies die.
	 */
	public int enemyTotal;
	public int[] baseY;
	/**
	 * Per-enemy phase codes as paint handles them: 1 gauge filling, 2 gone (skipped), 3 targeted
	 * by a skill, 4 walking to the player, 5 melee animation, 6 frozen while someone else acts, 7
	 * blinking out after death, 10/11/12 other attack forms.
	 */
	public byte[] unitStates;
	/**
	 * gaugeRects is the filled inner bar that drains, and gaugeFrames is its outline. For hpBars
	 * only width is read, which is the enemy HP scaled to barWidth.
	 */
	public Rect[] gaugeRects;
	public Rect[] gaugeFrames;
	public Rect[] hpBars;
	
	/**
	 * The player's turn gauge and its outline; refilling sets progressRect.width back to
	 * frameRect.width - 2.
	 */
	public Rect progressRect, frameRect;
	/**
	 * Set the first time an effect touches a target during a skill, so the target's hit animation
	 * starts only once.
	 */
	public boolean[] hitFlags;
	
	/**
	 * Frame counters for the death blink in unitStates 7.
	 */
	public int[] deadTimers;
	
	public int highlightColor = 0xffff00;
	public int normalColor = 0x8888ff;	
	
	/**
	 * Per-enemy drain per frame for gaugeRects, at least 1, derived from the enemy's stat 11 the
	 * way gaugeStep is for the player.
	 */
	public int[] gaugeSteps;
	
	/**
	 * Gauge cell size; the inner filled bar is inset by 1 on each side, so its full width is 24 -
	 * 2 = 22.
	 */
	public int cellHeight = 5, cellWidth = 24;
	
	/**
	 * Battle-wide phase: 1 gauges running, 2 battle over, 5 skill effects playing, 6 an enemy
	 * acting, 7 player just defeated, 8 and 13 ring menu, 9 choosing a target.
	 */
	public int state;
	
	/**
	 * Enemies still alive; damageUnit decrements it and the battle is won when it reaches 0.
	 */
	public int enemyCount;
	
	/**
	 * Index into LevelLayout.skillLevels, skillCosts and skillDamage for the skill being used.
	 */
	public int skillIndex;
	
	/**
	 * One animator per entry of LevelLayout.skillKinds. currentKind is the kind code (15-19) that
	 * selects how beginAttack and paint place and move effects.
	 */
	public ActionAnimator[] skills;
	public ActionAnimator currentSkill;
	public int currentKind;
	
	/**
	 * Per-effect position, step and live flag, reallocated by each beginAttack to effectCount
	 * entries.
	 */
	public int[] effectX;
	public int[] effectY;
	public int[] effectDX;
	public int[] effectDY;
	public boolean[] effectActive;
		
	public int bottomBarHeight = 40;
	public int portraitX, portraitY;
	/**
	 * Bottom-bar layout computed once in setupBattle: portrait position, label column, bar column,
	 * HP/MP bar rows and widths.
	 */
	public int barX, hpBarY, labelX, barWidth, barHeight, hpWidth, mpWidth, mpBarY;
	
	/**
	 * Log-line prefixes built from stat names in the constructor and used when a skill's level or
	 * cost check fails.
	 */
	public String notEnoughMessage;
	public String needMessage;

	/**
	 * Rewards summed over every enemy killed this battle and paid to the player when the last one
	 * dies.
	 */
	public int goldEarned = 0;
	public int expEarned = 0;
	
	/**
	 * Current position of an enemy while it walks or fires; only read in unitStates 4, 10, 11 and
	 * 12.
	 */
	public int[] posX;
	public int[] posY;

	/**
	 * Ring menu drawn in states 8 and 13; its frames[0] value picks the confirmed action.
	 */
	public Hud overlay;
	
    /**
     * Screen rectangle of the selected enemy, used for the target corners and the kind-15
     * collision test. It is an empty Rect when every enemy is targeted.
     */
    public Rect hitArea;
    
    /**
     * Slot of the current target; -1 means every living enemy.
     */
    public int selectedUnit;
    
    public int effectCount;
	
	/**
	 * Progress of two hidden key sequences; both count against the single shared timer, so a key
	 * entered in either one resets the timeout for both.
	 */
	public int comboStep = 0;
	public boolean comboDone = false;
	public int timer;
	public int expComboStep = 0;
	public boolean expComboDone = false;

	/**
	 * Outward offset of the target-corner markers, cycling 0, 1, 2.
	 */
	public int flashPhase;

	/**
	 * Needs a player whose sprite and stats are already set. A non-negative enemyIndex picks a
	 * fixed single enemy, and a negative one a random group.
	 */
	public BattleScreen(Role player, int enemyIndex)
	{
		// Stat 4 is what skill costs are checked against and stat 1 what skill levels are checked
		// against, so each message names that stat.
		notEnoughMessage = RoleTable.statNames[RoleTable.indexOfStat((byte)4)] + "不够";
		needMessage = "需要" + RoleTable.statNames[RoleTable.indexOfStat((byte)1)];
		
		this.player = player;
		
		this.setupBattle(enemyIndex);
	}

	
	/**
	 * Lays out the screen, loads images, creates enemies and skill animators, and starts in state
	 * 1 with all gauges full.
	 */
	private void setupBattle(int enemyIndex)
	{
		// During tutorial step 21 both dialogue texts are loaded but only the first is shown;
		// update switches to the second.
		if (LevelLayout.tutorialStep == 21)
		{
			MainCanvas.instance.dialogue = new ChatBox();				
			MainCanvas.instance.dialogue.load(LevelLayout.tutorialText1);
			MainCanvas.instance.dialogue.load(LevelLayout.tutorialText2);

			// Anchored two font lines above the bottom of the screen, across its full width.
			MainCanvas.instance.dialogue.show(LevelLayout.tutorialText1, 0, LevelLayout.screenHeight - (LevelLayout.fontHeight << 1), LevelLayout.screenWidth, 2, 0x00ffffff);
			
			showStatusBar = false;
		}
		else
		{
			showStatusBar = true;
		}
	
		// Image 63 supplies the four target-corner frames painted in unitStates 6.
		GraphicsUtil.load(63);

		GraphicsUtil.load(LevelLayout.playerPortrait);
		
		overlay = new Hud();
		
		backgroundId = 57;
		
		GraphicsUtil.load(LevelLayout.panelImage);
		
		GraphicsUtil.load(backgroundId);
		
		Rect rect = player.sprite.getBounds();
		
		// Right-aligns the player 10 px from the screen edge and drops it half its height below
		// battleTop.
		originX = LevelLayout.screenWidth - rect.width - 10;
		originY = LevelLayout.battleTop + (rect.height >> 1);
		
		Rect rect2 = GraphicsUtil.getFrameRect(LevelLayout.panelImage, 0);
		
		// Portrait starts just right of the panel's top-left corner frame.
		portraitX = rect2.width;	

		rect = GraphicsUtil.getFrameRect(LevelLayout.playerPortrait, 0);
		
		// Centres the portrait in the bottom bar; a 32 px portrait gives (40 - 32) >> 1 = 4, so it
		// sits at screenHeight - 36.
		portraitY = LevelLayout.screenHeight - bottomBarHeight + ((bottomBarHeight - rect.height) >> 1);
		labelX = portraitX + rect.width + 5;
		
		rect2 = GraphicsUtil.getFrameRect(LevelLayout.panelImage, 4);
		
		barX = labelX + rect2.width + 5;
		// Centres two bars of height h with a 5 px gap; for h = 8, (40 - 21) >> 1 = 9, so HP sits
		// at screenHeight - 31 and MP at screenHeight - 18.
		hpBarY = LevelLayout.screenHeight - bottomBarHeight + ((bottomBarHeight - ((rect2.height << 1) + 5)) >> 1);
		barHeight = rect2.height;

		// Bars run from barX to 15 px short of the right edge.
		barWidth = LevelLayout.screenWidth - 15 - (labelX + rect2.width + 5);
		
		mpBarY = hpBarY + rect2.height + 5;
		
		// A zero change clamps current HP/MP into range and computes hpWidth/mpWidth before
		// anything is drawn.
		this.changeHpMp(0, 0);

		progressRect = new Rect(originX + 1, originY + 1, cellWidth - 2, cellHeight - 2);
		frameRect = new Rect(originX, originY, cellWidth, cellHeight);
		
		state = 1;
	
		// Stat 11 is the value the enemy loop names speed, so faster Roles drain their gauge
		// sooner.
		gaugeStep = MathUtil.scaleDiv(player.stats.getValue((byte)11), 80, progressRect.width, 100);
		
		if (gaugeStep == 0) gaugeStep = 1;
		
		player.sprite.setActionType((byte)3);
		
		if (enemyIndex >= 0)
		{
			enemyCount = 1;
		}
		else
		{
			enemyCount = MathUtil.randomRange(1, 3);
		}
		// More enemies than three are never placed; enemyTotal must be set before the loop below,
		// because computeUnitY reads it.
		enemyTotal = (enemyCount < 3)?enemyCount:3;
		
		units = new Role[enemyCount];
		imageIds = new int[enemyCount];
		baseY = new int[enemyCount];
		unitStates = new byte[enemyCount];
		gaugeRects = new Rect[enemyCount];
		gaugeFrames = new Rect[enemyCount];
		hpBars = new Rect[enemyCount];
		gaugeSteps = new int[enemyCount];
		hitFlags = new boolean[enemyCount];
		
		posX = new int[enemyCount];
		posY = new int[enemyCount];
		
		deadTimers = new int[enemyCount];
	
		for (int i = 0; i < enemyCount; i++)
		{
			int tableIndex;
			int roleId;
			
			if (enemyIndex >= 0)
			{		
				tableIndex = enemyIndex;
				// A fixed encounter has enemyCount 1, so only this one table entry is used.
				roleId = LevelLayout.fixedEnemyRoles[tableIndex];
			}
			else
			{
				tableIndex = MathUtil.randomBelow(LevelLayout.randomEnemyRoles.length);
				roleId = LevelLayout.randomEnemyRoles[tableIndex];
			}
			
			imageIds[i] = LevelLayout.enemyImages[tableIndex];

			GraphicsUtil.load(imageIds[i]);
			
			// Created at 0,0 because paint places every Role by passing negative draw offsets.
			units[i] = new Role(roleId, 0, 0, 0);
		
			baseY[i] = computeUnitY(i);

			units[i].sprite.setActionType((byte)4);
			
			// Only the width of hpBars is read later; changeEnemyHp rescales it.
			hpBars[i] = new Rect(baseX + 1, baseY[i] + 1, barWidth, barHeight);
			// The gauge sits just above the enemy's base row.
			gaugeRects[i] = new Rect(baseX + 1, baseY[i] - cellHeight + 1, cellWidth - 2, cellHeight - 2);
			gaugeFrames[i] = new Rect(baseX, baseY[i] - cellHeight, cellWidth, cellHeight);

			int speed = units[i].stats.getValue((byte)11);
			
			gaugeSteps[i] = MathUtil.scaleDiv(speed, 80, gaugeRects[i].width, 100);
			if (gaugeSteps[i] == 0) gaugeSteps[i] = 1;
			
			hitFlags[i] = false;
			
			if (LevelLayout.tutorialStep == 21)
			{
				units[i].stats.setValue((byte)6, 10000);
			}
		}
	
		// Only these slots become active (1); any slot at or beyond enemyTotal keeps state 0 and
		// is never looped over.
		for (int i = 0; i < enemyTotal; i++)
		{
			unitStates[i] = 1;
		}
	
		skills = new ActionAnimator[LevelLayout.skillKinds.length];
		
		for (int i = 0; i < LevelLayout.skillKinds.length; i++)
		{
			skills[i] = new ActionAnimator(LevelLayout.skillKinds[i]);
		}
		
		// Defaults to the first skill until a menu choice replaces it.
		currentKind = LevelLayout.skillKinds[0];
		currentSkill = skills[0];
	}
	
	/**
	 * Spreads enemies evenly between the two 40 px margins; with enemyTotal 3 and a 208 px screen,
	 * slotSize is 128 / 3 = 42, giving rows 82, 124 and 166. A single enemy shares the player's
	 * row.
	 */
	private int computeUnitY(int slot)
	{
		if (enemyTotal == 1) return originY;
		
		int index = slot % enemyTotal;
		
		int top = bottomBarHeight;
		int bottom = bottomBarHeight;
		
		int slotSize = (LevelLayout.screenHeight - (top + bottom)) / enemyTotal;
		
		return top + (index + 1) * slotSize;
	}
		
	/**
	 * Adds the deltas, clamps each to 0..max, stores them and rescales the bar widths. It returns
	 * the new HP, so finishUnitTurn can detect death by a return of 0. For example, HP 30 with a
	 * delta of -45 clamps to 0. If max HP is negative, HP is left alone and the delta argument
	 * comes back.
	 */
	public final int changeHpMp(int hpDelta, int mpDelta)
	{
		int maxHp = player.stats.getValue((byte)3);
		
		int hp = player.stats.getValue((byte)2);
		
		if (maxHp >= 0)
		{
			int newHp = hp + hpDelta;
			if (newHp < 0) newHp = 0;
			if (newHp > maxHp) newHp = maxHp;
			
			hpDelta = newHp;
			
			player.stats.setValue((byte)2, newHp);
			
			hpWidth = MathUtil.scaleDiv(newHp, maxHp, barWidth, 100);
		}
		
		// MP follows the same clamp; beginAttack passes the negative skill cost here.
		int maxMp = player.stats.getValue((byte)5);
		
		int mp = player.stats.getValue((byte)4);
		
		if (maxMp >= 0)
		{
			int newMp = mp + mpDelta;
			
			if (newMp < 0) newMp = 0;
			if (newMp > maxMp) newMp = maxMp;
			
			player.stats.setValue((byte)4, newMp);
			
			mpWidth = MathUtil.scaleDiv(newMp, maxMp, barWidth, 100);
		}
		
		return hpDelta;
	}
	
	/**
	 * Same clamp as changeHpMp for one enemy; it returns the resulting HP, or the unchanged HP
	 * when max HP is negative, and damageUnit treats 0 or less as a kill.
	 */
	private int changeEnemyHp(int i, int hpDelta)
	{
		int maxHp = units[i].stats.getValue((byte)3);
		
		int hp = units[i].stats.getValue((byte)2);
		
		
		if (maxHp >= 0)
		{
			int newHp = hp + hpDelta;
			if (newHp < 0) newHp = 0;
			if (newHp > maxHp) newHp = maxHp;
			
			hp = newHp;
			
			units[i].stats.setValue((byte)2, newHp);
			
			hpBars[i].width = MathUtil.scaleDiv(newHp, maxHp, barWidth, 100);
		}
		
		return hp;
	}
	
	/**
	 * Frees the dialogue, the overlay, the four shared images and each active enemy with its
	 * portrait, then drops references. Only currentSkill among the animators is released.
	 */
	public final void release()
	{
		if (MainCanvas.instance.dialogue != null)
		{
			MainCanvas.instance.dialogue.release();
			MainCanvas.instance.dialogue = null;
		}
		
		overlay.release();

		GraphicsUtil.unload(LevelLayout.panelImage);
		GraphicsUtil.unload(LevelLayout.playerPortrait);
		GraphicsUtil.unload(backgroundId);
		GraphicsUtil.unload(63);
		
		for (int i = 0; i < enemyTotal; i++)
		{
			units[i].release();
			units[i] = null;
			
			GraphicsUtil.unload(imageIds[i]);
		}
		
		units = null;
		
		currentSkill.release();
		currentSkill = null;
		
		player = null;
		
		progressRect = null;
		frameRect = null;
		unitStates = null;
		gaugeRects = null;
		gaugeFrames = null;
		hpBars = null;
		hitFlags = null;
		deadTimers = null;
		effectActive = null;
		effectDX = null;
		effectDY = null;
		
		hitArea = null;
	}

	/**
	 * Called from paint in state 1. The player's gauge stays full before tutorial step 30. With
	 * width 22 and step 3, eight calls take it to -2, and the ninth freezes every enemy that is
	 * not gone and opens the menu.
	 */
	private void updateTimer()
	{
		if (LevelLayout.tutorialStep < 30) return;
		
		if (progressRect.width <= 0)
		{
			for (int i = 0; i < enemyTotal; i++)
			{
				 if (unitStates[i] == 2) continue;
				
				 unitStates[i] = 6;
			}
			
			state = 8;
			
			return;
		}
		
		progressRect.width = progressRect.width - gaugeStep;
	}

	/**
	 * Called from paint for each enemy in unitStates 1; enemy gauges stay still before tutorial
	 * step 23. When a gauge empties, the enemy starts its attack in the form its actionId selects
	 * and every other live enemy is frozen, so only one acts at a time.
	 */
	private void updateUnit(int i)
	{
		if (LevelLayout.tutorialStep < 23) return;
		
		if ((unitStates[i] != 2) && (unitStates[i] != 7))
		{
			if (gaugeRects[i].width <= 0)
			{
				state = 6;

				this.setAttackArea(i);
				
				// 21 plays action 32 in place and then walks (state 10 then 4); 23 plays a second
				// animation at the player (12); 24 sends a looping projectile from the enemy's
				// column at the player's top (11); others walk straight over (4).
				switch (units[i].actionId)
				{
					case 21:
						unitStates[i] = 10;
						
						posX[i] = baseX;
						posY[i] = baseY[i];
						
						units[i].sprite.setActionType((byte)32);
						break;

					case 23:
						unitStates[i] = 12;
						
						posX[i] = originX + (player.sprite.getBounds().width >> 1);
						posY[i] = originY;
						
						units[i].sprite.setActionType((byte)21);
						units[i].sprite.looping = true;
						units[i].sprite.setActionType2((byte)25);
						units[i].sprite.looping2 = false;
						break;
						
					case 24:
						unitStates[i] = 11;
						
						posX[i] = baseX;
						posY[i] = originY - (player.sprite.getBounds().height >> 1);
						
						units[i].sprite.setActionType((byte)21);
						units[i].sprite.looping = true;
						units[i].sprite.setActionType2((byte)25);
						units[i].sprite.looping2 = true;
						break;
						
					default:						
						unitStates[i] = 4;
	
						posX[i] = baseX;
						posY[i] = baseY[i];
						
						units[i].sprite.setActionType((byte)8);				
						break;
				}
				
				// Frozen enemies resume in finishUnitTurn once the attacker is done.
				for (int j = 0; j < enemyTotal; j++)
				{
					 if (j == i) continue;
					 
					 if ((unitStates[j] == 7) || (unitStates[j] == 2)) continue;
					 
					 unitStates[j] = 6;
				}
				
				return;
			}
			
			gaugeRects[i].width = gaugeRects[i].width - gaugeSteps[i];
		}
	}
	
	/**
	 * Wraps startIndex into 0..enemyTotal-1 and returns it unless that slot is gone (2). Otherwise
	 * it steps backward for direction 0 or forward for 1, wrapping, until it finds a slot not in
	 * state 2. With states [1,2,1], start 1 gives 2 going forward and 0 going backward. A dying
	 * enemy (7) can still be picked.
	 */
	private int nextAliveUnit(int startIndex, byte direction)
	{
		int index = startIndex;
		
		if (index >= enemyTotal)
		{
			index = 0;
		}
		if (index < 0)
		{
			index = enemyTotal - 1;
		}
		
		if (unitStates[index] != 2)
		{
			return index;
		}
		
		switch (direction)
		{
		case 0:
			while (unitStates[index] == 2)
			{
				index--;
				if (index < 0)
			   {
				   index = enemyTotal - 1;
			   }
			}
			break;

		case 1:
			while (unitStates[index] == 2)
			{
				index++;
				if (index >= enemyTotal)
			   {
				   index = 0;
			   }
			}
			break;
		}
		
		return index;
	}
	
	/**
	 * Converts the sprite's bounds, relative to its anchor, into screen space at
	 * baseX/baseY[index]. A negative index yields an empty Rect, and since no slot equals -1, no
	 * corners are drawn.
	 */
	private void setAttackArea(int index)
	{
		hitArea = null;
		
		if (index < 0)
		{
			hitArea = new Rect();
			
			return;
		}
		
		Rect area = units[index].sprite.getBounds();
		
		hitArea = new Rect(baseX + area.x, baseY[index] + area.y, area.width, area.height);
	}
	
	/**
	 * Called from update on confirm in state 9, just before state 5. It picks one of two player
	 * attack actions at random and marks targets as state 3 with fresh hit flags. It then builds
	 * effects for currentKind and charges the MP cost.
	 */
	private void beginAttack()
	{
		// Kind 16 always hits every enemy regardless of the chosen target.
		if (currentKind == 16)
		{
			selectedUnit = -1;
		}
		
		int roll = MathUtil.randomBelow(2);
		byte action;
		
		switch (roll)
		{
		case 0:
			action = 25;
			break;
		
		default:
			action = 26;
			break;
		}
		
		player.sprite.setActionType(action);
		player.sprite.looping = true;
		
		if (selectedUnit < 0)
		{
			for (int i = 0; i < enemyTotal; i++)
			{				
				 if ((unitStates[i] == 2) || (unitStates[i] == 7)) continue;
				
				 unitStates[i] = 3;
				 hitFlags[i] = false;
			}
		}
		else
		{
			unitStates[selectedUnit] = 3;
			hitFlags[selectedUnit] = false;
		}
		
		// Normally 1-3 effects; kind 17 plays one, and kind 16 two per slot, indexed 2i and 2i+1
		// by paint.
		effectCount = MathUtil.randomRange(1, 3);
		if (currentKind == 17)
		{
			effectCount = 1;
		}
		
		if (currentKind == 16)
		{
			effectCount = enemyTotal << 1;
		}
		
		effectX = new int[effectCount];
		effectY = new int[effectCount];
		effectDX = new int[effectCount];
		effectDY = new int[effectCount];
		effectActive = new boolean[effectCount];
		
		// With all enemies targeted, slot 0's row and bounds place the effects for kinds other
		// than 16.
		int index = (selectedUnit >= 0)?selectedUnit:0;
		
		Rect area = units[index].sprite.getBounds();
		
		int i;
		
		switch (currentKind)
		{
		// Starts near the player at a random height inside the target and flies left 10-15 px per
		// frame; effectDY stays 0.
		case 15:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = originX + MathUtil.randomBelow(8);
				effectY[i] = MathUtil.randomRange(baseY[index] + area.y, baseY[index]);
				effectDX[i] = -MathUtil.randomRange(10, 15);
				effectActive[i] = true;
			}
			
			currentSkill.looping = true;
			break;
			
		// Here effectDX is a lifetime limit rather than a velocity: paint counts effectDY up until
		// it passes effectDX, so with 12 the effect lasts 14 frames.
		case 16:
			int j = 0;
			int count = effectCount >> 1;
			for (i = 0; i < count; i++)
			{
				effectX[j] = baseX + MathUtil.randomRange(0, area.width >> 1);
				effectY[j] = baseY[i];
				effectDX[j] = MathUtil.randomRange(10, 15);
				effectActive[j] = true;
				
				j++;
				
				effectX[j] = baseX + MathUtil.randomRange(0, area.width >> 1);
				effectY[j] = baseY[i];
				effectDX[j] = MathUtil.randomRange(10, 15);
				effectActive[j] = true;
				
				j++;
			}
			
			currentSkill.looping = true;
			break;
			
		// One non-looping effect at the target's base; paint ends it when the animation finishes.
		case 17:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = baseX;
				effectY[i] = baseY[index];
				effectActive[i] = true;
			}
			
			currentSkill.looping = false;
			break;
			
		// Random spots within the target's box, drifting 2 px left and 3 px down each frame until
		// the animation finishes.
		case 18:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = MathUtil.randomRange(baseX + area.x, baseX + area.x + area.width);
				effectY[i] = MathUtil.randomRange(baseY[index] + area.y + (area.height >> 1), baseY[index] - (area.height >> 1));
				effectDX[i] = -2;
				effectDY[i] = 3;
				effectActive[i] = true;
			}
			
			currentSkill.looping = false;
			break;
			
		// Random fixed spots in the target's lower half.
		case 19:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = MathUtil.randomRange(baseX + area.x, baseX + area.x + area.width);
				effectY[i] = MathUtil.randomRange(baseY[index] + area.y + (area.height >> 1), baseY[index]);
				effectActive[i] = true;
			}
			
			currentSkill.looping = false;
			break;
		}
		
		// The cost is taken here; update already checked that stat 4 covers it.
		this.changeHpMp(0, -LevelLayout.skillCosts[skillIndex]);
		
		overlay.setFrames(false, true);
	}
	
	/**
	 * Handles input only; animation and turn flow live in paint. It advances the tutorial
	 * dialogue, times out partial key sequences, and runs the menu and target selection.
	 */
	public final void update()
	{
      switch (LevelLayout.tutorialStep)
      {
      case 21:
    	  // advanceScroll returning true moves on to the next dialogue step; otherwise the key
    	  // only scrolls the current text.
    	  if (LevelLayout.anyKeyPressed())
    	  {
    		  LevelLayout.clearKeys();
    		  
    		  if (MainCanvas.instance.dialogue.advanceScroll()) 
    		  {
    			  LevelLayout.tutorialStep = 22;
    			  
    			  MainCanvas.instance.dialogue.show(LevelLayout.tutorialText2, 0, LevelLayout.screenHeight - (LevelLayout.fontHeight << 1), LevelLayout.screenWidth, 2, 0x00ffffff);
    		  }
    		  
    	  }    	  
    	  break;
      case 22:
    	  if (LevelLayout.anyKeyPressed())
    	  {
    		  LevelLayout.clearKeys();
    		  if (MainCanvas.instance.dialogue.advanceScroll()) 
    		  {
    			  LevelLayout.tutorialStep = 23;
    			  showStatusBar = true;
    		  }
    	  }
    	  break;
      }
		
		// Each call adds 80, so 25 calls without the next key (2000) drop a partial sequence back
		// to its start.
		if (!comboDone && comboStep > 0)
		{
			timer += 80;

			if (timer >= 2000) {
				comboStep = 0;
			}
		}

		if (!expComboDone && expComboStep > 0)
		{
			timer += 80;

			if (timer >= 2000) {
				expComboStep = 0;
			}
		}
		
		switch (state)
		{
		case 8:
		case 13:
			// key sequence that sets two player stats to 1000
			if (!comboDone)
			{
				if (comboStep == 0)
				{
					if (LevelLayout.checkKey(256, true))
					{
						comboStep = 1;
						timer = 0;
						return;
					}
				}
				else
				{
					if (comboStep == 1)
					{
						if (LevelLayout.checkKey(1024, true))
						{
							comboStep = 2;
							timer = 0;
							return;
						}
					}
					else
					{
						if (comboStep == 2)
						{
							if (LevelLayout.checkKey(16384, true))
							{
								comboStep = 3;
								timer = 0;
								return;
							}
						}
						else						
						if (comboStep == 3)
						{
							if (LevelLayout.checkKey(65536, true))
							{
								comboStep = 0;
								timer = 0;

								comboDone = true;
								
								player.stats.setValue((byte)6, 1000);
								player.stats.setValue((byte)9, 1000);
								return;
							}
						}
					}
				}
			}
			
			// key sequence that adds 10000 experience and levels up
			if (!expComboDone)
			{
				if (expComboStep == 0)
				{
					if (LevelLayout.checkKey(65536, true))
					{
						expComboStep = 1;
						timer = 0;
						return;
					}
				}
				else if (expComboStep == 1)
				{
					if (LevelLayout.checkKey(16384, true))
					{
						expComboStep = 2;
						timer = 0;
						return;
					}
				}
				else if (expComboStep == 2)
				{
					if (LevelLayout.checkKey(256, true))
					{
						expComboStep = 3;
						timer = 0;
						return;
					}
				}
				else if (expComboStep == 3)
				{
					if (LevelLayout.checkKey(1024, true))
					{
						expComboStep = 0;
						timer = 0;

						player.stats.addValue((byte)14, 10000);

						player.levelUp();
						
						this.changeHpMp(0, 0);
						
						return;
					}
				}
			}
			
			// Key groups 2 and 4 rotate the ring. The cancel key (64 or 32, swapped by keyMode)
			// resets the ring and returns to state 8, which also leaves the submenu. Confirm acts
			// on frames[0].
			if (LevelLayout.checkKeyGroup(2, true))
			{
				overlay.startRotation(true);
			}
			else
				if (LevelLayout.checkKeyGroup(4, true))
				{
					overlay.startRotation(false);
				}
				else
					if (((LevelLayout.keyMode == 0) && LevelLayout.checkKey(64, true)) || ((LevelLayout.keyMode != 0) && LevelLayout.checkKey(32, true)))
					{
						overlay.setFrames(false, true);
						
						state = 8;
					}
					else
						if (LevelLayout.checkKey(16, true) || LevelLayout.checkKey(4096, true) || ((LevelLayout.keyMode == 0) && LevelLayout.checkKey(32, true)) || ((LevelLayout.keyMode != 0) && LevelLayout.checkKey(64, true)))
						{
							switch (overlay.frames[0])
							{
							case 2:
								GameView.instance.showStatus();
								// The current state is pushed along with the new one, so the
								// status screen can return to this battle.
								GameView.pushStates(GameView.peekState(false), (byte)25);
								break;
							case 4:
								// Escape succeeds when the roll exceeds 50. On failure the
								// player's gauge refills and every live enemy goes back to filling
								// its gauge.
								if (MathUtil.randomRange(0, 100) > 50)
								{
									MainCanvas.instance.addLogLine("逃跑成功!");
									GameView.pushStates((byte)18, (byte)4);
								}
								else
								{
									MainCanvas.instance.addLogLine("逃跑失败!");
									progressRect.width = frameRect.width - 2;
									state = 1;
									player.sprite.setActionType((byte)3);
									
									for (int i = 0; i < enemyTotal; i++)
									{
										 if ((unitStates[i] == 2) || (unitStates[i] == 7)) continue;
										 
										 unitStates[i] = 1;
									}
								}

								break;
							case 6:
								MainCanvas.inventory.setMode((byte)0);
								GameView.pushStates(GameView.peekState(false), (byte)28);
								break;
							// Opens the skill submenu as state 13 with the ring's alternate
							// frames.
							case 8:
								state = 13;
								overlay.setFrames(true, true);
								break;
							case 10:
								// The level requirement is checked before MP. On success,
								// targeting starts at the first live slot from the previous target
								// forward; after an all-target skill, selectedUnit -1 wraps to
								// enemyTotal - 1.
								skillIndex = 0;
								
								if (player.getStat((byte)1) < LevelLayout.skillLevels[skillIndex])
								{
									MainCanvas.instance.addLogLine(needMessage + LevelLayout.skillLevels[skillIndex]);
								}
								else if (player.getStat((byte)4) < LevelLayout.skillCosts[skillIndex])
								{
									MainCanvas.instance.addLogLine(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[0];
									currentKind = LevelLayout.skillKinds[0];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
								
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 12:
								skillIndex = 1;
								
								if (player.getStat((byte)1) < LevelLayout.skillLevels[skillIndex])
								{
									MainCanvas.instance.addLogLine(needMessage + LevelLayout.skillLevels[skillIndex]);
								}
								else if (player.getStat((byte)4) < LevelLayout.skillCosts[skillIndex])
								{
									MainCanvas.instance.addLogLine(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[1];
									currentKind = LevelLayout.skillKinds[1];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
								
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 14:
								skillIndex = 2;
								
								if (player.getStat((byte)1) < LevelLayout.skillLevels[skillIndex])
								{
									MainCanvas.instance.addLogLine(needMessage + LevelLayout.skillLevels[skillIndex]);
								}
								else if (player.getStat((byte)4) < LevelLayout.skillCosts[skillIndex])
								{
									MainCanvas.instance.addLogLine(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[2];
									currentKind = LevelLayout.skillKinds[2];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
									
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 16:
								skillIndex = 3;
								
								if (player.getStat((byte)1) < LevelLayout.skillLevels[skillIndex])
								{
									MainCanvas.instance.addLogLine(needMessage + LevelLayout.skillLevels[skillIndex]);
								}
								else if (player.getStat((byte)4) < LevelLayout.skillCosts[skillIndex])
								{
									MainCanvas.instance.addLogLine(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[3];
									currentKind = LevelLayout.skillKinds[3];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
									
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							}
							
						}
			
			break;
			
		// Key groups 0 and 1 move the target backward and forward over live slots. Confirm
		// restarts the skill animation and fires, and cancel returns to the menu.
		case 9:
			if (LevelLayout.checkKeyGroup(0, true))
			{
				selectedUnit = nextAliveUnit(selectedUnit - 1, (byte)0);
				
				this.setAttackArea(selectedUnit);
			}
			else if (LevelLayout.checkKeyGroup(1, true))
			{
				selectedUnit = nextAliveUnit(selectedUnit + 1, (byte)1);
						
				this.setAttackArea(selectedUnit);
			}
			else
				if (LevelLayout.checkKey(16, true) || 
						 ((LevelLayout.keyMode == 0) && LevelLayout.checkKey(32, true)) || 
						 ((LevelLayout.keyMode != 0) && LevelLayout.checkKey(64, true))) 
				{
					// Rewinds the animation before beginAttack sets its looping flag.
					currentSkill.setSequence(0);

					this.beginAttack();
					
					state = 5;
				}
				else
					if (((LevelLayout.keyMode == 0) && LevelLayout.checkKey(64, true)) || ((LevelLayout.keyMode != 0) && LevelLayout.checkKey(32, true)))
					{
						state = 8;
					}
		
			break;
		}
	}
	/**
	 * Called when an enemy attack ends (states 5, 11, 12). It applies the enemy's damage to the
	 * player with a floating number: red at size 2 for a critical hit, yellow otherwise. The
	 * attacker's gauge refills either way.
	 */
	private void finishUnitTurn(int i)
	{
		int amount = units[i].calcAttack(player);

		if (units[i].critical)
		{
			MainCanvas.instance.effects.spawn(-amount, originX, originY, 2, 0xff0000);
		}
		else
		{
			MainCanvas.instance.effects.spawn(-amount, originX, originY, 1, 0xffff00);
		}
		
		// HP reaching 0 enters state 7, which paint turns into the defeat sequence. Respawn is set
		// for the town map, and the other enemies freeze in state 6.
		if (this.changeHpMp(-amount, 0) == 0) 
		{
			state = 7;
			gaugeRects[i].width = gaugeFrames[i].width - 2;

			player.stats.applyCopies();
			
			GameView.savedMapId = LevelLayout.townMap;
			
			GameView.respawn = true;
			
			for (int j = 0; j < enemyTotal; j++)
			{
				if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
			
				unitStates[j] = 6;
				units[j].sprite.setActionType((byte)4);
				units[j].sprite.setActionType2((byte)4);
			}
			
			return;
		}
		
		// The player survived: the player and all live enemies go back to filling gauges.
		state = 1;
		player.sprite.setActionType((byte)3);
		gaugeRects[i].width = gaugeFrames[i].width - 2;
		
		for (int j = 0; j < enemyTotal; j++)
		{
			if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
		
			unitStates[j] = 1;
			units[j].sprite.setActionType((byte)4);		
			units[j].sprite.setActionType2((byte)4);
		}
	}
	
	/**
	 * Deals the player's attack plus the skill's bonus damage to slot i. A kill starts the death
	 * blink and adds the enemy's stats 12 and 15 to the rewards. It returns true only when the
	 * last enemy died and the end-of-battle state was pushed, and callers must then stop.
	 */
	private boolean damageUnit(int i)
	{
		int amount = player.calcAttack(units[i]) + LevelLayout.skillDamage[skillIndex];

		if (player.critical)
		{
			MainCanvas.instance.effects.spawn(-amount, baseX, baseY[i], 2, 0xff0000);
		}
		else
		{
			MainCanvas.instance.effects.spawn(-amount, baseX, baseY[i], 1, 0xffff00);
		}
		
		if (this.changeEnemyHp(i, -amount) <= 0) 
		{
			units[i].sprite.setActionType((byte)4);
			unitStates[i] = 7;
			deadTimers[i] = 0;
			enemyCount--;
			
			goldEarned += units[i].stats.getValue((byte)12);
			expEarned += units[i].stats.getValue((byte)15);
			
			if (enemyCount <= 0)
			{
				MainCanvas.instance.addLogLine("获得金钱" + goldEarned);
				MainCanvas.instance.addLogLine("获得经验" + expEarned);
				
				player.stats.addValue((byte)12, goldEarned);
				player.stats.addValue((byte)14, expEarned);

			    // Paying experience can level the player up, which is reported on its own log
			    // line.
			    if (player.levelUp())
			    {
			    	MainCanvas.instance.addLogLine("升级了!");
			    }		    
			    
				// -2 marks that no item was attempted; a negative result from addItem means the
				// bag had no room, and any other value is a slot index.
				int itemId = -2;
				
				// Encounter type 0 always awards item 34. Other encounters roll for a drop (above
				// 70 of 0-100) and then give at most one quest item. It is given only when the
				// current task and saved map match, the player lacks the item and the task cannot
				// yet be finished; each break leaves the switch after the first award.
				switch (GameView.encounterType)
				{
				case 0:
					itemId = MainCanvas.inventory.addItem(34);
				    break;
				    
				default:
					if (MathUtil.randomRange(0, 100) > 70)
					{
						if ((!MainCanvas.inventory.hasItem(30)) && (MainCanvas.taskIndex == 11) && (GameView.savedMapId == 5)) 
						{
							if (!MainCanvas.instance.task.canFinish(MainCanvas.instance.player, MainCanvas.instance.task.goalId))
							{
								itemId = MainCanvas.inventory.addItem(30);
		
								break;
							}
						}
						
						if ((!MainCanvas.inventory.hasItem(31)) && (MainCanvas.taskIndex == 13) && (GameView.savedMapId == 4)) 
						{
							if (!MainCanvas.instance.task.canFinish(MainCanvas.instance.player, MainCanvas.instance.task.goalId))
							{
								itemId = MainCanvas.inventory.addItem(31);
	
								break;
							}
						}
						
						if ((!MainCanvas.inventory.hasItem(32)) && (MainCanvas.taskIndex == 17) && (GameView.savedMapId == 10)) 
						{
							if (!MainCanvas.instance.task.canFinish(MainCanvas.instance.player, MainCanvas.instance.task.goalId))
							{
								itemId = MainCanvas.inventory.addItem(32);
	
								break;
							}
						}
						
						if ((!MainCanvas.inventory.hasItem(39)) && (MainCanvas.taskIndex == 20) && (GameView.savedMapId == 3)) 
						{
							if (!MainCanvas.instance.task.canFinish(MainCanvas.instance.player, MainCanvas.instance.task.goalId))
							{
								itemId = MainCanvas.inventory.addItem(39);
	
								break;
							}
						}
					}
				}
				
				if (itemId != -2)
				  if (itemId < 0)
				  {
					MainCanvas.instance.addLogLine("包位不够!");
				  }
				  else
				  {
					MainCanvas.instance.addLogLine("获得" + MainCanvas.inventory.getSlot(itemId).name);
				  }
				
				// Clears floating damage numbers before the end-of-battle state takes over.
				MainCanvas.instance.effects.clearAll();
				
			    GameView.pushStates((byte)18, (byte)4);
			    
			    return true;
			}
		}
		else
		{
			// A survivor stops its hit animation and resumes filling its gauge.
			unitStates[i] = 1;
			units[i].sprite.setActionType((byte)4);				
		}
		
		return false;
	}
	
	/**
	 * Draws the background and player, then acts on state, then draws and advances each enemy by
	 * its unitStates. The status bar, ring menu and tutorial dialogue go on top. Gauge draining,
	 * movement and damage all happen in this method.
	 */
	public final void paint(Graphics g)
	{
		GraphicsUtil.drawFrame(g, backgroundId, 0, 0, 0, 0);
	
		player.draw(g, -originX, -originY);
		
		boolean skillPlaying = false, showRing = false;
		
		// stays true until an active effect is still running
		boolean effectsDone = true;
		
		switch (state)
		{
		case 1:
			GraphicsUtil.drawBoxRect(g, progressRect, normalColor, true);
			GraphicsUtil.drawBoxRect(g, frameRect, highlightColor, false);
			
			// The player's gauge drains only in state 1, in step with the enemy gauges drained
			// below.
			this.updateTimer();
			
			break;
			
		// Ends the battle: a tutorial battle jumps the tutorial to step 100, clears respawn and
		// pushes state 34; otherwise state 18 is pushed. It returns before drawing anything else.
		case 2:
			if ((LevelLayout.tutorialStep < 30) && (LevelLayout.tutorialStep > 0))
			{
				LevelLayout.tutorialStep = 100;
				
				GameView.respawn = false;
				
                GameView.pushStates((byte)34, (byte)4);
                
				return;
			}
		
				
               GameView.pushStates((byte)18, (byte)4);
               
			return;
			
		// Plays the player's defeat action for one frame's worth, then the next call ends the
		// battle.
		case 7:
			state = 2;
			player.sprite.setActionType((byte)17);
			
			break;
		case 8:
		case 13:
			showRing = true;
			
			break;
			
		case 5:
			skillPlaying = true;
		    
		    break;
		}
		
		for (int i = 0; i < enemyTotal; i++)
		{
			if (unitStates[i] == 2) continue;
			
			switch (unitStates[i])
			{
			case 1:
				units[i].draw(g, -baseX, -baseY[i]);
				
				GraphicsUtil.drawBoxRect(g, gaugeRects[i], normalColor, true);
				GraphicsUtil.drawBoxRect(g, gaugeFrames[i], highlightColor, false);
				
				this.updateUnit(i);
				
				break;
				
			case 3:
				units[i].draw(g, -baseX, -baseY[i]);

				// Targets only animate and take damage while state 5 is active; otherwise they are
				// drawn standing.
				if (skillPlaying)
				{
					switch (currentKind)
					{
					case 15:
						for (int j = 0; j < effectCount; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.paint(g, effectX[j], effectY[j]);
								
								effectX[j] += effectDX[j];
								effectY[j] += effectDY[j];
								
								// Only the first effect touching hitArea starts the target's hit
								// animation; an effect is dropped once it flies left past baseX.
								if (!hitFlags[i] && MathUtil.rectsOverlap(hitArea.x, hitArea.y, hitArea.width, hitArea.height, effectX[j], effectY[j], effectDX[j], 1))
								{
									hitFlags[i] = true;
									units[i].sprite.setActionType((byte)12);
									units[i].sprite.looping = true;
								}
									
								if (effectX[j] < baseX) 
								{
									effectActive[j] = false;
								}
									
								effectsDone = false;
							}
		                }
						break;
						
					case 16:
						// Each slot runs only its own pair of effects.
						for (int j = i << 1; j < (i << 1) + 2; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.paint(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setActionType((byte)12);
									units[i].sprite.looping = true;
								}
									
								if (effectDY[j]++ > effectDX[j]) 
								{
									effectActive[j] = false;
								}
									
								effectsDone = false;
							}
		                }
						break;
						
					case 17:
						for (int j = 0; j < effectCount; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.paint(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setActionType((byte)12);
									units[i].sprite.looping = true;
								}
								
								if (currentSkill.finished) 
								{
									effectActive[j] = false;
									
									effectsDone = true;
								}
								else
								{
									effectsDone = false;
								}
							}
		                }
						break;
						
					case 18:
						for (int j = 0; j < effectCount; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.paint(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setActionType((byte)12);
									units[i].sprite.looping = true;
								}
								
								effectX[j] += effectDX[j];
								effectY[j] += effectDY[j];
								
								if (currentSkill.finished) 
								{
									effectActive[j] = false;
								}
								else
								{
									effectsDone = false;
								}
							}
		                }
						break;
						
					case 19:
						for (int j = 0; j < effectCount; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.paint(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setActionType((byte)12);
									units[i].sprite.looping = true;
								}
								
								if (currentSkill.finished) 
								{
									effectActive[j] = false;
									
									effectsDone = true;
								}
								else
								{
									effectsDone = false;
								}
							}
		                }
						break;
					}
					
					// Once no effect of this slot is still running, the player's gauge refills,
					// the player goes back to idle and damage lands. For an all-target skill every
					// live enemy is damaged here, and damageUnit moves each one out of state 3, so
					// later slots in this loop skip this case.
					if (effectsDone)
					{
						progressRect.width = frameRect.width - 2;
						state = 1;
						player.sprite.setActionType((byte)3);
						
						if (selectedUnit == -1)
						{
							for (int j = 0; j < enemyTotal; j++)
							{				
								 if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
								
								 // A true result means the battle-end state was pushed, so
								 // painting stops at once.
								 if (this.damageUnit(j)) return;
							}
						}
						else
						{
							if (this.damageUnit(i)) return;
						}
					}
				}
				
				break;
				
			case 4:
				// Walks right by stat 10 per frame while closing vertically on originY, with a
				// clamp against overshoot. With step 4 and a gap of 6, the row moves 4 and then 2.
				// Once its x plus half the target width passes originX, the melee animation starts
				// and the player plays its hit action.
				units[i].draw(g, -posX[i], -posY[i]);
				
				posX[i] += units[i].stats.getValue((byte)10);
						
				if (posX[i] + (hitArea.width >> 1) > originX)
				{
					units[i].sprite.setActionType((byte)21);
					player.sprite.setActionType((byte)11);
					
					unitStates[i] = 5;
				}
				else if (posY[i] < originY)
				{
					posY[i] += units[i].stats.getValue((byte)10);
					
					if (posY[i] > originY)
					{
						posY[i] = originY;
					}
					
				}
				else if (posY[i] > originY)
					{
						posY[i] -= units[i].stats.getValue((byte)10);
						
						if (posY[i] < originY)
						{
							posY[i] = originY;
						}
						
					}
				
				break;
				
			case 5:
				units[i].draw(g, -posX[i], -posY[i]);
				
				// The turn ends when the non-looping attack animation finishes.
				if (units[i].sprite.finished)
				{
					this.finishUnitTurn(i);
				}
					
				break;
				
			case 6:
				units[i].draw(g, -baseX, -baseY[i]);
				
				// During target selection, four corner frames of image 63 frame the selected
				// enemy, pushed outward by flashPhase to pulse.
				if ((state == 9) && (hitArea != null))
				{
					if (i == selectedUnit)
					{
					    GraphicsUtil.drawFrame(g, 63, 0, hitArea.x - flashPhase, hitArea.y - flashPhase, 0);
					    GraphicsUtil.drawFrame(g, 63, 1, hitArea.x + hitArea.width + flashPhase, hitArea.y - flashPhase, Graphics.RIGHT | Graphics.TOP);
					    GraphicsUtil.drawFrame(g, 63, 2, hitArea.x - flashPhase, hitArea.y + hitArea.height + flashPhase, Graphics.LEFT | Graphics.BOTTOM);
					    GraphicsUtil.drawFrame(g, 63, 3, hitArea.x + hitArea.width + flashPhase, hitArea.y + hitArea.height + flashPhase, Graphics.RIGHT | Graphics.BOTTOM);
					    
					    // Post-increment gives the cycle 0, 1, 2, 0: the value 2 passes the test
					    // and resets.
					    if (flashPhase++ > 1) flashPhase = 0;
					}
				}
					
				break;
				
			case 7:
				// Drawn only on even counts, so it blinks. After the call that sees 10, the
				// counter is 11 and the slot is retired, which takes 11 frames with 6 drawn.
				if ((deadTimers[i]++) % 2 == 0)
				{
					units[i].draw(g, -baseX, -baseY[i]);
				}
					
				if (deadTimers[i] > 10) 
				{
					unitStates[i] = 2;
				}
					
				break;
				
			case 10:
				// The wind-up action plays in place before the walk toward the player starts.
				units[i].draw(g, -posX[i], -posY[i]);
				
				if (units[i].sprite.finished)
				{
					unitStates[i] = 4;
					
					units[i].sprite.setActionType((byte)8);
				}
					
				break;
				
			case 11:
				// The body stays at its slot while the projectile (second animation) moves right
				// by stat 10 per frame. The player reacts once the projectile's right edge crosses
				// originX, and the turn ends once it passes the player's right edge.
				units[i].draw(g, -baseX, -baseY[i]);
				units[i].sprite.paint2(g, posX[i], posY[i]);
				
				posX[i] += units[i].stats.getValue((byte)10);
					
				if (posX[i] + units[i].sprite.getBounds2().width > originX)
				{
					player.sprite.setActionType((byte)11);
				}
					
				if (posX[i] > originX + player.sprite.getBounds().width)
				{
					this.finishUnitTurn(i);
				}
					
				break;
				
			case 12:
				// The second animation plays at the player's position; the player keeps its hit
				// action until the animation finishes.
				units[i].draw(g, -baseX, -baseY[i]);
				units[i].sprite.paint2(g, posX[i], posY[i]);
					
				if (units[i].sprite.finished2)
				{
					this.finishUnitTurn(i);
				}
				else
				{
					player.sprite.setActionType((byte)11);
				}
					
				break;
			}
		}
		
		if (showStatusBar)
		{
			// Filled panel with two outlines, then corner frames 0-3 of the panel image at the
			// bar's four corners.
			GraphicsUtil.drawBox(g, 0, LevelLayout.screenHeight - bottomBarHeight, LevelLayout.screenWidth, bottomBarHeight, 0x003366, true);
			GraphicsUtil.drawBox(g, 0, LevelLayout.screenHeight - bottomBarHeight, LevelLayout.screenWidth, bottomBarHeight, 0x999999, false);
			
			
			GraphicsUtil.drawBox(g, 1, LevelLayout.screenHeight - bottomBarHeight + 1, LevelLayout.screenWidth - 2, bottomBarHeight - 2, 0x666666, false);

			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 0, 0, LevelLayout.screenHeight - bottomBarHeight, 0);
			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 1, LevelLayout.screenWidth, LevelLayout.screenHeight - bottomBarHeight, Graphics.RIGHT | Graphics.TOP);
			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 2, 0, LevelLayout.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 3, LevelLayout.screenWidth, LevelLayout.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			
			// While choosing a target, the panel shows that enemy's portrait and scaled HP, and
			// the MP bar is drawn at full width.
			if (state == 9)
			{
				GraphicsUtil.drawFrame(g, imageIds[selectedUnit], 0, portraitX, portraitY, 0);
				
				GraphicsUtil.drawBox(g, barX, hpBarY, hpBars[selectedUnit].width, barHeight, 0xff0000, true);
				
				GraphicsUtil.drawBox(g, barX, mpBarY, barWidth, barHeight, 0x0000ff, true);
			}
			else
			{
				GraphicsUtil.drawFrame(g, LevelLayout.playerPortrait, 0, portraitX, portraitY, 0);
				
				GraphicsUtil.drawBox(g, barX, hpBarY, hpWidth, barHeight, 0xff0000, true);
				
				GraphicsUtil.drawBox(g, barX, mpBarY, mpWidth, barHeight, 0x0000ff, true);
			}
			
			// Frames 4 and 5 label the two bars, which get yellow outlines at full barWidth.
			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 4, labelX, hpBarY, 0);
			GraphicsUtil.drawFrame(g, LevelLayout.panelImage, 5, labelX, mpBarY, 0);
			
			GraphicsUtil.drawBox(g, barX, hpBarY, barWidth, barHeight, 0xffff00, false);
			GraphicsUtil.drawBox(g, barX, mpBarY, barWidth, barHeight, 0xffff00, false);
			
		}
		
		if (showRing)
		{
			overlay.draw(g);
		}
		
		// The dialogue is drawn last so it sits above the whole battle during tutorial steps 21
		// and 22.
		if ((LevelLayout.tutorialStep == 21) || (LevelLayout.tutorialStep == 22))
		{
			MainCanvas.instance.dialogue.paint(g);
		}		
	}
}
