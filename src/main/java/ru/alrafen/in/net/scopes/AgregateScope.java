/*
 * A node of the scope tree that adds a child count and a list of child nodes to Scope. Children
 * nest to any depth through the same type.
 */
package ru.alrafen.in.net.scopes;

import java.util.ArrayList;

/**
 * A node of the scope tree. count is the number of children; 0 means a leaf whose shops are
 * listed.
 */
public class AgregateScope extends Scope {
    private int count;
    private ArrayList<AgregateScope> children;

    public int getCount() {
        return count;
    }

    public ArrayList<AgregateScope> getChildren() {
        return children;
    }
}
