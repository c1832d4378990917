package com.melroZa;

/**
 * Package-private, so only com.melroZa classes can use it.
 */
enum Purpose
{
    PickPDF, PickKeyFile;
}
