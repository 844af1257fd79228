/*
 * Pairs a JavaFX tree item with a display name and a path string supplied separately. nameNode is
 * copied from the item's value only once, so later changes to the item or to node do not update
 * it.
 */
package com.cyritra.gpuuploadervn.Model;

import javafx.scene.control.TreeItem;

public class NodeTreeview {
    private String nameNode;
    private String pathNode;
    private TreeItem<String> node;

    /**
     * The path is stored as given, not derived from the tree. node must not be null, because
     * getValue is called on it.
     */
    public NodeTreeview(TreeItem<String> node, String truePathNode) {
        this.node = node;
        this.nameNode = node.getValue();
        this.pathNode = truePathNode;
    }

    public String getNameNode() {
        return nameNode;
    }

    public void setNameNode(String nameNode) {
        this.nameNode = nameNode;
    }

    public String getPathNode() {
        return pathNode;
    }

    public void setPathNode(String pathNode) {
        this.pathNode = pathNode;
    }

    public TreeItem<String> getNode() {
        return node;
    }

    public void setNode(TreeItem<String> node) {
        this.node = node;
    }
}
