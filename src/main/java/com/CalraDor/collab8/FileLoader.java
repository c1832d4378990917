package com.CalraDor.collab8;

/**
 * Type of CDocumentViewAdapter.fileLoader, which MainClass.setFileLoader() looks after. No member
 * of it is called anywhere, so it has none.
 */
public class FileLoader {
}
