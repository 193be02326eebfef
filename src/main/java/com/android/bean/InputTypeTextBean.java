/*
 * Serializable settings for a text input: placeholder, line limit, length limit and render key.
 * The single constructor sets all four, and each one can be changed later through its setter.
 */
package com.android.bean;

import java.io.Serializable;

public class InputTypeTextBean implements Serializable {
    private String chinesePlaceholder;
    private int maxLine;//填写模式为文字时
    /**
     * The spelling maxLenght carries into getMaxLenght and setMaxLenght.
     */
    private int maxLenght;//填写模式为文字时
    private String renderMapKey;

    public void setRenderMapKey(String renderMapKey) {
        this.renderMapKey = renderMapKey;
    }

    public String getRenderMapKey() {
        return renderMapKey;
    }

    /**
     * Takes maxLine before maxLenght, the reverse of DesignBean's text constructor. Both are ints,
     * so swapped arguments compile unnoticed.
     */
    public InputTypeTextBean( int maxLine, int maxLenght,String chinesePlaceholder,String renderMapKey) {
        this.maxLine = maxLine;
        this.maxLenght = maxLenght;
        this.chinesePlaceholder = chinesePlaceholder;
        this.renderMapKey = renderMapKey;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public int getMaxLenght() {
        return maxLenght;
    }

    public void setMaxLenght(int maxLenght) {
        this.maxLenght = maxLenght;
    }

    public String getChinesePlaceholder() {
        return chinesePlaceholder;
    }

    public void setChinesePlaceholder(String chinesePlaceholder) {
        this.chinesePlaceholder = chinesePlaceholder;
    }
}
