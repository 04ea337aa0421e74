/*
 * Keeps two sprites, viewed as frame providers, and on request moves their bodies apart if their
 * circles overlap. Both bodies get the same push in opposite directions, added to velocity and to
 * offset.
 */
package app.scene;

public class ContactPair {
    public FrameProvider first;
    public FrameProvider second;

    /**
     * Each sprite is cast to FrameProvider, so a sprite whose class does not implement it throws
     * ClassCastException here.
     */
    public ContactPair(BaseSprite firstSprite, BaseSprite secondSprite) {
        super();
        this.first = null;
        this.second = null;
        this.first = (FrameProvider) firstSprite;
        this.second = (FrameProvider) secondSprite;
    }

    // Pushes two overlapping circular bodies apart along the line between their centers.
    public void resolveCollision() {
        BodyState firstBody = this.first.getFrame();
        BodyState secondBody = this.second.getFrame();
        // Each centre is posX plus offset, so the test uses positions already shifted by earlier
        // pushes.
        float dx = firstBody.posX - secondBody.posX + firstBody.offsetX - secondBody.offsetX;
        float dy = firstBody.posY - secondBody.posY + firstBody.offsetY - secondBody.offsetY;
        float distance = ((float)Math.sqrt(((double)(dx * dx + dy * dy))));
        if(distance < firstBody.radius + secondBody.radius) {
            // Example: radii 2 and 3 with centres 4 apart on x gives overlap 1 and dx = 4 * 1 / 4
            // = 1. First moves +1 and second moves -1, so the gap grows by twice the overlap and
            // becomes 6.
            float overlap = firstBody.radius + secondBody.radius - distance;
            dx = dx * overlap / distance;
            dy = dy * overlap / distance;
            // The push goes into both velocity and offset, so it moves the bodies now and keeps
            // them moving apart on later frames.
            firstBody.velocityX = firstBody.velocityX + dx;
            firstBody.velocityY = firstBody.velocityY + dy;
            secondBody.velocityX = secondBody.velocityX - dx;
            secondBody.velocityY = secondBody.velocityY - dy;
            firstBody.offsetX = firstBody.offsetX + dx;
            firstBody.offsetY = firstBody.offsetY + dy;
            secondBody.offsetX = secondBody.offsetX - dx;
            secondBody.offsetY = secondBody.offsetY - dy;
        }
    }
}
