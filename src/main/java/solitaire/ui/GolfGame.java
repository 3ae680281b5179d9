/*
 * Runs the Golf solitaire screen: seven tableau piles, a stock, and a waste that keeps only its
 * newest card. The constructor either restores a saved game or deals a new one, then loads the
 * theme images. Key and tap handlers move a selection (row 0 is the tableau, row 1 is stock and
 * waste) and then either deal a stock card or play the chosen pile's top card onto the waste when
 * the ranks are adjacent. Both moves run a blocking slide animation that paint draws through the
 * shared animX/animY/animImage fields, then trim the waste, save the game and check for a win.
 */
package solitaire.ui;

import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solitaire.Solitaire;
import solitaire.utils.Card;
import solitaire.utils.GameStore;

public final class GolfGame extends BaseCanvas
{
  /**
   * Drawn over a card to mark the selection, and over the sliding card while movingToWaste is set.
   */
  Image overlayImage = null;

  /**
   * Drawn in the waste slot when the waste is empty or holds a null entry.
   */
  Image emptySlotImage = null;

  Graphics screenGraphics;
  /**
   * True only while one of the animation loops runs, so that paint draws animImage at animX/animY;
   * if both were set, only the moving branch would be drawn.
   */
  boolean movingToWaste = false;
  boolean flippingToWaste;
  
  int animX=0, animY=0;
  Image animImage, flipFrame1, flipFrame2;
  /**
   * Set to 480 by paint; dealStockCard reads it to place the animation, so it is 0 until the first
   * visible paint.
   */
  int bottomY=0;
  
  /**
   * pointerPressed ignores taps while this is true; both animation methods set it back to false
   * when they finish.
   */
  boolean busy=false;
  /**
   * With 8 steps of 30 ms, each move blocks for at least about 240 ms plus painting time.
   */
  int animationSteps = 8;
  int animationDelay = 30;
  /**
   * cardWidth and columnGap give a column pitch of 51 px for the tap hit test, and cardSpacing is
   * the vertical offset between cards in a pile.
   */
  int cardWidth, cardSpacing, columnGap;
  /**
   * Index 0 is the tableau's lower limit, 36 + 32 * 6 + 71 = 299; index 1 is the stock's bottom
   * edge, recorded by drawStock and used as the tap limit for the stock zone.
   */
  int[] zoneY = new int[2];
  /**
   * Set by pointerPressed, and keyPressed keeps it only for soft keys that a tap forwards.
   */
  boolean pointerUsed;
  /**
   * In row 1, selectedColumn 0 is the stock and 1 is the waste.
   */
  int selectedRow = 0;
  /**
   * Index of the tableau pile to play from, or -1 for none; every move attempt resets it to -1.
   */
  int sourcePile = -1;
  /**
   * Stops checkWin from recording the same win twice while gameWon stays set.
   */
  boolean statsSaved = false;
  public GolfGame(Solitaire midletInstance, Display display) {
	super(midletInstance, display);
	setFullScreenMode(true);
    columnGap = 5;
    cardWidth = 46;
    cardSpacing = 32;
    zoneY[0] = 36 + cardSpacing * 6 + 71;
    System.out.println("Golf");
	
	// Card images are looked up with the key rank + suit * 13 as a string, as in the tableau loop
	// below.
	cardImages = GameStore.loadCardImages(2);

	if (GameStore.hasSavedGame("Golf")) {
		System.out.println("True");
		freshGame = false;
		loadSavedGame();
	} else {
		System.out.println("false");
		// Element 0 of the returned vector is the tableau array and element 1 is the stock; the 5
		// presumably sets cards per pile, since the flip animation's stock offset counts from 17.
		savedState = GameStore.dealCards(Shuffler.shuffle(), 5);
		/* Get some of the data returned in the vector */
		stock = (Vector) savedState.elementAt(1); // stock pile
		tableau = (Vector[]) savedState.elementAt(0); // populated tableaus
		saveGame();
		startTime = (int) System.currentTimeMillis();
	}
	try {
		// Image paths follow themeIndex + 1, so theme 0 loads "/s1_back.jpg" and
		// "/cards/2/s1_card.png".
		backgroundImage = Image.createImage("/s"+(midletInstance.themeIndex + 1)+"_back.jpg");
		cardBackImage = Image.createImage("/cards/2/s"+(midletInstance.themeIndex + 1)+"_card.png");
		emptySlotImage = Image.createImage("/cards/2/xCard.png");
		overlayImage = Image.createImage("/cards/2/color_overlay2.png");
		flipFrame1 = Image.createImage("/cards/2/s"+(midletInstance.themeIndex + 1)+"_card2.png");
		flipFrame2 = Image.createImage("/cards/2/s"+(midletInstance.themeIndex + 1)+"_card3.png");
		// An IOException from any createImage above skips the rest of this block, including this
		// loop, while a failure on one card here is caught per card and the loop goes on.
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < tableau[i].size(); j++) {
				try {
					Card c = (Card) tableau[i].elementAt(j);
					c.image = (Image) cardImages.get(c.rank + c.suit * 13 + "");
				} catch (Exception e) {
					System.out.println("IOException Loading CARD IMAGES" + e);
				}
			}
		}
	} catch (java.io.IOException e) {
		System.out.println("IOException LOADING other images");
	}
}
/**
 * Draws black, then the background, tableau, stock, waste, any moving card, the message popup and
 * the time bar, in that order; paintOverlay and the win popup are drawn even when the board is
 * hidden.
 */
