/*
 * Moves a mesh sprite at a constant speed on each tick, wrapping its position within [-10, 10] on
 * both axes.
 */
package app.scene;

import org.w3c.dom.Element;

/**
 * Animates object with xy speed
 */
public class SpeedMesh extends Mesh3dSprite {
	private float speedX=0,speedY=0;

	public SpeedMesh(Element e) {
		super(e);
		if (e!=null) {
			String s = XmlUtil.getAttribute(e, "speedx");
			String sy = XmlUtil.getAttribute(e, "speedy");
			if (s!=null)
				speedX = Float.parseFloat(s);
			if (sy!=null)
				speedY = Float.parseFloat(sy);
		}
	}
	
	@Override
	protected void tick() {
		// Speed is divided by 512, so a speedx of 5.12 moves 0.01 per tick; a posX of -10.5 wraps
		// to 9.5.
		placement.posX+=speedX*(1.0f/512.0f);
		placement.posY+=speedY*(1.0f/512.0f);
		if (placement.posY<-10) placement.posY+=20;
		if (placement.posY>10) placement.posY-=20;
		if (placement.posX<-10) placement.posX+=20;
		if (placement.posX>10) placement.posX-=20;
		super.tick();
	}
}
