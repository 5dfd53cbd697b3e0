package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen 
{
	public Role player;
	public Role[] units;
	
	public int baseX = 20;
	public int originX, originY;
	
	public int damagePerTick;
	
	public boolean showMenu;
	
	public int[] imageIds;
	public int backgroundId;
	
	public int slotCount;
	public int[] baseY;
	public byte[] unitStates;
	public Rect[] healthRects;
	public Rect[] frameRects;
	public Rect[] barRects;
	
	public Rect progressRect, frameRect;
	public boolean[] hitFlags;
	
	public int[] deadTimers;
	
	public int highlightColor = 0xffff00;
	public int normalColor = 0x8888ff;	
	
	public int[] damageRates;
	
	public int cellHeight = 5, cellWidth = 24;
	
	public int state;
	
	public int enemyCount;
	
	public int selectedIndex;
	
	public SkillEffect[] skills;
	public SkillEffect currentSkill;
	public int currentKind;
	
	public int[] effectX;
	public int[] effectY;
	public int[] effectDX;
	public int[] effectDY;
	public boolean[] effectActive;
		
	public int bottomBarHeight = 40;
	public int iconWidth, labelY;
	public int iconX, iconY, labelX, barWidth, barHeight, leftValue, rightValue, iconY2;
	
	public String notEnoughMessage;
	public String needMessage;

	public int goldEarned = 0;
	public int expEarned = 0;
	
	public int[] posX;
	public int[] posY;

	public Hud overlay;
	
    public Rect hitArea;
    
    public int selectedUnit;
    
    public int effectCount;
	
	public int comboStep = 0;
	public boolean paused = false;
	public int timer;
	public int escapeStep = 0;
	public boolean escapeLocked = false;

	public int flashPhase;

	public BattleScreen(Role player, int enemyIndex)
	{
		notEnoughMessage = TextTable.texts[TextTable.indexOf((byte)4)] + "不够";
		needMessage = "需要" + TextTable.texts[TextTable.indexOf((byte)1)];
		
		this.player = player;
		
		this.setupBattle(enemyIndex);
	}

	
	private void setupBattle(int enemyIndex)
	{
		if (Globals.tutorialStep == 21)
		{
			Game.instance.dialog = new Dialog();				
			Game.instance.dialog.load(Globals.tutorialText1);
			Game.instance.dialog.load(Globals.tutorialText2);

			Game.instance.dialog.show(Globals.tutorialText1, 0, Globals.screenHeight - (Globals.lineHeight << 1), Globals.screenWidth, 2, 0x00ffffff);
			
			showMenu = false;
		}
		else
		{
			showMenu = true;
		}
	
		Images.load(63);

		Images.load(Globals.playerPortrait);
		
		overlay = new Hud();
		
		backgroundId = 57;
		
		Images.load(Globals.panelImage);
		
		Images.load(backgroundId);
		
		Rect rect = player.sprite.getBounds();
		
		originX = Globals.screenWidth - rect.width - 10;
		originY = Globals.battleTop + (rect.height >> 1);
		
		Rect rect2 = Images.getFrame(Globals.panelImage, 0);
		
		iconWidth = rect2.width;	

		rect = Images.getFrame(Globals.playerPortrait, 0);
		
		labelY = Globals.screenHeight - bottomBarHeight + ((bottomBarHeight - rect.height) >> 1);
		labelX = iconWidth + rect.width + 5;
		
		rect2 = Images.getFrame(Globals.panelImage, 4);
		
		iconX = labelX + rect2.width + 5;
		iconY = Globals.screenHeight - bottomBarHeight + ((bottomBarHeight - ((rect2.height << 1) + 5)) >> 1);
		barHeight = rect2.height;

		barWidth = Globals.screenWidth - 15 - (labelX + rect2.width + 5);
		
		iconY2 = iconY + rect2.height + 5;
		
		this.adjustScroll(0, 0);

		progressRect = new Rect(originX + 1, originY + 1, cellWidth - 2, cellHeight - 2);
		frameRect = new Rect(originX, originY, cellWidth, cellHeight);
		
		state = 1;
	
		damagePerTick = MathUtil.scale(player.stats.get((byte)11), 80, progressRect.width, 100);
		
		if (damagePerTick == 0) damagePerTick = 1;
		
		player.sprite.setAction((byte)3);
		
		if (enemyIndex >= 0)
		{
			enemyCount = 1;
		}
		else
		{
			enemyCount = MathUtil.randomBetween(1, 3);
		}
		slotCount = (enemyCount < 3)?enemyCount:3;
		
		units = new Role[enemyCount];
		imageIds = new int[enemyCount];
		baseY = new int[enemyCount];
		unitStates = new byte[enemyCount];
		healthRects = new Rect[enemyCount];
		frameRects = new Rect[enemyCount];
		barRects = new Rect[enemyCount];
		damageRates = new int[enemyCount];
		hitFlags = new boolean[enemyCount];
		
		posX = new int[enemyCount];
		posY = new int[enemyCount];
		
		deadTimers = new int[enemyCount];
	
		for (int i = 0; i < enemyCount; i++)
		{
			int imageId;
			int roleId;
			
			if (enemyIndex >= 0)
			{		
				imageId = enemyIndex;
				roleId = Globals.fixedEnemyRoles[imageId];
			}
			else
			{
				imageId = MathUtil.nextInt(Globals.randomEnemyRoles.length);
				roleId = Globals.randomEnemyRoles[imageId];
			}
			
			imageIds[i] = Globals.enemyImages[imageId];

			Images.load(imageIds[i]);
			
			units[i] = new Role(roleId, 0, 0, 0);
		
			baseY[i] = computeUnitY(i);

			units[i].sprite.setAction((byte)4);
			
			barRects[i] = new Rect(baseX + 1, baseY[i] + 1, barWidth, barHeight);
			healthRects[i] = new Rect(baseX + 1, baseY[i] - cellHeight + 1, cellWidth - 2, cellHeight - 2);
			frameRects[i] = new Rect(baseX, baseY[i] - cellHeight, cellWidth, cellHeight);

			int health = units[i].stats.get((byte)11);
			
			damageRates[i] = MathUtil.scale(health, 80, healthRects[i].width, 100);
			if (damageRates[i] == 0) damageRates[i] = 1;
			
			hitFlags[i] = false;
			
			if (Globals.tutorialStep == 21)
			{
				units[i].stats.set((byte)6, 10000);
			}
		}
	
		for (int i = 0; i < slotCount; i++)
		{
			unitStates[i] = 1;
		}
	
		skills = new SkillEffect[Globals.skillKinds.length];
		
		for (int i = 0; i < Globals.skillKinds.length; i++)
		{
			skills[i] = new SkillEffect(Globals.skillKinds[i]);
		}
		
		currentKind = Globals.skillKinds[0];
		currentSkill = skills[0];
	}
	
	private int computeUnitY(int slot)
	{
		if (slotCount == 1) return originY;
		
		int index = slot % slotCount;
		
		int top = bottomBarHeight;
		int bottom = bottomBarHeight;
		
		int slotSize = (Globals.screenHeight - (top + bottom)) / slotCount;
		
		return top + (index + 1) * slotSize;
	}
		
	public final int adjustScroll(int stepX, int stepY)
	{
		int maxX = player.stats.get((byte)3);
		
		int currentX = player.stats.get((byte)2);
		
		if (maxX >= 0)
		{
			int newX = currentX + stepX;
			if (newX < 0) newX = 0;
			if (newX > maxX) newX = maxX;
			
			stepX = newX;
			
			player.stats.set((byte)2, newX);
			
			leftValue = MathUtil.scale(newX, maxX, barWidth, 100);
		}
		
		int maxY = player.stats.get((byte)5);
		
		int currentY = player.stats.get((byte)4);
		
		if (maxY >= 0)
		{
			int newY = currentY + stepY;
			
			if (newY < 0) newY = 0;
			if (newY > maxY) newY = maxY;
			
			player.stats.set((byte)4, newY);
			
			rightValue = MathUtil.scale(newY, maxY, barWidth, 100);
		}
		
		return stepX;
	}
	
	private int adjustUnitScroll(int i, int stepX)
	{
		int maxX = units[i].stats.get((byte)3);
		
		int currentX = units[i].stats.get((byte)2);
		
		
		if (maxX >= 0)
		{
			int newX = currentX + stepX;
			if (newX < 0) newX = 0;
			if (newX > maxX) newX = maxX;
			
			currentX = newX;
			
			units[i].stats.set((byte)2, newX);
			
			barRects[i].width = MathUtil.scale(newX, maxX, barWidth, 100);
		}
		
		return currentX;
	}
	
	public final void release()
	{
		if (Game.instance.dialog != null)
		{
			Game.instance.dialog.release();
			Game.instance.dialog = null;
		}
		
		overlay.release();

		Images.unload(Globals.panelImage);
		Images.unload(Globals.playerPortrait);
		Images.unload(backgroundId);
		Images.unload(63);
		
		for (int i = 0; i < enemyCount; i++)
		{
			units[i].release();
			units[i] = null;
			
			Images.unload(imageIds[i]);
		}
		
		units = null;
		
		currentSkill.release();
		currentSkill = null;
		
		player = null;
		
		progressRect = null;
		frameRect = null;
		unitStates = null;
		healthRects = null;
		frameRects = null;
		barRects = null;
		hitFlags = null;
		deadTimers = null;
		effectActive = null;
		effectDX = null;
		effectDY = null;
		
		hitArea = null;
	}

	private void updateTimer()
	{
		if (Globals.tutorialStep < 30) return;
		
		if (progressRect.width <= 0)
		{
			for (int i = 0; i < slotCount; i++)
			{
				 if (unitStates[i] == 2) continue;
				
				 unitStates[i] = 6;
			}
			
			state = 8;
			
			return;
		}
		
		progressRect.width = progressRect.width - damagePerTick;
	}

	private void updateUnit(int i)
	{
		if (Globals.tutorialStep < 23) return;
		
		if ((unitStates[i] != 2) && (unitStates[i] != 7))
		{
			if (healthRects[i].width <= 0)
			{
				state = 6;

				this.setAttackArea(i);
				
				switch (units[i].type)
				{
					case 21:
						unitStates[i] = 10;
						
						posX[i] = baseX;
						posY[i] = baseY[i];
						
						units[i].sprite.setAction((byte)32);
						break;

					case 23:
						unitStates[i] = 12;
						
						posX[i] = originX + (player.sprite.getBounds().width >> 1);
						posY[i] = originY;
						
						units[i].sprite.setAction((byte)21);
						units[i].sprite.playOnce = true;
						units[i].sprite.setEffect((byte)25);
						units[i].sprite.effectFlipped = false;
						break;
						
					case 24:
						unitStates[i] = 11;
						
						posX[i] = baseX;
						posY[i] = originY - (player.sprite.getBounds().height >> 1);
						
						units[i].sprite.setAction((byte)21);
						units[i].sprite.playOnce = true;
						units[i].sprite.setEffect((byte)25);
						units[i].sprite.effectFlipped = true;
						break;
						
					default:						
						unitStates[i] = 4;
	
						posX[i] = baseX;
						posY[i] = baseY[i];
						
						units[i].sprite.setAction((byte)8);				
						break;
				}
				
				for (int j = 0; j < slotCount; j++)
				{
					 if (j == i) continue;
					 
					 if ((unitStates[j] == 7) || (unitStates[j] == 2)) continue;
					 
					 unitStates[j] = 6;
				}
				
				return;
			}
			
			healthRects[i].width = healthRects[i].width - damageRates[i];
		}
	}
	
	private int nextAliveUnit(int startIndex, byte direction)
	{
		int index = startIndex;
		
		if (index >= slotCount)
		{
			index = 0;
		}
		if (index < 0)
		{
			index = slotCount - 1;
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
				   index = slotCount - 1;
			   }
			}
			break;

		case 1:
			while (unitStates[index] == 2)
			{
				index++;
				if (index >= slotCount)
			   {
				   index = 0;
			   }
			}
			break;
		}
		
		return index;
	}
	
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
	
	private void beginAttack()
	{
		if (currentKind == 16)
		{
			selectedUnit = -1;
		}
		
		int roll = MathUtil.nextInt(2);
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
		
		player.sprite.setAction(action);
		player.sprite.playOnce = true;
		
		if (selectedUnit < 0)
		{
			for (int i = 0; i < slotCount; i++)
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
		
		effectCount = MathUtil.randomBetween(1, 3);
		if (currentKind == 17)
		{
			effectCount = 1;
		}
		
		if (currentKind == 16)
		{
			effectCount = slotCount << 1;
		}
		
		effectX = new int[effectCount];
		effectY = new int[effectCount];
		effectDX = new int[effectCount];
		effectDY = new int[effectCount];
		effectActive = new boolean[effectCount];
		
		int index = (selectedUnit >= 0)?selectedUnit:0;
		
		Rect area = units[index].sprite.getBounds();
		
		int i;
		
		switch (currentKind)
		{
		case 15:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = originX + MathUtil.nextInt(8);
				effectY[i] = MathUtil.randomBetween(baseY[index] + area.y, baseY[index]);
				effectDX[i] = -MathUtil.randomBetween(10, 15);
				effectActive[i] = true;
			}
			
			currentSkill.loop = true;
			break;
			
		case 16:
			int j = 0;
			int count = effectCount >> 1;
			for (i = 0; i < count; i++)
			{
				effectX[j] = baseX + MathUtil.randomBetween(0, area.width >> 1);
				effectY[j] = baseY[i];
				effectDX[j] = MathUtil.randomBetween(10, 15);
				effectActive[j] = true;
				
				j++;
				
				effectX[j] = baseX + MathUtil.randomBetween(0, area.width >> 1);
				effectY[j] = baseY[i];
				effectDX[j] = MathUtil.randomBetween(10, 15);
				effectActive[j] = true;
			}
			
			currentSkill.loop = true;
			break;
			
		case 17:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = baseX;
				effectY[i] = baseY[index];
				effectActive[i] = true;
			}
			
			currentSkill.loop = false;
			break;
			
		case 18:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = MathUtil.randomBetween(baseX + area.x, baseX + area.x + area.width);
				effectY[i] = MathUtil.randomBetween(baseY[index] + area.y + (area.height >> 1), baseY[index] - (area.height >> 1));
				effectDX[i] = -2;
				effectDY[i] = 3;
				effectActive[i] = true;
			}
			
			currentSkill.loop = false;
			break;
			
		case 19:
			for (i = 0; i < effectCount; i++)
			{
				effectX[i] = MathUtil.randomBetween(baseX + area.x, baseX + area.x + area.width);
				effectY[i] = MathUtil.randomBetween(baseY[index] + area.y + (area.height >> 1), baseY[index]);
				effectActive[i] = true;
			}
			
			currentSkill.loop = false;
			break;
		}
		
		this.adjustScroll(0, -Globals.skillCosts[selectedIndex]);
		
		overlay.open(false, true);
	}
	
	public final void update()
	{
      switch (Globals.tutorialStep)
      {
      case 21:
    	  if (Globals.anyKey())
    	  {
    		  Globals.clearKeys();
    		  
    		  if (Game.instance.dialog.next()) 
    		  {
    			  Globals.tutorialStep = 22;
    			  
    			  Game.instance.dialog.show(Globals.tutorialText2, 0, Globals.screenHeight - (Globals.lineHeight << 1), Globals.screenWidth, 2, 0x00ffffff);
    		  }
    		  
    	  }    	  
    	  break;
      case 22:
    	  if (Globals.anyKey())
    	  {
    		  Globals.clearKeys();
    		  if (Game.instance.dialog.next()) 
    		  {
    			  Globals.tutorialStep = 23;
    			  showMenu = true;
    		  }
    	  }
    	  break;
      }
		
		if (!paused && comboStep > 0)
		{
			timer += 80;

			if (timer >= 2000) {
				comboStep = 0;
			}
		}

		if (!escapeLocked && escapeStep > 0)
		{
			timer += 80;

			if (timer >= 2000) {
				escapeStep = 0;
			}
		}
		
		switch (state)
		{
		case 8:
		case 13:
			// key sequence that sets two player stats to 1000
			if (!paused)
			{
				if (comboStep == 0)
				{
					if (Globals.keyPressed(256, true))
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
						if (Globals.keyPressed(1024, true))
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
							if (Globals.keyPressed(16384, true))
							{
								comboStep = 3;
								timer = 0;
								return;
							}
						}
						else						
						if (comboStep == 3)
						{
							if (Globals.keyPressed(65536, true))
							{
								comboStep = 0;
								timer = 0;

								paused = true;
								
								player.stats.set((byte)6, 1000);
								player.stats.set((byte)9, 1000);
								return;
							}
						}
					}
				}
			}
			
			// key sequence that adds 10000 experience and levels up
			if (!escapeLocked)
			{
				if (escapeStep == 0)
				{
					if (Globals.keyPressed(65536, true))
					{
						escapeStep = 1;
						timer = 0;
						return;
					}
				}
				else if (escapeStep == 1)
				{
					if (Globals.keyPressed(16384, true))
					{
						escapeStep = 2;
						timer = 0;
						return;
					}
				}
				else if (escapeStep == 2)
				{
					if (Globals.keyPressed(256, true))
					{
						escapeStep = 3;
						timer = 0;
						return;
					}
				}
				else if (escapeStep == 3)
				{
					if (Globals.keyPressed(1024, true))
					{
						escapeStep = 0;
						timer = 0;

						player.stats.add((byte)14, 10000);

						player.levelUp();
						
						this.adjustScroll(0, 0);
						
						return;
					}
				}
			}
			
			if (Globals.directionPressed(2, true))
			{
				overlay.moveCursor(true);
			}
			else
				if (Globals.directionPressed(4, true))
				{
					overlay.moveCursor(false);
				}
				else
					if (((Globals.keyMode == 0) && Globals.keyPressed(64, true)) || ((Globals.keyMode != 0) && Globals.keyPressed(32, true)))
					{
						overlay.open(false, true);
						
						state = 8;
					}
					else
						if (Globals.keyPressed(16, true) || Globals.keyPressed(4096, true) || ((Globals.keyMode == 0) && Globals.keyPressed(32, true)) || ((Globals.keyMode != 0) && Globals.keyPressed(64, true)))
						{
							switch (overlay.selection[0])
							{
							case 2:
								Scene.menuView.reset();
								Scene.switchTo(Scene.currentScene(false), (byte)25);
								break;
							case 4:
								if (MathUtil.randomBetween(0, 100) > 50)
								{
									Game.instance.showMessage("逃跑成功!");
									Scene.switchTo((byte)18, (byte)4);
								}
								else
								{
									Game.instance.showMessage("逃跑失败!");
									progressRect.width = frameRect.width - 2;
									state = 1;
									player.sprite.setAction((byte)3);
									
									for (int i = 0; i < slotCount; i++)
									{
										 if ((unitStates[i] == 2) || (unitStates[i] == 7)) continue;
										 
										 unitStates[i] = 1;
									}
								}

								break;
							case 6:
								Game.inventory.selectTab((byte)0);
								Scene.switchTo(Scene.currentScene(false), (byte)28);
								break;
							case 8:
								state = 13;
								overlay.open(true, true);
								break;
							case 10:
								selectedIndex = 0;
								
								if (player.getStat((byte)1) < Globals.skillLevels[selectedIndex])
								{
									Game.instance.showMessage(needMessage + Globals.skillLevels[selectedIndex]);
								}
								else if (player.getStat((byte)4) < Globals.skillCosts[selectedIndex])
								{
									Game.instance.showMessage(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[0];
									currentKind = Globals.skillKinds[0];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
								
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 12:
								selectedIndex = 1;
								
								if (player.getStat((byte)1) < Globals.skillLevels[selectedIndex])
								{
									Game.instance.showMessage(needMessage + Globals.skillLevels[selectedIndex]);
								}
								else if (player.getStat((byte)4) < Globals.skillCosts[selectedIndex])
								{
									Game.instance.showMessage(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[1];
									currentKind = Globals.skillKinds[1];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
								
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 14:
								selectedIndex = 2;
								
								if (player.getStat((byte)1) < Globals.skillLevels[selectedIndex])
								{
									Game.instance.showMessage(needMessage + Globals.skillLevels[selectedIndex]);
								}
								else if (player.getStat((byte)4) < Globals.skillCosts[selectedIndex])
								{
									Game.instance.showMessage(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[2];
									currentKind = Globals.skillKinds[2];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
									
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							case 16:
								selectedIndex = 3;
								
								if (player.getStat((byte)1) < Globals.skillLevels[selectedIndex])
								{
									Game.instance.showMessage(needMessage + Globals.skillLevels[selectedIndex]);
								}
								else if (player.getStat((byte)4) < Globals.skillCosts[selectedIndex])
								{
									Game.instance.showMessage(notEnoughMessage);
								}
								else
								{
									currentSkill = skills[3];
									currentKind = Globals.skillKinds[3];

									selectedUnit = nextAliveUnit(selectedUnit, (byte)1);
									
									this.setAttackArea(selectedUnit);
									
									state = 9;
								}
								break;
							}
							
						}
			
			break;
			
		case 9:
			if (Globals.directionPressed(0, true))
			{
				selectedUnit = nextAliveUnit(selectedUnit - 1, (byte)0);
				
				this.setAttackArea(selectedUnit);
			}
			else if (Globals.directionPressed(1, true))
			{
				selectedUnit = nextAliveUnit(selectedUnit + 1, (byte)1);
						
				this.setAttackArea(selectedUnit);
			}
			else
				if (Globals.keyPressed(16, true) || 
						 ((Globals.keyMode == 0) && Globals.keyPressed(32, true)) || 
						 ((Globals.keyMode != 0) && Globals.keyPressed(64, true))) 
				{
					currentSkill.start(0);

					this.beginAttack();
					
					state = 5;
				}
				else
					if (((Globals.keyMode == 0) && Globals.keyPressed(64, true)) || ((Globals.keyMode != 0) && Globals.keyPressed(32, true)))
					{
						state = 8;
					}
		
			break;
		}
	}
	private void finishUnitTurn(int i)
	{
		int amount = 0;
		
		amount = units[i].attack(player);

		if (units[i].critical)
		{
			Game.instance.floatingNumbers.add(-amount, originX, originY, 2, 0xff0000);
		}
		else
		{
			Game.instance.floatingNumbers.add(-amount, originX, originY, 1, 0xffff00);
		}
		
		int remaining;
		
		if ((remaining = this.adjustScroll(-amount, 0)) == 0) 
		{
			state = 7;
			healthRects[i].width = frameRects[i].width - 2;

			player.stats.restore();
			
			Scene.areaId = Globals.respawnArea;
			
			Scene.defeated = true;
			
			for (int j = 0; j < slotCount; j++)
			{
				if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
			
				unitStates[j] = 6;
				units[j].sprite.setAction((byte)4);
				units[j].sprite.setEffect((byte)4);
			}
			
			return;
		}
		
		state = 1;
		player.sprite.setAction((byte)3);
		healthRects[i].width = frameRects[i].width - 2;
		
		for (int j = 0; j < slotCount; j++)
		{
			if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
		
			unitStates[j] = 1;
			units[j].sprite.setAction((byte)4);		
			units[j].sprite.setEffect((byte)4);
		}
	}
	
	private boolean damageUnit(int i)
	{
		int amount = 0;
		
		amount = player.attack(units[i]) + Globals.skillDamage[selectedIndex];

		if (player.critical)
		{
			Game.instance.floatingNumbers.add(-amount, baseX, baseY[i], 2, 0xff0000);
		}
		else
		{
			Game.instance.floatingNumbers.add(-amount, baseX, baseY[i], 1, 0xffff00);
		}
		
		int remaining;
			
		if ((remaining = this.adjustUnitScroll(i, -amount)) <= 0) 
		{
			units[i].sprite.setAction((byte)4);
			unitStates[i] = 7;
			deadTimers[i] = 0;
			enemyCount--;
			
			goldEarned += units[i].stats.get((byte)12);
			expEarned += units[i].stats.get((byte)15);
			
			if (enemyCount <= 0)
			{
				Game.instance.showMessage("获得金钱" + goldEarned);
				Game.instance.showMessage("获得经验" + expEarned);
				
				player.stats.add((byte)12, goldEarned);
				player.stats.add((byte)14, expEarned);

			    if (player.levelUp())
			    {
			    	Game.instance.showMessage("升级了!");
			    }		    
			    
				int itemId = -2;
				
				switch (Scene.battleMode)
				{
				case 0:
					itemId = Game.inventory.addItem(34);
				    break;
				    
				default:
					if (MathUtil.randomBetween(0, 100) > 70)
					{
						if ((!Game.inventory.hasItem(30)) && (Game.mapId == 11) && (Scene.areaId == 5)) 
						{
							if (!Game.instance.quests.isComplete(Game.instance.questState, Game.instance.quests.current))
							{
								itemId = Game.inventory.addItem(30);
		
								break;
							}
						}
						
						if ((!Game.inventory.hasItem(31)) && (Game.mapId == 13) && (Scene.areaId == 4)) 
						{
							if (!Game.instance.quests.isComplete(Game.instance.questState, Game.instance.quests.current))
							{
								itemId = Game.inventory.addItem(31);
	
								break;
							}
						}
						
						if ((!Game.inventory.hasItem(32)) && (Game.mapId == 17) && (Scene.areaId == 10)) 
						{
							if (!Game.instance.quests.isComplete(Game.instance.questState, Game.instance.quests.current))
							{
								itemId = Game.inventory.addItem(32);
	
								break;
							}
						}
						
						if ((!Game.inventory.hasItem(39)) && (Game.mapId == 20) && (Scene.areaId == 3)) 
						{
							if (!Game.instance.quests.isComplete(Game.instance.questState, Game.instance.quests.current))
							{
								itemId = Game.inventory.addItem(39);
	
								break;
							}
						}
					}
				}
				
				if (itemId != -2)
				  if (itemId < 0)
				  {
					Game.instance.showMessage("包位不够!");
				  }
				  else
				  {
					Game.instance.showMessage("获得" + Game.inventory.getItem(itemId).name);
				  }
				
				Game.instance.floatingNumbers.clear();
				
			    Scene.switchTo((byte)18, (byte)4);
			    
			    return true;
			}
		}
		else
		{
			unitStates[i] = 1;
			units[i].sprite.setAction((byte)4);				
		}
		
		return false;
	}
	
	public final void paint(Graphics g)
	{
		Images.drawFrame(g, backgroundId, 0, 0, 0, 0);
	
		player.draw(g, -originX, -originY);
		
		boolean flag = false, flag2 = false;
		
		// stays true until an active effect is still running
		boolean effectsDone = true;
		
		switch (state)
		{
		case 1:
			Images.drawRect(g, progressRect, normalColor, true);
			Images.drawRect(g, frameRect, highlightColor, false);
			
			this.updateTimer();
			
			break;
			
		case 2:
			if ((Globals.tutorialStep < 30) && (Globals.tutorialStep > 0))
			{
				Globals.tutorialStep = 100;
				
				Scene.defeated = false;
				
                Scene.switchTo((byte)34, (byte)4);
                
				return;
			}
		
				
               Scene.switchTo((byte)18, (byte)4);
               
			return;
			
		case 7:
			state = 2;
			player.sprite.setAction((byte)17);
			
			break;
		case 8:
		case 13:
			flag2 = true;
			
			break;
			
		case 5:
			flag = true;
		    
		    break;
		}
		
		for (int i = 0; i < slotCount; i++)
		{
			if (unitStates[i] == 2) continue;
			
			switch (unitStates[i])
			{
			case 1:
				units[i].draw(g, -baseX, -baseY[i]);
				
				Images.drawRect(g, healthRects[i], normalColor, true);
				Images.drawRect(g, frameRects[i], highlightColor, false);
				
				this.updateUnit(i);
				
				break;
				
			case 3:
				units[i].draw(g, -baseX, -baseY[i]);

				if (flag)
				{
					switch (currentKind)
					{
					case 15:
						for (int j = 0; j < effectCount; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.draw(g, effectX[j], effectY[j]);
								
								effectX[j] += effectDX[j];
								effectY[j] += effectDY[j];
								
								if (!hitFlags[i] && MathUtil.hitTest(hitArea.x, hitArea.y, hitArea.width, hitArea.height, effectX[j], effectY[j], effectDX[j], 1))
								{
									hitFlags[i] = true;
									units[i].sprite.setAction((byte)12);
									units[i].sprite.playOnce = true;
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
						for (int j = i; j < i + 2; j++)
		                {
							if (effectActive[j])
							{
								currentSkill.draw(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setAction((byte)12);
									units[i].sprite.playOnce = true;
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
								currentSkill.draw(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setAction((byte)12);
									units[i].sprite.playOnce = true;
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
								currentSkill.draw(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setAction((byte)12);
									units[i].sprite.playOnce = true;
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
								currentSkill.draw(g, effectX[j], effectY[j]);
								
								if (!hitFlags[i])
								{
									hitFlags[i] = true;
									units[i].sprite.setAction((byte)12);
									units[i].sprite.playOnce = true;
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
					
					if (effectsDone)
					{
						progressRect.width = frameRect.width - 2;
						state = 1;
						player.sprite.setAction((byte)3);
						
						if (selectedUnit == -1)
						{
							for (int j = 0; j < slotCount; j++)
							{				
								 if ((unitStates[j] == 2) || (unitStates[j] == 7)) continue;
								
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
				units[i].draw(g, -posX[i], -posY[i]);
				
				posX[i] += units[i].stats.get((byte)10);
						
				if (posX[i] + (hitArea.width >> 1) > originX)
				{
					units[i].sprite.setAction((byte)21);
					player.sprite.setAction((byte)11);
					
					unitStates[i] = 5;
				}
				else if (posY[i] < originY)
				{
					posY[i] += units[i].stats.get((byte)10);
					
					if (posY[i] > originY)
					{
						posY[i] = originY;
					}
					
				}
				else if (posY[i] > originY)
					{
						posY[i] -= units[i].stats.get((byte)10);
						
						if (posY[i] < originY)
						{
							posY[i] = originY;
						}
						
					}
				
				break;
				
			case 5:
				units[i].draw(g, -posX[i], -posY[i]);
				
				if (units[i].sprite.actionDone)
				{
					this.finishUnitTurn(i);
				}
					
				break;
				
			case 6:
				units[i].draw(g, -baseX, -baseY[i]);
				
				if ((state == 9) && (hitArea != null))
				{
					if (i == selectedUnit)
					{
					    Images.drawFrame(g, 63, 0, hitArea.x - flashPhase, hitArea.y - flashPhase, 0);
					    Images.drawFrame(g, 63, 1, hitArea.x + hitArea.width + flashPhase, hitArea.y - flashPhase, 24);
					    Images.drawFrame(g, 63, 2, hitArea.x - flashPhase, hitArea.y + hitArea.height + flashPhase, 36);
					    Images.drawFrame(g, 63, 3, hitArea.x + hitArea.width + flashPhase, hitArea.y + hitArea.height + flashPhase, 40);
					    
					    if (flashPhase++ > 1) flashPhase = 0;
					}
				}
					
				break;
				
			case 7:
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
				units[i].draw(g, -posX[i], -posY[i]);
				
				if (units[i].sprite.actionDone)
				{
					unitStates[i] = 4;
					
					units[i].sprite.setAction((byte)8);
				}
					
				break;
				
			case 11:
				units[i].draw(g, -baseX, -baseY[i]);
				units[i].sprite.drawEffect(g, posX[i], posY[i]);
				
				posX[i] += units[i].stats.get((byte)10);
					
				if (posX[i] + units[i].sprite.getEffectBounds().width > originX)
				{
					player.sprite.setAction((byte)11);
				}
					
				if (posX[i] > originX + player.sprite.getBounds().width)
				{
					this.finishUnitTurn(i);
				}
					
				break;
				
			case 12:
				units[i].draw(g, -baseX, -baseY[i]);
				units[i].sprite.drawEffect(g, posX[i], posY[i]);
					
				if (units[i].sprite.effectDone)
				{
					this.finishUnitTurn(i);
				}
				else
				{
					player.sprite.setAction((byte)11);
				}
					
				break;
			}
		}
		
		if (showMenu)
		{
			Images.drawBox(g, 0, Globals.screenHeight - bottomBarHeight, Globals.screenWidth, bottomBarHeight, 0x003366, true);
			Images.drawBox(g, 0, Globals.screenHeight - bottomBarHeight, Globals.screenWidth, bottomBarHeight, 0x999999, false);
			
			
			Images.drawBox(g, 1, Globals.screenHeight - bottomBarHeight + 1, Globals.screenWidth - 2, bottomBarHeight - 2, 0x666666, false);

			Images.drawFrame(g, Globals.panelImage, 0, 0, Globals.screenHeight - bottomBarHeight, 0);
			Images.drawFrame(g, Globals.panelImage, 1, Globals.screenWidth, Globals.screenHeight - bottomBarHeight, 24);
			Images.drawFrame(g, Globals.panelImage, 2, 0, Globals.screenHeight, 36);
			Images.drawFrame(g, Globals.panelImage, 3, Globals.screenWidth, Globals.screenHeight, 40);
			
			if (state == 9)
			{
				Images.drawFrame(g, imageIds[selectedUnit], 0, iconWidth, labelY, 0);
				
				Images.drawBox(g, iconX, iconY, barRects[selectedUnit].width, barHeight, 0xff0000, true);
				
				Images.drawBox(g, iconX, iconY2, barWidth, barHeight, 0x0000ff, true);
			}
			else
			{
				Images.drawFrame(g, Globals.playerPortrait, 0, iconWidth, labelY, 0);
				
				Images.drawBox(g, iconX, iconY, leftValue, barHeight, 0xff0000, true);
				
				Images.drawBox(g, iconX, iconY2, rightValue, barHeight, 0x0000ff, true);
			}
			
			Images.drawFrame(g, Globals.panelImage, 4, labelX, iconY, 0);
			Images.drawFrame(g, Globals.panelImage, 5, labelX, iconY2, 0);
			
			Images.drawBox(g, iconX, iconY, barWidth, barHeight, 0xffff00, false);
			Images.drawBox(g, iconX, iconY2, barWidth, barHeight, 0xffff00, false);
			
		}
		
		if (flag2)
		{
			overlay.paint(g);
		}
		
		if ((Globals.tutorialStep == 21) || (Globals.tutorialStep == 22))
		{
			Game.instance.dialog.paint(g);
		}		
	}
}
