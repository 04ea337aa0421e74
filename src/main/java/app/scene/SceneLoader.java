/*
 * Builds a scene from XML. loadScene sets the fog level and clear colour from the scene element,
 * then turns each child "object" element into a sprite through createObject, chosen by its "type"
 * attribute. Each sprite goes into the sprite list and, depending on the flags in its handle, into
 * the touch and update lists.
 */
package app.scene;

import android.graphics.Color;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SceneLoader {	
	public static BaseSprite createObject(Element e) {
		String type = XmlUtil.getAttribute(e,"type");
		BaseSprite basicSprite=null;
		if (type.equals("background"))
			basicSprite = new BackgroundLayer(e);
		if (type.equals("backgroundAdv"))
			basicSprite = new AdvancedBackgroundLayer(e);
		if (type.equals("water"))
			basicSprite = new WaterEffect(e);
		if (type.equals("rain"))
			basicSprite = new RainLayer(e);
		if (type.equals("watertouch"))
			basicSprite = new WakeLayer(e);
		if (type.equals("mesh3d"))
			basicSprite = new Mesh3dSprite(e);
		if (type.equals("freemesh"))
			basicSprite = new SpeedMesh(e);
		if (type.equals("bobber"))
			basicSprite = new BobberLayer(e);				
		if (type.equals("bobberHidden"))
			basicSprite = new CameraLayer(e); 
		
		// An unknown type leaves null, which loadScene skips.
		return basicSprite;
	}
	
	
	public static void loadScene(Element sceneEl,ArrayList sprites, 
			ArrayList touchListeners,ArrayList updates, BaseSprite sceneRoot)
	{
		String fogLevel = XmlUtil.getAttribute(sceneEl,"fog_level");
		String fogColor = XmlUtil.getAttribute(sceneEl,"fog_color");
		// The fog level is kept in GlState and is also the alpha of the clear colour.
		if (fogLevel!=null)
			GlState.fogLevel = Float.parseFloat(fogLevel);
		else
			GlState.fogLevel = 0;
		if (fogColor!=null) {
			int c = Color.parseColor(fogColor);
			// Dividing channels of 0..255 by 256 gives 0 to about 0.996, so 255 becomes
			// 0.99609375. Without fog_color, the clear colour keeps its previous values.
			GlState.clearColor[0] = Color.red(c)/256.0f;
			GlState.clearColor[1] = Color.green(c)/256.0f;
			GlState.clearColor[2] = Color.blue(c)/256.0f;
			GlState.clearColor[3] = GlState.fogLevel;
		}
		NodeList list = sceneEl.getChildNodes();
		for (int i=0; i<list.getLength(); i++ ) {
			if (list.item(i).getNodeName().equals("object"))
			{
				BaseSprite basicSprite = createObject((Element)list.item(i));
				if (basicSprite!=null)
				{
					sprites.add(basicSprite);
					// These casts require a sprite flagged TOUCH to be a SpriteListener and a
					// sprite flagged PREFS to be a Tickable; otherwise a ClassCastException is
					// thrown.
					if (InputFlag.TOUCH.isSet(basicSprite.handle))
						touchListeners.add((SpriteListener)basicSprite);
					if (InputFlag.PREFS.isSet(basicSprite.handle))
						updates.add((Tickable)basicSprite);
				}
			}
		}
	}	
}
