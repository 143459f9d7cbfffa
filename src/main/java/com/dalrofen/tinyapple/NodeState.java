package com.dalrofen.tinyapple;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable geometry and child-selection state for a node; every field defaults to zero, null or
 * empty.
 */
public class NodeState {

    int left, top, right, bottom, width, height, depth = 0;
    boolean visible;
    Node selected;
    int[] childSizes = null;
    int startIndex = 0, endIndex = 0;
    List<Node> children = new ArrayList<>();

}
