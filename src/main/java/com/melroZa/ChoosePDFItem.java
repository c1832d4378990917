/*
 * Holds an immutable name paired with a Type: parent entry, directory or document.
 */
package com.melroZa;

public class ChoosePDFItem
{
    public final String name;
    public final Type type;
    public ChoosePDFItem(Type type, String name)
    {
        this.type = type;
        this.name = name;
    }
    enum Type
    {
        PARENT,
        DIR,
        DOC;
    }
}
