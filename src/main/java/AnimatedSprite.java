import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * <p>
 * <b>The <class>AnimatedSprite</class> class sets the animation of each
 * token object. It extends the {@link Sprite} class and has the type-specific
 * actions specified for each token type.</b>
 * </p>
 */
public final class AnimatedSprite extends Sprite
{
    /** reference to the {@link PlayCanvas} Canvas class. */
    private PlayCanvas game;
    
    /** kind of token that stored by this object*/
    public int kind, initialKind, secondKind, slot, station,
               timeLeft, leftMidRemaining, leftLowRemaining, rightMidRemaining,
               rightLowRemaining, centerRemaining, leftMidTotal, leftLowTotal, rightMidTotal,
               rightLowTotal, centerTotal, initialTime;
    
    
    /** countdown used while the token vanishes*/
    public int cooldown;
    
    /** boolean elite token*/
    public boolean elite;

    /** Constructor thtat creates an AnimatedSprite
     * @param image - token image icon 
     * @param canvas - reference to the PlayCanvas class
     * @param kind - token kind
     * @param slot - slot index: 0 to 5 the waiting spots, 6 to 10 the stations
     * @param elite - elite token flag 
     * @param leftMidTotal - initial length of the left-mid bar (station 4)
     * @param leftLowTotal - initial length of the left-low bar (station 7)
     * @param rightMidTotal - initial length of the right-mid bar (station 6)
     * @param rightLowTotal - initial length of the right-low bar (station 9)
     * @param centerTotal - initial length of the center bar (station 1)
     * @param hasRadio - the radio is bought, which adds extra time to the token
     */
    public AnimatedSprite(Image image, PlayCanvas canvas, int kind, int slot, boolean elite, int leftMidTotal, int leftLowTotal, int rightMidTotal, int rightLowTotal, int centerTotal, boolean hasRadio)
    {
        // The strip image is split into 13 frames of equal width; frames 0 to 12 are used below.
        super(image, image.getWidth()/13, image.getHeight());
        this.game = canvas;
        setFrame(0);
        this.kind = kind;
        this.initialKind = kind;
        this.secondKind = -1;
        this.slot = slot;
        station = 0;
        this.leftMidRemaining = leftMidTotal;
        this.leftLowRemaining = leftLowTotal;
        this.rightMidRemaining = rightMidTotal;
        this.rightLowRemaining = rightLowTotal;
        this.centerRemaining = centerTotal;
        this.leftMidTotal = leftMidTotal;
        this.leftLowTotal = leftLowTotal;
        this.rightMidTotal = rightMidTotal;
        this.rightLowTotal = rightLowTotal;
        this.centerTotal = centerTotal;
        cooldown = 20;
        this.elite = elite;
        if(elite)
        {
            timeLeft = 1200;
            // secondKind is drawn from 0..2 on level 5 and from 0..3 above level 6, then shifted
            // past kind so it never equals kind. On level 6 or below 5 it stays -1, and since -1
            // is never at least kind for a kind of 0 or more, it is not shifted.
            if(game.level == 5)
                secondKind = (new Random()).nextInt(3);                
            else if(game.level > 6)
                secondKind = (new Random()).nextInt(4);
            if(secondKind >= kind)
                secondKind++;
        }
        else
        {
            // At one tick per decrement, an elite token lasts 1200 ticks, a normal one 900, and a
            // radio adds 300 more.
            timeLeft = 900;
        }
        if(hasRadio)
        	timeLeft += 300;
        // initialTime holds the full lifespan that animate splits into thirds.
        initialTime = timeLeft;
    }
    
    /** does animation of the token when placed in the game area or button bar
     */
    public final void animate()
    { 
        timeLeft -= 1;
        
        //first third of the time
        if(timeLeft > initialTime*2/3)
        {
            // Frames 0 and 1 alternate every 20 ticks; 1 - frame toggles between them.
            if(getFrame() != 0 && getFrame() != 1)
                setFrame(0);            
            if(game.tick % 20 == 1)
                setFrame(1 - getFrame()); 
        }        
        //second third of the time
        else if(timeLeft <= initialTime*2/3 && timeLeft > initialTime/3)
        {
            // 13 - frame toggles between frames 6 and 7, and 17 - frame below toggles between 8
            // and 9.
            if(getFrame() != 6 && getFrame() != 7)
                setFrame(6);
            if(game.tick % 20 == 1)
                setFrame(13 - getFrame()); 
        }
        //last third of the time
        else if(timeLeft <= initialTime/3 && timeLeft > 1)
        {
            if(getFrame() != 8 && getFrame() != 9)
                setFrame(8);
            if(game.tick % 20 == 1)
                setFrame(17 - getFrame()); 
        }
    }
    
