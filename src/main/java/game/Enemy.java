/*
 * Models one enemy sprite. The constructor picks a sprite sheet and health by kind and a random
 * facing, places the sprite just above the top edge at a given x, and derives frame width and
 * speed from the sheet. isBlocked reads the level tile at a column and row and, by tile group,
 * moves the enemy into state 4, 7 or 8. setState reloads the sheet for states 7 and 8, sets the
 * facing, resets the frame and recomputes the frame width. The enemy reaches the level tiles and
 * the random source through the shared GameCanvas.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Enemy
  {
    Image image;
    int height;
    int width;
    int x;
    int top;
    int right;
    int bottom;
    /**
     * State in force before the most recent setState call.
     */
    int prevState;
    int state;
    int frameTimer;
    /**
     * Number of frames laid side by side in the sheet; width is the sheet width divided by this,
     * so it must be set before width is computed.
     */
    int frameCount;
    int frame;
    boolean facingRight;
    boolean visible;
    int spawnDelay;
    int moveCounter;
    int attackTimer;
    int hitTimer;
    int row;
    int kind;
    int health;
    float speed;
    int lane;
    GameCanvas game;
    
    boolean dead;
    
    // Reacts to the map tile at (x, y), turning around on walls; false when outside the map.
      final boolean isBlocked(int x, int y)
    {
      if ((y >= this.game.gameScreen.rowCount) || (x >= this.game.gameScreen.columnCount)) {
        return false;
      }
      // Tiles are indexed by level, then row, then column, so y picks the row and x the column.
      int rule = LevelData.tiles[this.game.gameScreen.levelIndex][y][x];
      switch (rule)
      {
      case 1: 
      case 2: 
      case 3: 
      case 22: 
      case 23: 
      case 36: 
      case 37: 
      case 38: 
        // Reverses the facing: setState(8) leaves facingRight false and setState(7) leaves it
        // true, and each loads the matching sheet.
        if (this.facingRight) {
          setState(8);
        } else
          setState(7);
        break;
      case 4: 
      case 5: 
      case 6: 
      case 9: 
      case 10: 
      case 11: 
      case 12: 
      case 17: 
      case 18: 
      case 19: 
      case 34: 
      case 39: 
      case 40: 
        // Lands only while in state 4 and with bottom above row*30+5, e.g. row 2 gives 65, and
        // keeps the way it faces.
        if ((this.bottom < this.row * 30 + 5) && 
          (this.state == 4)) {
          if (this.facingRight) {
            setState(7);
          } else {
            setState(8);
          }
        }
        break;
      case 0: 
      case 13: 
      case 14: 
      case 15: 
      case 16: 
      case 20: 
      case 21: 
      case 24: 
      case 25: 
      case 26: 
      case 27: 
      case 28: 
      case 29: 
      case 30: 
      case 31: 
      case 32: 
      case 33: 
      case 35: 
      case 41: 
      case 42: 
      case 43: 
        // The guard keeps prevState from being overwritten with 4 when the enemy is already in
        // state 4.
        if (this.state != 4) {
          setState(4);
        }
        break;
      default: 
        // Any tile value not listed also goes to state 4, but without the guard, so prevState
        // becomes 4 if the enemy was already in state 4.
        setState(4);
        break;
      }

      return true;
    }
    
    Enemy(GameCanvas g, int kind, int lane)
    {
      this.frameCount = 4;
      this.frame = 0;
      this.game = g;
      this.kind = kind;
      
      // A coin flip on the shared random source picks the initial facing, which then selects the
      // sheet below.
      if(game.random.nextInt(2) == 0) {
    	  
          this.facingRight = false;
    	  
      }else {
    	  
    	  this.facingRight = true;
    	  
      }
      try
      {
        switch (this.kind)
        {
        case 0: 
          	if(this.facingRight) {
          		
          		this.image = Image.createImage("/devil_1.png");

              
          	}else {

              this.image = Image.createImage("/devil.png");

              
          	}
          this.health = 75;
          break;
        case 1: 
          	if (this.facingRight) {
          		
          		this.image = Image.createImage("/Joker.png");
          		
              
          	}else {

          		
              this.image = Image.createImage("/Joker_1.png");
              
          	}
          	
          	
          this.health = 50;
          break;
        case 2: 
          

              this.image = Image.createImage("/gohma.png");

              
          	
          
          
          
          // This kind's sheet holds three frames and uses the same picture for both facings.
          this.frameCount = 3;
          this.health = 100;
          
          break;
        case 3: 
          	if (this.facingRight){
          		
          		
          		this.image = Image.createImage("/jumbo.png");
          		
          		
          		
          	}else {

                
              this.image = Image.createImage("/jumbo_1.png");
             
              
          	}
          	  
          	
          	
          this.health = 150;
          break;
        case 4: 
          	if (this.facingRight){
          		
          		
          		this.image = Image.createImage("/zombie_1.png");
          		
          		
          	}else {

          		
              this.image = Image.createImage("/zombie.png");

          	}
          	
          	
          this.health = 200;
        }
        
      }
      catch (IOException ex1) {
        ex1.printStackTrace();
      }
      
      this.height = this.image.getHeight();
      // Width of one frame; for example, a 120-pixel-wide sheet with 4 frames gives 30.
      this.width = (this.image.getWidth() / this.frameCount);
      this.x = lane;
      // The bottom starts at 0, so the whole sprite begins just above the visible area.
      this.top = (-this.height);
      this.right = (this.x + this.width);
      this.bottom = (this.top + this.height);
      this.state = 4;
      this.frameTimer = 0;
      // Float division: health 75 over a 30-pixel frame gives a speed of 2.5, so higher health and
      // narrower frames both raise the speed.
      this.speed = ((float) this.health / this.width);
      this.dead = false;
      }
    
    private void setState(int state)
    {
      // Only states 7 and 8 swap the sheet; every other state keeps the current image.
      if ((state == 7) || (state == 8)) {
        this.image = null;
      }
      try {
        switch (state)
        {
        case 7: 
          switch (this.kind)
          {
          case 0: 
            this.image = Image.createImage("/devil_1.png");
            break;
          case 1: 
            this.image = Image.createImage("/Joker.png");
            break;
          case 2: 
            this.image = Image.createImage("/gohma.png");
            break;
          case 3: 
            this.image = Image.createImage("/jumbo.png");
            break;
          case 4: 
            this.image = Image.createImage("/zombie_1.png");
          }
          
          
          this.facingRight = true;
          
          
          // Restarts the animation at the first frame of the new sheet.
          this.frame = 0;
          break;
        case 8: 
          switch (this.kind)
          {
          case 0: 
            this.image = Image.createImage("/devil.png");
            break;
          case 1: 
            this.image = Image.createImage("/Joker_1.png");
            break;
          case 2: 
            this.image = Image.createImage("/gohma.png");
            break;
          case 3: 
            this.image = Image.createImage("/jumbo_1.png");
            break;
          case 4: 
            this.image = Image.createImage("/zombie.png");
          }
          
          this.facingRight = false;
          this.frame = 0;
        }
        
      }
      catch (IOException ex1) {
        ex1.printStackTrace();
      }
      // Recomputed with the unchanged frameCount so that width matches whichever sheet is now
      // loaded.
      this.width = (this.image.getWidth() / this.frameCount);
      // Saved before the change, so prevState holds the old state even when the same state is set
      // again.
      this.prevState = this.state;
      this.state = state;
    }
  }
