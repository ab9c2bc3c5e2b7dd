/*
 * Declares an abstract class that has no fields or methods.
 */
package com.BrivoLix.animator.project.abstract_;

public abstract class Movement {
}