    /*** draws the left mid bar and plays its own animation
     *  while it runs 
     ********/
    public final void drawLeftMidBar()
    {
        // kind -1 marks the sprite as busy drawing a bar, not a selectable token.
        kind               = -1;
        setPosition(game.screenWidth/24,13*game.screenHeight/32);
        
        if(getFrame() != 4 && getFrame() != 5)
            setFrame(4);            
        if(game.tick % 10 == 1)
            setFrame(9 - getFrame());        
        
        //small bar
        if(game.screenSize != 1)
        {
            game.graphics.setColor(0,0,255);
            // leftMidRemaining shrinks by one each frame, and the fill drawn is a quarter of it (half when
            // screenSize is 1). For a total of 200 the bar starts 50 pixels wide.
            game.graphics.fillRoundRect(game.screenWidth/24+1, 3*game.screenHeight/8+1, (leftMidRemaining--)/4, 4, 4, 4);
    	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/24, 3*game.screenHeight/8, leftMidTotal/4, 5, 5, 5);
        }
        //large bar
        else
        {        
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(game.screenWidth/24, 3*game.screenHeight/8+2, (leftMidRemaining--)/2, 7, 7, 7);
            
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/24, 3*game.screenHeight/8, leftMidTotal/2, 10, 10, 10);
            game.graphics.drawRoundRect(game.screenWidth/24+1, 3*game.screenHeight/8+1, leftMidTotal/2-2, 8, 8, 8);
        }
        // The bar counts as emptied below 2 so that its final width rounds to zero.
        if(leftMidRemaining < 2)
        {
            game.leftMidEmptied   = true;
            game.leftMidRunning   = false;   
            game.leftMidVisible   = false;
        }        
    }
    /*** draws the left low bar and plays its own 
     *  animation while it runs ************/
    
    public final void drawLeftLowBar()
    {
        kind              = -1;
        setPosition(game.screenWidth/24,5*game.screenHeight/8);
        
        if(getFrame() != 10 && getFrame() != 11)
            setFrame(10);        
        if(game.tick % 10 == 1)
            setFrame(21 - getFrame());
        
        //small bar
        if(game.screenSize != 1)
        {            
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(game.screenWidth/24+1, 19*game.screenHeight/32+1, (leftLowRemaining--)/4, 4, 4, 4);
            
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/24, 19*game.screenHeight/32, leftLowTotal/4, 5, 5, 5);
        }
        //large bar
        else
        {
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(game.screenWidth/24, 19*game.screenHeight/32+2, (leftLowRemaining--)/2, 7, 7, 7);
    	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/24, 19*game.screenHeight/32, leftLowTotal/2, 10, 10, 10);
            game.graphics.drawRoundRect(game.screenWidth/24+1, 19*game.screenHeight/32+1, leftLowTotal/2-2, 8, 8, 8);
        }
        if(leftLowRemaining < 2)
        {
            game.leftLowEmptied   = true;
            game.leftLowRunning   = false;  
            game.leftLowVisible   = false;
        }        
    }
    
    /*** draws the center bar while it runs ************/
    
    public final void drawCenterBar()
    {
        kind               = -1;
        // Placing the sprite at (screenWidth, screenHeight) parks it off screen; approachCenter and vanish check for
        // this exact position.
        setPosition(game.screenWidth,game.screenHeight);    
        
        //small bar
        if(game.screenSize != 1)
        {  
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(game.screenWidth/6+1, game.screenHeight/8+1, (centerRemaining--)/4, 4, 4, 4);
            
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/6, game.screenHeight/8, centerTotal/4, 5, 5, 5);
        }
        //large bar
        else
        {        
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(game.screenWidth/6, game.screenHeight/8+2, (centerRemaining--)/2, 7, 7, 7);
     	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(game.screenWidth/6, game.screenHeight/8, centerTotal/2, 10, 10, 10);
            game.graphics.drawRoundRect(game.screenWidth/6+1, game.screenHeight/8+1, centerTotal/2-2, 8, 8, 8);
        }
        if(centerRemaining < 2)
        {
            game.centerEmptied   = true;
            game.centerRunning   = false;
        }        
    }
    
    /*** draws the right low bar and plays its own 
     *  animation while it runs ************/
    
    public final void drawRightLowBar()
    {
        kind              = -1;
        setPosition(3*game.screenWidth/4,2*game.screenHeight/3);
        
        if(getFrame() != 2 && getFrame() != 3)
            setFrame(2);        
        if(game.tick % 20 == 1)
            setFrame(5 - getFrame());
        
        //small bar
        if(game.screenSize != 1)
        {
        	
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(3*game.screenWidth/4+1, 5*game.screenHeight/8+1, (rightLowRemaining--)/4, 4, 4, 4);
           
            
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(3*game.screenWidth/4, 5*game.screenHeight/8, rightLowTotal/4, 5, 5, 5);
        }
        //large bar
        else
        {
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(3*game.screenWidth/4, 5*game.screenHeight/8+2, (rightLowRemaining--)/2, 7, 7, 7);
    	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(3*game.screenWidth/4, 5*game.screenHeight/8, rightLowTotal/2, 10, 10, 10);
            game.graphics.drawRoundRect(3*game.screenWidth/4+1, 5*game.screenHeight/8+1, rightLowTotal/2-2, 8, 8, 8);
        }
        if(rightLowRemaining < 2)
        {
            game.rightLowEmptied   = true;
            game.rightLowRunning   = false;
        }        
    }
    
    /*** approaches the left low bar and plays its own 
     *  animation in sequence if not active ************/
    
    public final void approachLeftLow()
    {
        kind              = 6;
        if(game.leftLowRunning)
            game.leftLowRunning  = false;
        setPosition(game.screenWidth/24,20*game.screenHeight/32);
        animate();
    }
    
    /*** approaches the left mid bar and plays its own 
     *  animation in sequence if not active ************/
    
    public final void approachLeftMid()
    {
        kind               = 5;
        if(game.leftMidRunning)
            game.leftMidRunning  = false;
        setPosition(game.screenWidth/24,13*game.screenHeight/32);
        animate();
    }
    
    /*** draws the right mid bar and plays its own 
     *  animation while it runs ************/
    
    public final void drawRightMidBar()
    {
        kind               = -1;
        setPosition(3*game.screenWidth/4,29*game.screenHeight/64);
        
        if(getFrame() != 2 && getFrame() != 3)
            setFrame(2);        
        if(game.tick % 20 == 1)
            setFrame(5 - getFrame());
        
        //small bar
        if(game.screenSize != 1)
        {
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(3*game.screenWidth/4+1, 3*game.screenHeight/8+1, (rightMidRemaining--)/4, 4, 4, 4);
    	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(3*game.screenWidth/4, 3*game.screenHeight/8, rightMidTotal/4, 5, 5, 5);
        }
        //large bar
        else
        {
            game.graphics.setColor(0,0,255);
            game.graphics.fillRoundRect(3*game.screenWidth/4, 3*game.screenHeight/8+2, (rightMidRemaining--)/2, 7, 7, 7);
    	
            game.graphics.setColor(255,255,255);
            game.graphics.drawRoundRect(3*game.screenWidth/4, 3*game.screenHeight/8, rightMidTotal/2, 10, 10, 10);
            game.graphics.drawRoundRect(3*game.screenWidth/4+1, 3*game.screenHeight/8+1, rightMidTotal/2-2, 8, 8, 8);
        }
        if(rightMidRemaining < 2)
        {
            game.rightMidEmptied   = true;
            game.rightMidRunning   = false;
        }        
    }
    
    /*** approaches the center bar and plays its own 
     *  animation in sequence ************/
    
    public final void approachCenter()
    {
        kind               = 7;
        // The sprite is moved in only when it is still parked at the off-screen position, so an
        // on-screen sprite keeps its place.
        if((getX() == game.screenWidth) && (getY() == game.screenHeight))
            setPosition(game.screenWidth/5,game.screenHeight/5);
        animate();
    }
    
    /*** shows the vanishing frame and counts the cooldown down ************/
    public final void vanish()
    {
        kind = -1;
        if((getX() == game.screenWidth) && (getY() == game.screenHeight))
            setPosition(game.screenWidth/5,game.screenHeight/5);
        // Frame 12 is the last frame of the 13-frame strip.
        setFrame(12);
        // The cooldown starts at 20, so the vanishing frame shows for 20 calls.
        cooldown -= 1;
    }
}
