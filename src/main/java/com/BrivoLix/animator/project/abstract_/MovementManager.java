/*
 * Declares a concrete class that has no fields or methods of its own.
 */
package com.BrivoLix.animator.project.abstract_;

public class MovementManager {
}