protected final void paint(Graphics g)
  {
    if (!imagesLoaded)
    {
      ImageLoader.loadImages();
      imagesLoaded = true;
      // The image loading and onFirstPaint run once, guarded by imagesLoaded.
      onFirstPaint(g);
    }
    if (!boardHidden)
    {
      screenGraphics = g;
      screenWidth = getWidth();
      screenHeight = getHeight();
      
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(125, 125, 124);

      //draw background, tableau, stock and waste pile
      g.drawImage(backgroundImage, 0,  24,  Graphics.TOP | Graphics.LEFT);
      drawTableau(g);
      // Stock and waste are anchored at BOTTOM | LEFT, so their cards sit with their bottom edge
      // on y = 480.
      bottomY=480;
      drawStock(g,bottomY);
      drawWaste(g,bottomY);
      if(movingToWaste){
          g.drawImage(animImage, animX,  animY,  Graphics.LEFT | Graphics.TOP);
          g.drawImage(overlayImage, animX,  animY,  Graphics.LEFT | Graphics.TOP);        
      }else if (flippingToWaste){
          g.drawImage(animImage, animX,  animY,  Graphics.LEFT | Graphics.TOP);
      }
        
      if (message != null){
      	ImageLoader.drawInfoPopup(g, this, message);
      }
      ImageLoader.drawTimeBar(g, this, elapsedTime, moves, score);
    }
    paintOverlay(g);
    if(gameWon){
    	ImageLoader.drawInfoPopup(g, this, "Conratulations! You have won!");
    }
  }

  protected final void hideNotify()
  {
    pauseGame();
  }

  protected final void showNotify()
  {
    resumeGame();
  }

  
  
  /**
   * Only the top card of the selected column gets the highlight, and only while row 0 is selected.
   */
  private void drawTableau(Graphics g){
	    /* draw cards in tableau */
	    for (int i = 0; i < 7; i++) {
	      for (int j = 0; j < tableau[i].size(); j++) {
	        // Column i starts at 3 + 51 * i, so column 2 is at x = 105,
	        // and each card in a pile sits 32 px below the one before.
	        g.drawImage(((Card) tableau[i].elementAt(j)).image, 3
	            + 5 * i
	            + (cardWidth * i),36+cardSpacing * j, Graphics.TOP | Graphics.LEFT);
	        if (selectedRow == 0 && selectedColumn == i&& j == tableau[i].size() - 1)
	        		g.drawImage(overlayImage, 3 + 5
	              * i + (cardWidth * i),36
	              + (cardSpacing * j), Graphics.TOP | Graphics.LEFT);
	      }
	    }
  }
  
  
  private void drawStock(Graphics g, int bottomY){
	    // The stock's left edge is screenWidth / 2 - 131, so on a 360 px wide screen the first
	    // card is at x = 49 and each further card is 5 px to the right.
	    int sx=screenWidth/2-85-46;
	    /* draw stock cards */
	    for (int i = 0; i < stock.size(); i++) {
	      if (stock.size() != 0){
	        g.drawImage(cardBackImage, sx + (i * 5),  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
	      }
	    }
	    /* Highlight the top stock card when the stock is selected */
	    if (selectedRow == 1 && selectedColumn == 0 && stock.size() != 0) {
	      g.drawImage(overlayImage, sx
	          + ((stock.size() - 1) * 5),  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
	    }
	    zoneY[1]=bottomY;
  }
  
  private void drawWaste(Graphics g,int bottomY){
	  // The waste sits 46 px right of the centre, e.g. x = 226 on a 360 px wide screen.
	  int wx=screenWidth/2+46;
	  if(waste.size()==0){
	        g.drawImage(emptySlotImage, wx,  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
            if (selectedRow == 1 && selectedColumn ==1)
            {
              g.drawImage(overlayImage, wx,  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
            }
            return;
	  }
	    for (int i = 0; i < waste.size(); i++) {
	        //waste pile
	        if(waste.elementAt(i)==null){
	        	//empty slot 
	              g.drawImage(emptySlotImage,  wx,  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
	              if (selectedRow == 1 && selectedColumn ==1)
	              {
	                g.drawImage(overlayImage, wx,  bottomY,  Graphics.BOTTOM | Graphics.LEFT);
	              }
	              continue;
	        }
	        // Card i is shifted 12 px left and 18 px down; the waste is trimmed to one card after
	        // every move, so normally only index 0 is drawn at wx.
	        g.drawImage(((Card) waste.elementAt(i)).image, wx-(i*12),  bottomY+(i*18),  Graphics.BOTTOM | Graphics.LEFT);
	        if (selectedRow == 1 && selectedColumn ==1 && i == waste.size()-1)
	        {
	          g.drawImage(overlayImage, wx-(i*12),  bottomY+(i*18),  Graphics.BOTTOM | Graphics.LEFT);
	        }
	      }
  }


  /**
   * Handles the key codes used below and passes every key to handleKey unless an early return is
   * taken; taps reach this method through pointerPressed as -6 and -7.
   */
  public final synchronized void keyPressed(int k)
  {
    	// keep the pointer flag only for soft keys sent by a tap
    	if( (k != -6 && k!=-7) || !pointerUsed ){
    		pointerUsed=false;
    	}
    	// After a win only key -6 gets through.
    	if(gameWon && k!=-6){
    		return;
    	}

        if (k == -5)
        {
          freshGame = false;
          if (selectedRow == 1 && selectedColumn == 0)
          {
            /* FIRE on the stock deals a card */
            dealStockCard();
            repaint();
          }
          else if (selectedRow == 0)
          {
            System.out.println("k1");            
            /* Play the selected tableau card onto the waste */
            sourcePile=selectedColumn;   
            moveToWaste();
            System.out.println("k2");
            /* The pile might be empty now: select the next non-empty pile,
             * searching right from the middle first, then left */
            if(tableau[selectedColumn].size()==0){             
            	repaint();
            	int i=3;
            	selectedColumn=3;
            	System.out.println("k3");
            	while(i<7 && tableau[i].size()==0){
            		System.out.println("k4 "+i);
      					i++;
      					selectedColumn=i;
      				}
            	if(i==7&&tableau[6].size()==0){
            		i=3;
                	while(i>=0 && tableau[i].size()==0){
                		System.out.println("k4 "+i);
          					i--;
          					selectedColumn=i;
      				}
            	}
            	System.out.println("k5");
      		}
      		repaint();
          }
        }else if (k == -4)
        {
          // Key -4 moves right to the next pile and skips empty piles, stopping at pile 6 even if
          // it is empty; from pile 6 it wraps to pile 0. From row 1 it returns to the tableau.
          if (selectedRow == 0)
          {
            if (selectedColumn < 6)
            {
              selectedColumn++;
              int i = selectedColumn;
              while(tableau[i].size()==0&&i<6){
  						i++;
  						selectedColumn=i;
  					}
            }
            else
            {
              selectedColumn = 0;
              int i = selectedColumn;
              while(tableau[i].size()==0&&i<6){
  						i++;
  						selectedColumn=i;
  					}
            }
          }
          else
          {
            selectedRow--;
            selectedColumn=3;
            resetSelection();
          }
          repaint();
        }
        else if (k == -3)
        {
          // Key -3 mirrors -4: it moves left, skips empty piles down to pile 0, and wraps from 0
          // to 6.
          if (selectedRow == 0)
          {
            if (selectedColumn > 0)
            {
              selectedColumn--;
              int i = selectedColumn;
              while(tableau[i].size()==0&&i>0){
  						i--;
  						selectedColumn=i;
  					}
            }
            else
            {
              selectedColumn = 6;
              int i = selectedColumn;
              while(tableau[i].size()==0&&i>0){
  						i--;
  						selectedColumn=i;
  					}
            }
          }
          else
          {
            selectedRow--;
            selectedColumn=3;
            resetSelection();
          }

          repaint();
        }
        else if (k == -1)
        {
          // The column is reset to 3 even when the selection is already on row 0.
          selectedColumn=3;
          if (selectedRow > 0)
          {
          	System.out.println("Here@1");
            selectedRow--;
            resetSelection();
            repaint();
          }
        }
        else if (k == -2)
        {
          // With an empty stock, key -2 returns here and skips handleKey and the final repaint.
          if (stock.size() == 0)
          {
            return;
          }

          if (selectedRow == 1)
          {
            selectedRow--;
            selectedColumn=3;
            resetSelection();
          }
          else if (selectedRow < 1)
          {
            selectedRow++;
            selectedColumn = 0;
          }
          else
          {
            selectedRow = 0;
            int i=0;
              while(tableau[i].size()==0&&i<7){
  						i++;
  						selectedColumn=i;
  					}
          }

          repaint();
        }

      handleKey(k);
      
      repaint();
  }

  /**
   * Callers must ensure the waste is not empty and that sourcePile names a non-empty pile, since
   * both top elements are read without checks.
   */
  private boolean canPlayWaste(){
	if(waste.elementAt(waste.size()-1)==null){
		return false;
	}
	Card wasteCard=(Card) waste.elementAt(waste.size()-1);
	Card top=(Card) tableau[sourcePile].elementAt(tableau[sourcePile].size()-1);
	return isAdjacentRank(wasteCard, top);
  }

   // ranks one apart, with king and ace wrapping around
   private static boolean isAdjacentRank(Card c1, Card c2)
    {
        // Symmetric: a waste 5 accepts a 4 or a 6, and a king and an ace accept each other.
        return (c1.rank == (c2.rank + 1))
                || (c1.rank == (c2.rank - 1))||
                (c1.rank==Card.KING&&c2.rank==Card.ACE||
                 c1.rank==Card.ACE&&c2.rank==Card.KING);
    }
  
  public final void keyReleased(final int keyCode)
  {
  }

  /**
   * A tap at the bottom of the screen works as a soft key, a tap in the tableau area plays that
   * column, and a tap in the stock zone deals or selects the waste.
   */
  protected final void pointerPressed(int x, int y)
  {
	  pointerUsed=true;
	  if(busy)
		  return;
	  /* bottom zone: soft key links */
	  if(y>screenHeight-50-10){
			  if(x<80){
				  keyPressed(-6);
			  }else if(x>screenWidth-80){
				  keyPressed(-7);
			  }
			  return;
	  }
	  
	  
	  /* first of all check that there are cards to play  */
	  if(stock.size()==0 && isTableauEmpty()){
		  //we are done
		  gameWon=true;
		  repaint();
		  return;
	  }

	  // Above y = 409 a tap picks a pile; the column edges are at 3 + 51 * n, so 54, 105, ... 360.
	  if(y<409){
		  System.out.println("LESS Than y "+y+" "+480);
		       
		  // select appropriate pile in tableau
		  if(x<3 + columnGap * 1
			          + (cardWidth * 1)){
			 selectedColumn=0;
			 selectedRow=0;
			 sourcePile=0;
		  }else if(x<3 + columnGap * 2
			          + (cardWidth * 2)){
			  selectedColumn=1;
			  selectedRow=0;
			  sourcePile=1;
		  }else if(x<3 + columnGap * 3
			          + (cardWidth * 3)){
			  selectedColumn=2;
			  selectedRow=0;
			  sourcePile=2;
		  }else if(x<3 + columnGap * 4
			          + (cardWidth * 4)){
			  selectedColumn=3;
			  selectedRow=0;
			  sourcePile=3;
		  }else if(x<3 + columnGap * 5
			          + (cardWidth * 5)){
			  selectedColumn=4;
			  selectedRow=0;
			  sourcePile=4;
		  }else if(x<3 + columnGap * 6
			          + (cardWidth * 6)){
			  selectedColumn=5;
			  selectedRow=0;
			  sourcePile=5;
		  }else if(x< 3 + columnGap * 7
			          + (cardWidth * 7)){
			  selectedColumn=6;
			  selectedRow=0;
			  sourcePile=6;
		  }
		  // a tap right of the last pile keeps the current source pile
		  moveToWaste();
		  repaint();
		  return;
	  }else if(y<zoneY[1]+4){//stock zone
		  // The bound reduces to screenWidth / 2, so taps left of the centre deal a card and taps
		  // right of it only select the waste.
		  if (x < ((screenWidth / 2)-46) + 46)
		  {
			selectedRow = 1;
			selectedColumn = 0;
			dealStockCard();
			repaint();
			return;
		  } else {
			  selectedRow=1;
			  selectedColumn=1;
		  }
	  }


  }

  /**
   * Each deal adds 1 to the score, takes stock element 0, and loads that card's face from its own
   * resource file instead of the cached table.
   */
  private void dealStockCard(){
	  freshGame = false;
	  if(stock.size()!=0){
		  score++;
		  //one card in waste pile
		  if(waste.size()==1){
			  Card first=((Card)stock.elementAt(0));
			       try
			        {
			            first.image =Image.createImage("/cards/2/" + (first.rank + (first.suit * 13)) + ".png");
			        }
			        catch (IOException e)
			        {
			          System.out.println("IOException " + e);
			        }
			      stock.removeElementAt(0);
					// The start x is computed after the removal; with 16 cards left on a 360 px
					// wide screen it is 180 - 46 - 5 = 129. Both y values subtract the image
					// height because the animation draws from the top-left corner while the waste
					// is anchored at its bottom.
					animateFlipToWaste(first, screenWidth/2-46- (17-stock.size())*5, bottomY-first.image.getHeight(), screenWidth/2+46 ,bottomY-first.image.getHeight());
		  }else{
			  Card first=((Card)stock.elementAt(0));
			  stock.removeElementAt(0);
		  
		      try
		        {
		            first.image =Image.createImage("/cards/2/" + (first.rank + (first.suit * 13)) + ".png");
		        }
		        catch (IOException e)
		        {
		          System.out.println("IOException " + e);
		          
		        }
					animateToWaste(first, screenWidth/2-46- (17-stock.size())*5, bottomY-first.image.getHeight(), screenWidth/2+46 ,bottomY-first.image.getHeight());
		  }
	  }
	  // Once the stock is empty the selection returns to the tableau, with pile 3 preferred.
	  if(stock.size()==0){
		  selectedColumn=3;
		  //stock pile is empty
          resetSelection();
          
          repaint();
	  }
	  sourcePile=-1;
	  System.gc();
  }
  
  private void moveToWaste(){
	// Short-circuit order matters: sourcePile and the pile size are checked before canPlayWaste
	// reads the top elements.
	if(sourcePile!=-1&&tableau[sourcePile].size()!=0&&waste.size()!=0&&canPlayWaste()){
		Card wasteCard=(Card)tableau[sourcePile].elementAt(tableau[sourcePile].size()-1);
		tableau[sourcePile].removeElementAt(tableau[sourcePile].size()-1);

		score++;
		// The start y uses the pile size after removal, which equals the removed card's index:
		// taking the fifth card of pile 2 starts at x = 105, y = 36 + 32 * 4 = 164.
		animateToWaste(wasteCard, 3+5*sourcePile+(cardWidth*sourcePile), 36+(cardSpacing*tableau[sourcePile].size()), screenWidth/2+46, bottomY-wasteCard.image.getHeight());
	}
	sourcePile=-1;
  }
  
 /**
  * Blocks the calling thread for animationSteps frames, forcing each frame out with
  * serviceRepaints, then commits the card to the waste.
  */
 private void animateToWaste(Card c, int fromX, int fromY, int destX, int destY){
	sourcePile=-1;
	 int index=0;
    //calculate speed
    int deltax=destX-fromX;
    int deltay=destY -fromY;
    int ydelta=deltay/animationSteps;
    int xdelta=deltax/animationSteps;
    // Integer division drops remainders, so the remainder is applied before the first step to make
    // the card land exactly on the destination. For example, deltax = 121 gives steps of 15 and a
    // remainder of 1, and 1 + 8 * 15 = 121. Java truncates toward zero, so deltay = -7 gives steps
    // of 0 and the whole -7 up front.
    int xrem = deltax-(xdelta)*(animationSteps);
    int yrem = deltay-(ydelta)*(animationSteps);
    animX=fromX+xrem;
    animY=fromY+yrem;
    animImage=c.image;
          movingToWaste=true;

          for(index=0;index<animationSteps;index++){
        	  animX+=xdelta;
              animY+=ydelta;
        	  repaint();
       serviceRepaints();
          try
          {
        	  Thread.sleep(animationDelay);
          }
          catch (Exception e)
          {
            System.out.println("Sleep exception");
          }
          }
           movingToWaste=false;
        // Adding and then dropping element 0 leaves only the newest card, which is the one later
        // moves are matched against.
        waste.addElement(c);
        if(waste.size()>1){
            waste.removeElementAt(0);
        }
        
        saveGame();
 			
        // The region repainted is large enough to clear the last animation frame around the final
        // position.
        repaint(animX-c.image.getWidth(), animY-c.image.getHeight(), c.image.getWidth()*4, c.image.getHeight()*3);
 		if(checkWin()){
 			gameWon=true;
 			repaint();
 		}
 		busy=false;
 }
 
 private void animateFlipToWaste(Card c, int fromX, int fromY, int destX, int destY){
		sourcePile=-1;
		 int index=0;
	    //calculate speed
	    int deltax=destX-fromX;
	    int deltay=destY -fromY;
	    int ydelta=deltay/animationSteps;
	    int xdelta=deltax/animationSteps;
	    int xrem = deltax-(xdelta)*(animationSteps);
	    int yrem = deltay-(ydelta)*(animationSteps);
	    animX=fromX+xrem;
	    animY=fromY+yrem;
	    animImage=cardBackImage;
	     flippingToWaste=true;

	          // show the card back, two flip frames, then the card face
	          for(index=0;index<animationSteps;index++){
	        	  if(index==2){
	        	  animImage=flipFrame1;
	        	  }
	        	  if(index==4){
	        	  animImage=flipFrame2;
	        	  }
		        	  if(index==6){
		        	  animImage=c.image;
		        	  }
	        	  animX+=xdelta;
	              animY+=ydelta;
	        	  repaint();
	       serviceRepaints();
	          try
	          {
	        	  Thread.sleep(animationDelay);
	          }
	          catch (Exception e)
	          {
	            System.out.println("Sleep exception");
	          }
	          }
	           flippingToWaste=false;
	        // The waste is trimmed to the newest card here as well, as in animateToWaste.
	        waste.addElement(c);
	        if(waste.size()>1){
	            waste.removeElementAt(0);
	            }
	        saveGame();
 			
 			repaint();
 			
 		if(checkWin()){
 			gameWon=true;
 			repaint();
 		}
 		busy=false;
 }
 
 private boolean isTableauEmpty(){
	 for(int i=0;i<7;i++){
		 if(tableau[i].size()!=0){
			 System.out.println("Returning false");
			 return false;
		 }
	 }
	return true;
 }
  /**
   * Besides the check, a win sets gameWon and score to 52, and records the stats only once per
   * game through statsSaved.
   */
  private boolean checkWin(){
		// Only the tableau is checked here; the stock may still hold cards when this returns true.
		for(int i=0;i<7;i++){
			 if(tableau[i].size()!=0){
				 return false;
			 }
		}
		//game is won
		gameWon = true;
		
		score=52;
		if (!statsSaved)
	    {
	      GameStore.setGameNumber(GameStore.getGameNumber("Golf"), "Golf");
	      GameStore.getGameNumber("Golf");
	      int bestTime=GameStore.getBestTime("Golf");
	      // A stored best time of 0 is treated as no record yet.
	      if(bestTime==0 || bestTime>elapsedTime){
	    	  GameStore.setBestTime(elapsedTime,"Golf");
	      }
	      // A win adds one to the win streak and resets the loss streak; the longest streak is
	      // raised when the current one passes it.
	      GameStore.setWinStreak(GameStore.getWinStreak("Golf")+1,"Golf");
	      GameStore.setLossStreak(0,"Golf");
	      int winStreak = GameStore.getWinStreak("Golf");
	      int longestWinStreak = GameStore.getLongestWinStreak("Golf");
	      if (winStreak > longestWinStreak)
	      {
	        GameStore.setLongestWinStreak(winStreak, "Golf");
	      }
	      Calendar c = Calendar.getInstance();
	      // Calendar.MONTH counts from 0, hence the + 1; the date is stored as day/month/year.
	      String timeStr = c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH) + 1)+"/"+c.get(Calendar.YEAR);
	      GameStore.saveResult(score, timeStr, "Golf");
	      GameStore.saveStats("Golf");
	      statsSaved = true;
	    }
		return true;

  }
  
  private void resetSelection(){
	   //leave the stock row; if the middle pile is empty select the first non-empty pile
	System.out.println("Here@2");
	   int j = 0;
 // The row always becomes 0, but the column changes only when pile 3 is empty, so callers set
 // column 3 beforehand.
 selectedRow = 0;
 if(tableau[3].size()==0){
    System.out.println("Here@3");
    selectedColumn=0;
    // The scan stops at pile 6 even if that pile is empty.
    while(tableau[j].size()==0&&j!=6){
        System.out.println("Here@4-" + j);
    	j++;
    	selectedColumn=j;
    }
 }
 }
}
