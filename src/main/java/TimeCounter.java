/*
 * Counts timer ticks while unpaused: each run adds one, and synchronized methods keep reads,
 * resets and overwrites from interleaving with a tick.
 */
import java.util.TimerTask;

public class TimeCounter 
extends TimerTask
{
    private int ticks = 0;
    private boolean paused = false;
    
    public synchronized void run() 
    {
        if(!paused)
        {
            ticks++;
        }
    }
    
    public void setPausedState(boolean state)
    {
        paused = state;
    }
    
    public synchronized void reset()
    {
        ticks = 0;
    }
    
    public synchronized int getTicks()
    {
        return ticks;
    }
    
    public synchronized void setTicks(int ticks)
    {
        // Ends unpaused, so any earlier pause is cleared.
        setPausedState(true);
        reset();
        this.ticks = ticks;
        setPausedState(false);
    }

}
