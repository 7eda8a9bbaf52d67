import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;

/** 
 * <p>
 * <b>This MIDlet is the entry point of the application. It creates the
 * {@link FlashCanvas} and {@link MenuCanvas} screens, shows the {@link FlashCanvas}
 * first and keeps the high score table in a {@link RecordStore}.</b>
 * </p>
 * 
 * <p>
 * <b>The MIDlet is the root class for every application and is instantiated by the device's
 * application manager. Accordingly, the only application responsibility in a MIDlet class is to
 * provide a few methods that allow the application manager to control the MIDlet.</b>
 * </p>
 * 
 * <p>
 * <b>When the MIDlet's startApp() method is called, it instantiates the two Canvases
 * and sets the current display to the {@link FlashCanvas} object.</b>
 * </p>
 *
 * <hr>
 *
 * @see FlashCanvas
 * @see PlayCanvas
 * @see MenuCanvas
 * @see MessageConnection
 * @see Display
 * @see RecordStore
 * @see Player
 */
public class SunnetMIDlet extends MIDlet
{
    /** Stores a reference to the {@link FlashCanvas} object of the MIDlet */
    public static FlashCanvas sunnetFlash;
    
    /** Stores a reference to the {@link MenuCanvas} object of the MIDlet */
    public static MenuCanvas  sunnetCanvas;

    /** Reference to the {@link Display} object that accesses the screen and */
    public Display            display;  // represents the game's display.
    
    /** Stores a reference to the {@link PlayCanvas} object of the MIDlet */
    public PlayCanvas         spaCanvas;
    
    /** Reference to the {@link MessageConnection} interface */
    public MessageConnection  serverConn;

    /** Used to store the score records */
    public static RecordStore scoreStore;
    
    /** Used to count records and replaceable positions in the array of highscores */
    public static int         recordCount;
    
    /** Used to store the names of players mapping their scores */
    public static String      sName[];
    
    /** Used to store the score used for comparison and sorting with the highscores */
    public static long        scores[];
    
    /** Used to store the {@link Player} object for initializing the midi audio file */
    Player                    musicPlayer;
    
    /** This method starts the MIDlet with initializations. It creates the display
     *  and instantiates the Canvas objects, then sets the {@link FlashCanvas} as the
     *  current canvas to be displayed
     */
    public void startApp()
    {
        display     = Display.getDisplay(this);
        
        sunnetFlash = new FlashCanvas (this);
        sunnetCanvas= new MenuCanvas  (this);
        
        // Both arrays hold exactly five slots, matching the five-record cap enforced by checkScore
        // and saveData; a store with more than five records would overflow them in loadData.
        sName       = new String  [5];
        scores      = new long    [5];
        
        // Listen for incoming texts on the game's number, 6511.
        try
        {
            serverConn = (MessageConnection) Connector.open("sms://:6511");
            serverConn.setMessageListener(sunnetCanvas);
        }
        catch (Exception e){}
        
        // Set the FlashCanvas screen as the display.
        display.setCurrent(sunnetFlash);
    }

    /** This method is called before the MIDlet is paused.
     */
    public void pauseApp()
    {
        // runs the garbage collector.
        System.gc();
    }

    /** This method is called before the MIDlet is destroyed. When
     *  called, it sets all variables and objects to null and exits
     *  the application.
     */
    public void destroyApp(boolean unconditional)
    {
        display    = null;
        
        // stop the flash animation thread.
        if (sunnetFlash != null)
        {
            // Clearing running makes FlashAnimTask.run skip its work on every later tick, so the
            // animation stops repainting even while its timer still fires.
            sunnetFlash.running  = false;
            sunnetFlash          = null;
        }

        if (sunnetCanvas != null)
        {
            sunnetCanvas = null;
        }

        // runs the garbage collector.
        System.gc();

        // close the MIDlet.
        notifyDestroyed();
    }
    
