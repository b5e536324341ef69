package com.nornedex.tools;

/**
 * Share state of the P2P player; only its type is used.
 */
public class Shared {
}
