/*
 * Runs a counting mini-game over three rounds: a room drops into view with a few dolls, waves of
 * dolls then walk into and out of it, and the player picks how many are inside from a grid of
 * numbered choices. start loads the art and calls setLevel then resetRound. After that, update
 * advances the subState machine (intro slide, waves, choose, answer), handleInput moves the
 * highlight and confirms, and paint draws whatever the current subState and offsets describe.
 * offsetX and offsetY are shared by the animation and the drawing, and the answer grid appears
 * only once offsetX is back to zero. currentCount is the running total that each wave changes and
 * that the chosen answer is checked against; answerStates and roundIndex hold the per-round
 * results until advanceRound totals them.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarpetScreen extends BaseScreen
{
	/**
	 * Number of rounds in a game; it sizes answerStates and answerImages, and advanceRound ends
	 * the game once roundIndex reaches it.
	 */
	private static final int MAX_ANSWERS = 3;
	
    /**
     * Pixels per update that both doll groups move in updateWave; setLevel sets it to 3 on both
     * levels.
     */
    public int walkSpeed;
    /**
     * Wave budget for a round. Because generateNumbers tests waveCount <= maxWaves, level 1 (4)
     * runs five counted waves and level 2 (7) runs eight, before any leave-only waves.
     */
    public int maxWaves;
    /**
     * Waves already played this round; resetRound zeroes it and generateNumbers increments it once
     * per counted wave.
     */
    public int waveCount;
    /**
     * Bound used when choosing how many dolls enter, since entries are drawn from the range below
     * valueLimit - currentCount; level 1 uses 9, level 2 uses 19.
     */
    public int valueLimit;
    
    /**
     * Index into answerStates for the round being played. advanceRound increments it and
     * resetRound leaves it alone, so on a new screen it runs 0, 1, 2.
     */
    public int roundIndex;
    /**
     * Ticks to hold between waves; pauseCounter counts up to it in updateWave and is zeroed when
     * the next wave is generated.
     */
    public int pauseTicks;
    public int pauseCounter;
    /**
     * Upper bound for the starting doll count drawn in resetRound: 4 on level 1, 6 on level 2.
     */
    public int maxStartCount;
    /**
     * Dolls currently in the room, which is the correct answer once the waves end.
     */
    public int currentCount;
    /**
     * Round phase: 0 room sliding in, 1 waves walking, 2 choosing, 3 room lifting after a choice,
     * 4 showing the result. paint and update switch on it.
     */
    public byte subState;
    /**
     * Wave phase inside updateWave: 0 while the groups walk, 1 while pausing before the next wave.
     */
    public byte animState;
    
    /**
     * Dolls in the current entering and leaving groups, set by generateNumbers; the sprite arrays
     * have nine entries, so these must stay at most 9.
     */
    public int enteringCount;
    public int leavingCount;
    /**
     * Number of answer choices, laid out as two rows of slotCount/2: 4 on level 1, 6 on level 2.
     * Layout and row jumps divide by slotCount/2, so it must be at least 2.
     */
    public int slotCount;
    /**
     * Choice values in ascending order, built by buildAnswerChoices; the value at selectedIndex is
     * compared with currentCount.
     */
    public int answerValues[];
    
    /**
     * leftDolls draws both the dolls settled in the room and the entering group, and leavingDolls
     * draws the leaving group, with doll k drawn by sprite k.
     */
    public AnimatedSprite roomSprite;
    public AnimatedSprite leftDolls[];
    public AnimatedSprite leavingDolls[];
    public Image dollImage;
    public Image answerImages[];
    
    /**
     * Sizes read once in start; roomWidth and roomHeight feed every centring and sliding formula.
     */
    public int roomWidth;
    public int roomHeight;
    /**
     * Horizontal step between neighbouring dolls, fixed at 18 pixels, so a row of five is 90
     * pixels wide.
     */
    public int dollSpacing;
    public int dollHeight;
    public int answerWidth;
    public int answerHeight;
    
    /**
     * Room offset from its centred position. offsetY starts at 11 - roomHeight and slides down to
     * (GAME_WINDOW_HEIGHT - roomHeight)/2; offsetX slides to 163 in the intro and back to 0 while
     * choosing, and the settled doll row moves with it.
     */
    public int offsetY;
    public int offsetX;
    /**
     * Screen y of the middle doll row, with a doll vertically centred in the game window; the
     * other rows sit half or one and a half doll heights above or below it.
     */
    public int baseY;
    /**
     * x of the first doll of the entering and leaving groups; generateNumbers places them and
     * updateWave moves them.
     */
    public int enteringX;
    public int leavingX;
    
    /**
     * Per-round result markers: 0 not answered yet, 1 correct, 2 wrong. drawAnswerStates and
     * advanceRound read them.
     */
    public byte answerStates[];
    /**
     * Index of the highlighted choice, 0 to slotCount - 1; reset to 0 when choices are built.
     */
    public int selectedIndex;
    /**
     * Top of the first answer row, set in buildAnswerChoices; the second row sits frameHeight*3/2
     * lower.
     */
    public int answerY;
    /**
     * Ticks spent in the result phase; update advances the round once it reaches 50.
     */
    public int waitTicks;

    /**
     * This is incremented in advanceRound and never reset, so it only counts
     * correctly for a freshly constructed screen.
     */
    public int correctCount = 0;
    
    public Image carpetImage;
    public Image wrongImage;
    public Image rightImage;
    public Image answerSheet;
    
    /**
     * Digit strip passed to Display.drawNumber, and measured with Display.digitWidth and
     * digitHeight for the choice layout.
     */
    public Image numberFont;
    public Image dotImage;
    /**
     * answerSheet holds six frames side by side, so each frame is a sixth of its width;
     * drawAnswerSlots clips to one frame.
     */
    public int frameWidth;
    public int frameHeight;
    public Image selectorImage;
	
	/**
	 * Only passes the pet to BaseScreen; all loading waits for start.
	 */
	public CarpetScreen(Pet pet)
	{
		super(pet);
	}
	
    /**
     * Draws one frame from screenState, playStep, subState and the offsets; the only state it
     * changes is clearing playStep in the entry frame.
     */
    public final void paint(Graphics g)
    {
        Display.fillScreen(g, 0);

        int i;
        switch(screenState)
        {
        	// Intro text box; the results screen uses the same box position and size.
        	case 0:
                drawTextBox(g, Display.strings[126], 59, 139, 234, 138);
	            return;

        	case 1: // playing
        		switch(playStep)
        		{
        			case 0:
        				// Both are null before start and after release, and then nothing in the
        				// play view is drawn.
        				if(roomSprite != null && leftDolls != null)
        				{
        					switch(subState)
        					{
        						// Layering is the same in every play phase: backdrop, carpet,
        						// dolls, room, then background, then the round markers, so later
        						// layers are drawn over any doll they overlap.
        						case 0: // intro
        						{
        				            if(backgroundSprite != null)
        				            {
				            		    Display.fillScreen(g, 0x1B3B4E);
        				                backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
        				            }
        				            
        				            // carpet
        				            drawCarpet(g);
        				            
    				                // left dolls
    				                int introRowWidth = dollSpacing * (currentCount);
    				                // Up to five dolls form one row. With six or more, the first
    				                // five sit half a doll below baseY and the rest half a doll
    				                // above, each row centred on its own. For example,
    				                // currentCount 6 gives a row of five starting
    				                // (GAME_WINDOW_WIDTH - 90)/2 in and one doll at
    				                // (GAME_WINDOW_WIDTH - 18)/2, both shifted by offsetX.
    				                for(i=0; i < currentCount; i++)
    				                {
    				                	if(currentCount < 6)
    				                    {
    					                    leftDolls[i].draw(
    					                    	g, 
    					                    	Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - introRowWidth)/2 + i * dollSpacing + offsetX, 0),
    					                    	baseY
    					                    );
    				                    }
    				                	else
    				                	{
        				                	if(i < 5)
        				                	{
        				                		leftDolls[i].draw(
        				                			g,
        				                			Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - dollSpacing * 5)/2 + i * dollSpacing + offsetX, 0),
        				                			baseY + dollHeight/2
        				                		);
        				                	}
        				                	else
        				                	{
        				                		leftDolls[i].draw(
        				                			g,
        				                			Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - dollSpacing * (currentCount-5))/2 + (i-5) * dollSpacing + offsetX, 0), 
        				                			baseY - dollHeight/2
        				                		);
        				                	}
    				                	}
    				                }
    				                
    				                // room
    				                roomSprite.draw(
    				                	g, 
    				                	Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + offsetX, 0), 
    				                	Display.add(GAME_WINDOW_Y + offsetY, 0)
    				                );
    				                
        				            if(background != null)
        				            {
        				                g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0);
        				            }
        				            
        				            // draw slots
        				            drawAnswerStates(g);
        							break;
        						}
        						
        						// These phases share one drawing path; subState then picks between
        						// the walking groups and the settled row.
        						case 1: // dolls moving
        						case 2: // choose
        						case 3: // answer
        						case 4: // result
        				            if(backgroundSprite != null)
        				            {
				            		    Display.fillScreen(g, 0x1B3B4E);
        				                backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
        				            }

        				            // carpet
        				            drawCarpet(g);
        				            
        				            int k;
    				                int rowWidth;
        				            // While waves walk, the groups are placed from enteringX and
        				            // leavingX instead of being centred. Entering dolls are drawn
        				            // above baseY and leaving dolls below it, so the two streams
        				            // do not overlap.
        				            if(subState == 1) // dolls moving
        				            {
        				                if(enteringCount < 6)
        				                {
        					                for(k=0; k < enteringCount; k++)
        					                {
        					                	// An entering doll is drawn only while its x is left
        					                	// of the room's centre line, so each doll vanishes
        					                	// as it reaches the middle of the room; the same
        					                	// centre is the target in updateWave.
        					                	if((enteringX + k * dollSpacing) < (GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX))
        					                	{
        						                    leftDolls[k].draw(
        						                    	g, 
        						                    	Display.add(enteringX + k * dollSpacing, 0),
        						                    	baseY - dollHeight/2
        						                    );
        					                	}
        					                }	
        				                }
        				                else
        				                {
        					                for(k=0; k < enteringCount; k++)
        					                {
        					                	if((enteringX + k * dollSpacing) < (GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX))
        					                	{
        					                		// With six or more entering, the first five walk in
        					                		// the row half a doll above baseY and the rest in a
        					                		// row one doll height higher.
        					                		if(k < 5)
        						                	{
	        						                    leftDolls[k].draw(
	        						                    	g,
		        					                    	Display.add(enteringX + k * dollSpacing, 0),
	        						                    	baseY -  dollHeight + dollHeight/2
	        						                    );
        						                	}
        					                		else
        					                		{
        					                			// The second row is centred under the five-wide
        					                			// first row. With enteringCount 7 the offset is (90
        					                			// - 36)/2 = 27, so the two extra dolls start 27
        					                			// pixels right of enteringX.
        					                			leftDolls[k].draw(
     						                    			g,
    		        					                    Display.add(enteringX + (dollSpacing * 5 - dollSpacing * (enteringCount-5))/2 + (k-5) * dollSpacing, 0),
    	        					                    	baseY - dollHeight - dollHeight/2
    	        				                    	);
        					                		}
        					                	}
        					                }
        				                }
        				                
        				                // Leaving dolls start at the room centre and walk left,
        				                // and no position test hides them; they go out of view by
        				                // passing the left edge.
        				                if(leavingCount < 6)
        				                {
        					                for(k=0; k < leavingCount; k++)
        					                {
					                    	leavingDolls[k].draw(
					                    		g, 
					                    		Display.add(leavingX + k * dollSpacing, 0),
					                    		baseY + dollHeight/2
				                    		);
        					                }	
        				                }
        				                else
        				                {
        					                for(k=0; k < leavingCount; k++)
        					                {
        					                	// With six or more leaving, the first five use the
        					                	// row one and a half dolls below baseY and the rest
        					                	// the row half a doll below, centred against the
        					                	// five as for entering dolls.
        					                	if(k < 5)
        					                	{
					                    			leavingDolls[k].draw(
				                    					g,
					                    				Display.add(leavingX + k * dollSpacing, 0),
			 		        	                    	baseY + dollHeight + dollHeight/2
					                    			);
        					                	}
        					                	else
        					                	{
	        					                    leavingDolls[k].draw(
	        					                    	g,
	        					                    	Display.add(leavingX + (dollSpacing * 5 - dollSpacing * (leavingCount-5))/2 + (k-5) * dollSpacing, 0),
	        					                    	baseY + dollHeight - dollHeight/2
	        				                    	);
        					                	}
        					                }
        				                }
    				                }
        				            else
        				            {
        				                // left dolls
        				                rowWidth = dollSpacing * (currentCount - (subState == 4 ? 1 : 0));
        				                // not drawn on the result screen
        				                if(subState != 4)
        				                {
	        				                // Outside the waves the room count is shown as a
	        				                // settled row with the same one-or-two-row layout as
	        				                // the intro, moving with offsetX while the room slides
	        				                // back.
	        				                for(k=0; k < (currentCount - (subState == 4 ? 1 : 0)); k++)
	        				                {
	        				                	if(currentCount < 6)
	        				                    {
	        					                    leftDolls[k].draw(
	        					                    	g, 
	        					                    	Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - rowWidth)/2 + k * dollSpacing + offsetX, 0),
	        					                    	baseY
	        					                    );
	        				                    }
	        				                	else
	        				                	{
		        				                	if(k < 5)
		        				                	{
		        				                		leftDolls[k].draw(
		        				                			g,
		        				                			Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - dollSpacing * 5)/2 + k * dollSpacing + offsetX, 0),
		        				                			baseY + dollHeight/2
		        				                		);
		        				                	}
		        				                	else
		        				                	{
			        				                	leftDolls[k].draw(
			        				                		g,
			        				                		Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - dollSpacing * (currentCount-5))/2 + (k-5) * dollSpacing + offsetX, 0), 
			        				                		baseY - dollHeight/2
			        				                	);
		        				                	}
	        				                	}
	        				                }
        				                }
        				            }
        				            
        				            // room
        				            roomSprite.draw(
        				            	g, 
        				            	Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + offsetX, 0), 
        				            	Display.add(GAME_WINDOW_Y + offsetY, 0)
        				            );
        				            
        				            if(background != null)
        				            {
        				                g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0);
        				            }
        				            
        				            drawAnswerStates(g);

        				            // The choices and selector appear only after the room has slid
        				            // fully back, that is once the choose phase has brought
        				            // offsetX from 163 down to 0.
        				            if(subState != 1 && offsetX == 0)
        				            {
        				                // draw answer slots
        				                drawAnswerSlots(g);
        				                drawSelector(g);
        				            }
        				            
        				            // In the result phase a large right or wrong image is centred
        				            // on the game window, chosen by comparing the highlighted
        				            // choice with currentCount.
        				            if(subState == 4) // result
        				            {
        				                if(answerValues[selectedIndex] == currentCount)
        				                {
        				                    if(rightImage != null)
        				                    {
        				                        g.drawImage(
        				                        		rightImage, 
        				                        		Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - rightImage.getWidth())/2, 0), 
        				                        		Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - rightImage.getHeight())/2, 0),
        				                        		0
        				                        );
        				                    }
        				                }
        				                else if(wrongImage != null)
        				                {
        				                    g.drawImage(
        				                    		wrongImage,
        				                    		Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - wrongImage.getWidth())/2, 0),
        				                    		Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - wrongImage.getHeight())/2, 0),
        				                    		0
        				                    );
        				                }
        				            }
        				            break;
        					}
        				}
        				break;
        				
        			// Entry frame: paint clears playStep here, so update and handleInput, which
        			// act only when playStep is 0, resume on the next tick.
        			case 1: // entry frame
        				drawBackground(g);
        				// Only the background is painted for a single frame, then drawing returns to the play
        				// view.
        				playStep = 0;
        				break;
        		}
        		break;
        		
        	// Results view: background, the three round markers, an overlay, then a text box
        	// chosen by won.
        	case 2: // results
        		switch(resultStep)
        		{
        			case 0:
        				drawBackground(g);
        				drawAnswerStates(g);
        	            Display.resetClip(g);
        	            Display.drawOverlay(g, 0, 0);
        	            
        	            if(won) // you win
        	            {
        	                drawTextBox(
        	                	g,
        	                	Display.strings[117],
        	                	59,
        	                	139,
        	                	234,
        	                	138
                    	);
        	            }
        	            else // try again
        	            {
        	                drawTextBox(
	                        	g,
        	                	Display.strings[116],
        	                	59,
        	                	139,
        	                	234,
        	                	138
        	                );
        	            }
                        break;
        		}
        		break;
        }
    }
    
    /**
     * Advances the animation by one tick. Only the playing state with playStep 0 moves anything;
     * the intro state only clears introStep, and the results state waits for input.
     */
    public final void update()
    {
        switch(screenState)
        {
        	case 0:
        		if(introStep == 1)
        		{
        			introStep = 0;
        			return;
        		}
        		break;
        		
        	case 1: // playing
        		if(playStep == 0)
        		{
        			switch(subState)
        			{
        				// The room first drops 2 pixels per tick until vertically centred, and
        				// only after that, because of the else, moves right 2 pixels per tick up
        				// to 163. The clamps handle an odd distance: offsetX reaches 162 after 81
        				// steps, then 164 is clamped to 163.
        				case 0: // intro
        			        if(offsetY < (GAME_WINDOW_HEIGHT - roomHeight)/2)
        			        {
        			            offsetY += 2;
        			        }
        			        else if(offsetX < 163)
        			        {
        			            offsetX += 2;
        			        }
        			        if(offsetY > (GAME_WINDOW_HEIGHT - roomHeight)/2)
        			        {
        			            offsetY = (GAME_WINDOW_HEIGHT - roomHeight)/2;
        			        }
        			        if(offsetX > 163)
        			        {
        			            offsetX = 163;
        			        }
        			        // Waves begin on the same tick that both targets are met.
        			        if(offsetY >= (GAME_WINDOW_HEIGHT - roomHeight)/2 && offsetX >= 163)
        			        {
        			            subState = 1;
        			        }
        					break;
        					
        				case 1: // dolls moving
        					// At the start of a round both group counts are zero, because the
        					// previous round's last generateNumbers call zeroed them. The first
        					// walk therefore draws no dolls, and the first real wave comes after
        					// the following pause.
        					updateWave();
        					break;
        					
        				case 3: // answer
	        		        // The room lifts 2 pixels per tick until it is at or above its
	        		        // starting offset 11 - roomHeight, and only then is the answer scored.
	        		        if(offsetY > 11 - roomHeight)
	        		        {
		        		        offsetY -= 2;
	        		        }
	        		        else
	        		        {
	        		        	// The round is marked 1 if the highlighted choice equals
	        		        	// currentCount and 2 otherwise, then advanceRound resets for the
	        		        	// next round.
	        		        	if(answerValues[selectedIndex] == currentCount)
	        		        	{
	        		        		answerStates[roundIndex] = 1;
	        		        	}
	        		        	else
	        		        	{
	        		        		answerStates[roundIndex] = 2;
	        		        	}
	        		        	
	        		        	advanceRound();
	        		        	break;
	        		        }
        					break;
        					
        				// The room slides back left 2 pixels per tick. From 163 it passes 1 and
        				// lands on -1, which the clamp turns into 0, and paint then shows the
        				// choices.
        				case 2: // choose
        					if(offsetX > 0)
        					{
        						offsetX -= 2;
        					}
        					
        					if(offsetX < 0)
        					{
        						offsetX = 0;
        						break;
        					}
        					break;
        					
        				// The result stays for 50 ticks of counting; the next tick zeroes the
        				// counter and advances.
        				case 4: // result
        					if(waitTicks < 50)
        					{
        						waitTicks++;
        						break;
        					}
        					
        					waitTicks = 0;
        					advanceRound();
        					break;
        			}
        		}
        		break;
        		
        	case 2: // results
        		break;
        }
    }
    
    /**
     * Reads keys for the current state. During play only the choose phase reacts, so keys pressed
     * while dolls walk or the room moves are not acted on here.
     */
    public final void handleInput()
    {
        switch(screenState)
        {
        	case 0:
        		// The confirm key starts play; any other key goes to handleIntroInput.
        		if(introStep == 0)
        		{
	                if(KeyInput.isPressed(1048576))
	                {
                        setScreenState(1);
                        break;
	                }
	                
	                handleIntroInput();
	                break;
        		}
        		break;
        		
        	case 1: // playing
        		if(playStep == 0)
        		{
        			switch(subState)
        			{
        				case 2: // choose
		                    // Next and previous wrap through the choices in reading order; above
		                    // and below jump by slotCount/2 between the two rows and wrap to the
		                    // other row. For slotCount 4, index 3 moving next goes to 0, and index
		                    // 1 moving above becomes 3.
		                    if(KeyInput.isPressed(8))
		                    {
		                        // select next
		                        if(selectedIndex < (slotCount - 1))
		                        {
			                        selectedIndex++;
		                        }
		                        else
		                        {
			                        selectedIndex = 0;
		                        }
		                    }
		                    else if(KeyInput.isPressed(4))
		                    {
		                        // select previous
		                        if(selectedIndex > 0)
		                        {
		                        	selectedIndex--;
		                        }
		                        else
		                        {
		                        	selectedIndex = (slotCount - 1);
		                        }
		                    }
		                    else if(KeyInput.isPressed(1))
		                    {
		                        // select above
		                        if((selectedIndex - slotCount/2) >= 0)
		                        {
			                        selectedIndex -= slotCount/2;
		                        }
		                        else
		                        {
			                        selectedIndex += slotCount/2;
		                        }
		                    }
		                    else if(KeyInput.isPressed(2))
		                    {
		                        // select below
		                        if((selectedIndex + slotCount/2) < slotCount)
		                        {
			                        selectedIndex += slotCount/2;
		                        }
		                        else
		                        {
			                        selectedIndex -= slotCount/2;
		                        }
		                    }
		                    else if(KeyInput.isPressed(1048576))
		                    {
		                    	// Confirming only switches to the answer phase; update then lifts
		                    	// the room and scores the choice.
		                    	subState = 3;
		                    }
		                    break;
        			}
        			break;
        		}
        		break;
        		
        	case 2: // results
        		// On confirm, endRound runs before any reward. A win adds intelligence (25, or 200
        		// when the game clock is boosted), checks for a level up, and adds a score bonus
        		// by level: two correct give 600 or 1200, three give 1000 or 2000.
        		if(KeyInput.isPressed(1048576) && resultStep == 0)
        		{
        			endRound();
            		if(won)
            		{
    			        if(!pet.game.gameClock.boosted)
    			        	pet.intelligence += 25;
    			        else
    			        	pet.intelligence += 200;
    			        pet.checkLevelUp();
    			        
            			if(level == 1)
            			{
            				if(correctCount == 2)
            				{
            					pet.addScore(600);
            				}
            				else if(correctCount == 3)
            				{
            					pet.addScore(1000);
            				}
            			}
            			else if(level == 2)
            			{
            				if(correctCount == 2)
            				{
            					pet.addScore(1200);
            				}
            				else if(correctCount == 3)
            				{
            					pet.addScore(2000);
            				}
            			}
            		}
        		}
        		break;
        }
    }
    
    /**
     * Loads all art, builds nine sprites per doll group, measures the pieces the layout needs,
     * then sets up the level and the first round.
     */
    public final void start(int level)
    {
        try
        {
            // All loads share one try, so an IOException stops loading at that resource and only
            // prints the trace; fields for the resources after it are not assigned by this call.
            background = Image.createImage("/res/sgBack.png");
            dollImage = Image.createImage("/res/cpDoll.png");
            wrongImage = Image.createImage("/res/cpWrong.png");
            rightImage = Image.createImage("/res/cpRight.png");
            dotImage = Image.createImage("/res/cpDot.png");
            numberFont = Image.createImage("/res/num.png");
            selectorImage = Image.createImage("/res/cpSelector.png");            
            answerSheet = Image.createImage("/res/cpAnswers.png");
            
            roomSprite = new AnimatedSprite("/res/cpRoom.dat", "/res/cpRoom.png");
            
            // Nine sprites per group cover the largest group generateNumbers allows, and each gets
            // a random starting animation.
            leftDolls = new AnimatedSprite[9];
            leavingDolls = new AnimatedSprite[9];
            int i;
            for(i = 0; i < leftDolls.length; i++)
            {
                leftDolls[i] = new AnimatedSprite("/res/cpDoll.dat", dollImage);
                // Left dolls get animations 4–7 and leaving dolls animations 0–3, presumably facing opposite
                // ways. The array size of 9 matches the cap of 9 on enteringCount and leavingCount in
                // generateNumbers.
                leftDolls[i].setAnimation(Math.abs(Display.random.nextInt() % 4) + 4);
                leavingDolls[i] = new AnimatedSprite("/res/cpDoll.dat", dollImage);
                leavingDolls[i].setAnimation(Math.abs(Display.random.nextInt() % 4));
            }
            
            answerImages = new Image[MAX_ANSWERS];
            for(i = 0; i < MAX_ANSWERS; i++)
            {
                // Slot 0 is the empty round marker, and 1 and 2 are the right and wrong overlays,
                // as drawAnswerStates uses them.
                answerImages[i] = Image.createImage("/res/cpAnswers" + i + ".png");
            }
            carpetImage = Image.createImage("/res/carpet.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        selectorImage.getWidth();
        selectorImage.getHeight();
        
        roomWidth = Display.spriteWidth(roomSprite);
        roomHeight = Display.spriteHeight(roomSprite);
        dollSpacing = 18;
        // Measured from the first doll sprite; every doll sprite is built from the same data file
        // and image.
        dollHeight = Display.spriteHeight(leftDolls[0]);
        answerWidth = answerImages[0].getWidth();
        answerHeight = answerImages[0].getHeight();
        
        frameWidth = answerSheet.getWidth() / 6;
        frameHeight = answerSheet.getHeight();
        
        // setLevel must run before resetRound, because resetRound reads maxStartCount. Both need
        // roomHeight, which is set above.
        setLevel(level);
        resetRound();
        
        // baseY depends on dollHeight, so it is computed after the sizes above.
        baseY = Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - dollHeight) / 2, 0);
        // A new array starts every round marker at 0, meaning unanswered.
        answerStates = new byte[MAX_ANSWERS];
    }
    
    /**
     * Drops references to the loaded art, including the image held in each doll sprite's data,
     * then asks Display to collect garbage.
     */
    public final void release()
    {
        background=null;
        roomSprite = null;
        dollImage = null;
        rightImage = null;
        wrongImage = null;
        numberFont = null;
        answerSheet = null;
        dotImage = null;
        selectorImage = null;
        
        if(leftDolls != null)
        {
        	int i;
	        for(i = 0; i < leftDolls.length; i++)
	        {
	        	leftDolls[i].data.image = null;	
	        	leftDolls[i] = null;
	        }
	        leftDolls = null;
        }
        if(leavingDolls != null)
        {
        	int i;
	        for(i = 0; i < leavingDolls.length; i++)
	        {
	        	leavingDolls[i].data.image = null;	
	        	leavingDolls[i] = null;
	        }
	        leavingDolls = null;
        }
        
        answerImages = null;
        if(answerImages != null)
        {
	        for(int i = 0; i < MAX_ANSWERS; i++)
	        {
	        	answerImages[i] = null;
	        }
        }
        answerImages = null;
        carpetImage = null;
        
        Display.collectGarbage();
    }
    
    /**
     * Copies the tuning for level 1 or 2 into the fields; any other level leaves them as they
     * were. answerValues is resized either way.
     */
    private void setLevel(int lvl)
    {
        level = lvl;
        switch(level)
        {
            case 1:
                maxWaves = 4;
                valueLimit = 9;
                pauseTicks = 10;
                maxStartCount = 4;
                slotCount = 4;
                walkSpeed = 3;
                break;
                
            case 2:
                maxWaves = 7;
                valueLimit = 19;
                pauseTicks = 10;
                maxStartCount = 6;
                slotCount = 6;
                walkSpeed = 3;
                break;
        }
        
        answerValues = new int[slotCount];
    }
    
    /**
     * Starts a round: a new starting count, wave count zero, the room back above the view at
     * offsetY 11 - roomHeight and offsetX 0, and both phase fields at 0. roundIndex and
     * answerStates are kept, so results build up across rounds.
     */
    private void resetRound()
    {
        // The starting count is between 1 and maxStartCount, since Math.abs of a remainder below
        // maxStartCount is below maxStartCount.
        currentCount = Math.abs(random.nextInt() % maxStartCount) + 1;
        waveCount = 0;
        offsetY = 11 - roomHeight;
        offsetX = 0;
        subState = 0;
        animState = 0;
    }
    
    /**
     * Runs the waves. In phase 0 both groups walk; in phase 1 the screen pauses, then
     * generateNumbers makes the next wave and phase 0 walks it.
     */
    private void updateWave()
    {
        switch(animState)
        {
	        // The entering group walks right until enteringX reaches the room centre, clamped so
	        // it lands exactly on it.
	        case 0: {
	            // entering dolls
	            if(enteringX < (GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX))
	            {
	                enteringX += walkSpeed;
	            }
	            if(enteringX > (GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX))
	            {
	                enteringX = GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX;
	            }
	            
	            // leaving dolls
	            if(leavingX > (GAME_WINDOW_X - leavingCount * dollSpacing))
	            {
	                // The leaving step has no clamp, so leavingX can end up to walkSpeed - 1
	                // pixels past its target.
	                leavingX -= walkSpeed;
	            }
	            // The pause begins only when the leaving group is entirely left of GAME_WINDOW_X
	            // and the entering group has reached the centre.
	            if(leavingX <= (GAME_WINDOW_X - leavingCount * dollSpacing) && enteringX >= (GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX))
	            {
	                animState = 1;
	                break;
	            }
	            break;
	        }
	        // With pauseTicks 10 the counter climbs for ten ticks, and the eleventh tick generates
	        // the next wave.
	        case 1: {
	        	if(pauseCounter < pauseTicks)
	            {
	        		pauseCounter++;
	                break;
	            }
	        	
	        	generateNumbers();
	        	pauseCounter = 0;
	        	animState = 0;
	        	break;
	        }
        }
    }
    
    /**
     * Picks the next wave or ends the waves. It sets enteringCount and leavingCount, applies them
     * to currentCount at once, and places both groups at their starting x, so the walking seen
     * afterwards only animates a change already counted.
     */
    private void generateNumbers()
    {
        enteringCount = 0;
        leavingCount = 0;

        // Because the check is <=, maxWaves + 1 waves run before the answer. Each wave adds fewer
        // than valueLimit - currentCount dolls (capped at 9) and removes fewer than currentCount,
        // so the count stays between 1 and valueLimit - 1.
        if(waveCount <= maxWaves)
        {
            if(currentCount < valueLimit)
            {
                // Draws 0 to valueLimit - currentCount - 1. On level 2 that can exceed 9, and then
                // a value from 1 to 9 replaces it, since 9 minus a remainder from 0 to 8 lies in
                // 1..9.
                enteringCount = Math.abs(random.nextInt() % (valueLimit - currentCount));
                if(enteringCount > 9)
                {
                    enteringCount = 9 - Math.abs(random.nextInt() % 9);
                }
            }
            
            if(currentCount > 0)
            {
            	// Draws 0 to currentCount - 1, or 0 to 8 when more than nine dolls are inside.
            	leavingCount = (currentCount <= 9 ? Math.abs(random.nextInt() % currentCount) : Math.abs(random.nextInt() % 9));
            }
            
            // If both draws were zero, a coin flip forces one side to be non-zero: entering
            // becomes 1 to valueLimit - currentCount (again capped to 1..9), or leaving becomes 1
            // to currentCount (or 1 to 9).
            if(enteringCount == 0 && leavingCount == 0)
            {
                if(Math.abs(random.nextInt() % 2) == 0)
                {
                    if(currentCount < valueLimit)
                    {
                        enteringCount = (Math.abs(random.nextInt() % (valueLimit - currentCount)) + 1);
                        if(enteringCount > 9)
                        {
                            enteringCount = 9 - Math.abs(random.nextInt() % 9);
                        }
                    }
                }
                else
                {
                    if(currentCount > 0)
                    {
                    	leavingCount = (currentCount <= 9 ? Math.abs(random.nextInt() % currentCount) + 1 : Math.abs(random.nextInt() % 9) + 1);
                    }
                }
            }
            // Example on level 1 with currentCount 3: entries come from 0..5 and exits from 0..2,
            // so drawing 4 and 1 gives 3 + 4 - 1 = 6.
            currentCount = (currentCount + enteringCount - leavingCount);
            waveCount++;
        }
        else
        {
            // Choices only go up to 9, so once the waves are used up, extra leave-only waves run
            // until the count fits.
            if(currentCount <= 9)
            {
                // With the count small enough to answer, the choose phase begins and the choices
                // are built; both group counts stay 0.
                subState = 2;
                buildAnswerChoices();
            }
            else
            {
                // Here currentCount is above 9, so the first arm of the test is never taken and 1
                // to 9 dolls leave; the next pause calls this again and re-checks.
                leavingCount = (currentCount <= 9 ? Math.abs(random.nextInt() % currentCount) + 1 : Math.abs(random.nextInt() % 9) + 1);
                currentCount -= leavingCount;
            }
        }
        
        // The entering group starts just outside the left edge, with its last doll at
        // GAME_WINDOW_X - dollSpacing, and the leaving group starts at the room centre where
        // entering dolls disappear.
        enteringX = GAME_WINDOW_X - enteringCount * dollSpacing;
        leavingX = GAME_WINDOW_X + (GAME_WINDOW_WIDTH - roomWidth)/2 + roomWidth/2 + offsetX;
    }
    
    /**
     * Puts the correct value at a random slot, fills lower slots counting down and upper slots
     * counting up, swaps in other values where that would leave 1..9, then sorts.
     */
    private void buildAnswerChoices()
    {
        // answerValues.length equals slotCount here, as set by setLevel or the previous call.
        int correctSlot = Math.abs(random.nextInt() % answerValues.length);
        int ans[] = new int[slotCount];
        ans[correctSlot] = currentCount;
        
        int i;
        for(i = correctSlot - 1; i >= 0; i--)
        {
            ans[i] = currentCount - (correctSlot - i);
            // Example with slotCount 4, currentCount 2 and correctSlot 3: slot 2 gets 1, slot 1
            // gets 0 and is replaced by 2 + 1 + 1 = 4, and slot 0 gets -1 and is replaced by 3,
            // giving [3, 4, 1, 2].
            if(ans[i] <= 0)
            {
                ans[i] = currentCount + (slotCount - correctSlot) + i;
            }
        }
        
        for(i = correctSlot + 1; i < slotCount; i++)
        {
            ans[i] = currentCount + ((i - correctSlot));
            if(ans[i] > 9)
            {
                // The replacement equals 9 - i. Example with slotCount 4, currentCount 8 and
                // correctSlot 0: slot 1 gets 9, slot 2 gets 10 and is replaced by 7, and slot 3
                // gets 11 and is replaced by 6.
                ans[i] = (currentCount - i) + (9 - currentCount);
            }
        }
        
        // Bubble sort into ascending order, so the correct value can end up in a different slot
        // than correctSlot; the two examples above sort to [1, 2, 3, 4] and [6, 7, 8, 9].
        for(i = 0; i < slotCount; i++)
             for(int j = 0; j < (slotCount - i - 1); j++)
                 if(ans[j] > ans[j + 1])
                 {
                     int tmp = ans[j + 1];
                     ans[j + 1] = ans[j];
                     ans[j] = tmp;
                 }

        answerValues = ans;
        // answerY sits two answer heights below GAME_WINDOW_BOTTOM, and the highlight starts on
        // the first choice.
        answerY = Display.add(GAME_WINDOW_BOTTOM + answerHeight*2, 0);
        selectedIndex = 0;
    }
    
    /**
     * Moves to the next round; after the third round it totals the correct markers and hands the
     * outcome to showResult.
     */
    private void advanceRound()
    {
        // resetRound runs even after the last round, so the room is back in its start position.
        resetRound();
        roundIndex++;
        
        if(roundIndex >= MAX_ANSWERS)
        {
        	for(int i = 0; i < MAX_ANSWERS; i++)
        	{
        		// Only markers equal to 1 count; 2 marks a wrong answer.
        		if(answerStates[i] == 1)
        		{
        			correctCount++;
        		}
        	}
        	
        	// Winning takes two out of three correct answers. A perfect score on level 2 also
        	// unlocks achievement 19 once and flags it for the pop-up.
        	if(correctCount >= 2)
        	{
        		showResult(true);
        		
        		if(correctCount >= 3 && level == 2 && !AchievementFlags.completed[19])
        		{
        			Display.achievementFlags.unlock(19);
        			pet.game.achievementPopupPending = true;
        		}
        		
        		return;
        	}
        	
        	showResult(false);
        	return;
        }
    }
    
    private void drawCarpet(Graphics g)
    {
        int tileX = 0;
        
        // This fills the floor band beneath the room top, from 27 units below the top of the
        // vertically centred room.
        g.setColor(0x61030B);
        g.fillRect(
        		Display.add(GAME_WINDOW_X, 0), 
        		Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - roomHeight)/2 + 27, 0), 
        		GAME_WINDOW_WIDTH, 
        		roomHeight - 27
		);
        
	    // draw carpet, bottom edge and vertically flipped top edge
        if(carpetImage != null)
        {
        	int carpetWidth = carpetImage.getWidth();
        	int carpetHeight = carpetImage.getHeight();
        	
	        // Tiles from GAME_WINDOW_X in carpetWidth steps until the next tile would start at or
	        // past GAME_WINDOW_WIDTH. The do-while draws at least one tile, and the last may reach
	        // past the right edge. Each step draws the tile upright at the bottom of the room band
	        // and a flipped copy at the top of the floor band.
	        do
	        {
	            g.drawImage(
	            	carpetImage, 
	            	Display.add(GAME_WINDOW_X + tileX, 0), 
	            	Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - roomHeight)/2 + roomHeight - carpetHeight, 0),
	            	0
	        	);
	            // The mirrored copy goes through Display.directGraphics with
	            // DirectGraphics.FLIP_VERTICAL, since Graphics.drawImage has no flip argument.
	            Display.directGraphics.drawImage(
	            	carpetImage, 
	            	Display.add(GAME_WINDOW_X + tileX, 0), 
	            	Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - roomHeight)/2 + 27, 0),
	            	0,
	            	DirectGraphics.FLIP_VERTICAL
            	);	            
	            tileX += carpetWidth;
	        }
	        while(tileX < GAME_WINDOW_WIDTH);
        }
    }
    
    /**
     * Lays out the choices in two rows of slotCount/2 columns, each column
     * GAME_WINDOW_WIDTH/(slotCount/2) wide. Each cell shows an answerSheet frame, a dot and the
     * number, and startX centres the cell in its column.
     */
    private void drawAnswerSlots(Graphics g)
    {
        if(answerSheet != null && dotImage != null)
        {
            int dotWidth = dotImage.getWidth();
            int dotHeight = dotImage.getHeight();
            
            int startX = Display.add(GAME_WINDOW_X + 
            (GAME_WINDOW_WIDTH / (slotCount/2) - (frameWidth + dotWidth + Display.digitWidth(numberFont))) / 2, 0);
            
            for(int j = 0; j < slotCount; j++)
            {
                if(j < slotCount / 2)
                {
                	// The clip exposes one frame-sized window, and shifting the sheet left by j
                	// frames puts frame j inside it, so choice j shows frame j; slotCount is at
                	// most 6, matching the six frames.
                	g.setClip(startX + j * (GAME_WINDOW_WIDTH / (slotCount/2)), answerY, frameWidth, frameHeight);
                    g.drawImage(answerSheet, startX + j * (GAME_WINDOW_WIDTH/(slotCount/2)) - j * frameWidth, answerY, 0);
                    Display.resetClip(g);
                    g.drawImage(
                    	dotImage, 
                    	startX + j * (GAME_WINDOW_WIDTH / (slotCount/2)) + frameWidth, 
                    	answerY + frameHeight - dotHeight,
                    	0
                	);
                    // The number sits right of the dot and is centred vertically in the frame.
                    Display.drawNumber(
                    	g,
                    	numberFont,
                    	"" + answerValues[j],
                    	startX + j * (GAME_WINDOW_WIDTH / (slotCount/2)) + frameWidth + dotWidth,
                    	answerY + (frameHeight - Display.digitHeight(numberFont)) / 2,
                    	0
                	);
                }
                else
                {
                    // Second-row cells sit frameHeight*3/2 below the first and use column j -
                    // slotCount/2; for slotCount 6, choice 4 is in column 1 and still shows frame
                    // 4.
                    startX = Display.add(GAME_WINDOW_X + 
                    (GAME_WINDOW_WIDTH / (slotCount/2) - (frameWidth + dotWidth + Display.digitWidth(numberFont))) / 2, 0);
                	g.setClip(
	                	startX + (j - slotCount/2) * (GAME_WINDOW_WIDTH / (slotCount/2)),
	                	answerY + frameHeight * 3 / 2,
	                	frameWidth, 
	                	frameHeight
                	);
                    g.drawImage(
						answerSheet, 
						startX + (j - slotCount / 2) * (GAME_WINDOW_WIDTH / (slotCount/2)) - j * frameWidth, 
                    	answerY + frameHeight*3/2,
						0
					);
                    Display.resetClip(g);
                    g.drawImage(
                    	dotImage, 
                    	startX + (j - slotCount / 2) * (GAME_WINDOW_WIDTH / (slotCount/2)) + frameWidth, 
                    	answerY + frameHeight*3/2 + frameHeight - dotHeight,
                    	0
                	);
                    Display.drawNumber(
	                   	g,
	                   	numberFont,
	                   	"" + answerValues[j],
	                   	startX + (j - slotCount / 2) * (GAME_WINDOW_WIDTH / (slotCount/2)) + frameWidth + dotWidth,
	                   	answerY + frameHeight*3/2 + (frameHeight - Display.digitHeight(numberFont)) / 2,
	                   	0
					);
                }
            }
        }
    }
    
    /**
     * Draws the selector over the highlighted frame, using the same startX and column width as
     * drawAnswerSlots.
     */
    private void drawSelector(Graphics g)
    {
        Display.resetClip(g);
        
        if(selectorImage != null && dotImage != null)
        {
            int dotWidth = dotImage.getWidth();
            dotImage.getWidth();
            Display.digitWidth(numberFont);
            int startX = Display.add(GAME_WINDOW_X + 
            (GAME_WINDOW_WIDTH/(slotCount/2) - (frameWidth + dotWidth + Display.digitWidth(numberFont)))/2, 0);
            
            if(selectedIndex < (slotCount/2))
            {
                int y = answerY;
                g.drawImage(
                	selectorImage, 
                	startX + (selectedIndex) * (GAME_WINDOW_WIDTH/(slotCount/2)),
                	y, 
                	0
            	);
                // In the answer and result phases the right or wrong image is drawn over the
                // selector in the same place; the return after the right image skips the wrong
                // one.
                if((subState == 3 || subState == 4))
                {
                    if(answerValues[selectedIndex] == currentCount)
                    {
                        g.drawImage(
                        	rightImage, 
                        	startX + (selectedIndex) * (GAME_WINDOW_WIDTH / (slotCount/2)),
                        	y, 
                        	0
                    	);
                        return;
                    }
                    g.drawImage(
                    	wrongImage,
                    	startX + (selectedIndex) * (GAME_WINDOW_WIDTH / (slotCount/2)),
                    	y, 
                    	0
                	);
                }
            }
            else
            {
                int y = answerY + frameHeight*3/2;
                g.drawImage(
                	selectorImage,
                	startX + (selectedIndex - slotCount/2) * (GAME_WINDOW_WIDTH/(slotCount/2)), 
                	y,
                	0
                );
                if((subState == 3 || subState == 4))
                {
                    if(answerValues[selectedIndex] == currentCount)
                    {
                        g.drawImage(
                        	rightImage,	
                        	startX + (selectedIndex - slotCount/2) * (GAME_WINDOW_WIDTH/(slotCount/2)),
                        	y,
                        	0
                    	);
                        return;
                    }
                    g.drawImage(
                    	wrongImage,
                    	startX + (selectedIndex - slotCount/2) * (GAME_WINDOW_WIDTH/(slotCount/2)),
                    	y,
                    	0
                	);
                }
            }
        }
    }
    
    /**
     * Draws the three round markers in a row starting at GAME_WINDOW_X, half an answer height
     * below GAME_WINDOW_BOTTOM.
     */
    private void drawAnswerStates(Graphics g)
    {
        if(answerImages != null)
        {
            int x = GAME_WINDOW_X;
            int y = GAME_WINDOW_BOTTOM + answerHeight/2;
    
            x = Display.add(x, 0);
            y = Display.add(y, 0);
            
            for(int i = 0; i < MAX_ANSWERS; i++)
            {
            	// x and y have already been through Display.add and are passed through it again. Each round
            	// slot shows a base image with a correct or wrong overlay, one and a half widths
            	// apart.
            	g.drawImage(answerImages[0], Display.add(x, 0), Display.add(y, 0), 0);
                // The overlay sits slightly inside the base image: 2 pixels right and 8 down for a
                // correct round, 3 right and 8 down for a wrong one.
                if(answerStates[i] == 1)
                {
                	g.drawImage(answerImages[1], Display.add(x + 2, 0), Display.add(y + 8, 0), 0);
                }
                else if(answerStates[i] == 2)
                {
                	g.drawImage(answerImages[2], Display.add(x + 3, 0), Display.add(y + 8, 0), 0);
                }
                x += answerWidth * 3 / 2;
            }
        }
    }
}
