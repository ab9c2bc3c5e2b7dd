package com.BrivoLix.animator.project.abstract_;

/*
* Enum used to identify the type of movement
* */
public enum MovementType {
    /**
     * Declaration order sets each ordinal(), so reordering constants changes any ordinal-based
     * value.
     */
    LINE,
    CIRCLE,
    SQUARE,
    HEART
}
