import java.util.TimerTask;

/**
 * Class responsible for flash animation of the initial screen.
 */
final class FlashAnimTask extends TimerTask
{
    /** Reference to the {@link FlashCanvas} class */
    private final FlashCanvas flash;
    
    /** Constructor that creates the object */
    FlashAnimTask(FlashCanvas flash)
    {
        this.flash = flash;
    }
    
    /** The {@link FlashAnimTask} goes to this method when run.
     *  Here, we take care of the stages of the animation.
     */
    public final void run()
    {
        if (flash.running)
        {
        	if (flash.stage1 > 0)
        	{
        		// Stage 1 fades up from 1 to 11 (colour 50 to 250), holds at 11 for 10 more ticks
        		// through holdTicks, then fades back down to 0.
        		if (flash.stage1 <= 11 && flash.stage1Dir > 0)
        		{
    	            // At stage 11 the fill is (250, 165, 0), which stays within the 0..255 colour
    	            // range.
    	            flash.fillColors   = new int[] { flash.stage1*20+30,
    											     flash.stage1*15,
    											     0,
    							  	               };
    	            flash.strokeColors = new int[] { flash.stage1*20+30,
    					                             flash.stage1*20+30,
    					                             flash.stage1*20+30,
    								    	       };
    	            if (flash.stage1 < 11)
	    	            flash.stage1++;
    	            
    	            if (flash.stage1 == 11)
    	            {
    	                if (flash.holdTicks < 10)
    	    	            flash.holdTicks++;
    	    	            else
    	    	                flash.stage1Dir = -1;
    	            }
        		}
        		else if (flash.stage1 > 0 && flash.stage1Dir < 0)
        		{
        	        flash.stage1--;
    	            flash.fillColors   = new int[] { flash.stage1*20+30,
                            					     flash.stage1*15,
                            					     0,
                            					   };
    	            flash.strokeColors = new int[] { flash.stage1*20+30,
                   					                 flash.stage1*20+30,
                   					                 flash.stage1*20+30,
                   							       };        			
        		}
    		}
    		else if (flash.stage2 > 0)
    		{
    			// Once stage1 reaches 0, stage 2 runs; its green uses stage1, which is 0 by then.
    			// The red rises from 55 to 255 and then falls back.
    			if (flash.stage2 < 10 && flash.stage2Dir > 0)
    			{
    	            flash.fillColors   = new int[] { flash.stage2*25+30,
    											     flash.stage1*25,
    											     0,
    											   };
    	            flash.strokeColors = new int[] { flash.stage2*25+30,
    					                             flash.stage2*25+30,
    					                             flash.stage2*25+30,
    								     	       };
    	            flash.stage2++;
    	            if (flash.stage2 == 10)
        	            flash.stage2Dir = -1;
    			}
    			else if (flash.stage2 > 0 && flash.stage2Dir < 0)
    			{
    				flash.stage2--;
    	            flash.fillColors   = new int[] { flash.stage2*25+30,
      											     flash.stage1*25,
      											     0,
      											   };
    	            flash.strokeColors = new int[] { flash.stage2*25+30,
    					                             flash.stage2*25+30,
    					                             flash.stage2*25+30,
    								     	       };
    			}
    		}

    		// Refresh the display.
        	flash.repaint (0, 0, flash.getWidth(), flash.getHeight());
        }
    }
}
