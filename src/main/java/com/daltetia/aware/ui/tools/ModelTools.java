/*
 * Holds one tool's name, description and release flag as a bean with private fields, a no-argument
 * constructor, and getters and setters.
 */
package com.daltetia.aware.ui.tools;

/**
 * One tool of the tools list: its name, description and whether it is released.
 */
public class ModelTools {

    private String toolName;
    private String toolDescription;
    /**
     * A primitive that starts false, so a tool counts as unreleased until setReleased(true) is
     * called.
     */
    private boolean released;

    public ModelTools() {
    }

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getToolDescription() {
        return toolDescription;
    }

    public void setToolDescription(String toolDescription) {
        this.toolDescription = toolDescription;
    }

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }
}
