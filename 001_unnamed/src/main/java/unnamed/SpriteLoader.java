package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteLoader{
	  public Image loadImage(String path){
		    return LaneImageFactory.loadImage('/'+path);
	  }

	  // the strip holds eight frames side by side
	  public Sprite loadSprite(){
		    final Image check = LaneImageFactory.loadImage("/wf_64.png");
		    Sprite carSprite = null;
		    if(check != null){
		      carSprite = new Sprite(check, check.getWidth() / 8, 
		          check.getHeight());
		    }
		    return carSprite;
	  }

}
