/*
 * Abstract holder that pairs one Sprites with its movement settings: movement type, a pair of
 * floats, progress state, lock flag, direction flag, sprite count and speed. A new instance is
 * unlocked, facing right, with one sprite and state 0. Movement type, dots and speed stay unset
 * until their setters are called, and subclasses supply draw.
 */
package com.BrivoLix.animator.project.abstract_;

import android.graphics.Canvas;
import android.util.Pair;

import com.BrivoLix.animator.project.Sprites_movements.Sprites;

public abstract class SpriteLayer {
    private Sprites sprite;
    /**
     * Stays null until setTwoDots is called, so getTwoDots may return null.
     */
    private Pair<Float, Float> twoDots;
    private MovementType movementType;
    private float currentState;
    boolean isRight;
    private boolean isLocked;
    private int spritesNum;
    /**
     * The constructor never assigns this, so it is 0 until setMovSpeed is called.
     */
    private int movSpeed;

    public SpriteLayer(Sprites sprite){
        isRight = true;
        this.spritesNum = 1;
        this.isLocked = false;
        this.currentState = 0;
        setSprite(sprite);
    }

    public void setSprite(Sprites sprite) {
        this.sprite = sprite;
    }

    public void setCurrentState(float currentState) {
        this.currentState = currentState;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setMovementType(MovementType movementType) {
        this.movementType = movementType;
    }

    public void setMovSpeed(int movSpeed) {
        this.movSpeed = movSpeed;
    }

    public void setRight(boolean right) {
        isRight = right;
    }

    public void setSpritesNum(int spritesNum) {
        this.spritesNum = spritesNum;
    }

    public void setTwoDots(Pair<Float, Float> twoDots) {
        this.twoDots = twoDots;
    }


    public float getCurrentState() {
        return currentState;
    }
    public int getMovSpeed() {
        return movSpeed;
    }
    public int getSpritesNum() {
        return spritesNum;
    }
    public MovementType getMovementType() {
        return movementType;
    }
    public Pair<Float, Float> getTwoDots() {
        return twoDots;
    }
    public Sprites getSprite() {
        return sprite;
    }

    public abstract void draw(Canvas canvas);
}
