/*
 * Lists three kinds a sprite can be tagged with: AllDirSprite, NoDirMatterSprite and Text.
 */
package com.BrivoLix.animator.project.abstract_;

public enum SpriteType {
    AllDirSprite,
    NoDirMatterSprite,
    Text
}