    /** This method loads the MIDI file, makes it loop continuously
     *  and leaves it stopped.
     * 
     * @param p not used
     */
    final void initMusic(Player p) throws IOException, MediaException
    {
        // The resource is read from the root of the MIDlet's own archive; a missing file makes
        // getResourceAsStream return null and createPlayer fail.
        musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music0.mid"),
        		         		              "audio/midi");
        
        // A loop count of -1 makes the player repeat indefinitely once started.
        musicPlayer.setLoopCount(-1);
        musicPlayer.stop();
    }
    
    /** Opens the {@link RecordStore} database with variable name "score"
     */
    public static void openStore()
    {
        try
        {
            // Passing true creates the store on first use. Any failure is swallowed, leaving
            // scoreStore unchanged, so later calls may work on a stale or null store.
            scoreStore = RecordStore.openRecordStore("score", true );
        }
        catch (Exception e){}
    }
    
    /** Closes the {@link RecordStore} database with variable name "score"
     */
    public static void closeStore()
    {
        try
        {
            // Every openRecordStore must be matched by a close; the store stays open until its
            // open count returns to zero.
            scoreStore.closeRecordStore();
        }
        catch (Exception e){}
    }

    /** Checks for the lowest in a list of recorded scores
     */
    public static long findMin()
    {
        loadData(); 
        // Slots beyond the stored record count still hold 0, so with fewer than five records the
        // minimum is 0.
        long min = scores[0];
          
        for(int count = 0; count < scores.length; count++)
        {
            if(min >= scores[count])
                min = scores[count];
        }
        
        return min;
    }
    
    /** Checks if a passed score is higher than a recorded score.
     */
    public static boolean checkScore(long score)
    {
    	  boolean check = false;
    	  int records = 0;
          loadData(); 
        
        openStore();
          try
          {
              // If the store failed to open, records stays 0 and the score counts as a high score.
              records =  scoreStore.getNumRecords();
          }
          catch (RecordStoreNotOpenException rsnoe)
          {
              rsnoe.printStackTrace();
          }
          closeStore();    	
          
          if(records == 5)
          {
        	  long min = findMin();
          
        	  // A score equal to the lowest stored one does not qualify, so ties never push out an
        	  // older entry.
        	  if(score <= min)
        		  check = false;
        	  else if(score > min)
        	  {
        		  check = true;
        	  }        	      	  
          }
          else if(records < 5)
          {
        	  // Any free slot among the five accepts the score, whatever its value.
        	  check = true;
          }
          
          return check;
    }
    
    /** This method performs the process of adding the score and inserting the
     *  name/score pair into the {@link RecordStore}.
     * 
     * @param name the player's name that is to be inserted to the {@link RecordStore}.
     * @param score the player's highscore to be inserted to the {@link RecordStore}.
     */
    public static void saveData(String name, int score)
    {
    	int count = 0;
        byte [] data;
        ByteArrayOutputStream baos 
            = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);

        try 
        {      
            stream.writeUTF(name); 
            stream.writeInt(score);
            stream.flush();
             
            data = baos.toByteArray();
            openStore();
            count = scoreStore.getNumRecords();
            if(count < 5)
            {
            	scoreStore.addRecord(data,0,data.length);
            	
            	baos.close();
            	stream.close();
            	
            	closeStore();
            }
            else if(count == 5)
            {
            	closeStore();
            
            	loadData();
            	long tempScore = score;
            	recordCount = 0;
            
            	// find the record holding the lowest score not above the new one
            	for(int i = 0; i < 5; i++)
            	{
        			// Each match narrows tempScore to the lower value, so after the loop count is
        			// the 1-based id of the last record holding the lowest score not above the new
        			// one. For scores 50, 40, 30, 20, 10 and a new 35, the matches are 30, 20, 10
        			// and record 5 is replaced.
        			if(scores[i] <= tempScore)
        			{            				
        				recordCount = recordCount + 1;
        				tempScore    = scores[i];
        				count        = i+1;
        			}            				
            	}
            
            	// recordCount stays 0 when every stored score is above the new one, and then nothing is
            	// written.
            	if(recordCount >= 1 && recordCount <= 5)
            	{
            		openStore();
            		scoreStore.setRecord(count,data,0,data.length);
            		closeStore();
            	}
            }
            
            // Records are re-sorted after every insert, so record 1 holds the highest score.
            sortStore();

        } 
        catch (Exception e){}
    
    }

    /** This method swaps two records of the {@link RecordStore} when the
     *  first one holds the lower score.
     */
    public static void swapRecord (int firstIndex, int secondIndex)
    {
        // Records are read into a fixed 50-byte buffer; a record longer than that makes getRecord
        // throw, which skips the swap.
        byte[] buffer    = new byte[50] ;
        int score2 = 0, score1=0, num = 0;

        String name1="", name2="";
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(bais);
      
        ByteArrayOutputStream baos 
             = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);
        
        byte[] data1, data2;
        
        openStore();
        
        try
        {
            num = scoreStore.getNumRecords();
        }
        catch (RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
        
        closeStore();
  
        try
        {
            // Record ids in a RecordStore start at 1, so only ids from 1 to num are valid.
            if( firstIndex>0 && firstIndex <= num && secondIndex>0 && secondIndex<=num && firstIndex!=secondIndex)
            {
                openStore();
                scoreStore.getRecord(firstIndex, buffer, 0);
        
                try
                {
                    name1       = dis.readUTF();
                    score1      = dis.readInt();        
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
          
                // The reset rewinds the stream to the start of the buffer so that the second
                // record is read from its beginning.
                bais.reset();
                scoreStore.getRecord(secondIndex, buffer, 0);
          
                try
                {
                    name2       = dis.readUTF();
                    score2      = dis.readInt();        
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                
                // Swapping only when the first score is lower sorts in descending order.
                if(score1 < score2)
                {
                	try
                	{
                        stream.writeUTF(name1); 
                	    stream.writeInt(score1);
                        stream.flush();                  

                        data1 = baos.toByteArray();
                        scoreStore.setRecord(secondIndex,data1,0,data1.length);
     
                        // The reset clears the first record's bytes so data2 holds only the second
                        // record.
                        baos.reset();
                        stream.writeUTF(name2); 
                        stream.writeInt(score2);
                        stream.flush();     
               
                        data2 = baos.toByteArray();
                        scoreStore.setRecord(firstIndex,data2,0,data2.length);    
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }            
                }
        
                closeStore();
            }
        }
        catch(RecordStoreException rse)
        {
            rse.printStackTrace();
        }
        
    }

    /** This method handles the sorting of the {@link RecordStore}
     */    
    public static void sortStore()
    {
        loadData();
          
        int number=0;
          
        openStore();
          
        try
        {
            number =  scoreStore.getNumRecords();
        }
        catch (RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
          
        closeStore();
        
        // Each record is compared with every later one and the higher score is moved forward; this
        // takes n(n-1)/2 swap calls, each opening the store again.
        for(int i=1;i<number;i++)
        {
            for(int j=i+1;j<=number;j++)
            {
                swapRecord(i,j);
            }
        }
    }

    /** This method loads all highscores from the "score" record store into sName and scores.
     */
    public static void loadData()
    {
        openStore();
        
        byte[] buffer    = new byte[50] ;
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        DataInputStream dis = new DataInputStream(bais);
        
        try
        { 
            // The loop runs over record ids 1..n and fills array slots 0..n-1.
            for(int i=1;i<=scoreStore.getNumRecords();i++)
            {
                scoreStore.getRecord(i,buffer,0) ;
                sName[i-1] = dis.readUTF();
                scores[i-1]= dis.readInt();
                bais.reset();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        closeStore();    
    }
    
    /** Returns the number of stored score records.
     */
    public static int countRecords()
    {
        openStore();
        
        try
        {
            recordCount =  scoreStore.getNumRecords();
        }
        catch (RecordStoreNotOpenException rsnoe)
        {
            rsnoe.printStackTrace();
        }
          
        closeStore();
        
        return recordCount;
    }
    
}
