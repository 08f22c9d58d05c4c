/**
 * Music-playing app whose constructor stores itself in the inherited instance field.
 */
public class GameApp extends MusicPlayer {
  
  
    public void onTick() {
        super.onTick();
    }
    
    
    public GameApp()
    {
        instance = this;
    }
          
}
