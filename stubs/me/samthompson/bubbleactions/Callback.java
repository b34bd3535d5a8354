/*
 * Stand-in for me.samthompson.bubbleactions.Callback (BubbleActions), which no registry serves:
 * the action a bubble runs when it is chosen.
 */
package me.samthompson.bubbleactions;

public interface Callback {
    void doAction();
}
