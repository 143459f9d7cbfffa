package com.dalrofen.tinyapple;

/**
 * A node referred to by NodeState.
 */
class Node {
}
